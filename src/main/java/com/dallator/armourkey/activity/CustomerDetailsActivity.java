/*
 * Fills a read-only details screen from one CustomerResult passed in the launching intent, then
 * builds in code one block of text lines for each of that customer's devices. Every text goes
 * through value, so missing data and the literal text "null" both show as empty. Coded fields such
 * as product type and status are turned into string resources. Nothing is fetched here; with no
 * extra, the fields keep whatever the layout defines.
 */
package com.dallator.armourkey.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dallator.armourkey.R;
import com.dallator.armourkey.api.customer.CustomerResult;
import com.dallator.armourkey.api.customer.DeviceResult;
import com.dallator.armourkey.util.CommonUtil;

/**
 * Shows the customer passed as the Serializable extra "CustomerDetails" (a row of the customer
 * list), then one block per device of that customer.
 */
public class CustomerDetailsActivity extends AppCompatActivity {

    private CommonUtil commonUtil;
    private ActionBar actionBar;
    private TextView FullName, Mobile, Email, IMEI, SerialNumber, Product, PolicyStatusTV, Code, PurchaseDate, City,
            Financer, ProductPrice, DownPayment, RestAmount, NoOfEmi, InterestRate, TotalEMI, MonthlyEMIAmount, EMIDueDate;
    private LinearLayout DeviceDetailsLV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_details);
        commonUtil = new CommonUtil();
        commonUtil.FLAG_SECURE(getWindow());
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.customer_details));

        FullName = findViewById(R.id.FullName);
        Mobile = findViewById(R.id.Mobile);
        Email = findViewById(R.id.Email);
        IMEI = findViewById(R.id.IMEI);
        SerialNumber = findViewById(R.id.SerialNumber);
        Product = findViewById(R.id.Product);
        PolicyStatusTV = findViewById(R.id.PolicyStatusTV);
        Code = findViewById(R.id.Code);
        PurchaseDate = findViewById(R.id.PurchaseDate);
        City = findViewById(R.id.City);
        Financer = findViewById(R.id.Financer);
        ProductPrice = findViewById(R.id.ProductPrice);
        DownPayment = findViewById(R.id.DownPayment);
        RestAmount = findViewById(R.id.RestAmount);
        NoOfEmi = findViewById(R.id.NoOfEmi);
        InterestRate = findViewById(R.id.InterestRate);
        TotalEMI = findViewById(R.id.TotalEMI);
        MonthlyEMIAmount = findViewById(R.id.MonthlyEMIAmount);
        EMIDueDate = findViewById(R.id.EMIDueDate);
        DeviceDetailsLV = findViewById(R.id.DeviceDetailsLV);

        // getSerializableExtra returns null when the extra is missing. The cast needs the sender
        // to have put a CustomerResult under this key.
        CustomerResult customer = (CustomerResult) getIntent().getSerializableExtra("CustomerDetails");
        if (customer != null) {
            showCustomer(customer);
        }
    }

    private void showCustomer(CustomerResult customer) {
        FullName.setText(value(customer.getFullname()));
        Mobile.setText(value(customer.getMobile()));
        Email.setText(value(customer.getEmail()));
        // The second IMEI is appended only when it has text: "111" and "222" show as "111, 222",
        // while "111" and null show as "111".
        String imei = value(customer.getImei_slot());
        if (!value(customer.getImei_slot2()).isEmpty()) {
            imei = imei + ", " + customer.getImei_slot2();
        }
        IMEI.setText(imei);
        SerialNumber.setText(value(customer.getSerial_number()));
        Product.setText(productName(customer.getProduct_type()));
        PolicyStatusTV.setText(statusName(customer.getStatus()));
        Code.setText(value(customer.getRegistration_no()));
        PurchaseDate.setText(value(customer.getCreated_date()));
        City.setText(value(customer.getCity()));
        Financer.setText(value(customer.getFinancer_name()));
        ProductPrice.setText(value(customer.getProduct_price()));
        DownPayment.setText(value(customer.getDown_payment()));
        RestAmount.setText(value(customer.getBalance_amt()));
        NoOfEmi.setText(value(customer.getMonth()));
        InterestRate.setText(value(customer.getInterest_rate()));
        TotalEMI.setText(value(customer.getTotal_emi_amt()));
        MonthlyEMIAmount.setText(value(customer.getEmi_amount()));
        EMIDueDate.setText(value(customer.getEmi_date()));

        // Clears earlier device blocks so that a second call doesn't stack duplicates under the
        // old ones.
        DeviceDetailsLV.removeAllViews();
        if (customer.getData() != null) {
            // Devices are numbered from 1 in list order. With null or empty data, no device block
            // is added.
            for (int i = 0; i < customer.getData().size(); i++) {
                addDevice(i + 1, customer.getData().get(i));
            }
        }
    }

    /**
     * Adds one block of label and value lines for a device.
     */
    private void addDevice(int number, DeviceResult device) {
        TextView title = new TextView(this);
        title.setText(getString(R.string.DeviceDetails) + " " + number);
        title.setTextColor(getResources().getColor(R.color.basecolor));
        title.setTextSize(15);
        // The first block gets no top gap, so it sits right under the customer fields; later
        // blocks get 24 px above to keep them apart.
        title.setPadding(0, number == 1 ? 0 : 24, 0, 6);
        DeviceDetailsLV.addView(title);

        addLine(R.string.Brand, device.getBrand());
        addLine(R.string.Model, device.getModel());
        addLine(R.string.Manufacturer, device.getManufacturer());
        addLine(R.string.ImeiSlot1, device.getImei_slot1());
        addLine(R.string.ImeiSlot2, device.getImei_slot2());
        // Unlike the other lines, the serial number line is left out entirely when it is empty.
        if (!value(device.getSerial_number()).isEmpty()) {
            addLine(R.string.SerialNumber, device.getSerial_number());
        }
        // lock_status "0" is unlocked and any other value locked, as in the customer list.
        String lock = null;
        // A null lock_status leaves lock null, which addLine shows as an empty value rather than
        // as Locked.
        if (device.getLock_status() != null) {
            lock = device.getLock_status().equalsIgnoreCase("0") ? getString(R.string.Unlocked) : getString(R.string.Locked);
        }
        addLine(R.string.DeviceStatus, lock);
        String location = null;
        // Location shows only when both coordinates have text; with either one missing, the line
        // shows an empty value.
        if (!value(device.getLocation_lat()).isEmpty() && !value(device.getLocation_lng()).isEmpty()) {
            location = device.getLocation_lat() + ", " + device.getLocation_lng();
        }
        addLine(R.string.Location, location);
        addLine(R.string.LocationDate, device.getLocation_date());
        // The first SIM comes first, then, if the second has any text, " / " and the second:
        // provider "A" with number "9", and only the number "8" in slot two, give "A 9 / 8".
        addLine(R.string.SimInfo, sim(device.getSim_provider1(), device.getSim_number1()) + sim2(device));
        addLine(R.string.SimDate, device.getSim_date());
    }

    private String sim(String provider, String number) {
        String p = value(provider), n = value(number);
        // Joins provider and number with a space and drops whichever is empty; both empty gives an
        // empty string, which sim2 uses to skip the separator.
        if (p.isEmpty()) return n;
        if (n.isEmpty()) return p;
        return p + " " + n;
    }

    private String sim2(DeviceResult device) {
        String second = sim(device.getSim_provider2(), device.getSim_number2());
        return second.isEmpty() ? "" : " / " + second;
    }

    /**
     * label is a string resource id. text passes through value, so a null shows as just the label
     * and a colon.
     */
    private void addLine(int label, String text) {
        TextView line = new TextView(this);
        line.setText(getString(label) + ": " + value(text));
        line.setTextColor(getResources().getColor(R.color.text_black));
        line.setTextSize(14);
        line.setPadding(0, 3, 0, 3);
        DeviceDetailsLV.addView(line);
    }

    /**
     * Codes "0" to "4" map to the five product strings in order. Null or any other code shows
     * nothing.
     */
    private String productName(String productType) {
        if (productType == null) return "";
        switch (productType) {
            case "0": return getString(R.string.Product1);
            case "1": return getString(R.string.Product2);
            case "2": return getString(R.string.Product3);
            case "3": return getString(R.string.Product4);
            case "4": return getString(R.string.Product5);
            default: return "";
        }
    }

    /**
     * Status names as the customer list shows them: "0" inactive, "1" and "2" installed,
     * "3" unclaimed.
     */
    private String statusName(String status) {
        if (status == null) return "";
        switch (status) {
            case "0": return getString(R.string.Inactive);
            case "1":
            case "2": return getString(R.string.Install);
            case "3": return getString(R.string.Unclaimed);
            // An unknown status shows its raw code instead of an empty field.
            default: return status;
        }
    }

    /**
     * A missing value, or the text "null" the server may send, shows as empty.
     */
    private String value(String text) {
        // equalsIgnoreCase also catches "NULL" and "Null".
        if (text == null || text.equalsIgnoreCase("null")) return "";
        return text;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
