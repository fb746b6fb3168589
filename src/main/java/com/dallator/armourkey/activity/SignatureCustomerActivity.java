/*
 * Shows and replaces the signature and Aadhaar picture of one customer, named by the CustomerID
 * extra. A stored picture is loaded with Glide from a BuildConfig base address plus the passed
 * path, but only when its flag is 2. A drawn signature takes two calls: uploadSignature sends the
 * PNG through RetrofitClient2, and on success saveSignature records the returned name for the
 * customer through RetrofitClient. A picked Aadhaar image is copied to the cache and sent in a
 * single RetrofitClient2 call. Both paths end in finishOnSuccess, whose success branch calls done.
 * showProgress and hideProgress hide and restore the Save and Upload buttons around the requests.
 */
package com.dallator.armourkey.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.dallator.armourkey.BuildConfig;
import com.dallator.armourkey.R;
import com.dallator.armourkey.api.CommonPost;
import com.dallator.armourkey.api.RetrofitClient;
import com.dallator.armourkey.api.RetrofitClient2;
import com.dallator.armourkey.util.CommonUtil;
import com.dallator.armourkey.util.SharedPrefs;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A customer's signature and Aadhaar picture (CustomerAdapter's SignatureEdit, request code 12).
 * Shows the stored pictures when the flags say one exists (2), uploads a newly drawn signature
 * or a chosen Aadhaar picture, and returns RESULT_OK with "Flag" true so the list reloads.
 */
public class SignatureCustomerActivity extends AppCompatActivity {

    /**
     * Request code for the image picker; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int PICK_AADHAAR = 1;

    private CommonUtil commonUtil;
    private ActionBar actionBar;
    private LinearLayout progressLayout, SignaturePart, UserPicPart;
    private TextView Message;
    private ImageView ViewCustomerSignature, UserPic;
    private SignaturePad Signature;
    private Button Reset, Save, Upload;
    private String MPIN = "", AccountID = "";
    /**
     * The paths are appended to the BuildConfig base addresses when stored pictures are shown;
     * CustomerID also names the cache files.
     */
    private String CustomerID = "", SignaturePath, AadhaarPath;
    /**
     * A value of 2 means a stored picture exists; a missing extra defaults to 1, which hides that
     * part.
     */
    private int SignatureFlag, AadhaarFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_customer);
        commonUtil = new CommonUtil();
        commonUtil.FLAG_SECURE(getWindow());
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.CustomerSignature));

        progressLayout = findViewById(R.id.progressLayout);
        Message = findViewById(R.id.Message);
        SignaturePart = findViewById(R.id.SignaturePart);
        ViewCustomerSignature = findViewById(R.id.ViewCustomerSignature);
        Signature = findViewById(R.id.Signature);
        Reset = findViewById(R.id.Reset);
        Save = findViewById(R.id.Save);
        UserPicPart = findViewById(R.id.UserPicPart);
        UserPic = findViewById(R.id.UserPic);
        Upload = findViewById(R.id.Upload);

        CustomerID = getIntent().getStringExtra("CustomerID");
        SignatureFlag = getIntent().getIntExtra("SignatureFlag", 1);
        SignaturePath = getIntent().getStringExtra("SignaturePath");
        AadhaarFlag = getIntent().getIntExtra("AadhaarFlag", 1);
        AadhaarPath = getIntent().getStringExtra("AadhaarPath");

        // Flag 2: a stored picture exists (CustomerAdapter's rule), so it is shown.
        if (SignatureFlag == 2) {
            SignaturePart.setVisibility(View.VISIBLE);
            // Glide loads the image asynchronously and ties the request to this activity, so the
            // request is dropped if the screen closes first.
            Glide.with(this).load(BuildConfig.SIGNATURE + SignaturePath).into(ViewCustomerSignature);
        } else {
            SignaturePart.setVisibility(View.GONE);
        }
        if (AadhaarFlag == 2) {
            UserPicPart.setVisibility(View.VISIBLE);
            Glide.with(this).load(BuildConfig.AADHAAR + AadhaarPath).into(UserPic);
        } else {
            UserPicPart.setVisibility(View.GONE);
        }

        // Reset clears only the drawing; nothing is sent.
        Reset.setOnClickListener(v -> Signature.clear());
        Save.setOnClickListener(v -> {
            // An empty pad shows a hint instead of uploading a blank image.
            if (Signature.isEmpty()) {
                Toast.makeText(SignatureCustomerActivity.this, getString(R.string.SignHere), Toast.LENGTH_SHORT).show();
            } else {
                uploadSignature(Signature.getSignatureBitmap());
            }
        });
        Upload.setOnClickListener(v -> {
            // ACTION_GET_CONTENT with an image type lets an installed picker return a content URI,
            // which onActivityResult reads back.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_AADHAAR);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a URI are ignored, leaving the screen as it was.
        if (requestCode == PICK_AADHAAR && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            try {
                // The file name carries the customer id: the upload sends no other field naming
                // the customer.
                File file = new File(getCacheDir(), CustomerID + ".jpg");
                // The upload body is built from a File, so the picked content is first copied into
                // the cache. A null stream or a read error lands in the catch below and its
                // FileNotExists toast. try-with-resources closes both streams even when the copy
                // fails.
                try (InputStream in = getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // The content is copied in 8 KB chunks until read reports no more bytes.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                // The local copy is shown at once, before the upload ends, and it stays on screen
                // if the upload fails.
                UserPicPart.setVisibility(View.VISIBLE);
                Glide.with(this).load(file).into(UserPic);
                uploadAadhaar(file);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.FileNotExists), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Takes a string resource id and hides both Save and Upload, so neither kind of save can start
     * while another is pending.
     */
    private void showProgress(int message) {
        Message.setText(getString(message));
        progressLayout.setVisibility(View.VISIBLE);
        Save.setVisibility(View.GONE);
        Upload.setVisibility(View.GONE);
    }

    /**
     * Brings back both buttons; every failure path calls it so the user can try again.
     */
    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
        Save.setVisibility(View.VISIBLE);
        Upload.setVisibility(View.VISIBLE);
    }

    /**
     * Ends both save paths: the toast shows first, then the caller reads "Flag" from the result to
     * reload its list.
     */
    private void done(String message) {
        Toast.makeText(SignatureCustomerActivity.this, message, Toast.LENGTH_LONG).show();
        Intent intent = new Intent();
        intent.putExtra("Flag", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Uploads the drawn signature as a PNG (part "signature_pic"); the reply's message is the
     * stored file name, then recorded for the customer with update_customer_signature.
     */
    private void uploadSignature(Bitmap bitmap) {
        try {
            showProgress(R.string.PleaseWaitUpdatingCustomerSignature);
            // Every signature for a customer overwrites the same cache file, for example 42.png
            // for customer id 42.
            File file = new File(getCacheDir(), CustomerID + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the encoder ignores the quality value 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            long token = commonUtil.getToken();
            MultipartBody.Part part = MultipartBody.Part.createFormData("signature_pic", file.getName(),
                    RequestBody.create(MediaType.parse("image/png"), file));
            RequestBody honeypot = RequestBody.create(MediaType.parse("text/plain"), "");
            // This first call goes through RetrofitClient2, and its success starts the second call
            // in saveSignature, so the progress layout stays up between the two.
            RetrofitClient2.getPostService().update_customer_signature(part, honeypot, String.valueOf(token)).enqueue(new Callback<CommonPost>() {
                @Override
                public void onResponse(Call<CommonPost> call, Response<CommonPost> response) {
                    try {
                        if (response.isSuccessful()) {
                            CommonPost post = response.body();
                            if (post.getResponse() != null) {
                                Log.e("RESPONSE", post.getResponse());
                                if (post.getResponse().equalsIgnoreCase("success")) {
                                    // hideProgress is not called on this path; the second call's
                                    // callback hides the progress instead.
                                    saveSignature(post.getMessage());
                                } else {
                                    hideProgress();
                                    Toast.makeText(SignatureCustomerActivity.this, post.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                hideProgress();
                                Toast.makeText(SignatureCustomerActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            hideProgress();
                            Toast.makeText(SignatureCustomerActivity.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        hideProgress();
                        Toast.makeText(SignatureCustomerActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<CommonPost> call, Throwable t) {
                    hideProgress();
                    Toast.makeText(SignatureCustomerActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            hideProgress();
            Toast.makeText(this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Second step of a signature save. It records the name returned by the upload against
     * CustomerID, sends the stored MPIN and AccountID with it, and leaves the reply to
     * finishOnSuccess.
     */
    private void saveSignature(String signaturePic) {
        try {
            MPIN = SharedPrefs.getStringValue("MPIN", getApplicationContext());
            AccountID = SharedPrefs.getStringValue("AccountID", getApplicationContext());
            long token = commonUtil.getToken();
            RetrofitClient.getPostService().update_customer_signature(signaturePic, "", AccountID, CustomerID, MPIN, String.valueOf(token)).enqueue(finishOnSuccess());
        } catch (Exception e) {
            hideProgress();
            Toast.makeText(this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uploads the chosen Aadhaar picture (part "customer_aadhaar", file named after the
     * customer id).
     */
    private void uploadAadhaar(File file) {
        // finishOnSuccess handles this reply directly, so an Aadhaar save has no second recording
        // call as a signature save does.
        try {
            showProgress(R.string.PleaseWaitUpdatingCustomerAadhaar);
            long token = commonUtil.getToken();
            MultipartBody.Part part = MultipartBody.Part.createFormData("customer_aadhaar", file.getName(),
                    RequestBody.create(MediaType.parse("image/*"), file));
            RequestBody honeypot = RequestBody.create(MediaType.parse("text/plain"), "");
            RetrofitClient2.getPostService().update_customer_aadhaar(part, honeypot, String.valueOf(token)).enqueue(finishOnSuccess());
        } catch (Exception e) {
            hideProgress();
            Toast.makeText(this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }

    /** The reply of the last call of a save: success hands the stored name on and closes the screen. */
    private Callback<CommonPost> finishOnSuccess() {
        // A new callback is built for each call; saveSignature and uploadAadhaar both use it.
        return new Callback<CommonPost>() {
            @Override
            public void onResponse(Call<CommonPost> call, Response<CommonPost> response) {
                try {
                    // Progress is hidden before the body is checked, so after any error toast the
                    // buttons are usable for another try.
                    hideProgress();
                    if (response.isSuccessful()) {
                        CommonPost post = response.body();
                        if (post.getResponse() != null) {
                            Log.e("RESPONSE", post.getResponse());
                            if (post.getResponse().equalsIgnoreCase("success")) {
                                // done finishes the screen, so only a success ends it; every other
                                // outcome keeps the user here.
                                done(post.getMessage());
                            } else {
                                Toast.makeText(SignatureCustomerActivity.this, post.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(SignatureCustomerActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(SignatureCustomerActivity.this, response.message(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(SignatureCustomerActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<CommonPost> call, Throwable t) {
                hideProgress();
                // A transport failure keeps the screen open with the buttons restored.
                Toast.makeText(SignatureCustomerActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes without setting a result, so the caller receives RESULT_CANCELED
        // and does not reload.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
