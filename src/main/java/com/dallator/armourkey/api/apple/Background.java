/*
 * Package-private Gson holder for the background section of ConfigurationDetails, with an image
 * value and a colour string, each null if its key is absent.
 */
package com.dallator.armourkey.api.apple;

import com.google.gson.annotations.SerializedName;

class Background {
    @SerializedName("bgImage")
    public String bgImage;
    @SerializedName("bgColor")
    public String bgColor;

    public String getBgImage() {
        return bgImage;
    }

    public String getBgColor() {
        return bgColor;
    }
}
