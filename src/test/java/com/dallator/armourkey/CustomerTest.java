/*
 * Covers the customer forms reached from the dashboard and the customer list: registering from the
 * add tiles, scanning an IMEI into a field, editing IMEI and EMI details, and the enrollment QR
 * screen. Each test starts signed in as the seed retailer with page size 20, so every seed
 * customer sits on one list page. Screens are driven with clicks and typed text, and the tests
 * check both the toasts shown and what LockServer.store holds afterwards. Screens started for a
 * result are opened with open(), and their result is fed back with receiveResult. QR codes are
 * checked by decoding the shown bitmap with ZXing.
 */
package com.dallator.armourkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallator.armourkey.activity.CustomerListActivity;
import com.dallator.armourkey.activity.GenerateCodeActivity;
import com.dallator.armourkey.activity.MainActivity;
import com.dallator.armourkey.activity.ScanEmiActivity;
import com.dallator.armourkey.activity.UpdateCustomerActivity;
import com.dallator.armourkey.api.financerlist.FinancerResult;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.lang.reflect.Field;
import java.time.Duration;

import lockserver.LockServer;
import lockserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

/** Adding and editing customers, scanning, EMI details, enrollment QR. */
public class CustomerTest extends AppTest {

    /**
     * The seed retailer's store record from session(). Tests read its point balances after a
     * registration or an edit.
     */
    private Store.Retailer retailer;

    @Before
    public void session() {
        // JUnit runs the superclass's @Before first, so signIn edits the store that startHost has
        // just reset.
        retailer = signIn();
        // Every seed customer on one page of the list.
        LockServer.store.pageSize = 20;
    }

    @Test
    public void liteTileRegistersCustomer() {
        // The controller is kept, not just the activity, so the dashboard can be paused and later
        // resumed.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the lite balance before tapping, so the drop from 10 to 9 checked at the end
        // follows this registration.
        waitUntil(() -> text(main.get(), R.id.DallatorArmourLiteBalance).equals("10"));
        click(main.get(), R.id.add_dallator_armour_lite);
        // Pausing here mirrors leaving the dashboard for the form, so the resume at the end is a
        // real return to it.
        main.pause();
        Activity add = next(main.get());
        // On the lite form, the second radio button carries the Product4 label.
        assertEquals(add.getString(R.string.Product4), text(add, R.id.DallatorArmour3));
        ((RadioButton) add.findViewById(R.id.DallatorArmour3)).setChecked(true);
        // submit() fills name, a fixed mobile and email, and two distinct IMEIs, then returns the
        // screen the stored customer opens.
        Activity update = submit(add, "Kiran Rao", "351234567890123", "351234567890131");

        Store.Customer c = newest();
        assertEquals("Kiran Rao", c.fullname);
        // The lite tile's second choice maps to product_type 3 with app_type 1, and the new
        // customer starts at status 0.
        assertEquals("3", c.product_type);
        assertEquals("1", c.app_type);
        assertEquals("0", c.status);
        // One lite Android point is taken: the balance falls from the 10 seen above to 9.
        assertEquals(9, retailer.product_light_android_point);
        assertEquals(UpdateCustomerActivity.class.getName(), update.getComponentName().getClassName());
        assertEquals(c.id, update.getIntent().getStringExtra("CustomerID"));
        assertTrue(add.isFinishing());
        main.resume(); // back on the dashboard the balance shows the point taken
        waitUntil(() -> text(main.get(), R.id.DallatorArmourLiteBalance).equals("9"));
        assertEquals(View.GONE, main.get().findViewById(R.id.progressLayout).getVisibility());
    }

    @Test
    public void scanFillsTheChosenField() throws Exception {
        Activity add = tile(R.id.add_dallator_armour);
        // The camera refused: asked once, not again until the next tap.
        click(add, R.id.Scan2);
        // The tap asks for CAMERA at runtime because it is not granted yet.
        PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // The denial is delivered straight to the activity's handler. The last request still being
        // the same object shows that no second request was made.
        add.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(add).getLastRequestedPermission());

        // Granted through the shadow application, so the next tap skips the request and starts the
        // scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        click(add, R.id.Scan2);
        IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
        // The form starts the scanner with request code 11, and the result below is delivered
        // under that request.
        assertEquals(11, request.requestCode);
        ScanEmiActivity scan = (ScanEmiActivity) open(request.intent);
        // No camera here: the scanner view's result handler gets the decoded text, as its decoder
        // thread would hand it.
        BarcodeView view = ((DecoratedBarcodeView) scan.findViewById(R.id.Scan)).getBarcodeView();
        // resultHandler is private in BarcodeView, so it is reached by reflection.
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        ((Handler) handler.get(view)).obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result("356938035643827", null, null, BarcodeFormat.CODE_128), null)).sendToTarget();
        // The scanner finishes itself once it has a result; that result is then handed back to the
        // form.
        waitUntil(scan::isFinishing);
        shadowOf(add).receiveResult(request.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // The scanned text lands in ScanIMEI2, the field whose Scan2 button was tapped.
        assertEquals("356938035643827", text(add, R.id.ScanIMEI2));

        // A cancelled scan leaves the field.
        click(add, R.id.Scan2);
        request = shadowOf(add).getNextStartedActivityForResult();
        // RESULT_CANCELED with a null intent must leave the field unchanged.
        shadowOf(add).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("356938035643827", text(add, R.id.ScanIMEI2));
    }

    @Test
    public void emiEditStoresDetailsAndReturnsFlag() {
        Activity list = customerList();
        row(list, "Ravi Kumar").findViewById(R.id.EmiEdit).performClick();
        // EmiEdit starts the EMI form for a result with request code 11, the same code the scan
        // uses.
        IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(11, request.requestCode);
        Activity update = open(request.intent);
        // The form is prefilled from the stored customer: price 18000 and due date 15-08-2030.
        assertEquals("18000", text(update, R.id.ProductPrice));
        assertEquals("15-08-2030", text(update, R.id.EMIDueDate));
        Spinner financer = update.findViewById(R.id.Financer);
        // The financer list arrives after the screen opens; until then the spinner has no adapter.
        waitUntil(() -> financer.getAdapter() != null);
        assertEquals("City Finance", ((FinancerResult) financer.getSelectedItem()).getFinancer_name());

        // Item 1 replaces the stored financer. Idling the looper for a second lets the spinner's
        // selection callback run.
        financer.setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        type(update, R.id.DownPayment, "6000");
        type(update, R.id.NoOfEmi, "12");
        // 18000 price less 6000 down leaves 12000 financed. The total over 12 EMIs shows as 12240,
        // which is 1020 a month.
        assertEquals("12240", text(update, R.id.TotalEMI));
        // DatePicker months count from 0, so month 8 is September, and the stored date becomes
        // 15-09-2030.
        pickDate(update, 2030, 8, 15);
        click(update, R.id.Save);
        waitUntil(update::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        assertTrue(shadowOf(update).getResultIntent().getBooleanExtra("Flag", false));
        Store.Customer c = LockServer.store.customer("1002");
        // The stored record now has the new financer, 6000 down, 12000 balance, 12 months, 12240
        // total, 1020 monthly and the new date. The city was not typed, so it keeps its seed
        // value.
        assertEquals("Metro Credit", c.financer_name);
        assertEquals("6000", c.down_payment);
        assertEquals("12000", c.balance_amt);
        assertEquals("12", c.month);
        assertEquals("12240", c.total_emi_amt);
        assertEquals("1020", c.emi_amount);
        assertEquals("15-09-2030", c.emi_date);
        assertEquals("Pune", c.city);
    }

    @Test
    public void enrollmentQrAfterAddingCustomer() throws Exception {
        Activity update = submit(tile(R.id.add_dallator_armour), "Kiran Rao", "351234567890123", "351234567890131");
        Store.Customer c = newest();
        // The Pro tile's first choice maps to product_type 0.
        assertEquals("0", c.product_type);
        // The financer reply must arrive before Save, or the form has no financer to send.
        waitUntil(() -> ((Spinner) update.findViewById(R.id.Financer)).getAdapter() != null);
        // 20000 less 5000 leaves 15000 financed; with interest 2 over 10 EMIs, the values asserted
        // below are 15300 in total and 1530 a month.
        type(update, R.id.ProductPrice, "20000");
        type(update, R.id.DownPayment, "5000");
        type(update, R.id.NoOfEmi, "10");
        type(update, R.id.InterestRate, "2");
        type(update, R.id.City, "Nashik");
        // Month 0 of the picker is January, so the EMI is due on 5 January 2030.
        pickDate(update, 2030, 0, 5);
        click(update, R.id.Save);
        // Saving a newly added customer opens the QR screen and finishes the form.
        Activity qr = next(update);
        assertTrue(update.isFinishing());
        assertEquals("15300", c.total_emi_amt);
        assertEquals("1530", c.emi_amount);
        // No financer was picked, so the spinner's default first item is saved.
        assertEquals("City Finance", c.financer_name);

        assertEquals(GenerateCodeActivity.class.getName(), qr.getComponentName().getClassName());
        assertEquals(c.id, qr.getIntent().getStringExtra("CustomerID"));
        assertEquals("351234567890131", qr.getIntent().getStringExtra("IMEI2"));
        String code = decodeQr(qr);
        // For product_type 0 the code is JSON holding the customer id and the first IMEI as
        // imei_slot. The absence of any backslash shows that no character in it is escaped.
        assertTrue(code, code.contains("\"customer_id\":\"" + c.id + "\""));
        assertTrue(code, code.contains("\"imei_slot\":\"351234567890123\""));
        assertFalse(code, code.contains("\\"));
        // Share stays hidden for this kind of code.
        assertEquals(View.GONE, qr.findViewById(R.id.Share).getVisibility());
    }

    @Test
    public void imeiEditFromListRow() {
        Activity list = customerList();
        row(list, "Asha Verma").findViewById(R.id.IMEIEdit).performClick();
        IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        // IMEIEdit starts its form with request code 10.
        assertEquals(10, request.requestCode);
        Activity edit = open(request.intent);
        // The edit form shows the stored IMEI before it is replaced.
        assertEquals("356938035643801", text(edit, R.id.ScanIMEI));
        type(edit, R.id.ScanIMEI, "356938035643827");
        click(edit, R.id.Submit);
        waitUntil(edit::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("356938035643827", LockServer.store.customer("1001").imei_slot);
        // Changing an IMEI takes no pro Android point: the balance is still 10 after the edit.
        assertEquals(10, retailer.product_pro_android_point);
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // row() returns null while the reloaded list lacks the row, so the null check keeps the
        // wait from throwing.
        waitUntil(() -> row(list, "Asha Verma") != null
                && "356938035643827".equals(((TextView) row(list, "Asha Verma").findViewById(R.id.IMEI)).getText().toString()));
    }

    // ---- rules and branches ----

    @Test
    public void addCustomerChecks() {
        // Counted first, so the end can show that no refused submit stored a customer.
        int before = LockServer.store.customers.size();
        Activity add = tile(R.id.add_dallator_armour);
        // The checks stop at the first failure, in this order: name, mobile, email, then the two
        // IMEIs.
        click(add, R.id.Submit);
        assertEquals(add.getString(R.string.EnterFullName), latestToast());
        type(add, R.id.Fullname, "Kiran Rao");
        // Five digits are refused as a mobile number.
        type(add, R.id.Mobile, "98111");
        click(add, R.id.Submit);
        assertEquals(add.getString(R.string.EnterCorrectMobileNumber), latestToast());
        type(add, R.id.Mobile, "9811122233");
        type(add, R.id.Email, "kiran@");
        click(add, R.id.Submit);
        assertEquals(add.getString(R.string.EnterValidEmailAddress), latestToast());
        type(add, R.id.Email, "kiran@example.com");
        type(add, R.id.ScanIMEI, "351234567890123");
        // Equal IMEIs are refused; the two must differ.
        type(add, R.id.ScanIMEI2, "351234567890123");
        click(add, R.id.Submit);
        assertEquals(add.getString(R.string.IMEINumberDifferent), latestToast());

        Activity apple = tile(R.id.add_dallator_armour_apple);
        // The Apple tile hides the product choice and asks for a serial number instead.
        assertEquals(View.GONE, apple.findViewById(R.id.radioGroup).getVisibility());
        assertEquals(View.VISIBLE, apple.findViewById(R.id.SerialNumberLayout).getVisibility());
        fill(apple, "Kiran Rao", "351234567890123", "351234567890131");
        click(apple, R.id.Submit);
        // With every other field valid, the missing serial number alone stops the submit.
        assertEquals(apple.getString(R.string.EnterSerialNumber), latestToast());
        assertEquals(before, LockServer.store.customers.size());
    }

    @Test
    public void productMappingBranches() {
        // Pro tile, second choice: Product2 (lite Android point).
        Activity pro = tile(R.id.add_dallator_armour);
        ((RadioButton) pro.findViewById(R.id.DallatorArmour3)).setChecked(true);
        // Stored as product_type 1 with app_type 1.
        submit(pro, "Kiran Rao", "351234567890123", "351234567890131");
        assertMapped("1", "1");
        // Lite tile, first choice: Product3 (pro Android point), also when sent again after a refusal.
        retailer.product_pro_android_point = 0;
        Activity lite = tile(R.id.add_dallator_armour_lite);
        fill(lite, "Lata Rao", "351234567890149", "351234567890156");
        click(lite, R.id.Submit);
        waitUntil(() -> "Insufficient balance for this product, please top up".equals(latestToast()));
        retailer.product_pro_android_point = 10;
        // The same form is submitted again once the points are restored, and this time it stores
        // product_type 2 with app_type 0.
        submit(lite, "Lata Rao", "351234567890149", "351234567890156");
        assertMapped("2", "0");
        // Apple tile: serial number, Product5.
        Activity apple = tile(R.id.add_dallator_armour_apple);
        type(apple, R.id.SerialNumber, "H7QK21LMN3");
        // Apple maps to product_type 4 with app_type 2, keeps the typed serial number and takes
        // one pro Apple point.
        submit(apple, "Mohan Rao", "351234567890164", "351234567890172");
        assertMapped("4", "2");
        assertEquals("H7QK21LMN3", newest().serial_number);
        assertEquals(9, retailer.product_pro_apple_point);

        // Edit of a Product3 customer: its pair is shown, the second choice maps to Product4.
        Activity edit = editCustomer("1003");
        // The stored type checks the first radio button and relabels the second as Product4.
        assertTrue(((RadioButton) edit.findViewById(R.id.DallatorArmour)).isChecked());
        assertEquals(edit.getString(R.string.Product4), text(edit, R.id.DallatorArmour3));
        ((RadioButton) edit.findViewById(R.id.DallatorArmour3)).setChecked(true);
        click(edit, R.id.Submit);
        waitUntil(edit::isFinishing);
        // Choosing the second button re-maps the customer to product_type 3 with app_type 1, the
        // same pair the lite tile's second choice gives.
        assertEquals("3", LockServer.store.customer("1003").product_type);
        assertEquals("1", LockServer.store.customer("1003").app_type);
        // Edit of an Apple customer shows its serial number instead of the choice.
        Activity appleEdit = editCustomer("1006");
        assertEquals(View.GONE, appleEdit.findViewById(R.id.radioGroup).getVisibility());
        assertEquals("F2LX93KJQ1", text(appleEdit, R.id.SerialNumber));
        // Edit of a customer whose record has no product type is sent with the values it has.
        LockServer.store.customer("1001").product_type = null;
        Activity noType = editCustomer("1001");
        click(noType, R.id.Submit);
        waitUntil(noType::isFinishing);
        // A null product_type still lets the edit save and return RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(noType).getResultCode());
    }

    @Test
    public void generateCodeLocalAndAppleBranches() throws Exception {
        // product_type 3 draws the code on the device from the two IMEIs joined by a comma.
        Activity local = open(qrIntent("1005", "359881030314356", "359881030314364", "3"));
        assertEquals("359881030314356,359881030314364", decodeQr(local));
        assertEquals(View.VISIBLE, local.findViewById(R.id.Share).getVisibility());
        // Share wraps its send in a chooser intent.
        click(local, R.id.Share);
        Intent chooser = shadowOf(local).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        Activity apple = open(qrIntent("1006", "353918115273520", "353918115273538", "4"));
        // product_type 4 waits for the server's apple_code before a code is drawn; the decoded URL
        // ends in that value.
        waitUntil(() -> ((ImageView) apple.findViewById(R.id.iv_QrCode_others)).getDrawable() != null);
        String code = LockServer.store.customer("1006").apple_code;
        assertEquals("https://appvendor.example/micromdm/mdm_server/REG01006/" + code, decodeQr(apple));
    }

    @Test
    public void updateCustomerChecks() {
        // The intent the add form sends after a new customer: the customer id and product_type 0.
        Intent afterAdd = new Intent(RuntimeEnvironment.getApplication(), UpdateCustomerActivity.class)
                .putExtra("CustomerID", "1001").putExtra("product_type", "0");
        Activity update = open(afterAdd);
        waitUntil(() -> ((Spinner) update.findViewById(R.id.Financer)).getAdapter() != null);
        // Each expectSaveToast taps Save once the fields before it are valid, so each check is met
        // in turn: price, down payment below price, EMI count, interest, due date, city.
        expectSaveToast(update, R.string.EnterProductPrice);
        type(update, R.id.ProductPrice, "10000");
        type(update, R.id.DownPayment, "10000");
        // A down payment equal to the price is refused; it must be strictly less.
        expectSaveToast(update, R.string.DownPaymentLessThanProductPrice);
        type(update, R.id.DownPayment, "2000");
        expectSaveToast(update, R.string.EnterNumberOfEMI);
        type(update, R.id.NoOfEmi, "4");
        expectSaveToast(update, R.string.EnterInterestRate);
        type(update, R.id.InterestRate, "0");
        // 10000 less 2000 at zero interest over 4 EMIs gives 2000 a month, shown before saving.
        assertEquals("2000", text(update, R.id.MonthlyEMIAmount));
        expectSaveToast(update, R.string.EMIDateCheck);
        pickDate(update, 2030, 1, 1);
        expectSaveToast(update, R.string.EnterCity);
        // None of the refused saves reached the store.
        assertNull(LockServer.store.customer("1001").product_price);

        // No financer stored: the choice stays empty.
        LockServer.store.financers.clear();
        // The form is reopened with the same intent after the financers are cleared, so its
        // financer reply is empty.
        Activity none = open(afterAdd);
        waitUntil(() -> "No financer found".equals(latestToast()));
        type(none, R.id.ProductPrice, "10000");
        type(none, R.id.NoOfEmi, "4");
        type(none, R.id.InterestRate, "1");
        type(none, R.id.City, "Pune");
        pickDate(none, 2030, 1, 1);
        // With every other field valid, the empty financer choice alone blocks the save.
        expectSaveToast(none, R.string.EnterFinancer);
    }

    // ---- helpers ----

    /** The dashboard as the signed-in retailer sees it; a tap on an add tile opens the form. */
    private Activity tile(int tileId) {
        // Opened through open(), as the system would, with the session signIn left in place.
        Activity main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        click(main, tileId);
        return next(main);
    }

    private Activity customerList() {
        Activity list = open(new Intent(RuntimeEnvironment.getApplication(), CustomerListActivity.class));
        RecyclerView rv = list.findViewById(R.id.CustomerRV);
        // Waits for at least 7 rows, which pageSize 20 puts on a single page.
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 7);
        return list;
    }

    /** A bound row of the customer list, the one whose name is shown (null while it is not listed). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View row(Activity list, String name) {
        // Each position is bound into a fresh holder instead of reading laid-out children, so rows
        // need no measure or layout, and rows off screen are found too.
        RecyclerView rv = list.findViewById(R.id.CustomerRV);
        RecyclerView.Adapter adapter = rv.getAdapter();
        for (int p = 0; p < adapter.getItemCount(); p++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(p));
            adapter.bindViewHolder(holder, p);
            if (name.equals(((TextView) holder.itemView.findViewById(R.id.FullName)).getText().toString()))
                return holder.itemView;
        }
        // Returns null rather than failing, so callers may poll until a row appears.
        return null;
    }

    /** AddCustomerActivity in edit mode, opened as the list row's IMEIEdit does. */
    private Activity editCustomer(String id) {
        Activity list = customerList();
        String name = LockServer.store.customer(id).fullname;
        row(list, name).findViewById(R.id.IMEIEdit).performClick();
        // The form's intent is taken from the list's started-activity queue and opened.
        return open(shadowOf(list).getNextStartedActivity());
    }

    /**
     * The extras the QR screen reads: CustomerID, both IMEIs and product_type.
     */
    private static Intent qrIntent(String id, String imei, String imei2, String productType) {
        return new Intent(RuntimeEnvironment.getApplication(), GenerateCodeActivity.class)
                .putExtra("CustomerID", id).putExtra("IMEI", imei).putExtra("IMEI2", imei2)
                .putExtra("product_type", productType);
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Mobile and email are fixed valid values, so only the name and the IMEIs vary between
     * customers.
     */
    private static void fill(Activity add, String name, String imei, String imei2) {
        type(add, R.id.Fullname, name);
        type(add, R.id.Mobile, "9811122233");
        type(add, R.id.Email, "customer@example.com");
        type(add, R.id.ScanIMEI, imei);
        type(add, R.id.ScanIMEI2, imei2);
    }

    /** Fills the form, taps Submit and returns the screen the stored customer opens. */
    private static Activity submit(Activity add, String name, String imei, String imei2) {
        fill(add, name, imei, imei2);
        click(add, R.id.Submit);
        // next() waits, so submit returns only after the reply has been handled and the next
        // screen has started.
        return next(add);
    }

    private static Store.Customer newest() {
        // The last entry of the store's customers list, which is where a new customer is expected.
        return LockServer.store.customers.get(LockServer.store.customers.size() - 1);
    }

    private static void assertMapped(String productType, String appType) {
        assertEquals(productType, newest().product_type);
        assertEquals(appType, newest().app_type);
    }

    private static void pickDate(Activity update, int year, int month, int day) {
        click(update, R.id.EMIDueDate);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, as in DatePicker.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog delivers its button through the looper
    }

    private static void expectSaveToast(Activity update, int message) {
        click(update, R.id.Save);
        assertEquals(update.getString(message), latestToast());
        // A refused save must keep the form open.
        assertFalse(update.isFinishing());
    }

    /** Reads the QR code the screen shows, waiting for it when the server makes it. */
    private static String decodeQr(Activity qr) throws Exception {
        ImageView image = qr.findViewById(R.id.iv_QrCode_others);
        // A code made by the server is drawn later, so the test waits for the image first.
        waitUntil(() -> image.getDrawable() != null);
        Bitmap bmp = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] pixels = new int[w * h];
        // The bitmap's ARGB pixels feed ZXing's luminance source. decode throws if it finds no QR
        // code, which fails the test.
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
