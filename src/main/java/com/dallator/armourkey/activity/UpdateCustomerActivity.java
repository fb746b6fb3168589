/*
 * Collects a customer's EMI figures and sends them to customer_details_update. onCreate reads the
 * extras, fills the form from CustomerDetails when present, attaches one TextWatcher that reruns
 * calculate on each change of the four numeric inputs, and starts financer_list. The financer
 * spinner is filled only when that reply arrives, and financer_name then follows the spinner's
 * choice. Save checks the fields in a fixed order, recalculates and calls UpdateCustomer, which
 * sends the typed texts, the computed texts as shown, and the saved credentials. Whether
 * customerDetails is set decides the title, the profile picture sent and where a successful save
 * leads.
 */
package com.dallator.armourkey.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.dallator.armourkey.Adapter.FinancerAdapter;
import com.dallator.armourkey.R;
import com.dallator.armourkey.api.CommonPost;
import com.dallator.armourkey.api.RetrofitClient;
import com.dallator.armourkey.api.customer.CustomerResult;
import com.dallator.armourkey.api.financerlist.FinancerPost;
import com.dallator.armourkey.api.financerlist.FinancerResult;
import com.dallator.armourkey.util.CommonUtil;
import com.dallator.armourkey.util.SharedPrefs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * EMI details of one customer: financer, price, down payment, months, interest rate, due date and
 * city. Rest amount, total and monthly EMI are computed as the figures are typed:
 * rest = price - down payment, total = rest + rest x rate / 100, EMI = total / months.
 * Opened by AddCustomerActivity after a create (extras CustomerID, IMEI, IMEI2, app_type,
 * product_type): a save opens GenerateCodeActivity for that customer. Opened by CustomerAdapter's
 * EmiEdit with the "CustomerDetails" extra: the stored values are shown and a save returns
 * RESULT_OK with Flag true.
 */
public class UpdateCustomerActivity extends AppCompatActivity {
    private ActionBar actionBar;
    private CommonUtil commonUtil;

    private Spinner Financer;
    private EditText ProductPrice, DownPayment, NoOfEmi, InterestRate, City;
    private TextView RestAmount, MonthlyEMIAmount, TotalEMI, EMIDueDate, Message;
    private AppCompatButton Save;
    private LinearLayout progressLayout;

    /**
     * Read again from SharedPrefs at each save.
     */
    private String MPIN = "", AccountID = "";
    /**
     * Extras from the create flow, passed on unchanged to GenerateCodeActivity; each stays "" when
     * its extra is absent.
     */
    private String CustomerID = "", IMEI = "", IMEI2 = "", app_type = "", product_type = "";
    /** Set only when opened from the customer list (EmiEdit). */
    private CustomerResult customerDetails;
    /**
     * Empty until the financer reply arrives, then replaced by the server's list.
     */
    private ArrayList<FinancerResult> financerResults = new ArrayList<>();
    /**
     * The financer name sent on save. When creating, it stays "" and blocks the save until the
     * list loads. When editing, it starts as the stored name, so a save can go through even if the
     * list never loads.
     */
    private String financer_name = "";

    /**
     * One pattern both parses the shown due date for the picker and formats the picked date.
     * Locale.US keeps the digits ASCII.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_customer);
        commonUtil = new CommonUtil();
        commonUtil.FLAG_SECURE(getWindow());

        // Whether this extra exists selects edit mode for the rest of the screen.
        if (getIntent().hasExtra("CustomerDetails")) {
            customerDetails = (CustomerResult) getIntent().getSerializableExtra("CustomerDetails");
        } else {
            // Opened after a create: the dashboard reloads the balance the new customer took a point from.
            SharedPrefs.setABoolean(getApplicationContext(), "Refresh", true);
        }
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(customerDetails != null ? R.string.EditEMIDetails : R.string.EMIDetails));

        // When editing, CustomerID read here is then overwritten by the record's own id.
        if (getIntent().hasExtra("CustomerID")) {
            CustomerID = getIntent().getStringExtra("CustomerID");
        }
        if (getIntent().hasExtra("IMEI")) {
            IMEI = getIntent().getStringExtra("IMEI");
        }
        if (getIntent().hasExtra("IMEI2")) {
            IMEI2 = getIntent().getStringExtra("IMEI2");
        }
        if (getIntent().hasExtra("app_type")) {
            app_type = getIntent().getStringExtra("app_type");
        }
        if (getIntent().hasExtra("product_type")) {
            product_type = getIntent().getStringExtra("product_type");
        }

        Financer = findViewById(R.id.Financer);
        ProductPrice = findViewById(R.id.ProductPrice);
        DownPayment = findViewById(R.id.DownPayment);
        RestAmount = findViewById(R.id.RestAmount);
        NoOfEmi = findViewById(R.id.NoOfEmi);
        InterestRate = findViewById(R.id.InterestRate);
        MonthlyEMIAmount = findViewById(R.id.MonthlyEMIAmount);
        TotalEMI = findViewById(R.id.TotalEMI);
        EMIDueDate = findViewById(R.id.EMIDueDate);
        City = findViewById(R.id.City);
        Save = findViewById(R.id.Save);
        progressLayout = findViewById(R.id.progressLayout);
        Message = findViewById(R.id.Message);

        if (customerDetails != null) {
            CustomerID = customerDetails.getId();
            // Set before the financer list loads, so loadFinancerlist can select it in the
            // spinner.
            financer_name = stored(customerDetails.getFinancer_name());
            ProductPrice.setText(stored(customerDetails.getProduct_price()));
            DownPayment.setText(stored(customerDetails.getDown_payment()));
            // The rest, total and monthly figures are shown as stored and are not recomputed until
            // an input changes.
            RestAmount.setText(stored(customerDetails.getBalance_amt()));
            NoOfEmi.setText(stored(customerDetails.getMonth()));
            InterestRate.setText(stored(customerDetails.getInterest_rate()));
            TotalEMI.setText(stored(customerDetails.getTotal_emi_amt()));
            MonthlyEMIAmount.setText(stored(customerDetails.getEmi_amount()));
            EMIDueDate.setText(stored(customerDetails.getEmi_date()));
            City.setText(stored(customerDetails.getCity()));
        }

        // Attached after the stored values are shown, so those stay as stored until edited.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                calculate();
            }
        };
        // Only these four inputs feed the figures; city, due date and financer do not.
        ProductPrice.addTextChangedListener(watcher);
        DownPayment.addTextChangedListener(watcher);
        NoOfEmi.addTextChangedListener(watcher);
        InterestRate.addTextChangedListener(watcher);

        EMIDueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate();
            }
        });

        Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and the first failure shows its message. Example: price
                // "abc" reads as 0 and an empty down payment also reads as 0, so the check 0 >= 0
                // rejects it at the down payment step. An EMI count of "2.5" passes the check but
                // is cut to 2 months in calculate.
                if (!CommonUtil.isOnline(UpdateCustomerActivity.this)) {
                    Toast.makeText(UpdateCustomerActivity.this, getString(R.string.NoInternetConnection), Toast.LENGTH_LONG).show();
                } else if (ProductPrice.getText().toString().trim().isEmpty()) {
                    Toast.makeText(UpdateCustomerActivity.this, getString(R.string.EnterProductPrice), Toast.LENGTH_SHORT).show();
                } else if (number(DownPayment) >= number(ProductPrice)) {
                    Toast.makeText(UpdateCustomerActivity.this, getString(R.string.DownPaymentLessThanProductPrice), Toast.LENGTH_SHORT).show();
                } else if (number(NoOfEmi) < 1) {
                    Toast.makeText(UpdateCustomerActivity.this, getString(R.string.EnterNumberOfEMI), Toast.LENGTH_SHORT).show();
                } else if (InterestRate.getText().toString().trim().isEmpty()) {
                    Toast.makeText(UpdateCustomerActivity.this, getString(R.string.EnterInterestRate), Toast.LENGTH_SHORT).show();
                } else if (EMIDueDate.getText().toString().trim().isEmpty()) {
                    Toast.makeText(UpdateCustomerActivity.this, getString(R.string.EMIDateCheck), Toast.LENGTH_SHORT).show();
                } else if (financer_name.isEmpty()) {
                    Toast.makeText(UpdateCustomerActivity.this, getString(R.string.EnterFinancer), Toast.LENGTH_SHORT).show();
                } else if (City.getText().toString().trim().isEmpty()) {
                    Toast.makeText(UpdateCustomerActivity.this, getString(R.string.EnterCity), Toast.LENGTH_SHORT).show();
                } else {
                    // Recalculated so the texts sent match the current inputs; in edit mode the
                    // stored figures may still be shown unchanged.
                    calculate();
                    long token = commonUtil.getToken();
                    UpdateCustomer(token);
                }
            }
        });

        // The financer list is requested once, at startup.
        long token = commonUtil.getToken();
        financer_list(token);
    }

    /** A stored value, or "" when the record holds null or the text "null". */
    private static String stored(String value) {
        // Example: null and "NULL" both give "", while "0" stays "0".
        return value == null || value.equalsIgnoreCase("null") ? "" : value;
    }

    /** The number typed in a field; an empty or unreadable field counts as 0. */
    private static double number(TextView field) {
        try {
            // Text such as "1,000" fails to parse and counts as 0.
            return Double.parseDouble(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Two decimals at most: 1000 shows "1000", 1083.333 shows "1083.33". */
    private static String amount(double value) {
        // After stripTrailingZeros, toPlainString keeps 1000 as "1000" instead of the scientific
        // form "1E+3".
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private void calculate() {
        // An empty price clears all three figures rather than showing a rest derived from the down
        // payment alone.
        if (ProductPrice.getText().toString().trim().isEmpty()) {
            RestAmount.setText("");
            TotalEMI.setText("");
            MonthlyEMIAmount.setText("");
            return;
        }
        // Example: price 12000, down payment 2000, rate 10 and 12 months give rest 10000, total
        // 11000 and EMI 11000 / 12 = 916.67. While typing, a down payment above the price gives a
        // negative rest; the save check rejects that case.
        double rest = number(ProductPrice) - number(DownPayment);
        double total = rest + rest * number(InterestRate) / 100;
        // The cast drops the fraction, so 2.5 becomes 2. With 0 months the EMI field is left blank
        // instead of dividing by zero.
        int months = (int) number(NoOfEmi);
        RestAmount.setText(amount(rest));
        TotalEMI.setText(amount(total));
        MonthlyEMIAmount.setText(months > 0 ? amount(total / months) : "");
    }

    private void pickDate() {
        // The picker opens on the shown due date when it parses, otherwise on today.
        final Calendar calendar = Calendar.getInstance();
        try {
            if (!EMIDueDate.getText().toString().trim().isEmpty()) {
                calendar.setTime(dateFormat.parse(EMIDueDate.getText().toString().trim()));
            }
        } catch (Exception ignored) {
            // An unreadable stored date opens the picker on today.
        }
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // The picker's month is zero-based, like Calendar's, so it is passed straight
                // through; only the date part is formatted.
                picked.set(year, month, dayOfMonth);
                EMIDueDate.setText(dateFormat.format(picked.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void loadFinancerlist() {
        // The adapter is built only after the data arrives, so the spinner stays empty until then.
        FinancerAdapter arrayAdapter = new FinancerAdapter(this, R.layout.spinner_list_item, financerResults);
        Financer.setAdapter(arrayAdapter);
        // Opened from the list, the stored financer is chosen; otherwise the first one. What the
        // spinner shows is what is saved.
        for (int i = 0; i < financerResults.size(); i++) {
            // If several financers share the name, the last match stays selected.
            if (financerResults.get(i).getFinancer_name() != null && financerResults.get(i).getFinancer_name().equals(financer_name)) {
                Financer.setSelection(i);
            }
        }
        // Read straight from the selected position so financer_name is set before the listener is
        // attached. A stored name that is not in the list is replaced by the name at the default
        // position.
        financer_name = stored(financerResults.get(Financer.getSelectedItemPosition()).getFinancer_name());
        // Each later pick overwrites financer_name, so what is saved is always what the spinner
        // shows.
        Financer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                financer_name = stored(financerResults.get(position).getFinancer_name());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void financer_list(long token) {
        try {
            // The token is sent as text, and the first argument is an empty string.
            RetrofitClient.getPostService().financer_list("", String.valueOf(token)).enqueue(new Callback<FinancerPost>() {
                @Override
                public void onResponse(@NonNull Call<FinancerPost> call, @NonNull Response<FinancerPost> response) {
                    try {
                        if (response.isSuccessful()) {
                            FinancerPost post = response.body();
                            if (post.getResponse() != null) {
                                if (post.getResponse().equalsIgnoreCase("success") && post.getData() != null && post.getData().size() > 0) {
                                    // The list reference is replaced before the adapter is built
                                    // from it.
                                    financerResults = post.getData();
                                    loadFinancerlist();
                                } else if (post.getResponse().equalsIgnoreCase("success")) {
                                    // A success with no financers leaves the spinner empty, so a
                                    // new customer cannot pass the financer check.
                                    Toast.makeText(UpdateCustomerActivity.this, getString(R.string.FinancerListNotFound), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(UpdateCustomerActivity.this, post.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(UpdateCustomerActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(UpdateCustomerActivity.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(UpdateCustomerActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<FinancerPost> call, @NonNull Throwable t) {
                    Toast.makeText(UpdateCustomerActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            Toast.makeText(UpdateCustomerActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the sixteen-field customer_details_update. The customer's profile picture is not edited
     * here: the stored one is sent back unchanged ("" when there is none).
     */
    private void UpdateCustomer(long token) {
        try {
            Message.setText(getString(R.string.PleaseWaitUpdatingCustomerEmiDetails));
            progressLayout.setVisibility(View.VISIBLE);
            // Save is hidden while the request runs, so it cannot be sent twice; every reply and
            // error path shows it again.
            Save.setVisibility(View.GONE);

            MPIN = SharedPrefs.getStringValue("MPIN", getApplicationContext());
            AccountID = SharedPrefs.getStringValue("AccountID", getApplicationContext());
            String customer_profile = customerDetails != null ? stored(customerDetails.getCustomer_profile()) : "";
            // An empty down payment is sent as "0", matching how validation counted it.
            String down_payment = DownPayment.getText().toString().trim().isEmpty() ? "0" : DownPayment.getText().toString().trim();

            // The computed figures go as their displayed text, so the server receives the
            // two-decimal values. The twelfth argument is an empty string.
            Call<CommonPost> call = RetrofitClient.getPostService().customer_details_update(financer_name,
                    ProductPrice.getText().toString().trim(), down_payment, RestAmount.getText().toString(),
                    NoOfEmi.getText().toString().trim(), InterestRate.getText().toString().trim(),
                    TotalEMI.getText().toString(), MonthlyEMIAmount.getText().toString(),
                    EMIDueDate.getText().toString().trim(), City.getText().toString().trim(), customer_profile,
                    "", AccountID, CustomerID, MPIN, String.valueOf(token));
            call.enqueue(new Callback<CommonPost>() {
                @Override
                public void onResponse(@NonNull Call<CommonPost> call, @NonNull Response<CommonPost> response) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        Save.setVisibility(View.VISIBLE);
                        // Only whether the HTTP call succeeded is logged.
                        Log.e("RESPONSE", String.valueOf(response.isSuccessful()));
                        if (response.isSuccessful()) {
                            CommonPost post = response.body();
                            if (post.getResponse() != null) {
                                if (post.getResponse().equalsIgnoreCase("success")) {
                                    Toast.makeText(UpdateCustomerActivity.this, post.getMessage(), Toast.LENGTH_LONG).show();
                                    // In edit mode the caller gets RESULT_OK with Flag true. In
                                    // create mode the flow continues to GenerateCodeActivity with
                                    // the same extras. Both paths close this screen.
                                    if (customerDetails != null) {
                                        Intent intent = new Intent();
                                        intent.putExtra("Flag", true);
                                        setResult(RESULT_OK, intent);
                                    } else {
                                        Intent intent = new Intent(UpdateCustomerActivity.this, GenerateCodeActivity.class);
                                        intent.putExtra("CustomerID", CustomerID);
                                        intent.putExtra("IMEI", IMEI);
                                        intent.putExtra("IMEI2", IMEI2);
                                        intent.putExtra("app_type", app_type);
                                        intent.putExtra("product_type", product_type);
                                        startActivity(intent);
                                    }
                                    finish();
                                } else {
                                    // A refusal from the server keeps the form open for
                                    // correction.
                                    Toast.makeText(UpdateCustomerActivity.this, post.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(UpdateCustomerActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(UpdateCustomerActivity.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(UpdateCustomerActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<CommonPost> call, @NonNull Throwable t) {
                    progressLayout.setVisibility(View.GONE);
                    Save.setVisibility(View.VISIBLE);
                    Toast.makeText(UpdateCustomerActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // An exception while building the call restores Save so the user can retry.
            progressLayout.setVisibility(View.GONE);
            Save.setVisibility(View.VISIBLE);
            Toast.makeText(UpdateCustomerActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
