/*
 * One entry of a FinancerPost data array: an id and a financer_name, both kept as strings just as
 * Gson reads them.
 */
package com.dallator.armourkey.api.financerlist;

import com.google.gson.annotations.SerializedName;

public class FinancerResult {
    @SerializedName("id")
    private String id;

    @SerializedName("financer_name")
    private String financer_name;

    public String getId() {
        return id;
    }

    public String getFinancer_name() {
        return financer_name;
    }
}
