/*
 * Runs a two-step password reset screen: the user first submits a username, then enters a new
 * password, its confirmation and an OTP. Each step checks connectivity and the typed input before
 * sending an asynchronous Retrofit request, and hides its submit button behind a progress layout
 * while the call is pending. A successful first step saves the returned phone and email in
 * SharedPrefs, swaps the username panel for the reset panel, and then reads those values back to
 * show them masked. Each failure path of either request restores that step's submit button and
 * shows a toast, while a successful reset returns to LoginActivity.
 */
package com.dallator.armourkey.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputEditText;
import com.dallator.armourkey.R;
import com.dallator.armourkey.api.CommonPost;
import com.dallator.armourkey.api.RetrofitClient;
import com.dallator.armourkey.api.login.ForgetPost;
import com.dallator.armourkey.util.CommonUtil;
import com.dallator.armourkey.util.SharedPrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPasswordActivity extends AppCompatActivity {

    /**
     * Fergotcode holds the username step and NewPassword the reset step; a successful first
     * request hides the first and shows the second. progressLayout and passprogressLayout are the
     * pending-request indicators of the first and second step respectively.
     */
    private LinearLayout Fergotcode, NewPassword, progressLayout, passprogressLayout;
    private TextInputEditText UserName, NewPass, ConfirmPass, Otp;
    private AppCompatButton Submit, SubmitPass, Cancel, CancelPass;
    /**
     * Message and PassMessage are the texts set inside the two progress layouts; OTPNumber
     * receives the masked phone number and email after the first step succeeds.
     */
    private TextView Message, PassMessage, Title, OTPNumber, OTPText;
    /**
     * Instance kept only for getToken(); connectivity is checked through the static
     * CommonUtil.isOnline instead.
     */
    private CommonUtil commonUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        Fergotcode = findViewById(R.id.Fergotcode);
        NewPassword = findViewById(R.id.NewPassword);

        UserName = findViewById(R.id.UserName);
        NewPass = findViewById(R.id.NewPass);
        ConfirmPass = findViewById(R.id.ConfirmPass);
        Otp = findViewById(R.id.Otp);

        Submit = findViewById(R.id.Submit);
        SubmitPass = findViewById(R.id.SubmitPass);

        progressLayout = findViewById(R.id.progressLayout);
        passprogressLayout = findViewById(R.id.passprogressLayout);
        Message = findViewById(R.id.Message);
        PassMessage = findViewById(R.id.PassMessage);
        Title = findViewById(R.id.Title);
        OTPNumber = findViewById(R.id.OTPNumber);
        OTPText = findViewById(R.id.OTPText);
        Cancel = findViewById(R.id.Cancel);
        CancelPass = findViewById(R.id.CancelPass);

        commonUtil = new CommonUtil();

        // Cancel on the username step leaves the flow entirely: it starts LoginActivity and
        // finishes this activity, so Back does not return here.
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ForgetPasswordActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // CancelPass restarts this activity from scratch by starting a new instance and finishing
        // the current one, so the typed password, the OTP and the panel swap are all discarded
        // rather than undone view by view.
        CancelPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ForgetPasswordActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
                finish();
            }
        });

        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first; when offline, no input is validated and a long
                // toast is shown instead.
                if (CommonUtil.isOnline(ForgetPasswordActivity.this)) {
                    // Only an empty field is rejected; a whitespace-only username passes and is
                    // sent as typed, untrimmed.
                    if (UserName.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(ForgetPasswordActivity.this, getString(R.string.EnterUserName), Toast.LENGTH_SHORT).show();
                    } else {
                        // A fresh token is taken on every press and passed as the request's last
                        // argument.
                        long token = commonUtil.getToken();
                        ForgotPassword(UserName.getText().toString(), token);
                    }
                } else {
                    Toast.makeText(ForgetPasswordActivity.this, getString(R.string.NoInternetConnection), Toast.LENGTH_LONG).show();
                }
            }
        });

        SubmitPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.isOnline(ForgetPasswordActivity.this)) {
                    String newpass = NewPass.getText().toString();
                    String confirmpass = ConfirmPass.getText().toString();
                    String otp = Otp.getText().toString();

                    // Checks run in a fixed order and stop at the first failure, so one toast
                    // shows at a time: empty new, empty confirm, each under eight characters,
                    // mismatch, then empty OTP. For example, new and confirm both "abc12345" with
                    // an empty OTP pass the first five checks and stop at EnterOTP.
                    if (newpass.equalsIgnoreCase("")) {
                        Toast.makeText(ForgetPasswordActivity.this, getString(R.string.EnterNewPassword), Toast.LENGTH_SHORT).show();
                    } else if (confirmpass.equalsIgnoreCase("")) {
                        Toast.makeText(ForgetPasswordActivity.this, getString(R.string.EnterConfirmPassword), Toast.LENGTH_SHORT).show();
                    } else if (newpass.length() < 8) {
                        Toast.makeText(ForgetPasswordActivity.this, getString(R.string.PasswordMinLength), Toast.LENGTH_SHORT).show();
                    } else if (confirmpass.length() < 8) {
                        Toast.makeText(ForgetPasswordActivity.this, getString(R.string.PasswordMinLength), Toast.LENGTH_SHORT).show();
                    } else if (!newpass.equals(confirmpass)) {
                        Toast.makeText(ForgetPasswordActivity.this, getString(R.string.PasswordsDoNotMatch), Toast.LENGTH_SHORT).show();
                    } else if (otp.equalsIgnoreCase("")) {
                        Toast.makeText(ForgetPasswordActivity.this, getString(R.string.EnterOTP), Toast.LENGTH_SHORT).show();
                    } else {

                        long token = commonUtil.getToken();
                        // Both password strings are sent, even though they are known to be equal
                        // at this point.
                        ResetPassword(newpass, confirmpass, otp, token);
                    }
                } else {
                    Toast.makeText(ForgetPasswordActivity.this, getString(R.string.NoInternetConnection), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void ForgotPassword(String USERNAME, long token) {
        try {
            // Enter the pending state before the call, so the submit button is gone while the
            // request is in flight.
            Message.setText(getString(R.string.PleaseWaitLoggingNew));
            progressLayout.setVisibility(View.VISIBLE);
            Submit.setVisibility(View.GONE);

            // An empty string and the fixed value "keygen" are sent around the username, with the
            // token converted to its decimal string.
            Call<ForgetPost> postCall = RetrofitClient.getPostService().forgot_password(
                    "",
                    USERNAME,
                    "keygen",
                    String.valueOf(token)
            );

            // enqueue returns at once; the outcome arrives later in onResponse or onFailure, and
            // each of these must undo the pending state itself.
            postCall.enqueue(new Callback<ForgetPost>() {
                @Override
                public void onResponse(Call<ForgetPost> call, Response<ForgetPost> response) {
                    try {
                        // Success needs three things in turn: a 2xx status, a response field equal
                        // to "success" ignoring case, and non-null data. Each shortfall has its
                        // own branch that shows the submit button again.
                        if (response.isSuccessful()) {
                            ForgetPost post = response.body();
                            if (post.getResponse() != null) {
                                if (post.getResponse().equalsIgnoreCase("success")) {

                                    if (post.getData() != null) {
                                        // The phone and email are stored rather than passed
                                        // directly because VerificationCode reads them back from
                                        // SharedPrefs under these same keys, so it must run after
                                        // both writes.
                                        SharedPrefs.setStringValue("RETAILER_NUMBER", post.getData().getPhone(), getApplicationContext());
                                        SharedPrefs.setStringValue("EMAIL_ID", post.getData().getEmail(), getApplicationContext());

                                        // Swapping the panels moves the user to the reset step;
                                        // the first step's progress layout is left as it was.
                                        Fergotcode.setVisibility(View.GONE);
                                        NewPassword.setVisibility(View.VISIBLE);
                                        Title.setText(getString(R.string.CreatePassword));
                                        VerificationCode();
                                    } else {
                                        // A success response without data is treated as a failure
                                        // and shows the server's message.
                                        progressLayout.setVisibility(View.GONE);
                                        Submit.setVisibility(View.VISIBLE);
                                        Toast.makeText(ForgetPasswordActivity.this, post.getMessage(), Toast.LENGTH_LONG).show();
                                    }

                                } else {
                                    progressLayout.setVisibility(View.GONE);
                                    Submit.setVisibility(View.VISIBLE);
                                    Fergotcode.setVisibility(View.VISIBLE);

                                    Toast.makeText(ForgetPasswordActivity.this, post.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                progressLayout.setVisibility(View.GONE);
                                Submit.setVisibility(View.VISIBLE);
                                Fergotcode.setVisibility(View.VISIBLE);
                                Toast.makeText(ForgetPasswordActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // For a non-2xx status, the HTTP reason phrase from response.message()
                            // is shown.
                            progressLayout.setVisibility(View.GONE);
                            Submit.setVisibility(View.VISIBLE);
                            Fergotcode.setVisibility(View.VISIBLE);
                            Toast.makeText(ForgetPasswordActivity.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Any exception thrown while reading the response ends up here and puts
                        // the username step back.
                        progressLayout.setVisibility(View.GONE);
                        Submit.setVisibility(View.VISIBLE);
                        Fergotcode.setVisibility(View.VISIBLE);
                        Toast.makeText(ForgetPasswordActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                        Log.e("TAG", "onResponse: " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<ForgetPost> call, Throwable t) {
                    // Called when no usable response arrives; the throwable's own message is shown
                    // to the user.
                    progressLayout.setVisibility(View.GONE);
                    Submit.setVisibility(View.VISIBLE);
                    Fergotcode.setVisibility(View.VISIBLE);
                    Toast.makeText(ForgetPasswordActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // Catches exceptions raised while building or enqueuing the call, before any callback
            // can run.
            progressLayout.setVisibility(View.GONE);
            Submit.setVisibility(View.VISIBLE);
            Fergotcode.setVisibility(View.VISIBLE);
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads back the values saved by ForgotPassword and shows them masked in OTPNumber, with the
     * phone first and the email on the next line.
     */
    private void VerificationCode() {
        String RetailerNO = SharedPrefs.getStringValue("RETAILER_NUMBER", getApplicationContext());
        String EMAILID = SharedPrefs.getStringValue("EMAIL_ID", getApplicationContext());

        if (!RetailerNO.isEmpty()) {
            Log.e("RESPONSE", RetailerNO);
            // Each word character followed by at least four more word characters becomes '*', so
            // only the last four of a run stay visible: "9876543210" becomes "******3210".
            // Non-word characters such as '+' or '-' are kept and break the run.
            String numberWithAsterisks = RetailerNO.replaceAll("\\w(?=\\w{4})", "*");
            String MAILID = maskEmail(EMAILID);
            OTPNumber.setText(numberWithAsterisks + "\n" + MAILID);
        } else {
            // An empty stored number leaves OTPNumber unchanged and only shows a toast.
            Toast.makeText(getApplicationContext(), getString(R.string.RetailerNumberEmpty), Toast.LENGTH_SHORT).show();
        }
    }

    private String maskEmail(String email) {
        if (email != null && email.contains("@")) {
            String[] parts = email.split("@");
            String username = parts[0];
            String domain = parts[1];

            // Mask the username for privacy (show first character and mask the rest)
            String maskedUsername = username.charAt(0) + "*".repeat(username.length() - 1);

            // Combine masked username with the original domain
            email = maskedUsername + "@" + domain;
        }
        return email;
    }

    /**
     * Sends the second step's values. A success response returns the user to LoginActivity; any
     * other outcome restores the reset step for another try, with the typed values still in place.
     */
    private void ResetPassword(String NEW_PASSWORD, String CONFIRM_PASSWORD, String OTP, long token) {
        try {
            // Same pending-state pattern as the first step, using the reset panel's own progress
            // layout and button.
            PassMessage.setText(getString(R.string.PleaseWaitWhile));
            passprogressLayout.setVisibility(View.VISIBLE);
            SubmitPass.setVisibility(View.GONE);

            Call<CommonPost> postCall = RetrofitClient.getPostService().reset_password(
                    "",
                    NEW_PASSWORD,
                    CONFIRM_PASSWORD,
                    OTP,
                    "keygen",
                    String.valueOf(token)
            );

            postCall.enqueue(new Callback<CommonPost>() {
                @Override
                public void onResponse(Call<CommonPost> call, Response<CommonPost> response) {
                    try {
                        if (response.isSuccessful()) {
                            CommonPost post = response.body();
                            if (post.getResponse() != null) {
                                // On success the server message is shown and this activity is
                                // finished, so Back from the login screen does not return to the
                                // reset step.
                                if (post.getResponse().equalsIgnoreCase("success")) {
                                    Toast.makeText(ForgetPasswordActivity.this, post.getMessage(), Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(ForgetPasswordActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    passprogressLayout.setVisibility(View.GONE);
                                    SubmitPass.setVisibility(View.VISIBLE);
                                    Toast.makeText(ForgetPasswordActivity.this, post.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                passprogressLayout.setVisibility(View.GONE);
                                SubmitPass.setVisibility(View.VISIBLE);
                                Toast.makeText(ForgetPasswordActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            passprogressLayout.setVisibility(View.GONE);
                            SubmitPass.setVisibility(View.VISIBLE);
                            Toast.makeText(ForgetPasswordActivity.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        passprogressLayout.setVisibility(View.GONE);
                        SubmitPass.setVisibility(View.VISIBLE);
                        Toast.makeText(ForgetPasswordActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                        Log.e("TAG", "onResponse: " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<CommonPost> call, Throwable t) {
                    // Unlike the first step, a transport failure shows the generic message and
                    // logs the throwable's message instead of displaying it.
                    passprogressLayout.setVisibility(View.GONE);
                    SubmitPass.setVisibility(View.VISIBLE);
                    Toast.makeText(ForgetPasswordActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                    Log.e("TAG2", "onResponse: " + t.getMessage());
                }
            });
        } catch (Exception e) {
            // Exceptions while building or enqueuing the call restore the reset step in the same
            // way as a failed response.
            passprogressLayout.setVisibility(View.GONE);
            SubmitPass.setVisibility(View.VISIBLE);
            Toast.makeText(this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
            Log.e("TAG3", "onResponse: " + e.getMessage());
        }
    }
}
