/*
 * Builds a checklist of devices from the paged customer list and sends lock or unlock for the
 * ticked ones. reload empties the shared items list and starts CustomerList at page "1".
 * CustomerList calls itself for each further page the server names, then calls loaded once to show
 * the rows and bring Submit back. Submit gives the adapter's selection to send, which sends one
 * request at a time; each callback calls send for the next position, and after the last one send
 * calls reload. While either chain runs, the progress overlay is shown and Submit is hidden.
 */
package com.dallator.armourkey.activity;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallator.armourkey.Adapter.MultipleLockUnlockAdapter;
import com.dallator.armourkey.Model.LockUnlockItem;
import com.dallator.armourkey.R;
import com.dallator.armourkey.api.CommonPost;
import com.dallator.armourkey.api.RetrofitClient;
import com.dallator.armourkey.api.customer.CustomerPost;
import com.dallator.armourkey.api.customer.CustomerResult;
import com.dallator.armourkey.util.CommonUtil;
import com.dallator.armourkey.util.SharedPrefs;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the devices of the retailer's installed customers (status "1") with their lock state,
 * every page of getCustomerListPage; the ticked devices are locked or unlocked, one request per
 * device, then the list is loaded again to show the new state.
 */
public class MultipleLockUnlockList extends AppCompatActivity {

    private LinearLayout progressLayout;
    private TextView Message, NoCustomerList;
    private RecyclerView CustomerRV;
    private SwipeRefreshLayout SwipeRefresh;
    private Spinner spinnerFL;
    private Button Submit;
    private ActionBar actionBar;
    private CommonUtil commonUtil;
    private MultipleLockUnlockAdapter adapter;
    /**
     * The adapter holds this same list, so each notifyDataSetChanged after items changes relies on
     * both sharing one instance.
     */
    private ArrayList<LockUnlockItem> items = new ArrayList<>();
    private String MPIN = "", AccountID = "", AuthToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_lock_unlock_list);
        commonUtil = new CommonUtil();
        commonUtil.FLAG_SECURE(getWindow());
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.Multiple_LockUnlock_List));

        progressLayout = findViewById(R.id.progressLayout);
        Message = findViewById(R.id.Message);
        NoCustomerList = findViewById(R.id.NoCustomerList);
        CustomerRV = findViewById(R.id.CustomerRV);
        SwipeRefresh = findViewById(R.id.SwipeRefresh);
        spinnerFL = findViewById(R.id.spinnerFL);
        Submit = findViewById(R.id.Submit);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        CustomerRV.setLayoutManager(layoutManager);
        CustomerRV.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));
        adapter = new MultipleLockUnlockAdapter(this, items);
        CustomerRV.setAdapter(adapter);

        // Position 0 locks, 1 unlocks.
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getApplicationContext(), R.array.lockunlock, R.layout.spinner_list_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFL.setAdapter(spinnerAdapter);

        // A pull to refresh runs the same full reload as the one made after sending.
        SwipeRefresh.setOnRefreshListener(() -> {
            SwipeRefresh.setRefreshing(true);
            reload();
        });
        Submit.setOnClickListener(v -> {
            ArrayList<LockUnlockItem> selected = adapter.getSelected();
            // With nothing ticked no request is sent, so send is never started with an empty list.
            if (selected.size() == 0) {
                Toast.makeText(MultipleLockUnlockList.this, getString(R.string.PleaseSelectatleastoneitem), Toast.LENGTH_SHORT).show();
            } else {
                // Any spinner position other than 0 means unlock.
                boolean lock = spinnerFL.getSelectedItemPosition() == 0;
                Message.setText(getString(lock ? R.string.PleaseWaitLockingCustomerDevice : R.string.PleaseWaitUnlockingCustomerDevice));
                progressLayout.setVisibility(VISIBLE);
                // Submit stays hidden until the reload after the last device calls loaded(), so a
                // second tap cannot start a parallel chain.
                Submit.setVisibility(GONE);
                // The chain starts at position 0 with no success message yet.
                send(selected, 0, lock, null);
            }
        });
        reload();
    }

    private void reload() {
        // Rows are cleared and the adapter notified before page 1 is requested, so old lock states
        // are not shown during the load.
        items.clear();
        adapter.notifyDataSetChanged();
        CustomerList("1");
    }

    /**
     * Loads one page and, while the server names a further page, the next one.
     */
    private void CustomerList(final String page) {
        try {
            Message.setText(getString(R.string.PleaseWaitLoadingCustomerList));
            progressLayout.setVisibility(VISIBLE);
            Submit.setVisibility(GONE);
            NoCustomerList.setVisibility(GONE);
            MPIN = SharedPrefs.getStringValue("MPIN", getApplicationContext());
            AccountID = SharedPrefs.getStringValue("AccountID", getApplicationContext());
            AuthToken = SharedPrefs.getStringValue("AuthToken", getApplicationContext());
            long token = commonUtil.getToken();
            RetrofitClient.getPostService().getCustomerListPage("", AccountID, AuthToken, MPIN, page, "", String.valueOf(token)).enqueue(new Callback<CustomerPost>() {
                @Override
                public void onResponse(Call<CustomerPost> call, Response<CustomerPost> response) {
                    try {
                        if (response.isSuccessful()) {
                            CustomerPost post = response.body();
                            if (post.getResponse() != null) {
                                Log.e("RESPONSE", post.getResponse());
                                if (post.getResponse().equalsIgnoreCase("success")) {
                                    if (post.getData() != null) {
                                        for (CustomerResult customer : post.getData()) {
                                            // Only customers with status "1" and a device list add
                                            // rows, one per device: a customer with 2 devices adds
                                            // 2 items, each holding that customer and one device.
                                            if ("1".equals(customer.getStatus()) && customer.getData() != null) {
                                                for (int i = 0; i < customer.getData().size(); i++) {
                                                    items.add(new LockUnlockItem(customer, customer.getData().get(i)));
                                                }
                                            }
                                        }
                                    }
                                    String next = post.getPage_no();
                                    // The chain stops when page_no is null, empty or equal to the
                                    // page just loaded. For example, page "1" answering "2" loads
                                    // page 2, and page "2" answering "2" ends the chain instead of
                                    // loading it again.
                                    if (next != null && !next.isEmpty() && !next.equals(page)) {
                                        CustomerList(next);
                                        // Returning here skips loaded(), so the overlay stays up
                                        // and Submit stays hidden until the last page has arrived.
                                        return;
                                    }
                                } else {
                                    Toast.makeText(MultipleLockUnlockList.this, post.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(MultipleLockUnlockList.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(MultipleLockUnlockList.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(MultipleLockUnlockList.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    // loaded() also runs after a refusal, a bad response or an exception, so rows
                    // gathered from earlier pages are still shown.
                    loaded();
                }

                @Override
                public void onFailure(Call<CustomerPost> call, Throwable t) {
                    loaded();
                    Toast.makeText(MultipleLockUnlockList.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            loaded();
            Toast.makeText(this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Closes a load: hides the overlay, shows Submit again, stops the refresh spinner and chooses
     * between the list and the empty view.
     */
    private void loaded() {
        progressLayout.setVisibility(GONE);
        Submit.setVisibility(VISIBLE);
        if (SwipeRefresh.isRefreshing()) {
            SwipeRefresh.setRefreshing(false);
        }
        adapter.notifyDataSetChanged();
        if (items.size() == 0) {
            CustomerRV.setVisibility(GONE);
            NoCustomerList.setVisibility(VISIBLE);
        } else {
            CustomerRV.setVisibility(VISIBLE);
            NoCustomerList.setVisibility(GONE);
        }
    }

    /**
     * Sends devicelock or deviceunlock for selected[position], then the next one; after the last,
     * shows the last success message and loads the list again.
     */
    private void send(final ArrayList<LockUnlockItem> selected, final int position, final boolean lock, final String message) {
        // The chain ends once position reaches the number of selected devices; with 3 selected,
        // this runs on the call with position 3.
        if (position >= selected.size()) {
            // The dashboard reloads its Locked / Unlocked counters when it shows again.
            SharedPrefs.setABoolean(getApplicationContext(), "Refresh", true);
            // message stays null when no device got a success response, and then no summary toast
            // is shown.
            if (message != null) {
                Toast.makeText(MultipleLockUnlockList.this, message, Toast.LENGTH_LONG).show();
            }
            // The list is loaded again so each row shows the lock state after the changes; this
            // reload's loaded() brings Submit back.
            reload();
            return;
        }
        try {
            MPIN = SharedPrefs.getStringValue("MPIN", getApplicationContext());
            AccountID = SharedPrefs.getStringValue("AccountID", getApplicationContext());
            AuthToken = SharedPrefs.getStringValue("AuthToken", getApplicationContext());
            long token = commonUtil.getToken();
            // The request names the device of the selected row, not the customer.
            String device_id = selected.get(position).getDevice().getId();
            // The lock flag is fixed for the whole chain, so every ticked device gets the same
            // action.
            Call<CommonPost> call = lock
                    ? RetrofitClient.getPostService().devicelock("", AccountID, AuthToken, MPIN, device_id, String.valueOf(token))
                    : RetrofitClient.getPostService().deviceunlock("", AccountID, AuthToken, MPIN, device_id, String.valueOf(token));
            call.enqueue(new Callback<CommonPost>() {
                @Override
                public void onResponse(Call<CommonPost> call, Response<CommonPost> response) {
                    // The last success message is shown once all devices are sent; a refusal is
                    // shown at once.
                    String text = message;
                    try {
                        if (response.isSuccessful()) {
                            CommonPost post = response.body();
                            if (post.getResponse() != null) {
                                Log.e("RESPONSE", post.getResponse());
                                if (post.getResponse().equalsIgnoreCase("success")) {
                                    // Each success replaces the saved text: with 3 devices locked,
                                    // only the third device's message is shown at the end.
                                    text = post.getMessage();
                                } else {
                                    Toast.makeText(MultipleLockUnlockList.this, post.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(MultipleLockUnlockList.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(MultipleLockUnlockList.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(MultipleLockUnlockList.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    // The next device is sent whatever this response was, so one refusal does not
                    // stop the rest.
                    send(selected, position + 1, lock, text);
                }

                @Override
                public void onFailure(Call<CommonPost> call, Throwable t) {
                    Toast.makeText(MultipleLockUnlockList.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                    // A network failure keeps the earlier success message and moves on to the next
                    // device.
                    send(selected, position + 1, lock, message);
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
            // If building or queuing this request throws, this device is skipped and the chain
            // moves on.
            send(selected, position + 1, lock, message);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
