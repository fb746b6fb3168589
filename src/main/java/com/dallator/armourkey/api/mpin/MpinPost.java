/*
 * Gson target for a reply with only status, response and message strings. With no data key, these
 * three are all a caller can read.
 */
package com.dallator.armourkey.api.mpin;

import com.google.gson.annotations.SerializedName;

public class MpinPost {
    @SerializedName("status")
    private String status;

    @SerializedName("response")
    private String response;

    @SerializedName("message")
    private String message;

    public String getStatus() {
        return status;
    }

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }
}
