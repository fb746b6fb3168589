/*
 * Gson target for one entry in a customer's device list, holding hardware identifiers, SIM
 * details, location and a set of status values, all as strings. It is Serializable so it can
 * travel inside a serialised CustomerResult. Members are private and read only through getters, so
 * values come solely from deserialisation.
 */
package com.dallator.armourkey.api.customer;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the derived value changes whenever fields change, and copies
 * serialised before such a change fail to load.
 */
public class DeviceResult implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("brand")
    private String brand;

    @SerializedName("os")
    private String os;

    @SerializedName("call_status")
    private String call_status;


    @SerializedName("manufacturer")
    private String manufacturer;

    /**
     * The key is imei_slot1 here, while CustomerResult uses imei_slot for the first slot.
     */
    @SerializedName("imei_slot1")
    private String imei_slot1;

    @SerializedName("imei_slot2")
    private String imei_slot2;


    @SerializedName("serial_number")
    private String serial_number;

    @SerializedName("model")
    private String model;

    @SerializedName("policy_name")
    private String policy_name;

    @SerializedName("create_datetime")
    private String create_datetime;

    /**
     * Kept as a string, so leading zeros survive as long as the server sends the value as a JSON
     * string.
     */
    @SerializedName("pin")
    private String pin;

    @SerializedName("app_lock")
    private String app_lock;

    /**
     * Latitude and longitude arrive as strings. Check for null, since a missing key leaves null,
     * before converting with something like Double.parseDouble.
     */
    @SerializedName("location_lat")
    private String location_lat;

    @SerializedName("location_lng")
    private String location_lng;

    @SerializedName("location_date")
    private String location_date;

    @SerializedName("sim_provider1")
    private String sim_provider1;

    @SerializedName("sim_number1")
    private String sim_number1;

    @SerializedName("sim_provider2")
    private String sim_provider2;

    @SerializedName("sim_number2")
    private String sim_number2;

    /**
     * The status fields from debug_status through live_status hold whatever text the server sends,
     * and this class does not check or limit their values.
     */
    @SerializedName("debug_status")
    private String debug_status;

    @SerializedName("wallpaper_status")
    private String wallpaper_status;

    @SerializedName("camera_status")
    private String camera_status;

    @SerializedName("lock_status")
    private String lock_status;

    @SerializedName("track")
    private String track;

    @SerializedName("lost_mode")
    private String lost_mode;

    @SerializedName("live_status")
    private String live_status;

    /**
     * The Java name simTrack breaks the snake_case pattern of its neighbours, but only the
     * annotation value sim_track decides which JSON key fills it.
     */
    @SerializedName("sim_track")
    private String simTrack;

    @SerializedName("sim_track_offline")
    private String sim_track_offline;

    @SerializedName("sim_date")
    private String sim_date;

    public String getSim_date() {
        return sim_date;
    }

    public String getSimTrack() {
        return simTrack;
    }

    public String getSim_track_offline() {
        return sim_track_offline;
    }



    public String getCall_status() {
        return call_status;
    }

    public String getOs() {
        return os;
    }

    public String getId() {
        return id;
    }

    public String getBrand() {
        return brand;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getImei_slot1() {
        return imei_slot1;
    }

    public String getImei_slot2() {
        return imei_slot2;
    }
    public String getSerial_number() {
        return serial_number;
    }

    public String getModel() {
        return model;
    }

    public String getPolicy_name() {
        return policy_name;
    }

    public String getCreate_datetime() {
        return create_datetime;
    }

    public String getPin() {
        return pin;
    }

    public String getApp_lock() {
        return app_lock;
    }

    public String getLocation_lat() {
        return location_lat;
    }

    public String getLocation_lng() {
        return location_lng;
    }

    public String getLocation_date() {
        return location_date;
    }

    public String getSim_provider1() {
        return sim_provider1;
    }

    public String getSim_number1() {
        return sim_number1;
    }

    public String getSim_provider2() {
        return sim_provider2;
    }

    public String getSim_number2() {
        return sim_number2;
    }

    public String getDebug_status() {
        return debug_status;
    }

    public String getWallpaper_status() {
        return wallpaper_status;
    }

    public String getCamera_status() {
        return camera_status;
    }

    public String getLock_status() {
        return lock_status;
    }

    public String getTrack() {
        return track;
    }
    public String getLost_mode() {
        return lost_mode;
    }
    public String getLive_status() {
        return live_status;
    }
}
