/*
 * Drives the notification feature end to end through the real screens, with no notification UI
 * faked. Two pushes are fed to the app's messaging service: one in FCM's notification form and one
 * in data-only form. The test then checks the dashboard badge, the list screen's order and row
 * texts, the badge going back to zero once the list has been seen, and the confirmed delete that
 * empties the list.
 */
package com.dallator.armourkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallator.armourkey.activity.MainActivity;
import com.dallator.armourkey.service.NotificationMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Pushes stored by the app's messaging service, the dashboard's badge, the list. */
public class NotificationTest extends AppTest {

    /** A push of the "Notification" topic arriving at the app's messaging service. */
    private static void push(Bundle message) {
        Robolectric.buildService(NotificationMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(message));
    }

    /**
     * The gcm.n. keys, flagged by gcm.n.e "1", are what RemoteMessage reads as its notification
     * part (getNotification), so this message takes the notification path of onMessageReceived.
     */
    private static Bundle notificationMessage(String title, String body) {
        Bundle b = new Bundle();
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", title);
        b.putString("gcm.n.body", body);
        return b;
    }

    /**
     * Plain keys reach RemoteMessage only as getData(), so this message takes the data-only path;
     * the test expects both forms to be stored alike.
     */
    private static Bundle dataMessage(String title, String body) {
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("body", body);
        return b;
    }

    /** The text of a view in the list's row at the position. */
    private static String row(RecyclerView list, int position, int id) {
        // RecyclerView creates view holders only during layout, so without an exact measure and
        // layout findViewHolderForAdapterPosition gives null. 480 by 800 leaves room for both
        // rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Gives null, and so a NullPointerException, for a position that was not laid out.
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void pushesCountOnTheBadgeAreListedNewestFirstReadAndDeleted() {
        signIn();
        ActivityController<MainActivity> dashboard = Robolectric.buildActivity(MainActivity.class, DashboardTest.unlock()).setup();
        MainActivity main = dashboard.get();
        // A fresh sign-in starts with no stored pushes.
        assertEquals("0", text(main, R.id.notification_bag));

        push(notificationMessage("EMI reminder", "Collect the EMIs due this week"));
        push(dataMessage("Offer", "Armour Lite points at half price"));
        // The badge is read again only when the dashboard resumes, so pushes that arrive while it
        // is showing appear only after this pause and resume.
        dashboard.pause().resume();
        assertEquals("2", text(main, R.id.notification_bag));

        click(main, R.id.notification_keygen);
        Activity screen = next(main);
        RecyclerView list = screen.findViewById(R.id.NotificationRV);
        assertEquals(2, list.getAdapter().getItemCount());
        // Offer was pushed second, so position 0 holding it shows the list is newest first.
        assertEquals("Offer", row(list, 0, R.id.NotificationTitle));
        assertEquals("Armour Lite points at half price", row(list, 0, R.id.NotificationBody));
        assertEquals("EMI reminder", row(list, 1, R.id.NotificationTitle));
        // Only a non-empty date is checked, since the stored time is when the push arrived.
        assertTrue(row(list, 1, R.id.NotificationDate).length() > 0);

        // Having opened the list counts as reading every push, so the resumed badge drops to 0.
        dashboard.pause().resume();
        assertEquals("0", text(main, R.id.notification_bag));

        shadowOf(screen).clickMenuItem(R.id.menu_delete);
        // The delete asks first, and only the positive button clears the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper, so the toast and the emptied adapter are in
        // place before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.NotificationDeleted), latestToast());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.NoNotificationList).getVisibility());
    }
}
