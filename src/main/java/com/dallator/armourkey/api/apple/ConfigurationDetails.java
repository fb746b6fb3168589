/*
 * Gson target for the data object of AppleDesignDetailsResponse, grouping a code with the
 * organisation, colour and background sections.
 */
package com.dallator.armourkey.api.apple;

import com.google.gson.annotations.SerializedName;

public class ConfigurationDetails {
    @SerializedName("code")
    public String code;
    @SerializedName("organizationDetail")
    public OrganizationDetail organizationDetail;
    /**
     * The Color and Background keys are capitalised in the JSON, unlike code and
     * organizationDetail.
     */
    @SerializedName("Color")
    public Color color;
    @SerializedName("Background")
    public Background background;

    /**
     * Package-private no-argument constructor. Gson can use it to create instances, and code
     * outside the package cannot construct this class directly.
     */
    ConfigurationDetails() {}

    public String getCode() {
        return code;
    }

    public Color getColor() {
        return color;
    }

    public Background getBackground() {
        return background;
    }

    public OrganizationDetail getOrganizationDetail() {
        return organizationDetail;
    }

}
