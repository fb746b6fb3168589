/*
 * Shows notifications read from the local database through NotificationDAO and lets the user
 * delete them all. NotificationList is the single refresh point: onCreate, pull to refresh and the
 * delete confirmation all call it. Each call queries the DAO on the calling thread, builds a fresh
 * adapter from the result, chooses between the list and the empty view, and sets the read flag
 * only when something was shown. Deletion asks for confirmation through a dialog before the table
 * is emptied.
 */
package com.dallator.armourkey.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallator.armourkey.Adapter.NotificationAdapter;
import com.dallator.armourkey.R;
import com.dallator.armourkey.db.DatabaseClient;
import com.dallator.armourkey.db.NotificationDAO;
import com.dallator.armourkey.db.NotificationTable;
import com.dallator.armourkey.util.CommonUtil;

import java.util.List;

/**
 * The stored push notifications, newest first. Opening the list marks them all read, so the
 * dashboard's badge drops to 0; the delete item empties the table.
 */
public class NotificationActivity extends AppCompatActivity {

    private RecyclerView NotificationRV;
    private SwipeRefreshLayout SwipeRefresh;
    private LinearLayoutManager layoutManager;
    private NotificationAdapter notificationAdapter;
    private TextView NoNotificationList;
    private CommonUtil commonUtil;
    private ActionBar actionBar;
    private NotificationDAO notificationDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        commonUtil = new CommonUtil();
        commonUtil.FLAG_SECURE(getWindow());

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.AppNotification));

        SwipeRefresh = findViewById(R.id.SwipeRefresh);
        NotificationRV = findViewById(R.id.NotificationRV);
        NoNotificationList = findViewById(R.id.NoNotificationList);

        // Vertical and not reversed, so rows keep the order in which the DAO returns them.
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(NotificationRV.getContext(), layoutManager.getOrientation());
        NotificationRV.addItemDecoration(dividerItemDecoration);
        NotificationRV.setLayoutManager(layoutManager);
        // The list is laid out at a fixed size; each refresh sets a new adapter instead of
        // changing items in place.
        NotificationRV.setHasFixedSize(true);

        // One DAO from DatabaseClient serves every read, update and delete on this screen.
        notificationDAO = DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().notificationDAO();

        SwipeRefresh.setOnRefreshListener(() -> {
            SwipeRefresh.setRefreshing(true);
            NotificationList();
        });

        NotificationList();
    }

    /** Shows every stored notification, then marks them all read. */
    private void NotificationList() {
        // The query runs on the thread that calls NotificationList, the main thread in every
        // caller here.
        List<NotificationTable> notifications = notificationDAO.getAllNotification();
        if (SwipeRefresh.isRefreshing()) {
            SwipeRefresh.setRefreshing(false);
        }
        // A new adapter is built from each query result, so the rows always match the latest read
        // of the table.
        notificationAdapter = new NotificationAdapter(NotificationActivity.this, notifications);
        NotificationRV.setAdapter(notificationAdapter);
        if (notifications.size() > 0) {
            NotificationRV.setVisibility(View.VISIBLE);
            NoNotificationList.setVisibility(View.GONE);
            // Notifications are marked read only when rows are shown; after the list has been
            // drawn from the query, none of them stays unread.
            notificationDAO.setAllRead(true);
        } else {
            NotificationRV.setVisibility(View.GONE);
            NoNotificationList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // R.id values are not constants, so no switch over them.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.menu_delete) {
            // Deletion waits for the dialog, and No closes it without changes.
            new AlertDialog.Builder(NotificationActivity.this)
                    .setTitle(getString(R.string.DeleteAllNotification))
                    .setPositiveButton(getString(R.string.Yes), (dialog, which) -> {
                        notificationDAO.deleteAll();
                        // Querying again after the delete leaves an empty result, so the empty
                        // view takes the list's place.
                        NotificationList();
                        Toast.makeText(NotificationActivity.this, getString(R.string.NotificationDeleted), Toast.LENGTH_LONG).show();
                    })
                    .setNegativeButton(getString(R.string.No), null)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
