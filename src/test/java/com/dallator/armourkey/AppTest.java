package com.dallator.armourkey;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dallator.armourkey.util.SharedPrefs;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.function.BooleanSupplier;

import lockserver.LockServer;
import lockserver.Store;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: the lock-server stand-in runs (reset to its seed) and the host's part of
 * the app's start is done (Firebase's init provider, which Robolectric does not create), then each
 * test drives the real screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startHost() {
        LockServer.start();
        LockServer.reset();
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.dallator.armourkey.firebaseinitprovider");
    }

    /**
     * Leaves the seed retailer (account 101) signed in as login, code and MPIN do: the session
     * saved in the app and its token the stand-in's current one. Returns the stand-in's record.
     */
    protected static Store.Retailer signIn() {
        Store.Retailer retailer = LockServer.store.retailer("101");
        retailer.auth_token = "1234567890";
        retailer.mpin = "1234";
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefs.setStringValue("AccountID", retailer.account_id, context);
        SharedPrefs.setStringValue("AuthToken", retailer.auth_token, context);
        SharedPrefs.setStringValue("MPIN", retailer.mpin, context);
        SharedPrefs.setStringValue("Fullname", retailer.fullname, context);
        SharedPrefs.setStringValue("RETAILER_NUMBER", retailer.phone, context);
        return retailer;
    }

    /** Runs the main looper until the condition holds (replies arrive there), failing after 10 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            main.poll(50);
            main.idle();
        }
    }

    /** Waits until the activity starts another one, then creates, starts and resumes that one. */
    protected static Activity next(Activity from) {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return open(started[0]);
    }

    /** Creates, starts and resumes the activity an intent names, as the system would. */
    protected static Activity open(Intent intent) {
        assertNotNull(intent.getComponent());
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }
}
