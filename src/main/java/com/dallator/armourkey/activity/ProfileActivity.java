/*
 * Fetches the retailer's profile once, when the screen opens, and fills eight text fields from the
 * first record of the reply. The stored MPIN, AccountID and AuthToken are read from SharedPrefs
 * and sent together with a token from CommonUtil. While the request runs, the scroll view is
 * hidden behind a progress layout, and every outcome (reply, failure or exception) swaps the two
 * back. Server and transport errors appear only as toasts, leaving the fields as the layout set
 * them.
 */
package com.dallator.armourkey.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dallator.armourkey.R;
import com.dallator.armourkey.api.RetrofitClient;
import com.dallator.armourkey.api.profile.ProfilePost;
import com.dallator.armourkey.api.profile.ProfileResult;
import com.dallator.armourkey.util.CommonUtil;
import com.dallator.armourkey.util.SharedPrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the signed-in retailer's stored profile as getRetailerProfile returns it.
 */
public class ProfileActivity extends AppCompatActivity {

    private TextView profile_name, profile_mobile, profile_email, profile_company, profile_distributor,
            profile_address, profile_city, profile_state;
    private ScrollView SV;
    private LinearLayout progressLayout;
    private TextView Message;
    private CommonUtil commonUtil;
    private ActionBar actionBar;
    /**
     * These empty defaults are replaced from SharedPrefs just before the request is built.
     */
    private String MPIN = "", AccountID = "", AuthToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        commonUtil = new CommonUtil();
        commonUtil.FLAG_SECURE(getWindow());

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.Profile));

        SV = findViewById(R.id.SV);
        profile_name = findViewById(R.id.profile_name);
        profile_mobile = findViewById(R.id.profile_mobile);
        profile_email = findViewById(R.id.profile_email);
        profile_company = findViewById(R.id.profile_company);
        profile_distributor = findViewById(R.id.profile_distributor);
        profile_address = findViewById(R.id.profile_address);
        profile_city = findViewById(R.id.profile_city);
        profile_state = findViewById(R.id.profile_state);
        progressLayout = findViewById(R.id.progressLayout);
        Message = findViewById(R.id.Message);

        long token = commonUtil.getToken();
        // This is the only request; nothing reloads it, so server-side changes appear only when
        // the screen is opened again.
        RetailerProfile(token);
    }

    /**
     * The outer catch covers failures while preparing or enqueueing the call, and the callback's
     * own catch covers failures while reading the reply; both restore the content view.
     */
    private void RetailerProfile(long token) {
        try {
            Message.setText(getString(R.string.PleaseWaitLoadingRetailerProfile));
            progressLayout.setVisibility(View.VISIBLE);
            SV.setVisibility(View.GONE);

            MPIN = SharedPrefs.getStringValue("MPIN", getApplicationContext());
            AccountID = SharedPrefs.getStringValue("AccountID", getApplicationContext());
            AuthToken = SharedPrefs.getStringValue("AuthToken", getApplicationContext());

            Call<ProfilePost> call = RetrofitClient.getPostService().getRetailerProfile("", AccountID, AuthToken, MPIN, String.valueOf(token));
            call.enqueue(new Callback<ProfilePost>() {
                @Override
                public void onResponse(Call<ProfilePost> call, Response<ProfilePost> response) {
                    try {
                        // The content is shown again before the body is checked, so on any error
                        // the unfilled profile layout sits under the toast.
                        progressLayout.setVisibility(View.GONE);
                        SV.setVisibility(View.VISIBLE);
                        if (response.isSuccessful()) {
                            ProfilePost post = response.body();
                            if (post.getResponse() != null) {
                                if (post.getResponse().equalsIgnoreCase("success")) {
                                    // An absent or empty list counts as a missing profile; when
                                    // there are several records, only the first is shown.
                                    if (post.getData() != null && post.getData().size() > 0) {
                                        ProfileResult profile = post.getData().get(0);
                                        profile_name.setText(profile.getFullname());
                                        profile_mobile.setText(profile.getMobile());
                                        profile_email.setText(profile.getEmail());
                                        profile_company.setText(profile.getCompany_name());
                                        profile_distributor.setText(profile.getDistributor_name());
                                        profile_address.setText(profile.getAddress());
                                        profile_city.setText(profile.getCity());
                                        profile_state.setText(profile.getState());
                                    } else {
                                        Toast.makeText(ProfileActivity.this, getString(R.string.RetailerProfileNotLoaded), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    // Any response other than success (case ignored) shows the
                                    // server's own message.
                                    Toast.makeText(ProfileActivity.this, post.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(ProfileActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // A non-2xx status shows the HTTP reason phrase.
                            Toast.makeText(ProfileActivity.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(ProfileActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ProfilePost> call, Throwable t) {
                    // A transport failure restores the content view exactly as a reply does, then
                    // shows a generic error.
                    progressLayout.setVisibility(View.GONE);
                    SV.setVisibility(View.VISIBLE);
                    Toast.makeText(ProfileActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            progressLayout.setVisibility(View.GONE);
            SV.setVisibility(View.VISIBLE);
            Toast.makeText(ProfileActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled; other items fall through to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
