package com.dallator.armourkey.api.login;

import com.google.gson.annotations.SerializedName;

/**
 * The code sent by SMS comes back in otp, so the screen can compare it with what is typed.
 */
public class OTPPost {
    @SerializedName("status")
    private String status;

    @SerializedName("response")
    private String response;

    @SerializedName("message")
    private String message;

    @SerializedName("otp")
    private String otp;

    public String getStatus() {
        return status;
    }

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public String getOtp() {
        return otp;
    }
}
