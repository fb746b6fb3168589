/*
 * Package-private Gson holder for the colour section of ConfigurationDetails, made of four
 * strings.
 */
package com.dallator.armourkey.api.apple;

import com.google.gson.annotations.SerializedName;

class Color{
    @SerializedName("textColor")
    public String textColor;

    /**
     * Three keys start with a capital letter while textColor does not. SerializedName must match
     * the JSON key exactly, so editing these strings changes which keys are read.
     */
    @SerializedName("PrimaryColor")
    public String primaryColor;

    @SerializedName("SecondaryColor")
    public String secondaryColor;

    @SerializedName("CardColor")
    public String cardColor;


    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public String getCardColor() {
        return cardColor;
    }

    public String getTextColor() {
        return textColor;
    }
}
