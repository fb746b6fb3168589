/*
 * Checks a PIN typed into an OtpEditText against the MPIN stored in SharedPrefs and, on a match,
 * opens MainActivity and finishes this screen. The saved value is read once in onCreate, and the
 * button compares it with the field's current value on each click. A mismatch plays the field's
 * error animation and clears it. The back icon acts like the system back button.
 */
package com.dallator.armourkey.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.dallator.armourkey.R;
import com.dallator.armourkey.util.SharedPrefs;

public class VerifyActivity extends AppCompatActivity {

    private OtpEditText otpEditText;
    private String mSavedMPIN;
    private String mMPIN;
    ImageView back_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);

        AppCompatButton button = findViewById(R.id.mpin_button);
        mSavedMPIN = SharedPrefs.getStringValue("MPIN", getApplicationContext());
        back_btn = findViewById(R.id.back_btn);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The lambda reads otpEditText only when clicked, by which time it has been assigned a few
        // lines below.
        button.setOnClickListener(view -> {
            if (mSavedMPIN.equals(otpEditText.getOtpValue())) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                otpEditText.triggerErrorAnimation();
                otpEditText.setText("");
            }
        });

        otpEditText = findViewById(R.id.oev_view);
        otpEditText.setOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(String s) {

                try {
                    if (otpEditText.getOtpValue() != null) {
                        mMPIN = s;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
