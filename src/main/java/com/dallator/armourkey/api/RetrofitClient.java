/*
 * Builds, on the first request, one shared Retrofit proxy whose methods each send a form-encoded
 * POST and turn the JSON reply into a response class with Gson. getPostService is the only entry
 * point. It creates an OkHttp client with 60-second timeouts, resolves the base URL once from a
 * system property or the built-in host, and caches both the Retrofit instance and the generated
 * PostService in static fields. Callers get a Call from an interface method and then execute or
 * enqueue it themselves; no request leaves before they do, and a Retrofit Call runs once, so a
 * retry needs clone().
 */
package com.dallator.armourkey.api;

import com.dallator.armourkey.api.advertise.BannerPost;
import com.dallator.armourkey.api.balance.BalancePost;
import com.dallator.armourkey.api.customer.CustomerPost;
import com.dallator.armourkey.api.emi.EMIPost;
import com.dallator.armourkey.api.financerlist.FinancerPost;
import com.dallator.armourkey.api.login.ForgetPost;
import com.dallator.armourkey.api.login.LoginPost;
import com.dallator.armourkey.api.login.OTPPost;
import com.dallator.armourkey.api.mpin.MpinPost;
import com.dallator.armourkey.api.profile.ProfilePost;
import com.dallator.armourkey.api.registration.RegisterPost;
import com.dallator.armourkey.api.simchange.SimChangePost;
import com.dallator.armourkey.api.topup.TopUpPost;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Each of the four clients holds one lazily built Retrofit instance against its own base URL.
 * This one serves the form-encoded account, customer and device endpoints, all under the api/ or
 * commonapi/ paths.
 */
public class RetrofitClient {
  /**
   * Assigned only while still null, inside getPostService. The armourkey.server property is
   * therefore read just once, and later changes to it have no effect on this client.
   */
  private static Retrofit retrofit = null;
  /**
   * The cached proxy handed to every caller. When it is non-null, retrofit is non-null too,
   * because getPostService assigns retrofit first on the same path.
   */
  private static PostService postService = null;

  /**
   * Returns the cached proxy and builds it on the first call. If retrofit.create throws, retrofit
   * stays set while postService stays null. The next call then builds a fresh OkHttpClient that
   * goes unused and retries create against the same Retrofit instance.
   */
  public static PostService getPostService() {
    if (postService == null) {
      // Connect, read and write each get 60 seconds, against the OkHttp default of 10. A
      // synchronous execute can therefore block for up to a minute in each phase, so callers on a
      // UI thread should enqueue instead.
      OkHttpClient okhttp = new OkHttpClient.Builder()
              .connectTimeout(60, TimeUnit.SECONDS)
              .readTimeout(60, TimeUnit.SECONDS)
              .writeTimeout(60, TimeUnit.SECONDS)
          .build();
      if (retrofit == null) {
        // -Darmourkey.server=http://host:port points this client at another server, keeping the path.
        String baseUrl = "https://lockservice.example/";
        if (System.getProperty("armourkey.server") != null)
          baseUrl = System.getProperty("armourkey.server") + okhttp3.HttpUrl.get(baseUrl).encodedPath();
        // Gson maps each JSON body onto the class in the method's return type. A body that does
        // not fit that class fails at parse time: execute throws, and enqueue reports the error
        // through onFailure.
        retrofit = new Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okhttp)
            .build();
      }
      // Retrofit checks each interface method's annotations lazily, when that method is first
      // invoked. A malformed annotation below therefore surfaces at call time, not here.
      postService = retrofit.create(PostService.class);
    }
    return postService;
  }

  public interface PostService {
    /**
     * The form body carries honeypot, username and password in that order. The Authorization value
     * travels as a header, as it does for every method here, and never in the body.
     */
    @FormUrlEncoded
    @POST("api/loginRetailer")
    Call<LoginPost> loginRetailer(
        @Field("honeypot") String honeypot,
        @Field("username") String username,
        @Field("password") String password,
        @Header("Authorization") String authHeader
    );

    /**
     * Besides honeypot, only account_id goes in the body; there is no auth_token or mpin.
     */
    @FormUrlEncoded
    @POST("api/get_otp_by_sms")
    Call<OTPPost> get_otp_by_sms(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Header("Authorization") String authHeader
    );

    /**
     * Sits under commonapi/ rather than api/. The type field is passed through as given, and so is
     * the matching type field of reset_password.
     */
    @FormUrlEncoded
    @POST("commonapi/password-otp")
    Call<ForgetPost> forgot_password(
        @Field("honeypot") String honeypot,
        @Field("username") String username,
        @Field("type") String type,
        @Header("Authorization") String authHeader
    );

    /**
     * new_password and confirm_password are sent as given; nothing here compares them before the
     * request goes out.
     */
    @FormUrlEncoded
    @POST("commonapi/update-new-password")
    Call<CommonPost> reset_password(
        @Field("honeypot") String honeypot,
        @Field("new_password") String new_password,
        @Field("confirm_password") String confirm_password,
        @Field("otp") String otp,
        @Field("type") String type,
        @Header("Authorization") String authHeader
    );

    /**
     * Needs account_id, auth_token and mpin together, the trio that most list and command calls
     * below repeat.
     */
    @FormUrlEncoded
    @POST("api/getRetailerProfile")
    Call<ProfilePost> getRetailerProfile(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("auth_token") String auth_token,
        @Field("mpin") String mpin,
        @Header("Authorization") String authHeader
    );

    /**
     * The path carries a V2 suffix that the method name lacks, so callers use the name while the
     * server sees the path. appVer is an int that Retrofit turns into text, so 42 is sent as "42".
     */
    @FormUrlEncoded
    @POST("api/getRetailerAccountBalanceV2")
    Call<BalancePost> getRetailerAccountBalance(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("auth_token") String auth_token,
        @Field("mpin") String mpin,
        @Field("appVer") int appVer,
        @Header("Authorization") String authHeader
    );

    /**
     * Sends account_id and mpin but no auth_token.
     */
    @FormUrlEncoded
    @POST("api/advertisement_show")
    Call<BannerPost> advertisement_show(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("mpin") String mpin,
        @Header("Authorization") String authHeader
    );

    /**
     * Takes the same four fields as getRetailerProfile; only the path and the response class
     * differ.
     */
    @FormUrlEncoded
    @POST("api/setRetailerDeviceMpin")
    Call<MpinPost> setRetailerDeviceMpin(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("auth_token") String auth_token,
        @Field("mpin") String mpin,
        @Header("Authorization") String authHeader
    );

    /**
     * page_no is a String, so the caller converts page numbers itself, for example page 2 becomes
     * "2". filter is forwarded without any check.
     */
    @FormUrlEncoded
    @POST("api/getCustomerListPage")
    Call<CustomerPost> getCustomerListPage(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("auth_token") String auth_token,
        @Field("mpin") String mpin,
        @Field("page_no") String page_no,
        @Field("filter") String filter,
        @Header("Authorization") String authHeader
    );

    /**
     * from_date and to_date are plain strings, and no format is enforced here. Unlike the list
     * calls around it, this one sends no auth_token.
     */
    @FormUrlEncoded
    @POST("api/getCustomerDateWiseListPage")
    Call<CustomerPost> getCustomerDateWiseListPage(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("mpin") String mpin,
        @Field("page_no") String page_no,
        @Field("from_date") String from_date,
        @Field("to_date") String to_date,
        @Field("status") String status,
        @Header("Authorization") String authHeader
    );

    /**
     * Has the same parameter list as the two status-filtered list calls that follow; only the path
     * differs, so a wrong method name still compiles and quietly queries a different list.
     */
    @FormUrlEncoded
    @POST("api/getAppleRemovedProfileCustomerListPageApi")
    Call<CustomerPost> getAppleRemovedProfileCustomerListPageApi(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("auth_token") String auth_token,
        @Field("mpin") String mpin,
        @Field("page_no") String page_no,
        @Field("status") String status,
        @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("api/getCustomerListByDeviceStatusPage")
    Call<CustomerPost> getCustomerListByDeviceStatusPage(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("auth_token") String auth_token,
        @Field("mpin") String mpin,
        @Field("page_no") String page_no,
        @Field("status") String status,
        @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("api/getCustomerListByCustomerStatusPage")
    Call<CustomerPost> getCustomerListByCustomerStatusPage(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("auth_token") String auth_token,
        @Field("mpin") String mpin,
        @Field("page_no") String page_no,
        @Field("status") String status,
        @Header("Authorization") String authHeader
    );

    /**
     * search comes before page_no here, while the other paged calls put page_no after mpin.
     */
    @FormUrlEncoded
    @POST("api/getCustomerListSearchPage")
    Call<CustomerPost> getCustomerListSearchPage(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("auth_token") String auth_token,
        @Field("mpin") String mpin,
        @Field("search") String search,
        @Field("page_no") String page_no,
        @Header("Authorization") String authHeader
    );

    /**
     * The path ends in V3 while the method name does not. imei_slot2 and serial_number are
     * separate fields, and a null for either one is omitted from the body.
     */
    @FormUrlEncoded
    @POST("api/customerRegistrationByKegenV3")
    Call<RegisterPost> customerRegistrationByKegen(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("auth_token") String auth_token,
        @Field("mpin") String mpin,
        @Field("fullname") String fullname,
        @Field("email") String email,
        @Field("mobile") String mobile,
        @Field("imei_slot") String imei_slot,
        @Field("imei_slot2") String imei_slot2,
        @Field("app_type") String app_type,
        @Field("serial_number") String serial_number,
        @Field("product_type") String product_type,
        @Header("Authorization") String authHeader
    );

    /**
     * Sends the same fields in the same order as customerRegistrationByKegen, with customer_id
     * added after mpin, and posts to the matching UpdateV3 path.
     */
    @FormUrlEncoded
    @POST("api/customerRegistrationByKegenUpdateV3")
    Call<RegisterPost> customerRegistrationByKegenUpdate(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("auth_token") String auth_token,
        @Field("mpin") String mpin,
        @Field("customer_id") String customer_id,
        @Field("fullname") String fullname,
        @Field("email") String email,
        @Field("mobile") String mobile,
        @Field("imei_slot") String imei_slot,
        @Field("imei_slot2") String imei_slot2,
        @Field("app_type") String app_type,
        @Field("serial_number") String serial_number,
        @Field("product_type") String product_type,
        @Header("Authorization") String authHeader
    );

    /**
     * Sends no account_id, mpin or auth_token; besides the Authorization header, the record is
     * identified only by customer_id.
     */
    @FormUrlEncoded
    @POST("api/appleCustomerByKegenUpdate")
    Call<CommonPost> appleCustomerByKegenUpdate(
        @Field("honeypot") String honeypot,
        @Field("customer_id") String customer_id,
        @Field("apple_email") String apple_email,
        @Field("apple_mobile") String apple_mobile,
        @Field("apple_password") String apple_password,
        @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("api/getCustomerProfile")
    Call<CustomerPost> getCustomerProfile(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("auth_token") String auth_token,
        @Field("mpin") String mpin,
        @Field("customer_id") String customer_id,
        @Header("Authorization") String authHeader
    );

    /**
     * lat and lng are strings, so the caller formats the coordinates. unclaim_apple takes exactly
     * the same fields and differs only in path.
     */
    @FormUrlEncoded
    @POST("api/unclaim")
    Call<CommonPost> unclaim(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("auth_token") String auth_token,
        @Field("mpin") String mpin,
        @Field("imei_no") String imei_no,
        @Field("device_id") String device_id,
        @Field("lat") String lat,
        @Field("lng") String lng,
        @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("api/unclaim_apple")
    Call<CommonPost> unclaim_apple(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("auth_token") String auth_token,
        @Field("mpin") String mpin,
        @Field("imei_no") String imei_no,
        @Field("device_id") String device_id,
        @Field("lat") String lat,
        @Field("lng") String lng,
        @Header("Authorization") String authHeader
    );

    /**
     * A paged list with no extra filter field.
     */
    @FormUrlEncoded
    @POST("api/getCustomerEmiDueListPage")
    Call<CustomerPost> getCustomerEmiDueListPage(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("auth_token") String auth_token,
        @Field("mpin") String mpin,
        @Field("page_no") String page_no,
        @Header("Authorization") String authHeader
    );

    /**
     * devicelock, deviceunlock and devicedeactive share one signature and differ only in path.
     * Calling the wrong one compiles and sends a different command.
     */
    @FormUrlEncoded
    @POST("api/devicelock")
    Call<CommonPost> devicelock(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("auth_token") String auth_token,
        @Field("mpin") String mpin,
        @Field("device_id") String device_id,
        @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("api/deviceunlock")
    Call<CommonPost> deviceunlock(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("auth_token") String auth_token,
        @Field("mpin") String mpin,
        @Field("device_id") String device_id,
        @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("api/devicedeactive")
    Call<CommonPost> devicedeactive(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("auth_token") String auth_token,
        @Field("mpin") String mpin,
        @Field("device_id") String device_id,
        @Header("Authorization") String authHeader
    );

    /**
     * auth_token comes after status here, whereas in devicelock it follows account_id. Positional
     * String arguments make such a swap silent.
     */
    @FormUrlEncoded
    @POST("api/request_cameralock")
    Call<CommonPost> request_cameralock(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("mpin") String mpin,
        @Field("device_id") String device_id,
        @Field("status") String status,
        @Field("auth_token") String auth_token,
        @Header("Authorization") String authHeader
    );

    /**
     * Like request_cameralock but without a status field.
     */
    @FormUrlEncoded
    @POST("api/request_location")
    Call<CommonPost> request_location(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("mpin") String mpin,
        @Field("device_id") String device_id,
        @Field("auth_token") String auth_token,
        @Header("Authorization") String authHeader
    );

    /**
     * This call and the wallpaper, app-lock and outgoing-call requests that follow send no
     * auth_token. They rely on account_id, mpin and the Authorization header.
     */
    @FormUrlEncoded
    @POST("api/request_siminfo")
    Call<CommonPost> request_siminfo(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("mpin") String mpin,
        @Field("device_id") String device_id,
        @Header("Authorization") String authHeader
    );

    /**
     * Shares its signature with set_Wallpaper_alert and remove_Wallpaper_policy; only the path
     * differs.
     */
    @FormUrlEncoded
    @POST("api/remove_wallpaper_alert")
    Call<CommonPost> remove_Wallpaper_alert(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("mpin") String mpin,
        @Field("device_id") String device_id,
        @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("api/set_wallpaper_alert")
    Call<CommonPost> set_Wallpaper_alert(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("mpin") String mpin,
        @Field("device_id") String device_id,
        @Header("Authorization") String authHeader
    );

    /**
     * request_applock and request_appunlock differ only in path.
     */
    @FormUrlEncoded
    @POST("api/request_applock")
    Call<CommonPost> request_applock(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("mpin") String mpin,
        @Field("device_id") String device_id,
        @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("api/request_appunlock")
    Call<CommonPost> request_appunlock(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("mpin") String mpin,
        @Field("device_id") String device_id,
        @Header("Authorization") String authHeader
    );

    /**
     * The outgoing-call lock and unlock pair likewise differ only in path.
     */
    @FormUrlEncoded
    @POST("api/request_outgoingcalllock")
    Call<CommonPost> request_outgoingcalllock(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("mpin") String mpin,
        @Field("device_id") String device_id,
        @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("api/request_outgoingcallunlock")
    Call<CommonPost> request_outgoingcallunlock(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("mpin") String mpin,
        @Field("device_id") String device_id,
        @Header("Authorization") String authHeader
    );

    /**
     * Takes the same fields in the same order as request_cameralock and request_tracking, with
     * status before auth_token.
     */
    @FormUrlEncoded
    @POST("api/request_debugging")
    Call<CommonPost> request_debugging(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("mpin") String mpin,
        @Field("device_id") String device_id,
        @Field("status") String status,
        @Field("auth_token") String auth_token,
        @Header("Authorization") String authHeader
    );

    /**
     * Unlike the other request_ calls, auth_token comes right after account_id here, in the same
     * order as devicelock.
     */
    @FormUrlEncoded
    @POST("api/device_reboot")
    Call<CommonPost> device_reboot(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("auth_token") String auth_token,
        @Field("mpin") String mpin,
        @Field("device_id") String device_id,
        @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("api/request_tracking")
    Call<CommonPost> request_tracking(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("mpin") String mpin,
        @Field("device_id") String device_id,
        @Field("status") String status,
        @Field("auth_token") String auth_token,
        @Header("Authorization") String authHeader
    );

    /**
     * The path carries a V1 suffix. pin is the new value and is sent as a string, so any leading
     * zeros the caller keeps are preserved.
     */
    @FormUrlEncoded
    @POST("api/change_device_pinV1")
    Call<CommonPost> change_device_pin(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("auth_token") String auth_token,
        @Field("mpin") String mpin,
        @Field("device_id") String device_id,
        @Field("pin") String pin,
        @Header("Authorization") String authHeader
    );

    /**
     * Only account_id and title are sent. The body names no device or customer, so the selection
     * of recipients is left to the server.
     */
    @FormUrlEncoded
    @POST("api/send_fcm_retailer_to_customer")
    Call<CommonPost> send_fcm_retailer_to_customer(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("title") String title,
        @Header("Authorization") String authHeader
    );

    /**
     * Returns a TopUpPost rather than a CommonPost.
     */
    @FormUrlEncoded
    @POST("api/getRetailerTransaction")
    Call<TopUpPost> getRetailerTransaction(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("auth_token") String auth_token,
        @Field("mpin") String mpin,
        @Header("Authorization") String authHeader
    );

    /**
     * Sends both the current auth_token and old_auth_token, plus four strings describing the
     * phone, and no mpin.
     */
    @FormUrlEncoded
    @POST("api/retailerDeviceValidate")
    Call<CommonPost> retailerDeviceValidate(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("auth_token") String auth_token,
        @Field("old_auth_token") String old_auth_token,
        @Field("phone_os") String phone_os,
        @Field("phone_model") String phone_model,
        @Field("phone_brand") String phone_brand,
        @Field("phone_manufacturer") String phone_manufacturer,
        @Header("Authorization") String authHeader
    );

    /**
     * emi_amount is a string and is forwarded without parsing.
     */
    @FormUrlEncoded
    @POST("api/send_emialert")
    Call<CommonPost> send_emialert(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("mpin") String mpin,
        @Field("device_id") String device_id,
        @Field("emi_amount") String emi_amount,
        @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("api/getCustomerSimChangeDetails")
    Call<SimChangePost> getCustomerSimChangeDetails(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("auth_token") String auth_token,
        @Field("mpin") String mpin,
        @Field("page_no") String page_no,
        @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("api/financer_list")
    Call<FinancerPost> financer_list(
        @Field("honeypot") String honeypot,
        @Header("Authorization") String authHeader
    );

    /**
     * Overloads the customer_details_update below. Java picks between them by argument count, 16
     * here against 6 there, and they post to different paths: update_customer_detailsV2 and
     * update_customer_profile. All amounts, rates and the date go out as unparsed strings.
     */
    @FormUrlEncoded
    @POST("api/update_customer_detailsV2")
    Call<CommonPost> customer_details_update(
        @Field("financer_name") String financer_name,
        @Field("product_price") String product_price,
        @Field("down_payment") String down_payment,
        @Field("balance_amt") String balance_amt,
        @Field("month") String month,
        @Field("interest_rate") String interest_rate,
        @Field("total_emi_amt") String total_emi_amt,
        @Field("emi_amount") String emi_amount,
        @Field("emi_date") String emi_date,
        @Field("city") String city,
        @Field("customer_profile") String customer_profile,
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("customer_id") String customer_id,
        @Field("mpin") String mpin,
        @Header("Authorization") String authHeader
    );

    /**
     * Sends only customer_profile and the identifying fields; this is the 6-argument overload.
     */
    @FormUrlEncoded
    @POST("api/update_customer_profile")
    Call<CommonPost> customer_details_update(
        @Field("customer_profile") String customer_profile,
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("customer_id") String customer_id,
        @Field("mpin") String mpin,
        @Header("Authorization") String authHeader
    );

    /**
     * payment_mode is forwarded as given, next to the emi_id and customer_id that pick the record.
     */
    @FormUrlEncoded
    @POST("api/update_emi_status")
    Call<CommonPost> update_emi_status(
        @Field("emi_id") String emi_id,
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("customer_id") String customer_id,
        @Field("mpin") String mpin,
        @Field("payment_mode") String payment_mode,
        @Header("Authorization") String authHeader
    );

    /**
     * Sends signature_pic as a form string. RetrofitClient2.update_retailer_signature instead
     * sends a multipart file part, to a different host and path.
     */
    @FormUrlEncoded
    @POST("api/update_retailer_signature")
    Call<CommonPost> update_retailer_signature(
        @Field("signature_pic") String signature_pic,
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("mpin") String mpin,
        @Header("Authorization") String authHeader
    );

    /**
     * Sends the customer signature as a form string keyed by customer_id.
     * RetrofitClient2.update_customer_signature uploads it as a multipart part.
     */
    @FormUrlEncoded
    @POST("api/update_customer_signature")
    Call<CommonPost> update_customer_signature(
        @Field("signature_pic") String signature_pic,
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("customer_id") String customer_id,
        @Field("mpin") String mpin,
        @Header("Authorization") String authHeader
    );

    /**
     * The only call here that returns EMIPost; it is keyed by customer_id.
     */
    @FormUrlEncoded
    @POST("api/get_emi_details")
    Call<EMIPost> get_emi_details(
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("customer_id") String customer_id,
        @Field("mpin") String mpin,
        @Header("Authorization") String authHeader
    );

    /**
     * The form-string counterpart of the multipart upload in RetrofitClient2.update_retailer_qr.
     */
    @FormUrlEncoded
    @POST("api/update_retailer_qrcode")
    Call<CommonPost> update_retailer_qrcode(
        @Field("retailer_qr") String retailer_qr,
        @Field("honeypot") String honeypot,
        @Field("account_id") String account_id,
        @Field("mpin") String mpin,
        @Header("Authorization") String authHeader
    );
    /**
     * Takes the same fields as request_sim_offline_tracking and request_tracking; only the path
     * differs.
     */
    @FormUrlEncoded
    @POST("api/request_sim_tracking")
    Call<CommonPost> request_sim_tracking(
            @Field("honeypot") String honeypot,
            @Field("account_id") String account_id,
            @Field("mpin") String mpin,
            @Field("device_id") String device_id,
            @Field("status") String status,
            @Field("auth_token") String auth_token,
            @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("api/request_sim_offline_tracking")
    Call<CommonPost> request_sim_offline_tracking(
            @Field("honeypot") String honeypot,
            @Field("account_id") String account_id,
            @Field("mpin") String mpin,
            @Field("device_id") String device_id,
            @Field("status") String status,
            @Field("auth_token") String auth_token,
            @Header("Authorization") String authHeader
    );

    /**
     * Sends only device_id, status and auth_token besides honeypot, with no account_id or mpin.
     */
    @FormUrlEncoded
    @POST("api/request_lost_mode")
    Call<CommonPost> request_lost_mode(
            @Field("honeypot") String honeypot,
            @Field("device_id") String device_id,
            @Field("status") String status,
            @Field("auth_token") String auth_token,
            @Header("Authorization") String authHeader
    );

    /**
     * Has the same fields as remove_Wallpaper_alert but a different path.
     */
    @FormUrlEncoded
    @POST("api/remove_wallpaper_policy")
    Call<CommonPost> remove_Wallpaper_policy(
            @Field("honeypot") String honeypot,
            @Field("account_id") String account_id,
            @Field("mpin") String mpin,
            @Field("device_id") String device_id,
            @Header("Authorization") String authHeader
    );
  }
}
