/*
 * Gson target for a paged customer list reply, holding status, response and message strings, a
 * page number and a data array of CustomerResult.
 */
package com.dallator.armourkey.api.customer;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CustomerPost {
    @SerializedName("status")
    private String status;

    @SerializedName("response")
    private String response;

    @SerializedName("message")
    private String message;

    /**
     * Kept as a string, so the next page number has to be parsed before any arithmetic, and it is
     * null when the key is missing.
     */
    @SerializedName("page_no")
    private String page_no;

    @SerializedName("data")
    private ArrayList<CustomerResult> data;


    public String getStatus() {
        return status;
    }
    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public String getPage_no() {
        return page_no;
    }

    public ArrayList<CustomerResult> getData() { return data; }
}
