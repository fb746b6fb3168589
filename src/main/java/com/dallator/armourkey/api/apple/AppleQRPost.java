/*
 * Gson target for the generate_code reply, holding status, response and message strings plus a
 * registration number and a generated code.
 */
package com.dallator.armourkey.api.apple;

import com.google.gson.annotations.SerializedName;

public class AppleQRPost {

    @SerializedName("status")
    private String status;

    @SerializedName("response")
    private String response;

    @SerializedName("message")
    private String message;

    /**
     * If the server sends these as JSON numbers, Gson stores them as text in these String fields,
     * and a missing key leaves null.
     */
    @SerializedName("registration_no")
    private String registration_no;

    @SerializedName("generate_code")
    private String generate_code;

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public String getRegistration_no() {
        return registration_no;
    }

    public String getGenerate_code() {
        return generate_code;
    }
}
