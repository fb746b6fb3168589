/*
 * Gson target for a reply with status, response and message strings and a data array of
 * ProfileResult records.
 */
package com.dallator.armourkey.api.profile;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProfilePost {
    @SerializedName("status")
    private String status;

    @SerializedName("response")
    private String response;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private ArrayList<ProfileResult> data;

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
     * Null when data is absent, and possibly empty, so check both before reading a record.
     */
    public ArrayList<ProfileResult> getData() {
        return data;
    }
}
