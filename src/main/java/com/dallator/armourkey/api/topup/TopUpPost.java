/*
 * Gson target for a reply with status, response and message strings and a data array of
 * TopUpResult transactions.
 */
package com.dallator.armourkey.api.topup;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TopUpPost {
    @SerializedName("status")
    private String status;

    @SerializedName("response")
    private String response;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private ArrayList<TopUpResult> data;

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
     * Null when data is absent, and possibly empty, so check both before reading an entry.
     */
    public ArrayList<TopUpResult> getData() {
        return data;
    }
}
