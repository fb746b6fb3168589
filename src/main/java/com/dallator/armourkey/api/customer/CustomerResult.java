/*
 * Gson target for one customer record, holding identity, contact, city, finance figures, image
 * values, Apple account fields and a nested list of devices. It implements Serializable, and its
 * ArrayList of DeviceResult, which is also Serializable, goes along when the record is serialised.
 * All members are strings except the device list, and the class has no setters. No
 * serialVersionUID is declared, so the JVM derives one from the class shape, and adding or
 * removing a field makes older serialised copies unreadable.
 */
package com.dallator.armourkey.api.customer;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomerResult implements Serializable {
    @SerializedName("id")
    private String id;

    @SerializedName("fullname")
    private String fullname;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("email")
    private String email;

    /**
     * This class reads the first slot from imei_slot while DeviceResult reads imei_slot1, so the
     * two classes do not share that key.
     */
    @SerializedName("imei_slot")
    private String imei_slot;

    @SerializedName("imei_slot2")
    private String imei_slot2;

    /**
     * Dates such as created_date, emi_date and deleted_date are raw strings with no format
     * enforced here.
     */
    @SerializedName("created_date")
    private String created_date;

    @SerializedName("status")
    private String status;

    /**
     * The JSON key device fills a field named data, which getData returns. Renaming the field
     * keeps the mapping, but changing the annotation does not.
     */
    @SerializedName("device")
    private ArrayList<DeviceResult> data;

    @SerializedName("registration_no")
    private String registration_no;

    @SerializedName("customer_profile")
    private String customer_profile;

    @SerializedName("signature_pic")
    private String signature_pic;

    @SerializedName("city")
    private String city;

    /**
     * Money and rate values such as product_price, down_payment, balance_amt, interest_rate and
     * emi_amount arrive as strings. Callers must parse them after checking for null or empty text.
     */
    @SerializedName("product_price")
    private String product_price;

    @SerializedName("emi_date")
    private String emi_date;

    @SerializedName("financer_name")
    private String financer_name;

    @SerializedName("down_payment")
    private String down_payment;

    @SerializedName("balance_amt")
    private String balance_amt;

    @SerializedName("month")
    private String month;

    @SerializedName("interest_rate")
    private String interest_rate;


    @SerializedName("total_emi_amt")
    private String total_emi_amt;

    @SerializedName("emi_amount")
    private String emi_amount;

    @SerializedName("aadhaar_pic")
    private String aadhaar_pic;

    @SerializedName("app_type")
    private String app_type;

    @SerializedName("serial_number")
    private String serial_number;

    @SerializedName("product_type")
    private String product_type;

    @SerializedName("apple_email")
    private String apple_email;

    @SerializedName("apple_mobile")
    private String apple_mobile;

    @SerializedName("apple_password")
    private String apple_password;

    @SerializedName("deleted_date")
    private String deleted_date;



    public String getId() {
        return id;
    }

    public String getFullname() {
        return fullname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getImei_slot() {
        return imei_slot;
    }

    public String getImei_slot2() {
        return imei_slot2;
    }

    public String getStatus() {
        return status;
    }

    public String getCreated_date() {
        return created_date;
    }

    public ArrayList<DeviceResult> getData() {
        return data;
    }

    public String getRegistration_no() {
        return registration_no;
    }

    public String getCustomer_profile() {
        return customer_profile;
    }

    public String getSignature_pic() {
        return signature_pic;
    }

    public String getCity() {
        return city;
    }

    public String getProduct_price() {
        return product_price;
    }

    public String getEmi_date() {
        return emi_date;
    }

    public String getFinancer_name() {
        return financer_name;
    }

    public String getDown_payment() {
        return down_payment;
    }

    public String getBalance_amt() {
        return balance_amt;
    }

    public String getMonth() {
        return month;
    }

    public String getInterest_rate() {
        return interest_rate;
    }

    public String getTotal_emi_amt() {
        return total_emi_amt;
    }

    public String getEmi_amount() {
        return emi_amount;
    }

    public String getAadhaar_pic() {
        return aadhaar_pic;
    }

    public String getApp_type() {
        return app_type;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public String getProduct_type() {
        return product_type;
    }

    public String getApple_email() {
        return apple_email;
    }

    public String getApple_mobile() {
        return apple_mobile;
    }

    public String getApple_password() {
        return apple_password;
    }

    public String getDeleted_date() {
        return deleted_date;
    }
}
