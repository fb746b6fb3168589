/*
 * The single customer_id string that an entry of a RegisterPost data array carries.
 */
package com.dallator.armourkey.api.registration;

import com.google.gson.annotations.SerializedName;

public class RegisterResult {
    @SerializedName("customer_id")
    private String customer_id;

    public String getCustomer_id() {
        return customer_id;
    }
}
