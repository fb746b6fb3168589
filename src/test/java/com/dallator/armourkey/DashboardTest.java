/*
 * Robolectric tests that sign in, start the app at SplashActivity, unlock it with the saved MPIN
 * and then check the dashboard against data set in LockServer.store. The checks cover balances and
 * customer counts, pull-to-refresh, losing the session, banners and adverts, update prompts, tile
 * and drawer navigation, and logout. openDashboard chains signIn, unlock and open. waitForBalance
 * and updateDialog poll the views, because server and Firebase replies arrive after the activity
 * is set up. Tests either change the store before opening the dashboard or change it, or the
 * Firebase "version" node, afterwards and then wait for the views to follow.
 */
package com.dallator.armourkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallator.armourkey.activity.MainActivity;
import com.dallator.armourkey.activity.SplashActivity;
import com.dallator.armourkey.util.AdvertiseDialog;
import com.dallator.armourkey.util.SharedPrefs;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.FirebaseDatabase;
import com.smarteist.autoimageslider.SliderView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import lockserver.LockServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The dashboard (MainActivity) reached from the app's start, against the stand-in. */
public class DashboardTest extends AppTest {

    /** Signs in, then starts the app and unlocks it with the MPIN: the dashboard opens. */
    static MainActivity openDashboard() {
        // signIn has to come first so that the splash screen, once set up, leads on to the MPIN
        // screen that unlock fills in; open then launches the intent that unlock returns.
        signIn();
        return (MainActivity) open(unlock());
    }

    /** Starts the app (SplashActivity) and types the saved MPIN: the intent to the dashboard. */
    static Intent unlock() {
        // next returns the activity that the splash started, which is the MPIN screen whose
        // oev_view field receives the PIN.
        Activity verify = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        ((EditText) verify.findViewById(R.id.oev_view)).setText("1234");
        click(verify, R.id.mpin_button);
        // The one-element array lets the lambda keep the intent it finds, since a lambda can only
        // capture effectively final locals; polling is needed because the dashboard is not started
        // at the moment of the click.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(verify).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Polls until the pro balance text equals proPoints; the tests treat this as the sign that a
     * balance reply has reached the views.
     */
    static void waitForBalance(MainActivity main, String proPoints) {
        waitUntil(() -> text(main, R.id.DallatorArmourBalance).equals(proPoints));
    }

    /**
     * The update prompt has no type of its own to test against, so it is picked out by its
     * buttonUpdate view; it returns null while no such dialog is showing, which is what the waits
     * poll on.
     */
    private static Dialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.buttonUpdate) != null) return d;
        }
        return null;
    }

    @Test
    public void dashboardShowsBalancesAndCountsAndPullToRefreshReloads() throws Exception {
        // These points are set on retailer 101 before the dashboard loads, so the first reply
        // carries 8 and 6; the pro balance keeps the value 10 that the wait below expects.
        LockServer.store.retailer("101").product_light_android_point = 8;
        LockServer.store.retailer("101").product_pro_apple_point = 6;
        MainActivity main = openDashboard();
        waitForBalance(main, "10");
        assertEquals("Hello, Arjun Mehta", text(main, R.id.retailer_name));
        assertEquals("8", text(main, R.id.DallatorArmourLiteBalance));
        assertEquals("6", text(main, R.id.DallatorArmourAppleBalance));
        // The five product counters are read in order and compared as one string, so a failure
        // shows all five at once.
        int[] products = {R.id.Product1, R.id.Product2, R.id.Product3, R.id.Product4, R.id.Product5};
        String[] shown = new String[5];
        for (int i = 0; i < 5; i++) shown[i] = text(main, products[i]);
        assertEquals("[2, 1, 1, 1, 2]", Arrays.toString(shown));
        assertEquals("2", text(main, R.id.Inactive));
        assertEquals("2", text(main, R.id.Install));
        assertEquals("1", text(main, R.id.Locked));
        assertEquals("3", text(main, R.id.Unlocked));
        assertEquals("1", text(main, R.id.Deactivated));
        assertEquals("2", text(main, R.id.Uninstall));
        assertEquals("1", text(main, R.id.iRemoveProfile));

        // Changing the pro points after the first load makes a reload visible: only a fresh
        // request can move the balance from 10 to 7.
        LockServer.store.retailer("101").product_pro_android_point = 7;
        SwipeRefreshLayout swipe = main.findViewById(R.id.SwipeRefresh);
        // SwipeRefreshLayout keeps its listener in the private mListener field; calling onRefresh
        // on it directly starts the same reload a pull gesture would, without faking touch events.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitForBalance(main, "7");
        // The refresh indicator must be turned off once the reply has been applied.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void replyOfAnotherSessionLogsOut() {
        signIn();
        // Replacing the stored token makes the dashboard's request come from a session the server
        // no longer holds, which must send the user back to SplashActivity with cleared
        // credentials.
        LockServer.store.retailer("101").auth_token = "signed-in-elsewhere";
        MainActivity main = (MainActivity) open(unlock());
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(SplashActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("Please Login Again", latestToast());
        assertEquals("", SharedPrefs.getStringValue("AccountID", main));
        assertEquals("", SharedPrefs.getStringValue("AuthToken", main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void storedBannerOpensAdvertAndFillsSliderWithCards() {
        // With a banner image stored, the dashboard shows an AdvertiseDialog, and the two card
        // images become two slider children.
        LockServer.store.retailer("101").banner_image = "ad_01.png";
        LockServer.store.retailer("101").card_images = Arrays.asList("card_01.png", "card_02.png");
        MainActivity main = openDashboard();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AdvertiseDialog);
        Dialog advert = ShadowDialog.getLatestDialog();
        assertTrue(advert.isShowing());
        SliderView slider = main.findViewById(R.id.slider);
        assertEquals(2, slider.getChildCount());

        // Clicking AdvClose must dismiss the advert.
        advert.findViewById(R.id.AdvClose).performClick();
        assertFalse(advert.isShowing());
    }

    @Test
    public void noStoredBannerShowsTheThreeDefaultBanners() {
        // With no banner stored, the slider falls back to three built-in banners; the wait for a
        // first child stops the count being read before the slider is filled.
        MainActivity main = openDashboard();
        SliderView slider = main.findViewById(R.id.slider);
        waitUntil(() -> slider.getChildCount() > 0);
        assertEquals(3, slider.getChildCount());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AdvertiseDialog);
    }

    @Test
    public void newerVersionInBalanceReplyPromptsUpdate() {
        // A latestVersion of 21 in the balance reply must raise the update dialog, whose button
        // opens store.apkUrl with ACTION_VIEW.
        LockServer.store.latestVersion = 21;
        MainActivity main = openDashboard();
        waitUntil(() -> updateDialog() != null);
        updateDialog().findViewById(R.id.buttonUpdate).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(LockServer.store.apkUrl, view.getDataString());
    }

    @Test
    public void newerFirebaseVersionPromptsUpdateAndVersion20DoesNot() {
        MainActivity main = openDashboard();
        // Version 20 must not prompt; the check waits for the balance reply and idles the main
        // looper first, so a dialog that appears late would still be caught.
        FirebaseDatabase.getInstance().getReference("version").setValue(20);
        waitForBalance(main, "10");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(updateDialog());

        // Raising the value to 21 must prompt, and the button on this path opens a market: URI
        // instead of apkUrl.
        FirebaseDatabase.getInstance().getReference("version").setValue(21);
        waitUntil(() -> updateDialog() != null);
        updateDialog().findViewById(R.id.buttonUpdate).performClick();
        assertEquals("market://details?id=com.dallator.armourkey",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void tilesAndDrawerOpenTheirScreensWithTheirExtras() {
        MainActivity main = openDashboard();
        waitForBalance(main, "10");
        // Each row holds the view ID, the simple class name of the activity it should start, then
        // pairs of extra key and expected value. Extras are compared with equals, so the type
        // matters: the string "0" does not match the integer 0.
        Object[][] tiles = {
                {R.id.add_dallator_armour, "AddCustomerActivity", "app_type", "0", "product_type", "0"},
                {R.id.add_dallator_armour_lite, "AddCustomerActivity", "app_type", "1", "product_type", "2"},
                {R.id.add_dallator_armour_apple, "AddCustomerActivity", "app_type", "2", "product_type", "4"},
                {R.id.customer_list, "CustomerListActivity"},
                {R.id.multiple_lock_unlock_list, "MultipleLockUnlockList"},
                {R.id.top_up, "TopUpHistoryActivity"},
                {R.id.profile, "ProfileActivity"},
                {R.id.simcard, "SimChangeListActivity"},
                {R.id.m_pin, "SetMpinActivity", "ChangeMpin", true},
                {R.id.notification, "EmiDueListActivity"},
                {R.id.notification_keygen, "NotificationActivity"},
                {R.id.inactive, "CustomerListActivity", "index", 0},
                {R.id.install, "CustomerListActivity", "index", 1},
                {R.id.deactivated, "CustomerListActivity", "index", 2},
                {R.id.uninstall, "CustomerListActivity", "index", 3},
                {R.id.locked, "CustomerListActivity", "lockindex", 1},
                {R.id.unlocked, "CustomerListActivity", "lockindex", 0},
                {R.id.linearRemoveAppleProfile, "CustomerListActivity", "appleIndex", 1},
        };
        // getNextStartedActivity removes the intent it returns, so checking after every click
        // stops a leftover intent from matching a later row.
        for (Object[] tile : tiles) {
            click(main, (Integer) tile[0]);
            assertStarted(main, tile);
        }

        // The drawer has to be opened and drawn before its menu is used; drawFrames lets it finish
        // sliding.
        click(main, R.id.navigation_drawer);
        drawFrames(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        Object[][] items = {
                {R.id.menu_customer_list, "CustomerListActivity"},
                {R.id.menu_top_history, "TopUpHistoryActivity"},
                {R.id.notification, "EmiDueListActivity"},
                {R.id.menu_advertisement, "AdvertisementActivity"},
                {R.id.menu_profile, "ProfileActivity"},
                {R.id.menu_mpin, "SetMpinActivity", "ChangeMpin", true},
                {R.id.help, "HelpActivity", "index", 1},
                {R.id.SupportGuidelines, "HelpActivity", "index", 2},
                {R.id.menu_privacy_ploicy, "PrivacyPolicyActivity"},
        };
        NavigationView nv = main.findViewById(R.id.nv);
        for (Object[] item : items) {
            // performIdentifierAction returns true only when the item was handled, so an item with
            // no action fails here before the intent check.
            assertTrue(nv.getMenu().performIdentifierAction((Integer) item[0], 0));
            assertStarted(main, item);
        }
    }

    /** Lets the drawer slide: Robolectric draws no frames by itself, and the slide moves on draw. */
    private static void drawFrames(Activity activity) {
        // The bitmap serves only as a target for draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // Forty frames of 20 ms move the clock on by 800 ms in total.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /**
     * expected[1] is the class name under the activity package; from index 2, each key is followed
     * by its value. A row with no pairs checks only the class and never reads getExtras.
     */
    private static void assertStarted(Activity from, Object[] expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started for " + expected[1], intent);
        assertEquals("com.dallator.armourkey.activity." + expected[1], intent.getComponent().getClassName());
        for (int i = 2; i < expected.length; i += 2) {
            assertEquals(expected[1] + " " + expected[i], expected[i + 1], intent.getExtras().get((String) expected[i]));
        }
    }

    @Test
    public void logoutYesClearsTheSessionAndNoKeepsIt() {
        MainActivity main = openDashboard();
        waitForBalance(main, "10");
        NavigationView nv = main.findViewById(R.id.nv);

        // The first logout answers No: nothing starts, and the account ID and MPIN stay. The
        // second answers Yes: SplashActivity starts, the account, MPIN and name are emptied, and
        // the dashboard finishes.
        nv.getMenu().performIdentifierAction(R.id.menu_logout, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs what the click posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("101", SharedPrefs.getStringValue("AccountID", main));
        assertEquals("1234", SharedPrefs.getStringValue("MPIN", main));

        nv.getMenu().performIdentifierAction(R.id.menu_logout, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SharedPrefs.getStringValue("AccountID", main));
        assertEquals("", SharedPrefs.getStringValue("MPIN", main));
        assertEquals("", SharedPrefs.getStringValue("Fullname", main));
        assertTrue(main.isFinishing());
    }
}
