/*
 * Gson target for a banner list reply, holding status, response and message strings plus a data
 * array mapped element by element to BannerResult.
 */
package com.dallator.armourkey.api.advertise;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BannerPost {
    @SerializedName("status")
    private String status;

    @SerializedName("response")
    private String response;

    @SerializedName("message")
    private String message;

    /**
     * Null when the reply has no data key, so callers must check before iterating.
     */
    @SerializedName("data")
    private ArrayList<BannerResult> data;


    public String getStatus() {
        return status;
    }
    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<BannerResult> getData() { return data; }
}
