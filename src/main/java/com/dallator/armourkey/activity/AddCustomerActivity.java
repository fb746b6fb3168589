/*
 * Runs a form that creates a new customer record or edits an existing one. It collects the name,
 * email, mobile number, two IMEIs and, for one product kind, a serial number, plus a product
 * choice from two radio buttons. onCreate reads the intent extras (EDIT, app_type, product_type
 * and, when editing, a serialized CustomerResult) to set the title, prefill the fields, and show
 * either the radio group or the serial-number field. Each scan button sets scanField and calls
 * getPermission, which asks for one missing permission at a time before starting ScanEmiActivity;
 * onActivityResult then writes the returned "IMEI" extra into the field that matches the request
 * code. Submit validates the form in a fixed order, turns the radio choice into product_type and
 * app_type, and calls AddCustomer, which sends a Retrofit request with stored credentials. On
 * success it opens UpdateCustomerActivity for a new customer, or returns RESULT_OK to the caller
 * after an edit.
 */
package com.dallator.armourkey.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dallator.armourkey.R;
import com.dallator.armourkey.api.RetrofitClient;
import com.dallator.armourkey.api.customer.CustomerResult;
import com.dallator.armourkey.api.registration.RegisterPost;
import com.dallator.armourkey.util.CommonUtil;
import com.dallator.armourkey.util.SharedPrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * onCreate, the Submit handler and AddCustomer share the fields app_type, product_type, EDIT and
 * customerDetails, so a value written in one is what the next one reads.
 */
public class AddCustomerActivity extends AppCompatActivity {
    private ActionBar actionBar;
    private CommonUtil commonUtil;

    /**
     * View references are bound once in onCreate; the listeners and async callbacks use them for
     * the life of the activity.
     */
    private EditText Fullname, Email, Mobile, ScanIMEI,ScanIMEI2, SerialNumber;
    private RadioButton DallatorArmour,DallatorArmour3;
    private AppCompatButton Scan,Scan2,Scan3, Submit;
    private ScrollView MainLayout;
    private LinearLayout progressLayout,SerialNumberLayout;
    private TextView Message;
    private RadioGroup radioGroup;

    /**
     * These stay empty until AddCustomer loads them from SharedPrefs just before each request.
     */
    private String MPIN = "", AccountID = "", AuthToken = "";
    /**
     * Read once from the intent. It decides the title, the prefill, which product mapping Submit
     * uses, which endpoint is called and how a success ends the screen.
     */
    private boolean  EDIT = false;
    /**
     * Set only when EDIT is true; the Submit mapping and the update call read it only on that
     * path, so it stays null for a new customer.
     */
    private CustomerResult customerDetails;

    /**
     * Holds 1 for the first IMEI, 2 for the second and 3 for the serial number. It survives the
     * permission round trip, so when getPermission runs again after a grant it still opens the
     * scanner for the button that was tapped.
     */
    private int scanField=0;

    //----------Camera----------
    private final int PERMISSION_REQUEST_CAMERA = 101;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int PERMISSION_REQUEST_WRITE_STORAGE = 102;
    private final int PERMISSION_REQUEST_READ_STORAGE = 103;
    private final int PERMISSION_REQUEST_MEDIA_FILE = 104;
    /**
     * These codes route ScanEmiActivity results in onActivityResult.
     */
    private static final int REQUEST_CODE_IMEI1 = 10;
    private static final int REQUEST_CODE_IMEI2 = 11;
    private static final int REQUEST_CODE_SERIAL = 12;

    /**
     * Both default to "0". The intent extras, then the edited record, then the Submit mapping can
     * overwrite them, and the final values are sent with the request and passed on to
     * UpdateCustomerActivity.
     */
    private String app_type="0",product_type="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_customer);

        commonUtil = new CommonUtil();
        commonUtil.FLAG_SECURE(getWindow());
        // A missing "EDIT" extra means add mode.
        EDIT = getIntent().getBooleanExtra("EDIT", false);
        actionBar = getSupportActionBar();
        // The Up arrow this enables is handled in onOptionsItemSelected, which simply finishes the
        // activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (EDIT) {
            actionBar.setTitle(getString(R.string.edit_customer));
        } else {
            actionBar.setTitle(getString(R.string.add_customer));
        }

        // Extras replace the "0" defaults only when the caller put them in the intent.
        if (getIntent().hasExtra("app_type")) {
            app_type = getIntent().getStringExtra("app_type");
        }
        if (getIntent().hasExtra("product_type")) {
            product_type = getIntent().getStringExtra("product_type");
        }

        Fullname = findViewById(R.id.Fullname);
        Email = findViewById(R.id.Email);
        Mobile = findViewById(R.id.Mobile);
        SerialNumber = findViewById(R.id.SerialNumber);
        SerialNumberLayout = findViewById(R.id.SerialNumberLayout);
        ScanIMEI = findViewById(R.id.ScanIMEI);
        ScanIMEI2 = findViewById(R.id.ScanIMEI2);
        Scan = findViewById(R.id.Scan);
        Scan2 = findViewById(R.id.Scan2);
        Scan3 = findViewById(R.id.Scan3);
        Submit = findViewById(R.id.Submit);
        DallatorArmour=findViewById(R.id.DallatorArmour);
        DallatorArmour3=findViewById(R.id.DallatorArmour3);
        radioGroup = findViewById(R.id.radioGroup);

        progressLayout = findViewById(R.id.progressLayout);
        Message = findViewById(R.id.Message);
        MainLayout = findViewById(R.id.MainLayout);


        if (EDIT) {
            // Callers that pass EDIT true must also put a CustomerResult under "CustomerDetails";
            // the getters below are called on it without a null check.
            customerDetails = (CustomerResult) getIntent().getExtras().getSerializable("CustomerDetails");
            Fullname.setText(customerDetails.getFullname());
            Email.setText(customerDetails.getEmail());
            Mobile.setText(customerDetails.getMobile());
            // The first IMEI is copied as it is. The second IMEI, the serial number, app_type and
            // product_type are copied only when they are non-null, non-empty and not the literal
            // text "null", so a placeholder of "null" is never shown or used.
            ScanIMEI.setText(customerDetails.getImei_slot());
            if (customerDetails.getImei_slot2() != null && !customerDetails.getImei_slot2().equalsIgnoreCase("null") && !customerDetails.getImei_slot2().isEmpty()) {
                ScanIMEI2.setText(customerDetails.getImei_slot2());
            }
            if (customerDetails.getSerial_number() != null && !customerDetails.getSerial_number().equalsIgnoreCase("null") && !customerDetails.getSerial_number().isEmpty()) {
                SerialNumber.setText(customerDetails.getSerial_number());
            }

            // A value stored on the record wins over any app_type extra read earlier.
            if (customerDetails.getApp_type() != null && !customerDetails.getApp_type().equalsIgnoreCase("null") && !customerDetails.getApp_type().isEmpty()) {
                app_type = customerDetails.getApp_type();
            }
            if (customerDetails.getProduct_type() != null && !customerDetails.getProduct_type().equalsIgnoreCase("null") && !customerDetails.getProduct_type().isEmpty()) {
                product_type = customerDetails.getProduct_type();
                // Product mapping: "4" shows the serial-number field and no radio group. "0"/"1"
                // label the pair Product1/Product2, and "2"/"3" label it Product3/Product4. The
                // odd member of each pair ticks DallatorArmour3. Any other value leaves the layout as
                // inflated.
                if (customerDetails.getProduct_type().equals("4")) {
                    radioGroup.setVisibility(View.GONE);
                    SerialNumberLayout.setVisibility(View.VISIBLE);
                    MainLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.addcustomer_bg));

                } else if (customerDetails.getProduct_type().equals("0") || customerDetails.getProduct_type().equals("1")) {
                    radioGroup.setVisibility(View.VISIBLE);
                    SerialNumberLayout.setVisibility(View.GONE);
                    if (customerDetails.getProduct_type().equals("0")) {
                        DallatorArmour.setChecked(true);
                    } else if (customerDetails.getProduct_type().equals("1")) {
                        DallatorArmour3.setChecked(true);
                    }
                    DallatorArmour.setText(getString(R.string.Product1));
                    DallatorArmour3.setText(getString(R.string.Product2));
                } else if (customerDetails.getProduct_type().equals("2") || customerDetails.getProduct_type().equals("3")) {
                    radioGroup.setVisibility(View.VISIBLE);
                    SerialNumberLayout.setVisibility(View.GONE);
                    if (customerDetails.getProduct_type().equals("2")) {
                        DallatorArmour.setChecked(true);
                    } else if (customerDetails.getProduct_type().equals("3")) {
                        DallatorArmour3.setChecked(true);
                    }
                    DallatorArmour.setText(getString(R.string.Product3));
                    DallatorArmour3.setText(getString(R.string.Product4));
                }
            }
        } else {
            // In add mode app_type decides the layout. For example, "2" hides the radio group and
            // shows the serial field, "1" shows the radio group labelled Product3/Product4, and
            // any value other than "0", "1" or "2" shows the radio group with its labels as
            // inflated.
            if (app_type.equals("2")) {
                radioGroup.setVisibility(View.GONE);
                SerialNumberLayout.setVisibility(View.VISIBLE);
                MainLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.addcustomer_bg));
            } else {
                radioGroup.setVisibility(View.VISIBLE);
                SerialNumberLayout.setVisibility(View.GONE);
                if (app_type.equals("0")) {
                    DallatorArmour.setText(getString(R.string.Product1));
                    DallatorArmour3.setText(getString(R.string.Product2));
                } else if (app_type.equals("1")) {
                    DallatorArmour.setText(getString(R.string.Product3));
                    DallatorArmour3.setText(getString(R.string.Product4));
                }
            }
        }




        // Each tap checks connectivity and then runs the checks in order; the first one that fails
        // shows a toast and nothing is sent. Example: a mobile of "98765" trims to length 5, which
        // is below 10, so EnterCorrectMobileNumber is shown even if the email is also invalid.
        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.isOnline(AddCustomerActivity.this)) {
                    // The name is not trimmed here, so a name made only of spaces passes this
                    // check and is sent as typed.
                    if (Fullname.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(AddCustomerActivity.this, getString(R.string.EnterFullName), Toast.LENGTH_SHORT).show();
                    }
                    else if (Mobile.getText().toString().trim().equalsIgnoreCase("")) {
                        Submit.setEnabled(true);
                        Toast.makeText(AddCustomerActivity.this, getResources().getString(R.string.EnterMobileNumber), Toast.LENGTH_SHORT).show();
                    } else if (Mobile.getText().toString().trim().length() < 10) {
                        Submit.setEnabled(true);
                        Toast.makeText(AddCustomerActivity.this, getResources().getString(R.string.EnterCorrectMobileNumber), Toast.LENGTH_SHORT).show();
                    } else if (!commonUtil.validateEmail(Email.getText().toString().trim())) {
                        Submit.setEnabled(true);
                        Toast.makeText(AddCustomerActivity.this, getResources().getString(R.string.EnterValidEmailAddress), Toast.LENGTH_SHORT).show();
                    } else if (ScanIMEI.getText().toString().trim().equalsIgnoreCase("")) {
                        Submit.setEnabled(true);
                        Toast.makeText(AddCustomerActivity.this, getResources().getString(R.string.ScanIMEINumberBarcode), Toast.LENGTH_SHORT).show();
                    } else if (ScanIMEI2.getText().toString().trim().equalsIgnoreCase("")) {
                        Submit.setEnabled(true);
                        Toast.makeText(AddCustomerActivity.this, getResources().getString(R.string.ScanIMEINumberBarcode), Toast.LENGTH_SHORT).show();
                    }else if (ScanIMEI2.getText().toString().trim().equals(ScanIMEI.getText().toString().trim())) {
                        Submit.setEnabled(true);
                        Toast.makeText(AddCustomerActivity.this, getResources().getString(R.string.IMEINumberDifferent), Toast.LENGTH_SHORT).show();
                    } else {

                        // Turns the radio choice into product_type and app_type. Example: a new
                        // customer with app_type "1" and DallatorArmour3 checked sends product_type
                        // "3" and app_type "1", while DallatorArmour sends "2" and "0". If neither
                        // button is checked, both keep their earlier values. A new customer's pair
                        // is the app_type the screen was opened with, so a later submit on the
                        // same screen maps the same way.
                        if (EDIT) {
                            // An edited customer with product "4" is forced to app_type "2", which
                            // makes the serial number required below. A record without a product
                            // type keeps the earlier values.
                            if ("4".equals(customerDetails.getProduct_type())) {
                                app_type="2";
                            } else if ("0".equals(customerDetails.getProduct_type()) || "1".equals(customerDetails.getProduct_type())) {
                                if (DallatorArmour3.isChecked()) {
                                    product_type = "1";
                                    app_type = "1";

                                } else if (DallatorArmour.isChecked()) {
                                    product_type = "0";
                                    app_type = "0";
                                }
                            } else if ("2".equals(customerDetails.getProduct_type()) || "3".equals(customerDetails.getProduct_type())) {
                                if (DallatorArmour3.isChecked()) {
                                    product_type = "3";
                                    app_type = "1";

                                } else if (DallatorArmour.isChecked()) {
                                    product_type = "2";
                                    app_type = "0";
                                }
                            }
                        } else {
                            // The family is taken from the intent, defaulting to "0" like the
                            // field, rather than from the app_type field that this block
                            // overwrites.
                            String family = getIntent().hasExtra("app_type") ? getIntent().getStringExtra("app_type") : "0";
                            if (family.equals("0")) {
                                if (DallatorArmour3.isChecked()) {
                                    product_type = "1";
                                    app_type="1";
                                } else if (DallatorArmour.isChecked()) {
                                    product_type = "0";
                                    app_type = "0";
                                }
                            } else if (family.equals("1")) {
                                if (DallatorArmour3.isChecked()) {
                                    product_type = "3";
                                    app_type = "1";
                                } else if (DallatorArmour.isChecked()) {
                                    product_type = "2";
                                    app_type = "0";
                                }
                            }
                        }
                        // The serial number is required only when app_type ends up "2". That
                        // happens for a new customer opened with app_type "2", because family "2"
                        // matches neither mapping branch, or for an edited record whose product
                        // type is "4".
                        if(app_type.equals("2")){
                            if (SerialNumber.getText().toString().trim().equalsIgnoreCase("")) {
                                Submit.setEnabled(true);
                                Toast.makeText(AddCustomerActivity.this, getResources().getString(R.string.EnterSerialNumber), Toast.LENGTH_SHORT).show();
                                return;

                            }

                        }
                        Log.e("product_type",product_type);
                        // The token from commonUtil.getToken is sent as a decimal string inside
                        // AddCustomer.
                        long token = commonUtil.getToken();
                        // The name is sent untrimmed and the other text fields trimmed. The serial
                        // number is always sent, which is usually an empty string when its field
                        // is hidden.
                        AddCustomer(Fullname.getText().toString(), Mobile.getText().toString().trim(), Email.getText().toString().trim(), ScanIMEI.getText().toString().trim(),ScanIMEI2.getText().toString().trim(), token, app_type,SerialNumber.getText().toString().trim(),product_type);
                    }
                } else {
                    Toast.makeText(AddCustomerActivity.this, getString(R.string.NoInternetConnection), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Each scan button only records its target field and starts the permission chain; the
        // scanner opens once every needed permission is held.
        Scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanField=1;
                getPermission();
            }
        });
        Scan2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanField=2;
                getPermission();
            }
        });
        Scan3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanField=3;
                getPermission();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each request asks for a single permission, so only the first result decides whether it
        // was granted.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            // On API 33 and above, a granted permission re-runs getPermission. That call either
            // asks for the next missing permission or opens the scanner; a denial asks no more.
            // Below API 33 the result is not acted on here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && granted) {
                    getPermission();

            }
        } else if (requestCode == PERMISSION_REQUEST_MEDIA_FILE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && granted) {
                    getPermission();
            }
        } else if (requestCode == PERMISSION_REQUEST_READ_STORAGE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && granted) {
                    getPermission();

            }
        } else if (requestCode == PERMISSION_REQUEST_WRITE_STORAGE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && granted) {
                    getPermission();
            }

        } else {
            // Request codes not made by this activity are passed to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // Requests the missing permissions one at a time, then opens the scanner for the field chosen by scanField
    private void getPermission() {
        // All four permissions are checked on every call, but each API branch below reads only the
        // checks that apply to it.
        int permissionCheckCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int permissionCheckMediaImages = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
        int permissionCheckRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionCheckWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Each call requests at most one missing permission and returns. On API 33 and above the
        // order is camera, then READ_MEDIA_IMAGES; below it, camera, then read storage, then write
        // storage. The scanner opens only when every permission in the chain is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (permissionCheckCamera != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(AddCustomerActivity.this,
                        new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
            } else if (permissionCheckMediaImages != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(AddCustomerActivity.this,
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES}, PERMISSION_REQUEST_MEDIA_FILE);
            } else {

                // Any scanField other than 1 or 2 opens the serial-number scan.
                if(scanField==1){
                    loadScanIMEI1();
                }else if(scanField==2){
                    loadScanIMEI2();
                }else{
                    loadScanSerial();
                }

            }
        } else {
            // This camera request carries PERMISSION_REQUEST_MEDIA_FILE, so its result reaches
            // that branch of onRequestPermissionsResult. Below API 33 nothing there continues the
            // chain, so the user taps a scan button again to move on to the next permission.
            if (permissionCheckCamera != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(AddCustomerActivity.this,
                        new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_MEDIA_FILE);
            } else if (permissionCheckRead != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(AddCustomerActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_READ_STORAGE);
            } else if (permissionCheckWrite != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(AddCustomerActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_WRITE_STORAGE);
            } else {
                if(scanField==1){
                    loadScanIMEI1();
                }else if(scanField==2){
                    loadScanIMEI2();
                }else{
                    loadScanSerial();
                }

            }
        }
    }


    /**
     * The three launchers start the same ScanEmiActivity and differ only in request code; that
     * code alone tells onActivityResult which field to fill.
     */
    private void loadScanIMEI1() {
        Intent intent = new Intent(this, ScanEmiActivity.class);
        startActivityForResult(intent, REQUEST_CODE_IMEI1);
    }  private void loadScanIMEI2() {
        Intent intent = new Intent(this, ScanEmiActivity.class);
        startActivityForResult(intent, REQUEST_CODE_IMEI2);
    }  private void loadScanSerial() {
        Intent intent = new Intent(this, ScanEmiActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SERIAL);
    }

    /**
     * Each request code writes the "IMEI" extra into its own field, and the serial scan uses the
     * same extra name. A cancelled scan or a missing result Intent leaves the field as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_IMEI1) {
            if (resultCode == RESULT_OK && data != null) {
                String imei = data.getStringExtra("IMEI");
                ScanIMEI.setText(imei);

            }}
        if (requestCode == REQUEST_CODE_IMEI2) {
            if (resultCode == RESULT_OK && data != null) {
                String imei = data.getStringExtra("IMEI");
                ScanIMEI2.setText(imei);

            }}
        if (requestCode == REQUEST_CODE_SERIAL) {
            if (resultCode == RESULT_OK && data != null) {
                String imei = data.getStringExtra("IMEI");
                SerialNumber.setText(imei);

            }}
    }

    /**
     * Shows the progress layout and hides Submit so the form cannot be sent twice while a request
     * is in flight. Every exit path below (response, failure or exception) shows Submit again and
     * hides the progress layout.
     */
    private void AddCustomer(String Fullname, String Mobile, String Email, String IMEI1,String IMEI2, long token,String app_type, String serial_number, String product_type) {
        try {
            if (EDIT) {
                Message.setText(getString(R.string.PleaseWaitUpdatingimeinumber));
            } else {
                Message.setText(getString(R.string.PleaseWaitLoggingCreatingCustomer));
            }
            progressLayout.setVisibility(View.VISIBLE);
            Submit.setVisibility(View.GONE);

            // Credentials are read afresh for each request, so whatever SharedPrefs holds at
            // submit time is what gets sent.
            MPIN = SharedPrefs.getStringValue("MPIN", getApplicationContext());
            AccountID = SharedPrefs.getStringValue("AccountID", getApplicationContext());
            AuthToken = SharedPrefs.getStringValue("AuthToken", getApplicationContext());

            Call<RegisterPost> call;
            if (EDIT) {
                // The update call takes the same arguments as the create call, plus the record id
                // from customerDetails after MPIN; both pass an empty string first.
                call = RetrofitClient.getPostService().customerRegistrationByKegenUpdate("", AccountID, AuthToken, MPIN, customerDetails.getId(), Fullname, Email, Mobile, IMEI1, IMEI2, app_type, serial_number,  product_type,String.valueOf(token));

            } else {
                call = RetrofitClient.getPostService().customerRegistrationByKegen("", AccountID, AuthToken, MPIN, Fullname, Email, Mobile, IMEI1,  IMEI2, app_type, serial_number, product_type,String.valueOf(token));

            }
            // enqueue sends the request in the background. On Android, Retrofit delivers these
            // callbacks on the main thread, which lets them touch the views directly.
            call.enqueue(new Callback<RegisterPost>() {
                @Override
                public void onResponse(@NonNull Call<RegisterPost> call, @NonNull Response<RegisterPost> response) {
                    try {
                        // The form is restored before the response is examined, so it becomes
                        // usable again whatever the outcome.
                        progressLayout.setVisibility(View.GONE);
                        Submit.setVisibility(View.VISIBLE);

                        Log.e("RESPONSE", String.valueOf(response.isSuccessful()));
                        Log.e("RESPONSE", response.message());
                        if (response.isSuccessful()) {
                            // A successful HTTP status with an empty body leaves registerPost
                            // null. The NullPointerException that follows is caught below and
                            // shown as an "Exception - " toast.
                            RegisterPost registerPost = response.body();
                            if (registerPost.getResponse() != null) {
                                Log.e("RESPONSE", registerPost.getResponse());
                                Log.e("RESPONSE", String.valueOf(registerPost.getMessage()));
                                // The response text must equal "success", ignoring case. Even then
                                // the screen moves on only if the data list has at least one item;
                                // otherwise the server message is shown and the form stays open.
                                if (registerPost.getResponse().equalsIgnoreCase("success")) {
                                    Toast.makeText(AddCustomerActivity.this, registerPost.getMessage(), Toast.LENGTH_LONG).show();
                                    if (registerPost.getData() != null && registerPost.getData().size() > 0) {
                                        Log.e("RESPONSE", registerPost.getData().get(0).getCustomer_id());
                                        // A new customer continues to UpdateCustomerActivity with
                                        // the server's customer_id, both IMEIs, the mapped
                                        // app_type and product_type, and status "0". Calling
                                        // finish removes this form from the back stack.
                                        if (!EDIT) {
                                            Intent intent = new Intent(AddCustomerActivity.this, UpdateCustomerActivity.class);
                                            intent.putExtra("CustomerID", registerPost.getData().get(0).getCustomer_id());
                                            intent.putExtra("IMEI", IMEI1);
                                            intent.putExtra("IMEI2", IMEI2);
                                            intent.putExtra("Flag", true);
                                            intent.putExtra("app_type", app_type);
                                            intent.putExtra("product_type", product_type);
                                            intent.putExtra("status", "0");
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            // An edit returns RESULT_OK with Flag true to
                                            // whichever activity started this one for a result.
                                            Intent intent = new Intent();
                                            intent.putExtra("Flag", true);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    }
                                } else {
                                    Toast.makeText(AddCustomerActivity.this, registerPost.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(AddCustomerActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // A non-2xx status shows the HTTP reason phrase from the response.
                            Toast.makeText(AddCustomerActivity.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(AddCustomerActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<RegisterPost> call, @NonNull Throwable t) {
                    progressLayout.setVisibility(View.GONE);
                    Submit.setVisibility(View.VISIBLE);
                    Toast.makeText(AddCustomerActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            progressLayout.setVisibility(View.GONE);
            Submit.setVisibility(View.VISIBLE);
            Toast.makeText(AddCustomerActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }

}
