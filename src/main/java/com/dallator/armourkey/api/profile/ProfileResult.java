/*
 * One profile record from a ProfilePost data array. Its eight string fields are name, mobile,
 * email, company and distributor names, address, city and state, and Gson maps each from its
 * snake_case key.
 */
package com.dallator.armourkey.api.profile;

import com.google.gson.annotations.SerializedName;

public class ProfileResult {
    /**
     * A key missing from the JSON leaves its field null, so its getter returns null too.
     */
    @SerializedName("fullname")
    private String fullname;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("email")
    private String email;

    @SerializedName("company_name")
    private String company_name;

    @SerializedName("distributor_name")
    private String distributor_name;

    @SerializedName("address")
    private String address;

    @SerializedName("city")
    private String city;

    @SerializedName("state")
    private String state;

    public String getFullname() {
        return fullname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The Java names keep the JSON keys' underscores, so the getter is getCompany_name and not
     * getCompanyName.
     */
    public String getCompany_name() {
        return company_name;
    }

    public String getDistributor_name() {
        return distributor_name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }
}
