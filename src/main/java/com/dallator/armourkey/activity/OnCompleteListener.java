package com.dallator.armourkey.activity;

/**
 * Told by OtpEditText once every digit of the code has been typed.
 */
public interface OnCompleteListener {
    void onComplete(String value);
}
