/*
 * Lazily builds one Retrofit proxy against the emm/ path, using OkHttp default timeouts, and
 * caches it in static fields exactly as RetrofitClient does. Its single call posts customer_id and
 * honeypot as a form and parses the JSON reply into a QRPost.
 */
package com.dallator.armourkey.api;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public class RetrofitClient3 {
  private static Retrofit retrofit = null;
  private static PostService postService = null;

  public static PostService getPostService() {
    if (postService == null) {
      OkHttpClient okhttp = new OkHttpClient.Builder()
          .build();
      if (retrofit == null) {
        // -Darmourkey.server=http://host:port points this client at another server, keeping the path.
        String baseUrl = "https://lockservice.example/emm/";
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
    @FormUrlEncoded
    @POST("generate_code")
    Call<QRPost> generate_code(
        @Field("honeypot") String honeypot,
        @Field("customer_id") String customer_id,
        @Header("Authorization") String authHeader
    );
  }
}
