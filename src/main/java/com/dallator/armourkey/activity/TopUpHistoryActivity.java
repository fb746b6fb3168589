/*
 * Shows the account's top-up transactions in a list loaded from the server. onCreate sets up the
 * list, then calls TopUpHistory once right away and again on each swipe-to-refresh, each time with
 * a fresh token from CommonUtil. TopUpHistory reads the MPIN, account ID and auth token from
 * SharedPrefs, shows a loading panel and sends an asynchronous Retrofit call. The callback hides
 * the panel, stops the refresh spinner and either binds the returned rows to a new
 * TopUpHistoryAdapter or shows the empty-history text, reporting server messages in toasts. The up
 * arrow closes the screen.
 */
package com.dallator.armourkey.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallator.armourkey.Adapter.TopUpHistoryAdapter;
import com.dallator.armourkey.R;
import com.dallator.armourkey.api.RetrofitClient;
import com.dallator.armourkey.api.topup.TopUpPost;
import com.dallator.armourkey.api.topup.TopUpResult;
import com.dallator.armourkey.util.CommonUtil;
import com.dallator.armourkey.util.SharedPrefs;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopUpHistoryActivity extends AppCompatActivity {

    private RecyclerView TopUpHistoryRV;
    private SwipeRefreshLayout SwipeRefresh;
    private LinearLayoutManager layoutManager;
    private TopUpHistoryAdapter topUpHistoryAdapter;
    /**
     * Starts empty and is replaced wholesale by the server's list on each successful, non-empty
     * load.
     */
    private ArrayList<TopUpResult> topUpResults = new ArrayList<>();
    /**
     * Re-read from SharedPrefs on every request, so values changed elsewhere are picked up on the
     * next refresh.
     */
    private String MPIN = "", AccountID = "", AuthToken = "";
    private CommonUtil commonUtil;
    private ActionBar actionBar;
    private LinearLayout progressLayout;
    private TextView Message, NoTopUpHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up_history);
        commonUtil = new CommonUtil();
        commonUtil.FLAG_SECURE(getWindow());

        actionBar = getSupportActionBar();
        // Enables the up arrow whose android.R.id.home click is handled in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.top_up_history));

        SwipeRefresh = findViewById(R.id.SwipeRefresh);
        TopUpHistoryRV = findViewById(R.id.TopUpHistoryRV);
        progressLayout = findViewById(R.id.progressLayout);
        Message = findViewById(R.id.Message);
        NoTopUpHistory = findViewById(R.id.NoTopUpHistory);

        // Vertical and not reversed; the divider is given the same orientation so it draws lines
        // between rows.
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(TopUpHistoryRV.getContext(), layoutManager.getOrientation());
        TopUpHistoryRV.addItemDecoration(dividerItemDecoration);
        TopUpHistoryRV.setLayoutManager(layoutManager);
        // Lets RecyclerView skip re-measuring itself when the adapter's contents change.
        TopUpHistoryRV.setHasFixedSize(true);

        SwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The response and failure paths both check isRefreshing and clear the spinner.
                SwipeRefresh.setRefreshing(true);
                long token = commonUtil.getToken();
                TopUpHistory(token);
            }
        });

        // Initial load when the screen is created; pulling to refresh repeats the same call with a
        // new token.
        long token = commonUtil.getToken();
        TopUpHistory(token);
    }

    private void TopUpHistory(long token) {
        try {
            // Loading state: only the progress panel is visible until a callback runs.
            Message.setText(getString(R.string.PleaseWaitLoadingTopupHistory));
            progressLayout.setVisibility(View.VISIBLE);
            TopUpHistoryRV.setVisibility(View.GONE);
            NoTopUpHistory.setVisibility(View.GONE);

            MPIN = SharedPrefs.getStringValue("MPIN", getApplicationContext());
            AccountID = SharedPrefs.getStringValue("AccountID", getApplicationContext());
            AuthToken = SharedPrefs.getStringValue("AuthToken", getApplicationContext());

            // The first argument is sent as an empty string, and the token is sent as its decimal
            // text, e.g. 42 becomes "42".
            Call<TopUpPost> call = RetrofitClient.getPostService().getRetailerTransaction("", AccountID, AuthToken, MPIN, String.valueOf(token));
            // enqueue runs the request off the main thread, and on Android Retrofit delivers the
            // callbacks on the main thread, so the views can be changed directly.
            call.enqueue(new Callback<TopUpPost>() {
                @Override
                public void onResponse(Call<TopUpPost> call, Response<TopUpPost> response) {
                    try {
                        // Whatever the outcome, the loading panel is removed and the list shown
                        // again before the body is examined.
                        progressLayout.setVisibility(View.GONE);
                        TopUpHistoryRV.setVisibility(View.VISIBLE);
                        if (SwipeRefresh.isRefreshing()) {
                            SwipeRefresh.setRefreshing(false);
                        }
                        if(response.isSuccessful()) {
                            TopUpPost post = response.body();
                            if(post.getResponse() != null) {
                                // The match ignores case, so "SUCCESS" also counts; any other
                                // value only shows the server message and leaves the list with its
                                // previous adapter, if any.
                                if(post.getResponse().equalsIgnoreCase("success")){
                                    if(post.getData() != null) {
                                        if(post.getData().size() > 0) {
                                            topUpResults = post.getData();
                                            Toast.makeText(TopUpHistoryActivity.this,post.getMessage(),Toast.LENGTH_LONG).show();
                                            // A new adapter is built for every load instead of
                                            // updating the old one.
                                            topUpHistoryAdapter = new TopUpHistoryAdapter(TopUpHistoryActivity.this, topUpResults);
                                            TopUpHistoryRV.setAdapter(topUpHistoryAdapter);
                                            NoTopUpHistory.setVisibility(View.GONE);
                                        } else {
                                            // A success with an empty list hides the list and
                                            // shows the empty-history text, as does missing data
                                            // below.
                                            TopUpHistoryRV.setVisibility(View.GONE);
                                            NoTopUpHistory.setVisibility(View.VISIBLE);
                                            Toast.makeText(TopUpHistoryActivity.this,post.getMessage(),Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        TopUpHistoryRV.setVisibility(View.GONE);
                                        NoTopUpHistory.setVisibility(View.VISIBLE);
                                        Toast.makeText(TopUpHistoryActivity.this,post.getMessage(),Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(TopUpHistoryActivity.this,post.getMessage(),Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // With no response field, a generic error string is shown instead
                                // of the server message.
                                Toast.makeText(TopUpHistoryActivity.this,getString(R.string.Something_Went_Wrong),Toast.LENGTH_LONG).show();
                            }

                        } else {
                            // For a non-2xx HTTP status, the reason text from Retrofit's Response
                            // is shown.
                            Toast.makeText(TopUpHistoryActivity.this,response.message(),Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Any exception while reading the body is shown as a toast with its
                        // message rather than propagating.
                        Toast.makeText(TopUpHistoryActivity.this,"Exception - "+e.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<TopUpPost> call, Throwable t) {
                    if (SwipeRefresh.isRefreshing()) {
                        SwipeRefresh.setRefreshing(false);
                    }
                    progressLayout.setVisibility(View.GONE);
                    TopUpHistoryRV.setVisibility(View.VISIBLE);
                    NoTopUpHistory.setVisibility(View.VISIBLE);
                    Toast.makeText(TopUpHistoryActivity.this,getString(R.string.Something_Went_Wrong),Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception e) {
            // Exceptions while reading preferences or building and enqueuing the call end up here
            // and get the same view cleanup as onFailure.
            if (SwipeRefresh.isRefreshing()) {
                SwipeRefresh.setRefreshing(false);
            }
            progressLayout.setVisibility(View.GONE);
            TopUpHistoryRV.setVisibility(View.VISIBLE);
            NoTopUpHistory.setVisibility(View.VISIBLE);
            Toast.makeText(TopUpHistoryActivity.this,getString(R.string.Something_Went_Wrong),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes this screen; every other item goes to the
            // default handling.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
