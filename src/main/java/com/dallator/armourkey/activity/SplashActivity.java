/*
 * Picks the first screen at app start: VerifyActivity when both saved AccountID and MPIN are
 * non-empty, LoginActivity otherwise.
 */
package com.dallator.armourkey.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dallator.armourkey.R;
import com.dallator.armourkey.util.SharedPrefs;

/**
 * The launcher. A retailer with a saved session (AccountID and MPIN) unlocks with the MPIN,
 * anyone else signs in.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        String AccountID = SharedPrefs.getStringValue("AccountID", getApplicationContext());
        String MPIN = SharedPrefs.getStringValue("MPIN", getApplicationContext());

        Intent intent;
        // Both values are required: a saved AccountID without an MPIN still goes to sign-in.
        if (!AccountID.isEmpty() && !MPIN.isEmpty()) {
            intent = new Intent(SplashActivity.this, VerifyActivity.class);
        } else {
            intent = new Intent(SplashActivity.this, LoginActivity.class);
        }
        startActivity(intent);
        // Finishing removes the splash, so Back from the next screen does not return here.
        finish();
    }
}
