/*
 * One top-up transaction from a TopUpPost data array: its date and number, the sending and
 * receiving parties, and the points moved. Every field is a string.
 */
package com.dallator.armourkey.api.topup;

import com.google.gson.annotations.SerializedName;

public class TopUpResult {
    @SerializedName("transaction_date")
    private String transaction_date;

    @SerializedName("transaction_number")
    private String transaction_number;

    @SerializedName("transfer_from")
    private String transfer_from;

    @SerializedName("transfer_to")
    private String transfer_to;

    /**
     * transfer_points is text, so parse it before summing or comparing amounts.
     */
    @SerializedName("transfer_points")
    private String transfer_points;

    public String getTransaction_date() {
        return transaction_date;
    }

    public String getTransaction_number() {
        return transaction_number;
    }

    public String getTransfer_from() {
        return transfer_from;
    }

    public String getTransfer_to() {
        return transfer_to;
    }

    public String getTransfer_points() {
        return transfer_points;
    }
}
