package com.dallator.armourkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallator.armourkey.activity.CustomerDetailsActivity;
import com.dallator.armourkey.activity.CustomerListActivity;
import com.dallator.armourkey.activity.MainActivity;
import com.dallator.armourkey.activity.SignatureCustomerActivity;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lockserver.LockServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The customer list opened from the dashboard, against the stand-in's seed
 * (7 customers of retailer 101, 5 a page, newest first: 1007..1003 on page 1, 1002 and 1001 on
 * page 2).
 */
public class CustomerListTest extends AppTest {

    // ---- pages, next page on scroll, server search ----

    @Test
    public void listPagesScrollsToNextPageAndSearchesServer() {
        Activity list = fromDashboard(R.id.customer_list);
        assertEquals("Total : 5", text(list, R.id.total_count));
        assertEquals(List.of("Neha Gupta", "John Dsouza", "Farah Khan", "Suresh Patel", "Meena Iyer"), names(list));

        dragToEnd(list);
        waitLoaded(list);
        assertEquals("Total : 7", text(list, R.id.total_count));
        assertEquals("Asha Verma", names(list).get(6));

        // "khan" is no prefix of a loaded row (the local filter shows none); the server matches the name.
        ((TextView) list.findViewById(R.id.SearchTxt)).setText("khan");
        click(list, R.id.Search);
        waitLoaded(list);
        assertEquals(List.of("Farah Khan"), names(list));
        assertEquals("Total : 1", text(list, R.id.total_count));
    }

    // ---- rules CustomerListActivity rests on ----

    @Test
    public void pagingFilterAndSearchRules() {
        Activity list = fromDashboard(R.id.customer_list);

        // Search with an empty box asks nothing.
        click(list, R.id.Search);
        assertEquals(list.getString(R.string.PleaseEnterCustomerAnyDetails), latestToast());
        assertEquals("Total : 5", text(list, R.id.total_count));

        // Repeat page: two scrolls to the end before page 2 arrives ask for it once.
        dragToEnd(list);
        dragToEnd(list);
        waitLoaded(list);
        assertEquals("Total : 7", text(list, R.id.total_count));

        // Last page: page_no "" ends paging, a further scroll asks nothing.
        dragToEnd(list);
        settle();
        assertEquals("Total : 7", text(list, R.id.total_count));
        assertEquals(View.VISIBLE, list.findViewById(R.id.CustomerRV).getVisibility());

        // Status position 1 is status "1"; with product position 3 (product_type "2") one row stays.
        ((Spinner) list.findViewById(R.id.spinnerFL)).setSelection(1);
        settle();
        assertEquals(List.of("Meena Iyer", "Ravi Kumar"), names(list));
        ((Spinner) list.findViewById(R.id.spinnerAppType)).setSelection(3);
        settle();
        assertEquals(List.of("Meena Iyer"), names(list));
        assertEquals("Total : 1", text(list, R.id.total_count));

        // Typed text filters the loaded rows by prefix, whatever the spinners say.
        ((TextView) list.findViewById(R.id.SearchTxt)).setText("ra");
        assertEquals(List.of("Ravi Kumar"), names(list));
    }

    // ---- the dashboard counters open scoped lists ----

    @Test
    public void dashboardCountersOpenScopedLists() {
        assertEquals(List.of("John Dsouza", "Asha Verma"), names(fromDashboard(R.id.inactive)));
        assertEquals(List.of("Meena Iyer"), names(fromDashboard(R.id.locked)));
        assertEquals(List.of("Neha Gupta"), names(fromDashboard(R.id.linearRemoveAppleProfile)));
    }

    // ---- financer filter, sync, Apple status ----

    @Test
    public void financerFilterSyncAndAppleStatus() {
        // Two pages of Metro Credit (1007, 1006, 1003 | 1001) among City Finance's 1004 and 1002.
        LockServer.store.customer("1006").financer_name = "Metro Credit";
        LockServer.store.customer("1001").financer_name = "Metro Credit";
        LockServer.store.pageSize = 3;
        CustomerListActivity list = (CustomerListActivity) fromDashboard(R.id.customer_list);

        shadowOf(list).clickMenuItem(R.id.menu_filter);
        settle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        Spinner financers = sheet.findViewById(R.id.spinnerFL);
        assertEquals(3, financers.getCount());
        financers.setSelection(1); // Metro Credit
        settle();
        sheet.findViewById(R.id.apply).performClick();
        waitLoaded(list);
        dragToEnd(list); // page 2 keeps the filter
        waitLoaded(list);
        assertEquals(List.of("Neha Gupta", "John Dsouza", "Meena Iyer", "Asha Verma"), names(list));

        // John Dsouza: Apple product, status "0"; check_enrollment enrolls him and page 1 reloads
        // without the filter, and so do the later pages.
        View john = row(list, "John Dsouza");
        assertEquals(View.VISIBLE, john.findViewById(R.id.CheckAppleStatus).getVisibility());
        john.findViewById(R.id.CheckAppleStatus).performClick();
        waitUntil(() -> "1".equals(LockServer.store.customer("1006").status));
        waitUntil(() -> rows(list).stream().anyMatch(row -> ((TextView) row.findViewById(R.id.FullName)).getText().toString().equals("John Dsouza")
                && ((TextView) row.findViewById(R.id.PolicyStatusTV)).getText().toString().equals(list.getString(R.string.Install))));
        waitLoaded(list);
        dragToEnd(list);
        waitLoaded(list);
        assertEquals(List.of("Neha Gupta", "John Dsouza", "Farah Khan", "Suresh Patel", "Meena Iyer", "Ravi Kumar"), names(list));

        // Sync resets the list to page 1.
        shadowOf(list).clickMenuItem(R.id.menu_sync);
        waitLoaded(list);
        assertEquals(List.of("Neha Gupta", "John Dsouza", "Farah Khan"), names(list));
    }

    @Test
    public void filterWithoutFinancersSaysSo() {
        LockServer.store.financers.clear();
        Activity list = fromDashboard(R.id.customer_list);
        shadowOf(list).clickMenuItem(R.id.menu_filter);
        assertEquals(list.getString(R.string.FinancerListNotFound), latestToast());
    }

    // ---- customer details ----

    @Test
    public void rowOpensDetailsOrEnrollDialog() {
        Activity list = fromDashboard(R.id.customer_list);
        row(list, "John Dsouza").performClick(); // status "0"
        assertEquals(list.getString(R.string.EnrollTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        dragToEnd(list);
        waitLoaded(list);
        row(list, "Ravi Kumar").performClick();
        Activity details = next(list);
        assertTrue(details instanceof CustomerDetailsActivity);
        assertEquals("Ravi Kumar", text(details, R.id.FullName));
        assertEquals("City Finance", text(details, R.id.Financer));
        String devices = texts(details.findViewById(R.id.DeviceDetailsLV));
        assertTrue(devices, devices.contains("Samsung") && devices.contains("Galaxy A14")
                && devices.contains("490154203237518") && devices.contains(list.getString(R.string.Unlocked)));

        // An installed customer whose record has no device list gets the enroll dialog too.
        Dialog enroll = ShadowAlertDialog.getLatestAlertDialog();
        LockServer.store.customer("1003").device = null;
        Activity again = open(new Intent(list, CustomerListActivity.class));
        waitLoaded(again);
        row(again, "Meena Iyer").performClick();
        assertNotSame(enroll, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(list.getString(R.string.EnrollTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    // ---- signature and Aadhaar ----

    @Test
    public void signatureAndAadhaarAreUploadedForTheCustomer() throws Exception {
        Activity list = fromDashboard(R.id.customer_list);
        row(list, "Meena Iyer").findViewById(R.id.SignatureEdit).performClick();
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        SignatureCustomerActivity sign = (SignatureCustomerActivity) open(intent);
        settle();

        click(sign, R.id.Save);
        assertEquals(sign.getString(R.string.SignHere), latestToast());

        draw(sign.findViewById(R.id.Signature));
        click(sign, R.id.Save);
        waitUntil(sign::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        assertTrue(shadowOf(sign).getResultIntent().getBooleanExtra("Flag", false));
        String stored = LockServer.store.customer("1003").signature_pic;
        assertNotNull(stored);
        assertTrue(LockServer.store.files.get(stored).length > 0);

        // The list reloads on the result; the signature is then shown from the stored name.
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, shadowOf(sign).getResultIntent());
        waitLoaded(list);
        row(list, "Meena Iyer").findViewById(R.id.SignatureEdit).performClick();
        Intent again = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(2, again.getIntExtra("SignatureFlag", 0));
        SignatureCustomerActivity aadhaar = (SignatureCustomerActivity) open(again);
        assertEquals(View.VISIBLE, aadhaar.findViewById(R.id.SignaturePart).getVisibility());

        File picture = File.createTempFile("aadhaar", ".jpg");
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        click(aadhaar, R.id.Upload);
        Intent pick = shadowOf(aadhaar).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(aadhaar).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitUntil(aadhaar::isFinishing);
        String aadhaarPic = LockServer.store.customer("1003").aadhaar_pic;
        assertNotNull(aadhaarPic);
        assertEquals(5, LockServer.store.files.get(aadhaarPic).length);
    }

    // ---- helpers ----

    /** Signs the seed retailer in, opens the dashboard and taps a tile or counter. */
    private static Activity fromDashboard(int tile) {
        signIn();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, tile);
        Activity list = next(main);
        waitLoaded(list);
        return list;
    }

    private static void waitLoaded(Activity list) {
        settle();
        waitUntil(() -> list.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        settle();
    }

    /** Runs what is due on the main looper, frames included. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The rows the list shows, each bound afresh from its adapter. */
    private static List<View> rows(Activity list) {
        RecyclerView rv = list.findViewById(R.id.CustomerRV);
        List<View> rows = new ArrayList<>();
        if (rv.getVisibility() != View.VISIBLE) return rows;
        RecyclerView.Adapter adapter = rv.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    private static List<String> names(Activity list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) names.add(((TextView) row.findViewById(R.id.FullName)).getText().toString());
        return names;
    }

    private static View row(Activity list, String name) {
        for (View row : rows(list))
            if (((TextView) row.findViewById(R.id.FullName)).getText().toString().equals(name)) return row;
        throw new AssertionError("no row " + name + " in " + names(list));
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof LinearLayout)
            for (int i = 0; i < ((LinearLayout) view).getChildCount(); i++) sb.append(texts(((LinearLayout) view).getChildAt(i)));
        return sb.toString();
    }

    /**
     * A finger dragging the list a little back, then up to its end, as a retailer scrolls. Runs
     * nothing on the main looper, so a reply it asked for has not arrived when it returns.
     */
    private static void dragToEnd(Activity list) {
        RecyclerView rv = list.findViewById(R.id.CustomerRV);
        long t = SystemClock.uptimeMillis();
        float x = rv.getWidth() / 2f, y = rv.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + 60, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, y + 200, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, x, y - 20000, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 20000, 0));
    }

    /** A stroke on the signature pad. */
    private static void draw(SignaturePad pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++)
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 15, 20 + i * 8, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 170, 100, 0));
        assertFalse(pad.isEmpty());
    }
}
