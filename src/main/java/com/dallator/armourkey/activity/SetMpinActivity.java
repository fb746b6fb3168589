/*
 * Collects a new MPIN in two OtpEditText fields. When both are complete and equal, it sends the
 * MPIN to the server with the stored AccountID and AuthToken. On a success reply the MPIN is also
 * written to SharedPrefs under "MPIN", where ProfileActivity and SignatureCustomerActivity read it
 * for their requests, and the screen closes. The dashboard is started first unless the intent's
 * "ChangeMpin" flag is true. The Set button is hidden while the request runs and comes back on
 * every outcome.
 */
package com.dallator.armourkey.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.dallator.armourkey.R;
import com.dallator.armourkey.api.RetrofitClient;
import com.dallator.armourkey.api.mpin.MpinPost;
import com.dallator.armourkey.util.CommonUtil;
import com.dallator.armourkey.util.SharedPrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The MPIN is typed twice and stored with setRetailerDeviceMpin. After the SMS code the dashboard
 * opens; started from the dashboard with "ChangeMpin" true, the screen just closes.
 */
public class SetMpinActivity extends AppCompatActivity {

    private OtpEditText EnterMpin, ReEnterMpin;
    private AppCompatButton SetMpin;
    private LinearLayout progressLayout;
    private TextView Message;
    private ImageView back_btn;
    private CommonUtil commonUtil;
    /**
     * False unless the intent says otherwise, which is the first-setup path that ends on the
     * dashboard.
     */
    private boolean changeMpin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_mpin);
        commonUtil = new CommonUtil();
        commonUtil.FLAG_SECURE(this.getWindow());

        changeMpin = getIntent().getBooleanExtra("ChangeMpin", false);

        EnterMpin = findViewById(R.id.mpin);
        ReEnterMpin = findViewById(R.id.oev_view);
        SetMpin = findViewById(R.id.mpin_button);
        progressLayout = findViewById(R.id.progressLayout);
        Message = findViewById(R.id.Message);
        back_btn = findViewById(R.id.back_btn);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image button acts like the system back action, so it follows the same
                // default handling.
                onBackPressed();
            }
        });

        SetMpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the fields, so when offline only the connection
                // message appears, even if the fields are empty.
                if (CommonUtil.isOnline(SetMpinActivity.this)) {
                    // getOtpValue() is null until every digit is typed.
                    String mpin = EnterMpin.getOtpValue();
                    String confirm = ReEnterMpin.getOtpValue();
                    // The checks run in order: first field incomplete, then second field
                    // incomplete, then mismatch. Typing 1234 and 1243 passes the first two and
                    // shows the mismatch message.
                    if (mpin == null) {
                        Toast.makeText(SetMpinActivity.this, getString(R.string.EnterMPIN), Toast.LENGTH_SHORT).show();
                    } else if (confirm == null) {
                        Toast.makeText(SetMpinActivity.this, getString(R.string.ReEnterMPIN), Toast.LENGTH_SHORT).show();
                    } else if (!mpin.equals(confirm)) {
                        Toast.makeText(SetMpinActivity.this, getString(R.string.MPINMismatch), Toast.LENGTH_SHORT).show();
                    } else {
                        long token = commonUtil.getToken();
                        // Only the first field's value is sent; at this point it equals the
                        // second.
                        SaveMpin(mpin, token);
                    }
                } else {
                    Toast.makeText(SetMpinActivity.this, getString(R.string.NoInternetConnection), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void SaveMpin(final String mpin, long token) {
        try {
            //show progress bar
            Message.setText(getString(R.string.PleaseWaitSettingPin));
            progressLayout.setVisibility(View.VISIBLE);
            // Hiding the button keeps a second submission from starting while this one is pending.
            SetMpin.setVisibility(View.GONE);

            String AccountID = SharedPrefs.getStringValue("AccountID", getApplicationContext());
            String AuthToken = SharedPrefs.getStringValue("AuthToken", getApplicationContext());

            Call<MpinPost> call = RetrofitClient.getPostService().setRetailerDeviceMpin("", AccountID, AuthToken, mpin, String.valueOf(token));
            call.enqueue(new Callback<MpinPost>() {
                @Override
                public void onResponse(Call<MpinPost> call, Response<MpinPost> response) {
                    //hide progress bar
                    progressLayout.setVisibility(View.GONE);
                    SetMpin.setVisibility(View.VISIBLE);
                    try {
                        if (response.isSuccessful()) {
                            MpinPost mpinPost = response.body();

                            if (mpinPost.getResponse() != null) {
                                if (mpinPost.getResponse().equalsIgnoreCase("success")) {
                                    Toast.makeText(SetMpinActivity.this, mpinPost.getMessage(), Toast.LENGTH_LONG).show();
                                    // The MPIN is stored locally only after the server accepts it,
                                    // so a rejected one leaves the earlier stored value in place.
                                    SharedPrefs.setStringValue("MPIN", mpin, getApplicationContext());

                                    // With ChangeMpin true, finishing alone returns to the screen
                                    // that started this one.
                                    if (!changeMpin) {
                                        startActivity(new Intent(SetMpinActivity.this, MainActivity.class));
                                    }
                                    finish();
                                } else {
                                    // A rejection shows the server's message and keeps both fields
                                    // as typed, so the user can correct them and retry.
                                    Toast.makeText(SetMpinActivity.this, mpinPost.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(SetMpinActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // A non-2xx status shows the HTTP reason phrase.
                            Toast.makeText(SetMpinActivity.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(SetMpinActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<MpinPost> call, Throwable t) {
                    //hide progress bar
                    progressLayout.setVisibility(View.GONE);
                    SetMpin.setVisibility(View.VISIBLE);

                    // A transport failure leaves the fields untouched and the button usable again.
                    Toast.makeText(SetMpinActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            //hide progress bar
            progressLayout.setVisibility(View.GONE);
            SetMpin.setVisibility(View.VISIBLE);

            // Reached if preparing or enqueueing the call throws; the button is restored above.
            Toast.makeText(this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }
}
