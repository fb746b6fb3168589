/*
 * Gson model of a plain server reply: the JSON keys response, message and status map to read-only
 * string fields.
 */
package com.dallator.armourkey.api;

import com.google.gson.annotations.SerializedName;

public class CommonPost {
    @SerializedName("response")
    private String response;

    @SerializedName("message")
    private String message;

    @SerializedName("status")
    private String status;

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
