/*
 * Shows the retailer's number with all but its last four characters hidden and requests an SMS
 * code from the server, both on open and on each resend. The code the server returns is kept in
 * sentOTP. The Verify button compares the typed text with sentOTP; on a match it opens
 * SetMpinActivity and closes this screen. SendOTP hides the Verify and Resend buttons while a
 * request runs, and hideProgress restores them on every reply, failure or exception, so the
 * buttons cannot start another request until the current one ends.
 */
package com.dallator.armourkey.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.dallator.armourkey.R;
import com.dallator.armourkey.api.RetrofitClient;
import com.dallator.armourkey.api.login.OTPPost;
import com.dallator.armourkey.util.CommonUtil;
import com.dallator.armourkey.util.SharedPrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * After login: get_otp_by_sms sends a code to the retailer's number and returns it, so the typed
 * code is compared here. The right code leads to setting the MPIN.
 */
public class OtpSmsVerificationActivity extends AppCompatActivity {

    private TextView OTPNumber, ResendOTP, Message;
    private EditText EnterOTP;
    private AppCompatButton VerifyOTP;
    private LinearLayout progressLayout;
    private CommonUtil commonUtil;
    /**
     * Stays null until a successful reply arrives, and while it is null no typed code matches,
     * since equals with a null argument returns false. A resend replaces it with the newer code.
     */
    private String sentOTP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_sms_verification);
        commonUtil = new CommonUtil();
        commonUtil.FLAG_SECURE(this.getWindow());

        OTPNumber = findViewById(R.id.OTPNumber);
        EnterOTP = findViewById(R.id.EnterOTP);
        VerifyOTP = findViewById(R.id.VerifyOTP);
        ResendOTP = findViewById(R.id.ResendOTP);
        progressLayout = findViewById(R.id.progressLayout);
        Message = findViewById(R.id.Message);

        String RetailerNO = SharedPrefs.getStringValue("RETAILER_NUMBER", getApplicationContext());
        // An empty stored number only raises a toast; the code request below still goes out.
        if (!RetailerNO.isEmpty()) {
            // "9876543210" shows as "******3210".
            OTPNumber.setText(RetailerNO.replaceAll("\\w(?=\\w{4})", "*"));
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.RetailerNumberEmpty), Toast.LENGTH_SHORT).show();
        }

        VerifyOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = EnterOTP.getText().toString();
                // Empty input is rejected first, so an empty field never reaches the comparison
                // with sentOTP.
                if (otp.equalsIgnoreCase("")) {
                    Toast.makeText(OtpSmsVerificationActivity.this, getString(R.string.PleaseEnterOTP), Toast.LENGTH_SHORT).show();
                } else if (otp.equals(sentOTP)) {
                    Toast.makeText(OtpSmsVerificationActivity.this, getString(R.string.VerifySuccessfully), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(OtpSmsVerificationActivity.this, SetMpinActivity.class));
                    // Finishing removes this screen from the back stack, so going back from the
                    // MPIN screen does not return here.
                    finish();
                } else {
                    Toast.makeText(OtpSmsVerificationActivity.this, getString(R.string.WrongOTP), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ResendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendOTP();
            }
        });

        // The first code is requested as soon as the screen is created, without waiting for a tap.
        SendOTP();
    }

    private void SendOTP() {
        // When offline nothing is sent and the buttons stay visible, so the user can try again
        // with Resend.
        if (!CommonUtil.isOnline(OtpSmsVerificationActivity.this)) {
            Toast.makeText(OtpSmsVerificationActivity.this, getString(R.string.NoInternetConnection), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            //show progress bar
            Message.setText(getString(R.string.PleaseWaitSendingSMS));
            progressLayout.setVisibility(View.VISIBLE);
            VerifyOTP.setVisibility(View.GONE);
            ResendOTP.setVisibility(View.GONE);

            long token = commonUtil.getToken();
            String AccountID = SharedPrefs.getStringValue("AccountID", getApplicationContext());

            // The request carries only AccountID and the token text from this device; the reply
            // carries the code that the Verify button later compares.
            Call<OTPPost> call = RetrofitClient.getPostService().get_otp_by_sms("", AccountID, String.valueOf(token));
            call.enqueue(new Callback<OTPPost>() {
                @Override
                public void onResponse(Call<OTPPost> call, Response<OTPPost> response) {
                    // The buttons come back before the body is examined, so every outcome below,
                    // an exception included, leaves them visible.
                    hideProgress();
                    try {
                        if (response.isSuccessful()) {
                            OTPPost otpPost = response.body();

                            // A body without a response field gives a generic error. Any response
                            // other than success (case ignored) shows the server's message and
                            // leaves sentOTP unchanged.
                            if (otpPost.getResponse() != null) {
                                if (otpPost.getResponse().equalsIgnoreCase("success")) {
                                    sentOTP = otpPost.getOtp();
                                    Toast.makeText(OtpSmsVerificationActivity.this, otpPost.getMessage(), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(OtpSmsVerificationActivity.this, otpPost.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(OtpSmsVerificationActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // A non-2xx status shows the HTTP reason phrase taken from the
                            // response.
                            Toast.makeText(OtpSmsVerificationActivity.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(OtpSmsVerificationActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<OTPPost> call, Throwable t) {
                    hideProgress();
                    Toast.makeText(OtpSmsVerificationActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // Reached if building or enqueueing the call throws; the progress shown above is
            // undone.
            hideProgress();
            Toast.makeText(this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
        VerifyOTP.setVisibility(View.VISIBLE);
        ResendOTP.setVisibility(View.VISIBLE);
    }
}
