/*
 * Signs a retailer in through two chained requests. The Login button checks connectivity and
 * non-empty fields, then gets a token from CommonUtil. Login sends the credentials, and on success
 * stores the phone and full name of the first data entry, then calls ValidateDevice with that
 * entry's account id and the same token. ValidateDevice sends a fresh UUID auth token and device
 * details; on success it stores AccountID and AuthToken and opens the OTP screen. While a request
 * is pending, progressLayout is shown in place of the Login button, and every path that ends the
 * flow swaps them back.
 */
package com.dallator.armourkey.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.dallator.armourkey.R;
import com.dallator.armourkey.api.CommonPost;
import com.dallator.armourkey.api.RetrofitClient;
import com.dallator.armourkey.api.login.LoginPost;
import com.dallator.armourkey.util.CommonUtil;
import com.dallator.armourkey.util.SharedPrefs;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    private EditText UserName, Password;
    private AppCompatButton Login;
    private LinearLayout progressLayout;
    private TextView Message, forgetPass;
    private CommonUtil commonUtil;
    /**
     * Each eye icon's click hides that icon and shows the other, so only one is visible at a time.
     */
    ImageView hide, unhide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        commonUtil = new CommonUtil();
        commonUtil.FLAG_SECURE(this.getWindow());

        UserName = findViewById(R.id.UserName);
        Password = findViewById(R.id.Password);
        Login = findViewById(R.id.Login);
        progressLayout = findViewById(R.id.progressLayout);
        Message = findViewById(R.id.Message);
        hide = findViewById(R.id.eyeinvisible);
        unhide = findViewById(R.id.eyevisible);
        forgetPass = findViewById(R.id.forgetPass);

        forgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                startActivity(i);
            }
        });

        // The field starts masked, matching the masked state that the hide click restores.
        Password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on hide masks the text and shows unhide; a tap on unhide (below) reveals
                // it and shows hide again.
                Password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                hide.setVisibility(View.INVISIBLE);
                unhide.setVisibility(View.VISIBLE);

            }
        });
        unhide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                unhide.setVisibility(View.INVISIBLE);
                hide.setVisibility(View.VISIBLE);

            }
        });

        Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first, so offline taps show only the connection toast
                // and the fields are never checked.
                if (CommonUtil.isOnline(LoginActivity.this)) {
                    // equalsIgnoreCase("") only matches an empty string, so input made of spaces
                    // passes this check.
                    if (UserName.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(LoginActivity.this, getString(R.string.EnterUserName), Toast.LENGTH_SHORT).show();
                    } else if (Password.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(LoginActivity.this, getString(R.string.EnterPassword), Toast.LENGTH_SHORT).show();
                    } else {
                        //token sent along with the API requests
                        long randomNumber = commonUtil.getToken();

                        //call API method
                        Login(UserName.getText().toString(), Password.getText().toString(), randomNumber);
                    }
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.NoInternetConnection), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The UserName and Password parameters shadow the EditText fields, so inside this method they
     * are plain strings; Login still refers to the button field.
     */
    private void Login(final String UserName, String Password, final long randomNumber) {
        try {
            //show progress bar
            Message.setText(getString(R.string.PleaseWaitLogging));
            progressLayout.setVisibility(View.VISIBLE);
            Login.setVisibility(View.GONE);

            Call<LoginPost> call = RetrofitClient.getPostService().loginRetailer("", UserName, Password, String.valueOf(randomNumber));
            call.enqueue(new Callback<LoginPost>() {
                @Override
                public void onResponse(Call<LoginPost> call, Response<LoginPost> response) {
                    try {
                        if (response.isSuccessful()) {
                            LoginPost loginPost = response.body();

                            if (loginPost.getResponse() != null) {
                                if (loginPost.getResponse().equalsIgnoreCase("success")) {
                                    Toast.makeText(LoginActivity.this, loginPost.getMessage(), Toast.LENGTH_LONG).show();

                                    // Only the first entry of data is used. A null or empty list
                                    // counts as failure and shows the server's message.
                                    if (loginPost.getData() != null && loginPost.getData().size() > 0) {
                                        //save number
                                        SharedPrefs.setStringValue("RETAILER_NUMBER", loginPost.getData().get(0).getPhone(), getApplicationContext());
                                        SharedPrefs.setStringValue("Fullname", loginPost.getData().get(0).getFullname(), getApplicationContext());
                                        //go to next screen
                                        ValidateDevice(loginPost.getData().get(0).getAccount_id(), randomNumber);
                                    } else {
                                        //hide progress bar
                                        progressLayout.setVisibility(View.GONE);
                                        Login.setVisibility(View.VISIBLE);

                                        Toast.makeText(LoginActivity.this, loginPost.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    //hide progress bar
                                    progressLayout.setVisibility(View.GONE);
                                    Login.setVisibility(View.VISIBLE);

                                    Toast.makeText(LoginActivity.this, loginPost.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                //hide progress bar
                                progressLayout.setVisibility(View.GONE);
                                Login.setVisibility(View.VISIBLE);

                                Toast.makeText(LoginActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            //hide progress bar
                            progressLayout.setVisibility(View.GONE);
                            Login.setVisibility(View.VISIBLE);

                            Toast.makeText(LoginActivity.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        //hide progress bar
                        progressLayout.setVisibility(View.GONE);
                        Login.setVisibility(View.VISIBLE);

                        Toast.makeText(LoginActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<LoginPost> call, Throwable t) {
                    //hide progress bar
                    progressLayout.setVisibility(View.GONE);
                    Login.setVisibility(View.VISIBLE);

                    Toast.makeText(LoginActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            //hide progress bar
            progressLayout.setVisibility(View.GONE);
            Login.setVisibility(View.VISIBLE);

            Toast.makeText(this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }

    private void ValidateDevice(final String AccountID, final long randomNumber) {
        try {
            //update progress message
            Message.setText(getString(R.string.PleaseWaitValidating));

            Log.e("TAG", "AccountID: " + AccountID);

            //device information
            String AuthToken = String.valueOf(UUID.randomUUID());
            String DeviceOS = "Android " + commonUtil.getDeviceOS();
            String DeviceModel = commonUtil.getDeviceModel();
            String DeviceBrand = commonUtil.getDeviceBrand();
            String DeviceManufacturer = commonUtil.getDeviceManufacturer();

            Call<CommonPost> call = RetrofitClient.getPostService().retailerDeviceValidate("", AccountID, AuthToken, "", DeviceOS,
                    DeviceModel, DeviceBrand, DeviceManufacturer, String.valueOf(randomNumber));
            call.enqueue(new Callback<CommonPost>() {
                @Override
                public void onResponse(Call<CommonPost> call, Response<CommonPost> response) {
                    try {

                        //hide progress bar
                        progressLayout.setVisibility(View.GONE);
                        Login.setVisibility(View.VISIBLE);

                        if (response.isSuccessful()) {
                            CommonPost commonPost = response.body();

                            if (commonPost.getResponse() != null) {
                                if (commonPost.getResponse().equalsIgnoreCase("success")) {
                                    Toast.makeText(LoginActivity.this, commonPost.getMessage(), Toast.LENGTH_LONG).show();

                                    //save login data
                                    SharedPrefs.setStringValue("AccountID", AccountID, getApplicationContext());
                                    SharedPrefs.setStringValue("AuthToken", AuthToken, getApplicationContext());

                                    //go to next screen
                                    Intent intent = new Intent(LoginActivity.this, OtpSmsVerificationActivity.class);
                                    startActivity(intent);
                                    // finish removes this screen from the back stack, so Back from
                                    // the OTP screen does not return to login.
                                    finish();
                                } else {
                                    Toast.makeText(LoginActivity.this, commonPost.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(LoginActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(LoginActivity.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(LoginActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<CommonPost> call, Throwable t) {
                    //hide progress bar
                    progressLayout.setVisibility(View.GONE);
                    Login.setVisibility(View.VISIBLE);

                    Toast.makeText(LoginActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            //hide progress bar
            progressLayout.setVisibility(View.GONE);
            Login.setVisibility(View.VISIBLE);

            Toast.makeText(this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Queries the gservices content provider with the selection arguments {"android_id"} and reads
     * column 1 as a decimal long, returning it in hex ("255" gives "ff"). It returns null for a
     * null cursor, no rows, fewer than two columns, or a value that does not parse.
     */
    private String getGsfAndroidId() {
        //read from secure gservices
        Uri URI = Uri.parse("content://com.google.android.gsf.gservices");

        String ID_KEY = "android_id";
        String params[] = {ID_KEY};

        Cursor c = getContentResolver().query(URI, null, null, params, null);

        // This check only runs when the cursor exists; a null cursor falls through to the else
        // branch below.
        if (c != null && (!c.moveToFirst() || c.getColumnCount() < 2)) {
            if (!c.isClosed())
                c.close();
            return null;
        }

        try {
            if (c != null) {
                // A non-numeric or null value throws here, and the catch closes the cursor and
                // returns null.
                String gsfID = Long.toHexString(Long.parseLong(c.getString(1)));
                if (!c.isClosed())
                    c.close();
                return gsfID;
            } else {
                return null;
            }
        } catch (Exception e) {
            if (!c.isClosed())
                c.close();
            return null;
        }
    }

}
