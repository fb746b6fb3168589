/*
 * Gson target for one balance entry, with counters and per-product point values as strings, a
 * latest version number, a download URL and a removed_apple_profile value. Every member is private
 * with a getter and there are no setters, so values come only from deserialisation.
 */
package com.dallator.armourkey.api.balance;

import com.google.gson.annotations.SerializedName;

public class BalanceResult {

    /**
     * Counts arrive as strings, and callers must parse them and handle null or non-numeric text
     * themselves.
     */
    @SerializedName("inactive")
    private String inactive;

    @SerializedName("install")
    private String install;

    @SerializedName("uninstall")
    private String uninstall;

    @SerializedName("punonlock")
    private String punonlock;

    @SerializedName("punonregister")
    private String punonregister;

    @SerializedName("deactive")
    private String deactive;

    /**
     * Points and products each use a separate key per product and platform, and nothing is mapped
     * dynamically. A new product therefore needs its own field and getter.
     */
    @SerializedName("product_pro_android_point")
    private String product_pro_android_point;

    @SerializedName("product_light_android_point")
    private String product_light_android_point;

    @SerializedName("product_pro_apple_point")
    private String product_pro_apple_point;

    @SerializedName("product1_pro_android")
    private String product1_pro_android;

    @SerializedName("product1_light_android")
    private String product1_light_android;

    @SerializedName("product2_pro_android")
    private String product2_pro_android;

    @SerializedName("product2_light_android")
    private String product2_light_android;

    @SerializedName("product3_pro_apple")
    private String product3_pro_apple;


    /**
     * The only int field. A missing key leaves 0, a numeric string such as "12" is parsed to 12,
     * and non-numeric text makes Gson throw while parsing.
     */
    @SerializedName("latest_version")
    private int latestVersion;

    /**
     * The Java name url differs from the JSON key apk_url. Renaming the field keeps the mapping,
     * but changing the annotation value does not.
     */
    @SerializedName("apk_url")
    private String url;

    @SerializedName("removed_apple_profile")
    private String removed_apple_profile;

    public String getInactive() {
        return inactive;
    }

    public String getInstall() {
        return install;
    }

    public String getDeactive() {
        return deactive;
    }

    public String getUninstall() {
        return uninstall;
    }

    public String getPunonlock() {
        return punonlock;
    }

    public String getPunonregister() {
        return punonregister;
    }

    public String getProduct_pro_android_point() {
        return product_pro_android_point;
    }

    public String getProduct_light_android_point() {
        return product_light_android_point;
    }

    public String getProduct_pro_apple_point() {
        return product_pro_apple_point;
    }

    public String getProduct1_pro_android() {
        return product1_pro_android;
    }

    public String getProduct1_light_android() {
        return product1_light_android;
    }

    public String getProduct2_pro_android() {
        return product2_pro_android;
    }

    public String getProduct2_light_android() {
        return product2_light_android;
    }

    public String getProduct3_pro_apple() {
        return product3_pro_apple;
    }

    public String getRemoved_apple_profile() {
        return removed_apple_profile;
    }

    public String getUrl() {
        return url;
    }
    public int getLatestVersion() {
        return latestVersion;
    }
}
