/*
 * Gson target for a balance reply, holding status, response and message strings with a data array
 * of BalanceResult entries.
 */
package com.dallator.armourkey.api.balance;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BalancePost {
    @SerializedName("status")
    private String status;

    @SerializedName("response")
    private String response;

    @SerializedName("message")
    private String message;

    /**
     * Null when data is absent, while an empty JSON array yields an empty list, so callers should
     * handle both.
     */
    @SerializedName("data")
    private ArrayList<BalanceResult> data;


    public String getStatus() {
        return status;
    }
    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<BalanceResult> getData() { return data; }
}
