/*
 * Builds one lazily created Retrofit client for a JSON service and hands out a cached PostService
 * proxy for it. The first getPostService call creates the OkHttpClient, the Retrofit instance and
 * the proxy, and later calls return that same proxy. A system property can redirect the base URL.
 * Each endpoint posts URL-encoded form fields with an Authorization header, and Gson maps the
 * reply onto a response class.
 */
package com.dallator.armourkey.api;

import com.dallator.armourkey.api.apple.AppleDesignDetailsResponse;
import com.dallator.armourkey.api.apple.AppleQRPost;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public class RetrofitClient5 {

    /**
     * Shared Retrofit instance, null until the first getPostService call and reused after that.
     */
    private static Retrofit instance = null;
    private static PostService postService = null;

    /**
     * Only a call made while postService is null builds anything; every later call just returns
     * the cached proxy.
     */
    public static PostService getPostService() {
        if (postService == null) {
            OkHttpClient client = new OkHttpClient.Builder().build();
            if (instance == null) {
                // -Darmourkey.server=http://host:port points this client at another server, keeping the path.
                String baseUrl = "https://mdm-service.example/micromdm/";
                if (System.getProperty("armourkey.server") != null)
                    baseUrl = System.getProperty("armourkey.server") + okhttp3.HttpUrl.get(baseUrl).encodedPath();
                instance = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(client)
                        .build();
            }
            // Retrofit returns a proxy whose requests run only when a returned Call is executed or
            // enqueued.
            postService = instance.create(PostService.class);
        }
        return postService;
    }


    /**
     * Each path is resolved against the base URL, and the Authorization argument is sent as a
     * request header rather than a form field.
     */
    public interface PostService {

        @FormUrlEncoded
        @POST("customer_update_postgres")
        Call<CommonPost> check_enrollment(@Field("honeypot") String honeypot, @Field("account_id") String account_id, @Field("mpin") String mpin, @Field("serial_number") String serial_number, @Field("auth_token") String auth_token, @Header("Authorization") String Authorization);


        @FormUrlEncoded
        @POST("generate_code")
        Call<AppleQRPost> generate_code(@Field("honeypot") String honeypot, @Field("customer_id") String customer_id, @Header("Authorization") String Authorization);

        @FormUrlEncoded
        @POST("apple_qr")
        Call<AppleDesignDetailsResponse> get_apple_configuration(@Field("honeypot") String honeypot, @Field("code") String code, @Header("Authorization") String Authorization);

        @FormUrlEncoded
        @POST("apple_request_sync")
        Call<CommonPost> apple_request_sync(@Field("honeypot") String honeypot, @Header("Authorization") String Authorization);


    }
}
