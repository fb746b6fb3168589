/*
 * Gson target for one banner entry, holding a title, a banner image value and four numbered card
 * image values, each a plain string read through a getter.
 */
package com.dallator.armourkey.api.advertise;

import com.google.gson.annotations.SerializedName;

public class BannerResult {


    @SerializedName("advertise_title")
    private String advertise_title;
    @SerializedName("banner_image")
    private String banner_image;

    /**
     * The four card images are separate fields, not an array. A reply with more cards drops the
     * extras, because Gson ignores unknown keys, and a missing key leaves its field null.
     */
    @SerializedName("card_image_0")
    private String card_image_0;

    @SerializedName("card_image_1")
    private String card_image_1;


    @SerializedName("card_image_2")
    private String card_image_2;

    @SerializedName("card_image_3")
    private String card_image_3;


    public String getAdvertise_title() { return advertise_title; }

    public String getBanner_image() {
        return banner_image;
    }

    public String getCard_image_0() {
        return card_image_0;
    }

    public String getCard_image_1() {
        return card_image_1;
    }

    public String getCard_image_2() {
        return card_image_2;
    }

    public String getCard_image_3() {
        return card_image_3;
    }
}
