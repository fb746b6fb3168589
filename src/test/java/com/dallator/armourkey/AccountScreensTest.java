/*
 * Drives the retailer's account screens end to end. Each test signs the seed retailer in and opens
 * the dashboard. It reaches a screen by tapping a tile or a drawer item, then runs the main looper
 * until the reply from LockServer has filled the screen's views. List screens are checked through
 * laid-out RecyclerView rows, the advertisement screen through what LockServer.store holds after
 * upload and submit, and the web pages through the URL their WebView last loaded. The last test
 * empties or blanks store data first, to reach each screen's empty or refused branch.
 */
package com.dallator.armourkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dallator.armourkey.activity.AdvertisementActivity;
import com.dallator.armourkey.activity.EmiDueListActivity;
import com.dallator.armourkey.activity.HelpActivity;
import com.dallator.armourkey.activity.MainActivity;
import com.dallator.armourkey.activity.PrivacyPolicyActivity;
import com.dallator.armourkey.activity.ProfileActivity;
import com.dallator.armourkey.activity.SimChangeListActivity;
import com.dallator.armourkey.activity.TopUpHistoryActivity;
import com.dallator.armourkey.util.AdvertiseDialog;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import lockserver.LockServer;
import lockserver.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The retailer's own screens, each opened from the dashboard tile or the
 * drawer item as the retailer does, against the lock-server stand-in.
 */
public class AccountScreensTest extends AppTest {

    /** The seed retailer signed in, on the dashboard. */
    private static MainActivity dashboard() {
        // signIn writes the session into SharedPrefs before the activity is built, so the session
        // is already in place when MainActivity is created.
        signIn();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Taps a dashboard tile and returns the activity it started. next() waits on the main looper
     * for that start, then creates and resumes the screen.
     */
    private static Activity fromTile(int tile) {
        MainActivity main = dashboard();
        click(main, tile);
        return next(main);
    }

    /**
     * Picks a navigation-drawer item without opening the drawer: performIdentifierAction runs the
     * item's action as a tap would (flags 0). The started screen is then opened the same way as a
     * tile's.
     */
    private static Activity fromDrawer(int item) {
        MainActivity main = dashboard();
        NavigationView nv = main.findViewById(R.id.nv);
        nv.getMenu().performIdentifierAction(item, 0);
        return next(main);
    }

    /** Lays the list out and returns its rows once the reply has filled it. */
    private static RecyclerView rows(Activity screen, int list, int count) {
        // Waits for an adapter holding exactly count items. A list filled with any other number
        // keeps waiting until waitUntil fails after 10 s.
        RecyclerView rv = screen.findViewById(list);
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        // The list is measured and laid out at a fixed 1080 by 1920 size; only then does it have
        // child views for rowText to read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /**
     * row is a child index of the laid-out list, so it only reaches rows that fit in the height
     * set by rows().
     */
    private static String rowText(RecyclerView rv, int row, int id) {
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void waitForEmptyView(Activity screen, int list) {
        // The empty-list screens share the NoCustomerList view. The wait ends when that view
        // shows, and the list itself must then be GONE, not merely empty.
        View empty = screen.findViewById(R.id.NoCustomerList);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(list).getVisibility());
    }

    // ---- top-up history ----

    @Test
    public void topUpTileListsTheStoredTransactions() {
        Activity screen = fromTile(R.id.top_up);
        assertTrue(screen instanceof TopUpHistoryActivity);
        // Waits for the three stored transactions, then reads the first laid-out row's number,
        // recipient and points.
        RecyclerView rv = rows(screen, R.id.TopUpHistoryRV, 3);
        assertEquals("TXN250110001", rowText(rv, 0, R.id.transaction_number));
        assertEquals("Mehta Mobiles", rowText(rv, 0, R.id.transfer_to));
        assertEquals("10", rowText(rv, 0, R.id.transfer_points));
    }

    // ---- profile ----

    @Test
    public void profileTileShowsTheStoredRetailer() {
        Activity screen = fromTile(R.id.profile);
        assertTrue(screen instanceof ProfileActivity);
        // The profile fields are filled when the profile reply arrives, so the test waits for the
        // name before reading any field.
        waitUntil(() -> !text(screen, R.id.profile_name).isEmpty());
        assertEquals("Arjun Mehta", text(screen, R.id.profile_name));
        assertEquals("Mehta Mobiles", text(screen, R.id.profile_company));
        assertEquals("Western Distributors", text(screen, R.id.profile_distributor));
        assertEquals("Maharashtra", text(screen, R.id.profile_state));
    }

    // ---- SIM change list ----

    @Test
    public void simcardTileListsTheSimChangesOfTheCustomersDevices() {
        Activity screen = fromTile(R.id.simcard);
        assertTrue(screen instanceof SimChangeListActivity);
        // Two SIM changes are stored for the retailer's customers. Each row shows the customer,
        // the device model and the two numbers of the change.
        RecyclerView rv = rows(screen, R.id.CustomerRV, 2);
        // newest first
        assertEquals("Ravi Kumar", rowText(rv, 0, R.id.FullName));
        assertEquals("Galaxy A14", rowText(rv, 0, R.id.Model));
        assertEquals("9823456780", rowText(rv, 0, R.id.transfer_from));
        assertEquals("9812345602", rowText(rv, 0, R.id.transfer_to));
    }

    // ---- EMI due list ----

    @Test
    public void notificationTileListsTheCustomersWhoseEmiIsDue() {
        Activity screen = fromTile(R.id.notification);
        assertTrue(screen instanceof EmiDueListActivity);
        // Only one customer's EMI is listed as due. Its row shows mobile, amount and the due date
        // in day-month-year form.
        RecyclerView rv = rows(screen, R.id.EMIRV, 1);
        assertEquals("Meena Iyer", rowText(rv, 0, R.id.FullName));
        assertEquals("9812345603", rowText(rv, 0, R.id.Mobile));
        assertEquals("2030", rowText(rv, 0, R.id.emi_amount));
        assertEquals("05-01-2025", rowText(rv, 0, R.id.emi_date));
    }

    // ---- advertisement ----

    @Test
    public void chosenPictureBecomesTheDashboardBannerAndTheTitleIsSent() throws Exception {
        Activity screen = fromDrawer(R.id.menu_advertisement);
        assertTrue(screen instanceof AdvertisementActivity);

        click(screen, R.id.Upload);
        // Upload starts a picker for a result instead of reading a file itself. The intent is
        // captured here so it can be answered below.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // An 8 by 8 PNG in the app's cache dir gives the picker a real file, whose bytes can be
        // compared after the upload.
        File picture = new File(screen.getCacheDir(), "shop_offer.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the picker with the file's Uri, as a gallery would.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Store.Retailer retailer = LockServer.store.retailer("101");
        // Done once the store has a banner name for retailer 101 and the progress overlay is
        // hidden again.
        waitUntil(() -> retailer.banner_image != null && screen.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        // The file stored under that banner name must hold exactly the picked picture's bytes.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), LockServer.store.files.get(retailer.banner_image));

        ((EditText) screen.findViewById(R.id.Title)).setText("Diwali offer");
        click(screen, R.id.Submit);
        // Waits until at least one push message is recorded in fcmSent and Submit is VISIBLE
        // again.
        waitUntil(() -> !LockServer.store.fcmSent.isEmpty() && screen.findViewById(R.id.Submit).getVisibility() == View.VISIBLE);
        // Every recorded push must carry the typed title.
        for (Store.Fcm sent : LockServer.store.fcmSent) assertEquals("Diwali offer", sent.title);

        // back on the dashboard, the uploaded picture is the advertisement popup's banner
        dashboard();
        // The wait passes only once the latest dialog shown is an AdvertiseDialog; a later dialog
        // of another type would keep it waiting.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AdvertiseDialog);
    }

    // ---- help, guidelines, privacy policy ----

    @Test
    public void drawerPagesLoadTheirAddress() {
        // Help and Support Guidelines open the same HelpActivity at the same WEB_SUPPORT address.
        // Only their action-bar titles differ.
        assertPage(R.id.help, HelpActivity.class, BuildConfig.WEB_SUPPORT, R.string.help);
        assertPage(R.id.SupportGuidelines, HelpActivity.class, BuildConfig.WEB_SUPPORT, R.string.SupportGuidelines);
        assertPage(R.id.menu_privacy_ploicy, PrivacyPolicyActivity.class, BuildConfig.PRIVACY_POLICY, R.string.PrivacyPolicy);
    }

    /**
     * Opens a drawer page and checks three things: its class, the URL Robolectric recorded as last
     * loaded by its WebView, and its action-bar title.
     */
    private static void assertPage(int item, Class<?> screen, String url, int title) {
        Activity page = fromDrawer(item);
        assertTrue(screen.isInstance(page));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(page.getString(title), ((AppCompatActivity) page).getSupportActionBar().getTitle());
    }

    // ---- empty and refused branches ----

    @Test
    public void emptyRepliesAndEmptyTitle() {
        // With no stored transactions, the screen only toasts and never sets an adapter on its
        // list.
        LockServer.store.transactions.clear();
        Activity topUp = fromTile(R.id.top_up);
        waitUntil(() -> "No transaction found".equals(latestToast()));
        assertNull(((RecyclerView) topUp.findViewById(R.id.TopUpHistoryRV)).getAdapter());

        // Each step below opens a fresh dashboard. The store changes made earlier persist, because
        // AppTest resets the store only before each test.
        LockServer.store.simChanges.clear();
        waitForEmptyView(fromTile(R.id.simcard), R.id.CustomerRV);

        // Blanking every customer's emi_date leaves none due, which reaches the EMI screen's empty
        // view.
        for (Store.Customer c : LockServer.store.customers) c.emi_date = "";
        waitForEmptyView(fromTile(R.id.notification), R.id.EMIRV);

        Activity advertisement = fromDrawer(R.id.menu_advertisement);
        // Submit with an empty Title is refused before any request. The toast is checked without
        // waiting, and fcmSent stays empty.
        click(advertisement, R.id.Submit);
        assertEquals(advertisement.getString(R.string.PleaseEnterTitle), latestToast());
        assertTrue(LockServer.store.fcmSent.isEmpty());
    }
}
