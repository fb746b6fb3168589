/*
 * Shows a QR code for a customer, with the kind of code chosen by the product_type extra of the
 * launching Intent. Types "1" and "3" encode the two IMEI extras on the device and turn on the
 * Share button. Types "0" and "2" fetch QR content from the server through RetrofitClient3. Type
 * "4" fetches a registration number and a code through RetrofitClient5 and builds an address from
 * them. All three builders draw a 512x512 ZXing BitMatrix into the same ImageView, and pDialog is
 * shared by the two network methods and onDestroy.
 */
package com.dallator.armourkey.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dallator.armourkey.R;
import com.dallator.armourkey.api.QRPost;
import com.dallator.armourkey.api.RetrofitClient3;
import com.dallator.armourkey.api.RetrofitClient5;
import com.dallator.armourkey.api.apple.AppleQRPost;
import com.dallator.armourkey.util.CommonUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GenerateCodeActivity extends AppCompatActivity {

    /**
     * Both start empty, so the equals checks in onCreate have a value to test when the extra is
     * absent.
     */
    private String app_type = "", product_type = "";
    /**
     * With both extras missing, loadImeiQR encodes just the separator ",".
     */
    private String IMEI = "", IMEI2 = "";
    /**
     * Read without a hasExtra check, so it may be null; it is passed unchanged to both generate
     * requests.
     */
    private String CustomerID;
    private CommonUtil commonUtil;
    //progress dialog
    private ProgressDialog pDialog;

    private TextView tv_qrCode;
    private ImageView iv_QrCode_others, back;
    private Button Share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_code);
        commonUtil = new CommonUtil();
        commonUtil.FLAG_SECURE(this.getWindow());
        Share = findViewById(R.id.Share);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        CustomerID = getIntent().getStringExtra("CustomerID");

        if (getIntent().hasExtra("app_type")) {
            app_type = getIntent().getStringExtra("app_type");
        }
        if (getIntent().hasExtra("product_type")) {
            product_type = getIntent().getStringExtra("product_type");
        }
        if (getIntent().hasExtra("IMEI")) {
            IMEI = getIntent().getStringExtra("IMEI");
        }

        if (getIntent().hasExtra("IMEI2")) {
            IMEI2 = getIntent().getStringExtra("IMEI2");
        }

        tv_qrCode = findViewById(R.id.tv_qrCode);
        iv_QrCode_others = findViewById(R.id.iv_QrCode_others);


        // A product_type that matches no branch, including the empty default, shows no QR code and
        // leaves the title at its layout text. Only "1" and "3" give Share a click handler and
        // make it visible.
        if (product_type.equals("1")) {
            loadImeiQR(IMEI, IMEI2);
            // The listener is attached before the button is made visible, so it is never shown
            // without a handler.
            loadShare();
            tv_qrCode.setText(getString(R.string.QRCodeTitle) + " " + getString(R.string.Product2));
            Share.setVisibility(View.VISIBLE);
        } else if (product_type.equals("3")) {
            loadImeiQR(IMEI, IMEI2);
            loadShare();
            tv_qrCode.setText(getString(R.string.QRCodeTitle) + " " + getString(R.string.Product4));
            Share.setVisibility(View.VISIBLE);
        } else if (product_type.equals("4")) {
            generate_code_apple();
            tv_qrCode.setText(getString(R.string.QRCodeTitle) + " " + getString(R.string.Product5));
        } else if (product_type.equals("0")) {
            generate_code();
            tv_qrCode.setText(getString(R.string.QRCodeTitle) + " " + getString(R.string.Product1));
        } else if (product_type.equals("2")) {
            generate_code();
            tv_qrCode.setText(getString(R.string.QRCodeTitle) + " " + getString(R.string.Product3));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing for a request in flight goes with this screen.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }


    private void generate_code() {
        try {
            //show progress dialog
            pDialog = new ProgressDialog(this);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage(this.getResources().getString(R.string.GeneratingQRCode));
            pDialog.show();

            Log.e("CustomerID", "CustomerID: " + CustomerID);

            // enqueue returns at once; on Android, Retrofit delivers onResponse or onFailure on
            // the main thread, so the callbacks can touch views directly.
            Call<QRPost> call = RetrofitClient3.getPostService().generate_code("", CustomerID, "YOUR_API_KEY");
            call.enqueue(new Callback<QRPost>() {
                @Override
                public void onResponse(Call<QRPost> call, Response<QRPost> response) {
                    try {
                        //hide progress dialog
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }


                        if (response.isSuccessful()) {
                            // An empty body gives null here; the NullPointerException on the next
                            // line is caught below and shown as an "Exception - " toast.
                            QRPost qrPost = response.body();

                            if (qrPost.getResponse() != null) {
                                // The match is case-insensitive ("SUCCESS" also passes). Any other
                                // value shows the server's message and no QR code.
                                if (qrPost.getResponse().equalsIgnoreCase("success")) {
                                    Toast.makeText(GenerateCodeActivity.this, qrPost.getMessage(), Toast.LENGTH_LONG).show();

                                    //show the received QR code
                                    loadServerQR(qrPost.getQrcode());

                                } else {
                                    Toast.makeText(GenerateCodeActivity.this, qrPost.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(GenerateCodeActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }

                        } else {
                            // For a non-2xx status this is the HTTP reason phrase, not a message
                            // from the body.
                            Toast.makeText(GenerateCodeActivity.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.e("CustomerID", "Exception: " + e.getMessage());
                        Toast.makeText(GenerateCodeActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<QRPost> call, Throwable t) {
                    //hide progress dialog
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    Log.e("CustomerID", "onFailure: " + t.getMessage());
                    Toast.makeText(GenerateCodeActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            //hide progress dialog
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            Log.e("CustomerID", "Exception 1 : " + e.getMessage());
            Toast.makeText(this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }

    private void loadServerQR(String qrContent) {
        QRCodeWriter writer = new QRCodeWriter();
        try {
            Log.e("CustomerID", "QRContent : " + qrContent);

            // Removes JSON-style escapes before encoding. For example, the text {\"u\":\"a\/b\"}
            // becomes {"u":"a/b"}, so the QR code holds the plain characters.
            qrContent = qrContent.replace("\\/", "/");
            qrContent = qrContent.replace("\\\"", "\"");

            Log.e("CustomerID", "QR : " + qrContent);

            // ZXing may return a matrix larger than requested, so the loops below use the width
            // and height read back from it.
            BitMatrix bitMatrix = writer.encode(qrContent, BarcodeFormat.QR_CODE, 512, 512);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // RGB_565 has no alpha channel, so each pixel is set to solid black for a set module
            // and solid white otherwise.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

            iv_QrCode_others.setImageBitmap(bmp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadImeiQR(String IMEI, String IMEI2) {
        QRCodeWriter writer = new QRCodeWriter();
        try {
            // The content is the two values joined by a comma: "111" and "222" give "111,222", and
            // an empty IMEI2 gives "111,".
            BitMatrix bitMatrix = writer.encode(IMEI + "," + IMEI2, BarcodeFormat.QR_CODE, 512, 512);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

            iv_QrCode_others.setImageBitmap(bmp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as generate_code, but it uses RetrofitClient5 and AppleQRPost and hands the two
     * returned fields to loadAppleQR.
     */
    private void generate_code_apple() {
        try {
            //show progress dialog
            pDialog = new ProgressDialog(this);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage(this.getResources().getString(R.string.GeneratingQRCode));
            pDialog.show();

            Log.e("CustomerID", "CustomerID: " + CustomerID);

            // Same arguments as the request in generate_code, but a different client, and the
            // response type carries registration_no and generate_code instead of QR content.
            Call<AppleQRPost> call = RetrofitClient5.getPostService().generate_code("", CustomerID, "YOUR_API_KEY");
            call.enqueue(new Callback<AppleQRPost>() {
                @Override
                public void onResponse(Call<AppleQRPost> call, Response<AppleQRPost> response) {
                    try {
                        //hide progress dialog
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }

                        if (response.isSuccessful()) {
                            AppleQRPost qrPost = response.body();

                            if (qrPost.getResponse() != null) {
                                if (qrPost.getResponse().equalsIgnoreCase("success")) {
                                    Toast.makeText(GenerateCodeActivity.this, qrPost.getMessage(), Toast.LENGTH_LONG).show();

                                    //build the enrollment QR code
                                    loadAppleQR(qrPost.getRegistration_no(), qrPost.getGenerate_code());
                                } else {
                                    Toast.makeText(GenerateCodeActivity.this, qrPost.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(GenerateCodeActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(GenerateCodeActivity.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.e("CustomerID", "Exception: " + e.getMessage());
                        Toast.makeText(GenerateCodeActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<AppleQRPost> call, Throwable t) {
                    //hide progress dialog
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    Log.e("CustomerID", "onFailure: " + t.getMessage());
                    Toast.makeText(GenerateCodeActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            //hide progress dialog
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            Log.e("CustomerID", "Exception 1 : " + e.getMessage());
            Toast.makeText(this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only attaches the listener. A tap opens a chooser that sends a fixed download link as plain
     * text, whatever QR code is on screen.
     */
    private void loadShare() {
        Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TITLE, "Download this App");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://appvendor.example/upload/apk/App.apk");
                startActivity(Intent.createChooser(sendIntent, "Share Using"));
            }
        });
    }

    private void loadAppleQR(String registration_no, String generate_code) {
        QRCodeWriter writer = new QRCodeWriter();
        try {
            // The two values are appended to a fixed base address as path segments: "R1" and "C9"
            // give base + "R1/C9". A null value becomes the text "null" through string
            // concatenation.
            BitMatrix bitMatrix = writer.encode("https://appvendor.example/micromdm/mdm_server/" + registration_no + "/" + generate_code, BarcodeFormat.QR_CODE, 512, 512);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

            iv_QrCode_others.setImageBitmap(bmp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
