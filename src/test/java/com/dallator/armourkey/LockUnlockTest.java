/*
 * Robolectric tests of the bulk lock/unlock screen that the dashboard's multiple_lock_unlock_list
 * tile opens. Unlike the dashboard tests, this one builds MainActivity directly after signIn and
 * skips the splash and MPIN steps. rows binds each adapter item into a fresh holder to read its
 * name and lock status, and can tick one row's check box, which tick relies on. Each round ticks
 * rows, picks lock or unlock in the spinner and submits. It then waits for progressLayout to hide
 * and checks the rows, the store's device record and, after the dashboard pauses and resumes, its
 * Locked and Unlocked counters.
 */
package com.dallator.armourkey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallator.armourkey.activity.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lockserver.LockServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The dashboard tile multiple_lock_unlock_list lists the installed customers' devices
 * (seed: Meena Iyer's Redmi locked, Ravi Kumar's Galaxy unlocked); the ticked ones are locked or
 * unlocked, and the list and the dashboard's Locked / Unlocked counters follow.
 */
public class LockUnlockTest extends AppTest {

    @Test
    public void locksTwoDevicesThenUnlocksOne() {
        ActivityController<MainActivity> dashboard = signedInDashboard();
        Activity main = dashboard.get();
        // The counters read 1 locked and 3 unlocked before anything changes.
        waitUntil(() -> text(main, R.id.Locked).equals("1") && text(main, R.id.Unlocked).equals("3"));

        click(main, R.id.multiple_lock_unlock_list);
        Activity list = next(main);
        waitLoaded(list);
        assertEquals(List.of("Meena Iyer: Locked", "Ravi Kumar: Unlocked"), rows(list, -1));

        // Both rows are ticked, including one that is already locked, and that row stays locked
        // after the submit.
        tick(list, 0);
        tick(list, 1);
        choose(list, 0); // Lock
        click(list, R.id.Submit);
        waitLoaded(list);
        assertEquals(List.of("Meena Iyer: Locked", "Ravi Kumar: Locked"), rows(list, -1));
        // The store's record for device 501 now holds lock_status "1".
        assertEquals("1", LockServer.store.device("501").lock_status);

        // Pausing and resuming the dashboard makes it load its counters again, which now read 2
        // and 2.
        dashboard.pause().resume();
        waitUntil(() -> text(main, R.id.Locked).equals("2") && text(main, R.id.Unlocked).equals("2"));

        // Unlocking row 1 alone brings the list and the counters back to their starting values.
        tick(list, 1);
        choose(list, 1); // Unlock
        click(list, R.id.Submit);
        waitLoaded(list);
        assertEquals(List.of("Meena Iyer: Locked", "Ravi Kumar: Unlocked"), rows(list, -1));

        dashboard.pause().resume();
        waitUntil(() -> text(main, R.id.Locked).equals("1") && text(main, R.id.Unlocked).equals("3"));
    }

    @Test
    public void nothingTickedLocksNothing() {
        Activity main = signedInDashboard().get();
        click(main, R.id.multiple_lock_unlock_list);
        Activity list = next(main);
        waitLoaded(list);
        // Submitting with nothing ticked must only show a toast: the progress layout stays hidden
        // and device 501 keeps lock_status "0".
        click(list, R.id.Submit);
        assertEquals(list.getString(R.string.PleaseSelectatleastoneitem), latestToast());
        assertEquals(View.GONE, list.findViewById(R.id.progressLayout).getVisibility());
        assertEquals("0", LockServer.store.device("501").lock_status);
    }

    private static ActivityController<MainActivity> signedInDashboard() {
        signIn();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void waitLoaded(Activity list) {
        // The fixed 100 ms idle lets the load begin and show progressLayout first; otherwise the
        // wait could pass on the layout that was still hidden from before the request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitUntil(() -> list.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
    }

    /** Ticks row i's check box (the tick is kept by the row's item, whichever view shows it). */
    private static void tick(Activity list, int i) {
        // rows is called only for the tick it makes; its list is not used.
        rows(list, i);
    }

    private static void choose(Activity list, int position) {
        ((Spinner) list.findViewById(R.id.spinnerFL)).setSelection(position);
    }

    /**
     * Binds every row afresh; ticks row `tick` (-1: none) and returns each row as "name: lock state".
     */
    private static List<String> rows(Activity list, int tick) {
        RecyclerView rv = list.findViewById(R.id.CustomerRV);
        RecyclerView.Adapter adapter = rv.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Holders come from createViewHolder rather than from the laid-out children, so every
            // item is read whatever the RecyclerView has placed on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // The box is ticked after bindViewHolder so that the bind cannot overwrite the tick.
            if (i == tick) ((CheckBox) holder.itemView.findViewById(R.id.Selected)).setChecked(true);
            rows.add(((TextView) holder.itemView.findViewById(R.id.FullName)).getText() + ": "
                    + ((TextView) holder.itemView.findViewById(R.id.LockStatusTV)).getText());
        }
        return rows;
    }
}
