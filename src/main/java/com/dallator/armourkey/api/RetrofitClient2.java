package com.dallator.armourkey.api;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * This client sends multipart uploads to a separate storage host. It caches its instances the same
 * way as RetrofitClient, but keeps the OkHttp default timeouts.
 */
public class RetrofitClient2 {
  private static Retrofit retrofit = null;
  private static PostService postService = null;

  public static PostService getPostService() {
    if (postService == null) {
      // No timeouts are set, so the 10-second OkHttp defaults apply to uploads too.
      OkHttpClient okhttp = new OkHttpClient.Builder()
          .build();
      if (retrofit == null) {
        // The trailing slash keeps the lockservice/ segment in resolved paths. For example,
        // "update_customer_aadhaar" becomes .../lockservice/update_customer_aadhaar, while a
        // leading slash in a path would drop that segment.
        // -Darmourkey.server=http://host:port points this client at another server, keeping the path.
        String baseUrl = "https://storage.lockservice.example/lockservice/";
        if (System.getProperty("armourkey.server") != null)
          baseUrl = System.getProperty("armourkey.server") + okhttp3.HttpUrl.get(baseUrl).encodedPath();
        retrofit = new Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okhttp)
            .build();
      }
      postService = retrofit.create(PostService.class);
    }
    return postService;
  }

  public interface PostService {
    @Multipart
    @POST("update_customer_aadhaar")
    Call<CommonPost> update_customer_aadhaar(
        @Part MultipartBody.Part customer_aadhaar,
        @Part("honeypot") RequestBody honeypot,
        @Header("Authorization") String authHeader
    );

    @Multipart
    @POST("update_customer_details")
    Call<CommonPost> update_customer_details(
        @Part MultipartBody.Part customer_profile,
        @Part("honeypot") RequestBody honeypot,
        @Header("Authorization") String authHeader
    );

    @Multipart
    @POST("update_customer_signature")
    Call<CommonPost> update_customer_signature(
        @Part MultipartBody.Part signature_pic,
        @Part("honeypot") RequestBody honeypot,
        @Header("Authorization") String authHeader
    );

    /**
     * Only this upload also sends account_id as a separate part.
     */
    @Multipart
    @POST("update_retailer_ad")
    Call<CommonPost> update_retailer_ad(
        @Part MultipartBody.Part retailer_ad,
        @Part("honeypot") RequestBody honeypot,
        @Part("account_id") RequestBody account_id,
        @Header("Authorization") String authHeader
    );

    @Multipart
    @POST("update_retailer_qr")
    Call<CommonPost> update_retailer_qr(
        @Part MultipartBody.Part retailer_qr,
        @Part("honeypot") RequestBody honeypot,
        @Header("Authorization") String authHeader
    );

    @Multipart
    @POST("update_retailer_signature")
    Call<CommonPost> update_retailer_signature(
        @Part MultipartBody.Part signature_pic,
        @Part("honeypot") RequestBody honeypot,
        @Header("Authorization") String authHeader
    );
  }
}
