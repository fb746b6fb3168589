/*
 * One SIM change record from a SimChangePost data array: the holder's name and mobile, the device
 * brand and model, the old and new SIM values, and the change date, all as strings.
 */
package com.dallator.armourkey.api.simchange;

import com.google.gson.annotations.SerializedName;

public class SimChangeResult {
    @SerializedName("fullname")
    private String fullname;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("brand")
    private String brand;

    @SerializedName("model")
    private String model;

    @SerializedName("old_sim")
    private String old_sim;

    @SerializedName("new_sim")
    private String new_sim;

    /**
     * change_date keeps the server's text. Parse it before sorting or comparing, since string
     * order need not match time order.
     */
    @SerializedName("change_date")
    private String change_date;

    public String getFullname() {
        return fullname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getOld_sim() {
        return old_sim;
    }

    public String getNew_sim() {
        return new_sim;
    }

    public String getChange_date() {
        return change_date;
    }
}
