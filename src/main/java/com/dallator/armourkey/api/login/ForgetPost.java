/*
 * Gson target for a reply with status, response and message strings and a ForgetResult under data,
 * which holds a phone and an email.
 */
package com.dallator.armourkey.api.login;

import com.google.gson.annotations.SerializedName;

/**
 * data is one object here, not a list.
 */
public class ForgetPost {
    @SerializedName("status")
    private String status;

    @SerializedName("response")
    private String response;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private ForgetResult data;

    public String getStatus() {
        return status;
    }

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null when the reply lacks a data key.
     */
    public ForgetResult getData() {
        return data;
    }
}
