/*
 * One record of a LoginPost data array: the account id, full name and phone. Gson maps each from
 * its JSON key, and all three are strings.
 */
package com.dallator.armourkey.api.login;

import com.google.gson.annotations.SerializedName;

public class LoginResult {
    @SerializedName("account_id")
    private String account_id;

    @SerializedName("fullname")
    private String fullname;

    @SerializedName("phone")
    private String phone;

    public String getAccount_id() {
        return account_id;
    }

    public String getFullname() {
        return fullname;
    }

    public String getPhone() {
        return phone;
    }
}
