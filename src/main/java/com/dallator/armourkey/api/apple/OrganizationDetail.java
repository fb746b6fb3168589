/*
 * Package-private Gson holder for the organisation section of ConfigurationDetails, with a base
 * URL, a company name and two logo values, all strings.
 */
package com.dallator.armourkey.api.apple;

import com.google.gson.annotations.SerializedName;

class OrganizationDetail {
    /**
     * The fields are public and also have getters. Gson fills them by reflection, so any missing
     * key leaves its field null.
     */
    @SerializedName("baseUrl")
    public String baseUrl;

    @SerializedName("companyName")
    public String companyName;

    @SerializedName("companyLogo")
    public String companyLogo;

    @SerializedName("productLogo")
    public String productLogo;

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    public String getProductLogo() {
        return productLogo;
    }
}
