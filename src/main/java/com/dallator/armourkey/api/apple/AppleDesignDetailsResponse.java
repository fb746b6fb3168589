/*
 * Gson target for the reply of get_apple_configuration, pairing the usual status, message and
 * response strings with a nested ConfigurationDetails object.
 */
package com.dallator.armourkey.api.apple;

import com.google.gson.annotations.SerializedName;

public class AppleDesignDetailsResponse {
    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("response")
    private String response;

    /**
     * Null when the reply carries no data object, so check it before reading nested sections.
     */
    @SerializedName("data")
    private ConfigurationDetails data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getResponse() {
        return response;
    }

    public ConfigurationDetails getData() {
        return data;
    }
}
