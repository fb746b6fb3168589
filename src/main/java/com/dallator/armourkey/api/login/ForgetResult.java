/*
 * The phone and email inside a ForgetPost data object. Each is null when its key is absent from
 * the JSON.
 */
package com.dallator.armourkey.api.login;

import com.google.gson.annotations.SerializedName;

public class ForgetResult {
    @SerializedName("phone")
    private String phone;

    @SerializedName("email")
    private String email;

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }
}
