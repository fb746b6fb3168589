/*
 * Gson target for a reply that carries status, response and message strings plus a data array of
 * FinancerResult entries.
 */
package com.dallator.armourkey.api.financerlist;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FinancerPost {
    @SerializedName("status")
    private String status;

    @SerializedName("response")
    private String response;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private ArrayList<FinancerResult> data;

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
     * Null when the reply has no data key, and possibly empty, so check both before reading an
     * entry.
     */
    public ArrayList<FinancerResult> getData() {
        return data;
    }
}
