/*
 * Gson target for a paged reply: status, response and message strings, a page_no, and a data array
 * of SimChangeResult records.
 */
package com.dallator.armourkey.api.simchange;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SimChangePost {
    @SerializedName("status")
    private String status;

    @SerializedName("response")
    private String response;

    @SerializedName("message")
    private String message;

    /**
     * page_no arrives as a string, so parse it before doing any paging arithmetic.
     */
    @SerializedName("page_no")
    private String page_no;

    @SerializedName("data")
    private ArrayList<SimChangeResult> data;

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

    public ArrayList<SimChangeResult> getData() {
        return data;
    }
}
