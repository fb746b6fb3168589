/*
 * Lets the retailer upload a picture and send a text title, each as its own server call started
 * from its own button. The picture comes from the system content chooser; onActivityResult reads
 * its bytes and posts them with the account id and a token as a multipart request, and on success
 * the same bytes appear in the image view. The title goes in a separate call with the account id.
 * Each call hides its own button and shows the progress panel until the reply or failure restores
 * them, so that button can't start a second call while the first is running.
 */
package com.dallator.armourkey.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dallator.armourkey.R;
import com.dallator.armourkey.api.CommonPost;
import com.dallator.armourkey.api.RetrofitClient;
import com.dallator.armourkey.api.RetrofitClient2;
import com.dallator.armourkey.util.CommonUtil;
import com.dallator.armourkey.util.SharedPrefs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The retailer's advertisement: a chosen picture is uploaded (update_retailer_ad) and becomes the
 * retailer's banner on the dashboard; a typed title is pushed to the retailer's customers
 * (send_fcm_retailer_to_customer).
 */
public class AdvertisementActivity extends AppCompatActivity {

    /**
     * Request code of the picture chooser, checked in onActivityResult.
     */
    private static final int PICK_IMAGE = 20;
    private ImageView image;
    private Button Upload, Submit;
    private EditText Title;
    private LinearLayout progressLayout;
    private TextView Message;
    private CommonUtil commonUtil;
    private ActionBar actionBar;
    /**
     * Read again from SharedPrefs just before each call, so a change to the stored account id
     * takes effect at the next send. The initial value is always replaced before use.
     */
    private String AccountID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);
        commonUtil = new CommonUtil();
        commonUtil.FLAG_SECURE(getWindow());

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.SendAdvertisement));

        image = findViewById(R.id.image);
        Upload = findViewById(R.id.Upload);
        Title = findViewById(R.id.Title);
        Submit = findViewById(R.id.Submit);
        progressLayout = findViewById(R.id.progressLayout);
        Message = findViewById(R.id.Message);

        Upload.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        });

        Submit.setOnClickListener(v -> {
            // Only the title is checked. A blank or whitespace-only title is refused before any
            // network call, and the trimmed text is what gets sent.
            if (Title.getText().toString().trim().isEmpty()) {
                Toast.makeText(AdvertisementActivity.this, getString(R.string.PleaseEnterTitle), Toast.LENGTH_SHORT).show();
            } else {
                long token = commonUtil.getToken();
                SendAdvertisement(token, Title.getText().toString().trim());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four checks matter: a cancelled chooser gives RESULT_CANCELED, and data or its Uri
        // can be null. In any of those cases nothing is uploaded.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            long token = commonUtil.getToken();
            UploadAdvertisement(token, data.getData());
        }
    }

    /**
     * Reads the chosen picture and sends it as the "retailer_ad" part; on success it is shown here.
     */
    private void UploadAdvertisement(long token, Uri uri) {
        try {
            // The whole file is read into memory once. The same array becomes the request body
            // and, after success, the displayed bitmap, so the Uri is never read a second time.
            byte[] bytes = readAll(uri);
            String type = getContentResolver().getType(uri);
            MediaType mediaType = MediaType.parse(type != null ? type : "image/*");
            // The part name retailer_ad must match what the server expects. The file name sent
            // with it comes from fileName.
            MultipartBody.Part retailer_ad = MultipartBody.Part.createFormData("retailer_ad", fileName(uri), RequestBody.create(mediaType, bytes));
            RequestBody honeypot = RequestBody.create(MediaType.parse("text/plain"), "");
            AccountID = SharedPrefs.getStringValue("AccountID", getApplicationContext());
            RequestBody account_id = RequestBody.create(MediaType.parse("text/plain"), AccountID);

            // The screen switches to its waiting state only after the file is read and the parts
            // are built, so a failure there goes to the catch below without showing the panel.
            Message.setText(getString(R.string.PleaseWaitUploadingImage));
            progressLayout.setVisibility(View.VISIBLE);
            Upload.setVisibility(View.GONE);

            // This upload goes through RetrofitClient2, while SendAdvertisement uses
            // RetrofitClient. enqueue runs the call in the background, and on Android Retrofit
            // delivers both callbacks on the main thread, so they may touch views.
            RetrofitClient2.getPostService().update_retailer_ad(retailer_ad, honeypot, account_id, String.valueOf(token)).enqueue(new Callback<CommonPost>() {
                @Override
                public void onResponse(Call<CommonPost> call, Response<CommonPost> response) {
                    try {
                        // The panel and button are restored before the body is examined, so every
                        // outcome below, including an exception, leaves the screen usable.
                        progressLayout.setVisibility(View.GONE);
                        Upload.setVisibility(View.VISIBLE);
                        if (response.isSuccessful()) {
                            CommonPost post = response.body();
                            // Any non-null response value has its message shown, but only
                            // "success" in any case puts the uploaded picture on screen. A null
                            // value gets the generic message.
                            if (post.getResponse() != null) {
                                if (post.getResponse().equalsIgnoreCase("success")) {
                                    // decodeByteArray returns null for bytes it can't decode, and
                                    // the image view is then cleared.
                                    image.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                                }
                                Toast.makeText(AdvertisementActivity.this, post.getMessage(), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(AdvertisementActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(AdvertisementActivity.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Catches anything thrown while reading the reply, such as a missing body,
                        // and shows its message.
                        Toast.makeText(AdvertisementActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<CommonPost> call, Throwable t) {
                    // Network or conversion failure: restores the upload button and shows the
                    // generic message.
                    progressLayout.setVisibility(View.GONE);
                    Upload.setVisibility(View.VISIBLE);
                    Toast.makeText(AdvertisementActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // Reached when opening or reading the file, or building the parts, throws. No request
            // has been sent at that point.
            progressLayout.setVisibility(View.GONE);
            Upload.setVisibility(View.VISIBLE);
            Toast.makeText(AdvertisementActivity.this, getString(R.string.PleaseChooseImageFile), Toast.LENGTH_LONG).show();
        }
    }

    private void SendAdvertisement(long token, String title) {
        try {
            // The same panel and Message view serve both calls; here the text says the
            // advertisement is being sent.
            Message.setText(getString(R.string.PleaseWaitSendingAdvertisement));
            progressLayout.setVisibility(View.VISIBLE);
            Submit.setVisibility(View.GONE);
            AccountID = SharedPrefs.getStringValue("AccountID", getApplicationContext());

            RetrofitClient.getPostService().send_fcm_retailer_to_customer("", AccountID, title, String.valueOf(token)).enqueue(new Callback<CommonPost>() {
                @Override
                public void onResponse(Call<CommonPost> call, Response<CommonPost> response) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        Submit.setVisibility(View.VISIBLE);
                        if (response.isSuccessful()) {
                            CommonPost post = response.body();
                            if (post.getResponse() != null) {
                                if (post.getResponse().equalsIgnoreCase("success")) {
                                    // The title is cleared only on success, so after a refusal it
                                    // stays in place for a retry.
                                    Title.setText("");
                                }
                                Toast.makeText(AdvertisementActivity.this, post.getMessage(), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(AdvertisementActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(AdvertisementActivity.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(AdvertisementActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<CommonPost> call, Throwable t) {
                    // Restores the submit button on network or conversion failure, matching the
                    // upload path.
                    progressLayout.setVisibility(View.GONE);
                    Submit.setVisibility(View.VISIBLE);
                    Toast.makeText(AdvertisementActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // Covers anything thrown before the call is queued, such as reading the account id,
            // and leaves the screen usable.
            progressLayout.setVisibility(View.GONE);
            Submit.setVisibility(View.VISIBLE);
            Toast.makeText(AdvertisementActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }

    private byte[] readAll(Uri uri) throws Exception {
        // try-with-resources closes the stream even when read throws.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8192-byte chunks until read returns -1. An empty file gives an empty
            // array.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * The picture's display name from its provider, else the last segment of its address.
     */
    private String fileName(Uri uri) {
        // Asks only for DISPLAY_NAME. A null cursor, no row, or a null name falls through to the
        // Uri's last segment, and any query error is ignored the same way.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception ignored) {
        }
        // Uri.getLastPathSegment returns null for a Uri with no path.
        return uri.getLastPathSegment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow only finishes this screen, returning to the one that opened
        // it.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
