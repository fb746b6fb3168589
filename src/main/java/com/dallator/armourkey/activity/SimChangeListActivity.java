/*
 * Fills a RecyclerView with SIM-change records, one server page at a time. onCreate sets up the
 * list, a pull-to-refresh listener and a scroll listener, then asks for page "1". Every request
 * goes through SimChangeList, which reads the saved MPIN, AccountID and AuthToken and posts them
 * with the page and a fresh token. A reply appends its rows to simChangeList and stores the next
 * page in tokens. isLoading is set before each request and cleared on every reply and error path,
 * so the scroll listener does not ask for another page while one is pending.
 */
package com.dallator.armourkey.activity;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallator.armourkey.Adapter.SimChangeAdapter;
import com.dallator.armourkey.R;
import com.dallator.armourkey.api.RetrofitClient;
import com.dallator.armourkey.api.simchange.SimChangePost;
import com.dallator.armourkey.api.simchange.SimChangeResult;
import com.dallator.armourkey.util.CommonUtil;
import com.dallator.armourkey.util.SharedPrefs;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The SIM changes seen on the devices of the retailer's customers, a page at a time
 * (getCustomerSimChangeDetails with page_no). Scrolling to the last row asks for the next page;
 * pull to refresh starts again from page 1.
 */
public class SimChangeListActivity extends AppCompatActivity {

    private RecyclerView CustomerRV;
    private SwipeRefreshLayout SwipeRefresh;
    private LinearLayoutManager layoutManager;
    private SimChangeAdapter simChangeAdapter;
    /**
     * Every row loaded so far across pages; cleared before a reload from page 1.
     */
    private ArrayList<SimChangeResult> simChangeList = new ArrayList<>();
    private LinearLayout progressLayout;
    private TextView Message, NoCustomerList;
    private CommonUtil commonUtil;
    private ActionBar actionBar;
    private String MPIN = "", AccountID = "", AuthToken = "";
    /**
     * True from the moment a request is built until its reply or failure arrives; only the scroll
     * listener checks it, so a pull-to-refresh can still start while a page is loading.
     */
    boolean isLoading = false;
    /**
     * Set by a user drag and cleared when a page request fires, so onScrolled calls that come from
     * layout changes alone do not trigger paging.
     */
    boolean isScrolling = false;
    /**
     * The next page to request, taken from the server's page_no; null when no pages remain.
     */
    String tokens = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simchangelist);
        commonUtil = new CommonUtil();
        commonUtil.FLAG_SECURE(getWindow());

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.simchange_list));

        SwipeRefresh = findViewById(R.id.SwipeRefresh);
        CustomerRV = findViewById(R.id.CustomerRV);
        progressLayout = findViewById(R.id.progressLayout);
        Message = findViewById(R.id.Message);
        NoCustomerList = findViewById(R.id.NoCustomerList);

        layoutManager = new LinearLayoutManager(SimChangeListActivity.this);
        CustomerRV.setLayoutManager(layoutManager);
        // The divider follows the layout manager's orientation, which is vertical by default.
        CustomerRV.addItemDecoration(new DividerItemDecoration(CustomerRV.getContext(), layoutManager.getOrientation()));
        // The adapter is given the same list instance that replies append to.
        simChangeAdapter = new SimChangeAdapter(SimChangeListActivity.this, simChangeList);
        CustomerRV.setAdapter(simChangeAdapter);

        SwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SwipeRefresh.setRefreshing(true);
                // Old rows are cleared and the empty list is pushed to the adapter before the
                // request, so showEmpty can show the empty view if page 1 brings nothing.
                simChangeList.clear();
                simChangeAdapter.setData(simChangeList);
                // Reset to "1" so paging restarts even after tokens became null at the last page.
                tokens = "1";
                SimChangeList(commonUtil.getToken(), tokens);
            }
        });

        CustomerRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a user drag arms paging; a fling or settle state alone does not.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Next page once the last loaded row is on screen after a drag.
                if (isScrolling && !isLoading && tokens != null
                        && layoutManager.findLastVisibleItemPosition() == simChangeList.size() - 1) {
                    // Disarmed so the next page needs a new drag. Example: with 20 rows loaded,
                    // position 19 is size - 1, so the page held in tokens is requested.
                    isScrolling = false;
                    SimChangeList(commonUtil.getToken(), tokens);
                }
            }
        });

        // The first load also starts at page "1".
        tokens = "1";
        SimChangeList(commonUtil.getToken(), tokens);
    }

    private void SimChangeList(long token, String page) {
        try {
            // The progress overlay shows and the empty message hides while the request runs.
            Message.setText(getString(R.string.PleaseWaitWhile));
            progressLayout.setVisibility(VISIBLE);
            NoCustomerList.setVisibility(GONE);

            // The credentials are read again from SharedPrefs on every call, so a changed session
            // is picked up on the next page.
            MPIN = SharedPrefs.getStringValue("MPIN", getApplicationContext());
            AccountID = SharedPrefs.getStringValue("AccountID", getApplicationContext());
            AuthToken = SharedPrefs.getStringValue("AuthToken", getApplicationContext());
            isLoading = true;

            // The first argument is sent as an empty string, and the token is sent as text.
            Call<SimChangePost> call = RetrofitClient.getPostService().getCustomerSimChangeDetails("", AccountID, AuthToken, MPIN, page, String.valueOf(token));
            call.enqueue(new Callback<SimChangePost>() {
                @Override
                public void onResponse(Call<SimChangePost> call, Response<SimChangePost> response) {
                    try {
                        // Loading and refresh state are reset before the body is examined, so they
                        // reset on every branch below, including errors.
                        isLoading = false;
                        progressLayout.setVisibility(GONE);
                        if (SwipeRefresh.isRefreshing()) {
                            SwipeRefresh.setRefreshing(false);
                        }
                        if (response.isSuccessful()) {
                            SimChangePost post = response.body();
                            // An empty page_no means no further page.
                            if (!post.getPage_no().isEmpty()) {
                                // tokens is updated from page_no before the response field is
                                // checked, so it changes even when the server reports a failure.
                                tokens = post.getPage_no();
                            } else {
                                tokens = null;
                            }
                            if (post.getResponse() != null) {
                                if (post.getResponse().equalsIgnoreCase("success")) {
                                    if (post.getData() != null && post.getData().size() > 0) {
                                        // Rows are appended, so the pages add up in the order
                                        // their replies arrive.
                                        simChangeList.addAll(post.getData());
                                        simChangeAdapter.setData(simChangeList);
                                        CustomerRV.setVisibility(VISIBLE);
                                        NoCustomerList.setVisibility(GONE);
                                    } else {
                                        // A success with no rows shows the empty view only if
                                        // nothing was loaded before.
                                        showEmpty();
                                    }
                                    // The server's message is shown as a toast on success too.
                                    Toast.makeText(SimChangeListActivity.this, post.getMessage(), Toast.LENGTH_LONG).show();
                                } else {
                                    showEmpty();
                                    Toast.makeText(SimChangeListActivity.this, post.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                showEmpty();
                                Toast.makeText(SimChangeListActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            showEmpty();
                            Toast.makeText(SimChangeListActivity.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Any exception while reading the reply, including from the body's
                        // getters, leads here with its message shown.
                        showEmpty();
                        Toast.makeText(SimChangeListActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<SimChangePost> call, Throwable t) {
                    // A call that got no usable reply resets the same state as the reply path
                    // does.
                    isLoading = false;
                    if (SwipeRefresh.isRefreshing()) {
                        SwipeRefresh.setRefreshing(false);
                    }
                    progressLayout.setVisibility(GONE);
                    showEmpty();
                    Toast.makeText(SimChangeListActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // An exception while building or enqueuing the call resets the state the reply would
            // have reset.
            isLoading = false;
            if (SwipeRefresh.isRefreshing()) {
                SwipeRefresh.setRefreshing(false);
            }
            progressLayout.setVisibility(GONE);
            showEmpty();
            Toast.makeText(SimChangeListActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The empty view shows only while no row has been loaded; a failed later page keeps the rows.
     */
    private void showEmpty() {
        // Example: if page 1 loaded 20 rows and page 2 fails, the size is 20, so the rows stay
        // visible.
        if (simChangeList.size() == 0) {
            CustomerRV.setVisibility(GONE);
            NoCustomerList.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow just closes the screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
