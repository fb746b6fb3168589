/*
 * Shows a paged customer list fetched over Retrofit, and narrows it on the device by status and
 * product-type spinners, by a prefix search, or by a server-side search, a financer filter from a
 * bottom sheet, and a sync action. CustomerList picks one of five page endpoints, appends each
 * page's rows to customerList, and stores the next page number in tokens; the scroll listener
 * feeds tokens back in to fetch the following page. Local filters copy matching rows from
 * customerList into customerListTemp and bind a fresh adapter to that subset. Every full reload
 * clears customerList and sets oldtokens to null before asking for page "1", so the
 * duplicate-request check in CustomerList lets it through.
 */
package com.dallator.armourkey.activity;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.dallator.armourkey.Adapter.CustomerAdapter;
import com.dallator.armourkey.Adapter.FinancerAdapter;
import com.dallator.armourkey.R;
import com.dallator.armourkey.api.CommonPost;
import com.dallator.armourkey.api.RetrofitClient;
import com.dallator.armourkey.api.RetrofitClient5;
import com.dallator.armourkey.api.customer.CustomerPost;
import com.dallator.armourkey.api.customer.CustomerResult;
import com.dallator.armourkey.api.financerlist.FinancerPost;
import com.dallator.armourkey.api.financerlist.FinancerResult;
import com.dallator.armourkey.util.CommonUtil;
import com.dallator.armourkey.util.SharedPrefs;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements CustomerAdapter.CheckCallback so the adapter can ask for a full reload through
 * onCheckCallback, which keeps the current status or lock mode.
 */
public class CustomerListActivity extends AppCompatActivity implements CustomerAdapter.CheckCallback {

    private LinearLayout progressLayout;
    private LinearLayoutManager layoutManager;
    /**
     * Every row received so far, page after page, in arrival order. It is handed to the first
     * adapter and to setData after each page. Reloads clear it in place and never replace it, so
     * adapters that hold it see the change.
     */
    private ArrayList<CustomerResult> customerList = new ArrayList<>();
    /**
     * Subset rebuilt by each spinner listener and by the search TextWatcher. Each rebuild clears
     * it first, so it never collects stale matches. customerList is only read while it is built.
     */
    private ArrayList<CustomerResult> customerListTemp = new ArrayList<>();
    private RecyclerView CustomerRV;
    private SwipeRefreshLayout SwipeRefresh;
    /**
     * True from the moment a page request is enqueued until its response, failure or exception
     * handler runs. The two spinner listeners do nothing while it is set.
     */
    boolean isLoading = false;
    /**
     * Set when the user starts dragging and cleared as soon as a page load fires, so one drag can
     * start at most one load.
     */
    boolean isScrolling = false;
    /**
     * Filled from layoutManager on every onScrolled call and used only for the end-of-list test.
     */
    int currentItems, totalItems, scrollOutItems;
    /**
     * tokens is the next page number to request, as a string. It becomes null once the server
     * returns an empty page_no, which stops scroll paging. oldtokens is the page number of the
     * last request sent, and CustomerList compares against it.
     */
    String tokens = null, oldtokens = null;
    private CustomerAdapter customerAdapter;
    private ActionBar actionBar;
    private TextInputEditText SearchTxt;
    private ImageView Search;
    private CommonUtil commonUtil;
    private TextView Message, NoCustomerList, total_count;
    /**
     * Read again from SharedPrefs just before each customer-list request and sent with it.
     */
    private String MPIN = "", AccountID = "", AuthToken = "";
    /**
     * Mode selectors where -1 means unset. In onCreate at most one of them is taken from the
     * intent. In CustomerList the first one that is zero or more, in this order, picks the
     * matching status, device-status or Apple endpoint.
     */
    int index = -1, lockindex = -1, appleIndex = -1;
    private BottomSheetDialog bottomSheetDialog;
    private AppCompatButton apply;
    private Spinner spinnerFinancer, spinnerFL, spinnerAppType;
    /**
     * Name picked in the bottom-sheet financer spinner. It stays null until a selection is made
     * and keeps its last value between dialogs.
     */
    private String financer_name = null;
    /**
     * The financer filter that page 1 of the current list was sent with; later pages carry it.
     */
    private String applied_financer = "";
    /**
     * Set by financer_list only on a success response with at least one entry; otherwise it stays
     * null, and the bottom sheet then shows a not-found toast.
     */
    private ArrayList<FinancerResult> financerResults;
    /**
     * Request codes that onActivityResult checks. A RESULT_OK reply carrying a true "Flag" extra
     * on any of them reloads from page 1.
     */
    public static final int ADD_RESULT = 10, EMI_RESULT = 11, SIGN_RESULT = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_list);
        commonUtil = new CommonUtil();
        commonUtil.FLAG_SECURE(getWindow());
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.customer_list));
        SearchTxt = findViewById(R.id.SearchTxt);
        Search = findViewById(R.id.Search);
        SwipeRefresh = findViewById(R.id.SwipeRefresh);
        CustomerRV = findViewById(R.id.CustomerRV);
        progressLayout = findViewById(R.id.progressLayout);
        Message = findViewById(R.id.Message);
        NoCustomerList = findViewById(R.id.NoCustomerList);
        spinnerFL = findViewById(R.id.spinnerFL);
        spinnerAppType = findViewById(R.id.spinnerAppType);
        total_count = findViewById(R.id.total_count);
        layoutManager = new LinearLayoutManager(CustomerListActivity.this);
        CustomerRV.setLayoutManager(layoutManager);
        CustomerRV.setHasFixedSize(true);
        // The first adapter wraps customerList itself, so rows added later and passed through
        // setData appear without a rebind.
        customerAdapter = new CustomerAdapter(CustomerListActivity.this, customerList);
        CustomerRV.setAdapter(customerAdapter);
        // The extras are checked in order and the first one present wins. In any of these three
        // modes the status spinner is hidden; only the plain list shows it.
        if (getIntent().hasExtra("index")) {
            index = getIntent().getIntExtra("index", -1);
            spinnerFL.setVisibility(GONE);
        } else if (getIntent().hasExtra("lockindex")) {
            lockindex = getIntent().getIntExtra("lockindex", -1);
            spinnerFL.setVisibility(GONE);
        } else if (getIntent().hasExtra("appleIndex")) {
            appleIndex = getIntent().getIntExtra("appleIndex", -1);
            spinnerFL.setVisibility(GONE);
        } else {
            spinnerFL.setVisibility(VISIBLE);
        }
        // Page "1" with oldtokens still null passes the duplicate check. The empty filter string
        // sets applied_financer to "" for the pages that follow.
        tokens = "1";
        customerList.clear();
        CustomerList(commonUtil.getToken(), null, tokens,"");
        // Status spinner. Position 0 keeps every status; positions 1, 2, 3 and 4 keep rows whose
        // status is "1", "3", "0" and "2" in that order.
        ArrayAdapter<CharSequence> spinnerFLAdapter = ArrayAdapter.createFromResource(getApplicationContext(), R.array.codes, R.layout.spinner_list_item);
        spinnerFLAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFL.setAdapter(spinnerFLAdapter);
        // Combines the chosen status with the current product-type position. Product position p
        // from 1 to 5 keeps rows whose product_type is p minus 1, and position 0 keeps all types.
        // Example: status position 2 with product position 3 keeps only rows with status "3" and
        // product_type "2".
        spinnerFL.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This listener also fires after the setSelection calls in the reset paths. While
                // a request is in flight the guard leaves customerListTemp and the adapter
                // untouched.
                if (!isLoading) {
                    customerListTemp.clear();
                    for (int i = 0; i < customerList.size(); i++) {
                        // Position 0 means any status, so only the product-type test applies here.
                        if (position == 0) {
                            if (spinnerAppType.getSelectedItemPosition() == 0) {
                                customerListTemp.add(customerList.get(i));
                            } else if (spinnerAppType.getSelectedItemPosition() == 1 && customerList.get(i).getProduct_type().equals("0")) {
                                customerListTemp.add(customerList.get(i));
                            } else if (spinnerAppType.getSelectedItemPosition() == 2 && customerList.get(i).getProduct_type().equals("1")) {
                                customerListTemp.add(customerList.get(i));
                            } else if (spinnerAppType.getSelectedItemPosition() == 3 && customerList.get(i).getProduct_type().equals("2")) {
                                customerListTemp.add(customerList.get(i));
                            } else if (spinnerAppType.getSelectedItemPosition() == 4 && customerList.get(i).getProduct_type().equals("3")) {
                                customerListTemp.add(customerList.get(i));
                            } else if (spinnerAppType.getSelectedItemPosition() == 5 && customerList.get(i).getProduct_type().equals("4")) {
                                customerListTemp.add(customerList.get(i));
                            }
                        } else {
                            // Status is compared case-insensitively, while product_type uses a
                            // plain equals.
                            if (position == 1 && customerList.get(i).getStatus().equalsIgnoreCase("1")) {
                                if (spinnerAppType.getSelectedItemPosition() == 0) {
                                    customerListTemp.add(customerList.get(i));
                                } else if (spinnerAppType.getSelectedItemPosition() == 1 && customerList.get(i).getProduct_type().equals("0")) {
                                    customerListTemp.add(customerList.get(i));
                                } else if (spinnerAppType.getSelectedItemPosition() == 2 && customerList.get(i).getProduct_type().equals("1")) {
                                    customerListTemp.add(customerList.get(i));
                                } else if (spinnerAppType.getSelectedItemPosition() == 3 && customerList.get(i).getProduct_type().equals("2")) {
                                    customerListTemp.add(customerList.get(i));
                                } else if (spinnerAppType.getSelectedItemPosition() == 4 && customerList.get(i).getProduct_type().equals("3")) {
                                    customerListTemp.add(customerList.get(i));
                                } else if (spinnerAppType.getSelectedItemPosition() == 5 && customerList.get(i).getProduct_type().equals("4")) {
                                    customerListTemp.add(customerList.get(i));
                                }
                            } else if (position == 2 && customerList.get(i).getStatus().equalsIgnoreCase("3")) {
                                if (spinnerAppType.getSelectedItemPosition() == 0) {
                                    customerListTemp.add(customerList.get(i));
                                } else if (spinnerAppType.getSelectedItemPosition() == 1 && customerList.get(i).getProduct_type().equals("0")) {
                                    customerListTemp.add(customerList.get(i));
                                } else if (spinnerAppType.getSelectedItemPosition() == 2 && customerList.get(i).getProduct_type().equals("1")) {
                                    customerListTemp.add(customerList.get(i));
                                } else if (spinnerAppType.getSelectedItemPosition() == 3 && customerList.get(i).getProduct_type().equals("2")) {
                                    customerListTemp.add(customerList.get(i));
                                } else if (spinnerAppType.getSelectedItemPosition() == 4 && customerList.get(i).getProduct_type().equals("3")) {
                                    customerListTemp.add(customerList.get(i));
                                } else if (spinnerAppType.getSelectedItemPosition() == 5 && customerList.get(i).getProduct_type().equals("4")) {
                                    customerListTemp.add(customerList.get(i));
                                }
                            } else if (position == 3 && customerList.get(i).getStatus().equalsIgnoreCase("0")) {
                                if (spinnerAppType.getSelectedItemPosition() == 0) {
                                    customerListTemp.add(customerList.get(i));
                                } else if (spinnerAppType.getSelectedItemPosition() == 1 && customerList.get(i).getProduct_type().equals("0")) {
                                    customerListTemp.add(customerList.get(i));
                                } else if (spinnerAppType.getSelectedItemPosition() == 2 && customerList.get(i).getProduct_type().equals("1")) {
                                    customerListTemp.add(customerList.get(i));
                                } else if (spinnerAppType.getSelectedItemPosition() == 3 && customerList.get(i).getProduct_type().equals("2")) {
                                    customerListTemp.add(customerList.get(i));
                                } else if (spinnerAppType.getSelectedItemPosition() == 4 && customerList.get(i).getProduct_type().equals("3")) {
                                    customerListTemp.add(customerList.get(i));
                                } else if (spinnerAppType.getSelectedItemPosition() == 5 && customerList.get(i).getProduct_type().equals("4")) {
                                    customerListTemp.add(customerList.get(i));
                                }
                            } else if (position == 4 && customerList.get(i).getStatus().equalsIgnoreCase("2")) {
                                if (spinnerAppType.getSelectedItemPosition() == 0) {
                                    customerListTemp.add(customerList.get(i));
                                } else if (spinnerAppType.getSelectedItemPosition() == 1 && customerList.get(i).getProduct_type().equals("0")) {
                                    customerListTemp.add(customerList.get(i));
                                } else if (spinnerAppType.getSelectedItemPosition() == 2 && customerList.get(i).getProduct_type().equals("1")) {
                                    customerListTemp.add(customerList.get(i));
                                } else if (spinnerAppType.getSelectedItemPosition() == 3 && customerList.get(i).getProduct_type().equals("2")) {
                                    customerListTemp.add(customerList.get(i));
                                } else if (spinnerAppType.getSelectedItemPosition() == 4 && customerList.get(i).getProduct_type().equals("3")) {
                                    customerListTemp.add(customerList.get(i));
                                } else if (spinnerAppType.getSelectedItemPosition() == 5 && customerList.get(i).getProduct_type().equals("4")) {
                                    customerListTemp.add(customerList.get(i));
                                }
                            }
                        }

                    }
                    // The total shows the filtered count, not the number of rows loaded.
                    total_count.setText("Total : " + customerListTemp.size());
                    if (customerListTemp.size() == 0) {
                        CustomerRV.setVisibility(GONE);
                        NoCustomerList.setVisibility(VISIBLE);
                    } else {
                        CustomerRV.setVisibility(VISIBLE);
                        NoCustomerList.setVisibility(GONE);
                    }
                    // Later page responses call setData(customerList) on whichever adapter this
                    // field holds at that moment.
                    customerAdapter = new CustomerAdapter(CustomerListActivity.this, customerListTemp);
                    CustomerRV.setAdapter(customerAdapter);
                    customerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Product-type spinner, whose entries come from R.array.ProductSN. Position 0 keeps every
        // product type.
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getApplicationContext(), R.array.ProductSN, R.layout.spinner_list_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAppType.setAdapter(spinnerAdapter);
        // Mirror of the status listener with the roles swapped. Here the product type is chosen by
        // this spinner's position and the status by spinnerFL's current position.
        spinnerAppType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any exception in the filtering pass, such as a row with a missing field, is only
                // logged. The list and adapter are then left as they were partway through.
                try {
                    if (!isLoading) {
                        customerListTemp.clear();
                        for (int i = 0; i < customerList.size(); i++) {
                            // Position 0 means any product type, so only the status test against
                            // spinnerFL applies.
                            if (position == 0) {
                                if (spinnerFL.getSelectedItemPosition() == 0) {
                                    customerListTemp.add(customerList.get(i));
                                } else if (spinnerFL.getSelectedItemPosition() == 1 && customerList.get(i).getStatus().equalsIgnoreCase("1")) {
                                    customerListTemp.add(customerList.get(i));
                                } else if (spinnerFL.getSelectedItemPosition() == 2 && customerList.get(i).getStatus().equalsIgnoreCase("3")) {
                                    customerListTemp.add(customerList.get(i));
                                } else if (spinnerFL.getSelectedItemPosition() == 3 && customerList.get(i).getStatus().equalsIgnoreCase("0")) {
                                    customerListTemp.add(customerList.get(i));
                                } else if (spinnerFL.getSelectedItemPosition() == 4 && customerList.get(i).getStatus().equalsIgnoreCase("2")) {
                                    customerListTemp.add(customerList.get(i));
                                }
                            } else {
                                if (position == 1 && customerList.get(i).getProduct_type().equals("0")) {
                                    if (spinnerFL.getSelectedItemPosition() == 0) {
                                        customerListTemp.add(customerList.get(i));
                                    } else if (spinnerFL.getSelectedItemPosition() == 1 && customerList.get(i).getStatus().equalsIgnoreCase("1")) {
                                        customerListTemp.add(customerList.get(i));
                                    } else if (spinnerFL.getSelectedItemPosition() == 2 && customerList.get(i).getStatus().equalsIgnoreCase("3")) {
                                        customerListTemp.add(customerList.get(i));
                                    } else if (spinnerFL.getSelectedItemPosition() == 3 && customerList.get(i).getStatus().equalsIgnoreCase("0")) {
                                        customerListTemp.add(customerList.get(i));
                                    } else if (spinnerFL.getSelectedItemPosition() == 4 && customerList.get(i).getStatus().equalsIgnoreCase("2")) {
                                        customerListTemp.add(customerList.get(i));
                                    }
                                } else if (position == 2 && customerList.get(i).getProduct_type().equals("1")) {
                                    if (spinnerFL.getSelectedItemPosition() == 0) {
                                        customerListTemp.add(customerList.get(i));
                                    } else if (spinnerFL.getSelectedItemPosition() == 1 && customerList.get(i).getStatus().equalsIgnoreCase("1")) {
                                        customerListTemp.add(customerList.get(i));
                                    } else if (spinnerFL.getSelectedItemPosition() == 2 && customerList.get(i).getStatus().equalsIgnoreCase("3")) {
                                        customerListTemp.add(customerList.get(i));
                                    } else if (spinnerFL.getSelectedItemPosition() == 3 && customerList.get(i).getStatus().equalsIgnoreCase("0")) {
                                        customerListTemp.add(customerList.get(i));
                                    } else if (spinnerFL.getSelectedItemPosition() == 4 && customerList.get(i).getStatus().equalsIgnoreCase("2")) {
                                        customerListTemp.add(customerList.get(i));
                                    }
                                } else if (position == 3 && customerList.get(i).getProduct_type().equals("2")) {
                                    if (spinnerFL.getSelectedItemPosition() == 0) {
                                        customerListTemp.add(customerList.get(i));
                                    } else if (spinnerFL.getSelectedItemPosition() == 1 && customerList.get(i).getStatus().equalsIgnoreCase("1")) {
                                        customerListTemp.add(customerList.get(i));
                                    } else if (spinnerFL.getSelectedItemPosition() == 2 && customerList.get(i).getStatus().equalsIgnoreCase("3")) {
                                        customerListTemp.add(customerList.get(i));
                                    } else if (spinnerFL.getSelectedItemPosition() == 3 && customerList.get(i).getStatus().equalsIgnoreCase("0")) {
                                        customerListTemp.add(customerList.get(i));
                                    } else if (spinnerFL.getSelectedItemPosition() == 4 && customerList.get(i).getStatus().equalsIgnoreCase("2")) {
                                        customerListTemp.add(customerList.get(i));
                                    }
                                } else if (position == 4 && customerList.get(i).getProduct_type().equals("3")) {
                                    if (spinnerFL.getSelectedItemPosition() == 0) {
                                        customerListTemp.add(customerList.get(i));
                                    } else if (spinnerFL.getSelectedItemPosition() == 1 && customerList.get(i).getStatus().equalsIgnoreCase("1")) {
                                        customerListTemp.add(customerList.get(i));
                                    } else if (spinnerFL.getSelectedItemPosition() == 2 && customerList.get(i).getStatus().equalsIgnoreCase("3")) {
                                        customerListTemp.add(customerList.get(i));
                                    } else if (spinnerFL.getSelectedItemPosition() == 3 && customerList.get(i).getStatus().equalsIgnoreCase("0")) {
                                        customerListTemp.add(customerList.get(i));
                                    } else if (spinnerFL.getSelectedItemPosition() == 4 && customerList.get(i).getStatus().equalsIgnoreCase("2")) {
                                        customerListTemp.add(customerList.get(i));
                                    }
                                } else if (position == 5 && customerList.get(i).getProduct_type().equals("4")) {
                                    if (spinnerFL.getSelectedItemPosition() == 0) {
                                        customerListTemp.add(customerList.get(i));
                                    } else if (spinnerFL.getSelectedItemPosition() == 1 && customerList.get(i).getStatus().equalsIgnoreCase("1")) {
                                        customerListTemp.add(customerList.get(i));
                                    } else if (spinnerFL.getSelectedItemPosition() == 2 && customerList.get(i).getStatus().equalsIgnoreCase("3")) {
                                        customerListTemp.add(customerList.get(i));
                                    } else if (spinnerFL.getSelectedItemPosition() == 3 && customerList.get(i).getStatus().equalsIgnoreCase("0")) {
                                        customerListTemp.add(customerList.get(i));
                                    } else if (spinnerFL.getSelectedItemPosition() == 4 && customerList.get(i).getStatus().equalsIgnoreCase("2")) {
                                        customerListTemp.add(customerList.get(i));
                                    }
                                }
                            }

                        }
                        // Each filter pass ends with the same count, empty-view and adapter
                        // rebinding steps.
                        total_count.setText("Total : " + customerListTemp.size());
                        if (customerListTemp.size() == 0) {
                            CustomerRV.setVisibility(GONE);
                            NoCustomerList.setVisibility(VISIBLE);
                        } else {
                            CustomerRV.setVisibility(VISIBLE);
                            NoCustomerList.setVisibility(GONE);
                        }
                        customerAdapter = new CustomerAdapter(CustomerListActivity.this, customerListTemp);
                        CustomerRV.setAdapter(customerAdapter);
                        customerAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    Log.e("Exception : ", ex.getMessage());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Pull-to-refresh drops all loaded rows, the search text, the list mode and both spinner
        // choices, then asks for page 1 with no financer filter.
        SwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SwipeRefresh.setRefreshing(true);
                long token = commonUtil.getToken();
                customerList.clear();
                // Clearing the text fires the TextWatcher's empty branch. customerList was just
                // cleared, so the empty view shows until the response arrives.
                SearchTxt.setText("");
                // Without this reset, page "1" would be dropped whenever the last request sent was
                // also page "1".
                oldtokens = null;
                index = -1;
                lockindex = -1;
                appleIndex = -1;
                spinnerFL.setVisibility(VISIBLE);
                spinnerFL.setSelection(0);
                spinnerAppType.setVisibility(VISIBLE);
                spinnerAppType.setSelection(0);
                CustomerList(token, null, "1","");
            }
        });
        // Runs a server-side search from page 1. Empty text only shows a toast and sends nothing.
        // The search text is kept, so scroll paging continues the same search.
        Search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SearchTxt.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(CustomerListActivity.this, getString(R.string.PleaseEnterCustomerAnyDetails), Toast.LENGTH_SHORT).show();
                } else {
                    SwipeRefresh.setRefreshing(true);
                    long token = commonUtil.getToken();
                    customerList.clear();
                    oldtokens = null;
                    index = -1;
                    lockindex = -1;
                    appleIndex = -1;
                    spinnerFL.setVisibility(VISIBLE);
                    spinnerFL.setSelection(0);
                    spinnerAppType.setVisibility(VISIBLE);
                    spinnerAppType.setSelection(0);
                    // A non-null search string makes CustomerList use the search endpoint whatever
                    // the mode fields hold.
                    CustomerList(token, SearchTxt.getText().toString(), "1","");
                }
            }
        });
        // Local prefix search over the rows already loaded. A row matches when its mobile, email,
        // full name or IMEI slot starts with the typed text, ignoring case. Null fields are
        // skipped.
        SearchTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The else-if chain adds each row at most once even if several fields match.
                // Example: "ra" keeps a row whose full name is "Ravi" and another whose email
                // begins "raj".
                if (s.length() != 0) {
                    customerListTemp.clear();
                    for (int i = 0; i < customerList.size(); i++) {
                        if (customerList.get(i).getMobile() != null && customerList.get(i).getMobile().toLowerCase().startsWith(s.toString().toLowerCase())) {
                            customerListTemp.add(customerList.get(i));
                        } else if (customerList.get(i).getEmail() != null && customerList.get(i).getEmail().toLowerCase().startsWith(s.toString().toLowerCase())) {
                            customerListTemp.add(customerList.get(i));
                        } else if (customerList.get(i).getFullname() != null && customerList.get(i).getFullname().toLowerCase().startsWith(s.toString().toLowerCase())) {
                            customerListTemp.add(customerList.get(i));
                        } else if (customerList.get(i).getImei_slot() != null && customerList.get(i).getImei_slot().toLowerCase().startsWith(s.toString().toLowerCase())) {
                            customerListTemp.add(customerList.get(i));
                        }
                    }
                    if (customerListTemp.size() == 0) {
                        CustomerRV.setVisibility(GONE);
                        NoCustomerList.setVisibility(VISIBLE);
                    } else {
                        CustomerRV.setVisibility(VISIBLE);
                        NoCustomerList.setVisibility(GONE);
                    }
                    customerAdapter = new CustomerAdapter(CustomerListActivity.this, customerListTemp);
                    CustomerRV.setAdapter(customerAdapter);
                    customerAdapter.notifyDataSetChanged();
                } else {
                    if (customerList.size() == 0) {
                        CustomerRV.setVisibility(GONE);
                        NoCustomerList.setVisibility(VISIBLE);
                    } else {
                        CustomerRV.setVisibility(VISIBLE);
                        NoCustomerList.setVisibility(GONE);
                    }
                    customerAdapter = new CustomerAdapter(CustomerListActivity.this, customerList);
                    CustomerRV.setAdapter(customerAdapter);
                    customerAdapter.notifyDataSetChanged();
                }

            }

            // Runs the same filtering pass once more with the final Editable, so the result
            // matches what onTextChanged produced.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() != 0) {
                    customerListTemp.clear();
                    for (int i = 0; i < customerList.size(); i++) {
                        if (customerList.get(i).getMobile() != null && customerList.get(i).getMobile().toLowerCase().startsWith(s.toString().toLowerCase())) {
                            customerListTemp.add(customerList.get(i));
                        } else if (customerList.get(i).getEmail() != null && customerList.get(i).getEmail().toLowerCase().startsWith(s.toString().toLowerCase())) {
                            customerListTemp.add(customerList.get(i));
                        } else if (customerList.get(i).getFullname() != null && customerList.get(i).getFullname().toLowerCase().startsWith(s.toString().toLowerCase())) {
                            customerListTemp.add(customerList.get(i));
                        } else if (customerList.get(i).getImei_slot() != null && customerList.get(i).getImei_slot().toLowerCase().startsWith(s.toString().toLowerCase())) {
                            customerListTemp.add(customerList.get(i));
                        }
                    }
                    if (customerListTemp.size() == 0) {
                        CustomerRV.setVisibility(GONE);
                        NoCustomerList.setVisibility(VISIBLE);
                    } else {
                        CustomerRV.setVisibility(VISIBLE);
                        NoCustomerList.setVisibility(GONE);
                    }
                    customerAdapter = new CustomerAdapter(CustomerListActivity.this, customerListTemp);
                    CustomerRV.setAdapter(customerAdapter);
                    customerAdapter.notifyDataSetChanged();
                } else {
                    if (customerList.size() == 0) {
                        CustomerRV.setVisibility(GONE);
                        NoCustomerList.setVisibility(VISIBLE);
                    } else {
                        CustomerRV.setVisibility(VISIBLE);
                        NoCustomerList.setVisibility(GONE);
                    }
                    customerAdapter = new CustomerAdapter(CustomerListActivity.this, customerList);
                    CustomerRV.setAdapter(customerAdapter);
                    customerAdapter.notifyDataSetChanged();
                }
            }
        });
        // Pages in more rows when the user drags to the bottom of the list.
        CustomerRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a user drag arms the flag. Scrolls caused by layout or adapter changes
                // cannot start a page load alone.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                currentItems = layoutManager.getChildCount();
                totalItems = layoutManager.getItemCount();
                scrollOutItems = layoutManager.findFirstVisibleItemPosition();
                // Load the next page once the user has scrolled to the end of the loaded list
                if ((isScrolling && (currentItems + scrollOutItems == totalItems) && (totalItems == customerList.size()))) {
                    isScrolling = false;
                    // tokens is null after the last page, so nothing more is requested.
                    if (tokens != null) {
                        NoCustomerList.setVisibility(GONE);
                        long token = commonUtil.getToken();
                        String searchText = null;
                        // Non-empty search text sends the next page to the search endpoint. An
                        // empty box uses the mode endpoints or the plain list.
                        if (!SearchTxt.getText().toString().isEmpty()) {
                            searchText = SearchTxt.getText().toString();
                        }
                        // Sends the filter that page 1 used, not the bottom sheet's current
                        // choice.
                        CustomerList(token, searchText, tokens, applied_financer);
                    }
                }
            }
        });
        // Fetched once when the activity is created, so the bottom sheet can offer financers
        // without waiting.
        financer_list();
    }

    /**
     * Same full reset as pull-to-refresh but without the refresh spinner. It runs after a
     * successful sync.
     */
    private void customerListApiCall() {
        long token = commonUtil.getToken();
        customerList.clear();
        SearchTxt.setText("");
        oldtokens = null;
        index = -1;
        lockindex = -1;
        appleIndex = -1;
        spinnerFL.setVisibility(VISIBLE);
        spinnerFL.setSelection(0);
        spinnerAppType.setVisibility(VISIBLE);
        spinnerAppType.setSelection(0);
        // Page "1" passes the duplicate check because oldtokens was cleared above.
        CustomerList(token, null, "1","");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_filter) {
            showBottomSheetDialog();
        } else if (item.getItemId() == R.id.menu_sync) {
            syncApiCall();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the sync request through RetrofitClient5 and shows the progress overlay meanwhile.
     * Only a "success" response reloads the list from scratch. Any other outcome shows the server
     * message, the HTTP message or a generic error.
     */
    private void syncApiCall() {
        try {
            Message.setText(getString(R.string.PleaseWaitLoadingCustomerList));
            progressLayout.setVisibility(VISIBLE);
            Log.e("RESPONSE", "financer_list");
            RetrofitClient5.getPostService().apple_request_sync("", "YOUR_SYNC_KEY").enqueue(new Callback<CommonPost>() {
                @Override
                public void onResponse(Call<CommonPost> call, Response<CommonPost> response) {
                    try {
                        progressLayout.setVisibility(GONE);
                        Log.e("RESPONSE", String.valueOf(response.isSuccessful()));
                        Log.e("RESPONSE", response.message());
                        if (response.isSuccessful()) {
                            CommonPost post = response.body();
                            // A successful HTTP reply with no body throws in here, and the catch
                            // below shows the exception message.
                            if (post.getResponse() != null) {
                                Log.e("RESPONSE", post.getResponse());
                                Log.e("RESPONSE", String.valueOf(post.getMessage()));
                                if (post.getResponse().equalsIgnoreCase("success")) {
                                    Toast.makeText(getApplicationContext(), post.getMessage(), Toast.LENGTH_LONG).show();
                                    // The reload runs only after the server reports success, so
                                    // the new list reflects the sync.
                                    customerListApiCall();
                                } else {
                                    Toast.makeText(getApplicationContext(), post.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        progressLayout.setVisibility(GONE);
                        Toast.makeText(getApplicationContext(), "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<CommonPost> call, Throwable t) {
                    progressLayout.setVisibility(GONE);
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            progressLayout.setVisibility(GONE);
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A new dialog is built on every open. spinnerFinancer is the dialog's own spinner, found by
     * id inside the dialog layout, and is a different view from the activity's spinnerFL.
     */
    private void showBottomSheetDialog() {
        bottomSheetDialog = new BottomSheetDialog(CustomerListActivity.this);
        bottomSheetDialog.setContentView(R.layout.filterbottomsheetlayout);
        spinnerFinancer = bottomSheetDialog.findViewById(R.id.spinnerFL);
        apply = bottomSheetDialog.findViewById(R.id.apply);
        Log.e("RESPONSE", "showBottomSheetDialog");
        // Apply starts the list again from page 1 with financer_name as the filter. It resets the
        // page number, the duplicate check and the mode fields, clears the rows and the search
        // text, but leaves both activity spinners where they are.
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long token = commonUtil.getToken();
                tokens = "1";
                oldtokens = null;
                index = -1;
                lockindex = -1;
                appleIndex = -1;
                customerList.clear();
                SearchTxt.setText("");
                bottomSheetDialog.cancel();
                // The filter reaches the server only through the plain list endpoint, because
                // every mode field was just reset to -1.
                CustomerList(token, null, tokens, financer_name);
            }
        });
        // With no financers the dialog still opens, and Apply then sends whatever financer_name
        // already holds, possibly null.
        if (financerResults != null && financerResults.size() > 0) {
            loadFinancerlist();
        } else {
            Toast.makeText(this, getString(R.string.FinancerListNotFound), Toast.LENGTH_LONG).show();
        }
        bottomSheetDialog.show();
    }

    /**
     * Loads the financer names for the bottom sheet. A failed call, a non-success response or an
     * empty list leaves financerResults as it was, and every error is swallowed without any
     * message.
     */
    private void financer_list() {
        try {
            long token = commonUtil.getToken();
            Log.e("RESPONSE", "financer_list");
            // The value from commonUtil.getToken() is sent as a string beside an empty first
            // argument, just as the customer calls do.
            RetrofitClient.getPostService().financer_list("", String.valueOf(token)).enqueue(new Callback<FinancerPost>() {
                @Override
                public void onResponse(Call<FinancerPost> call, Response<FinancerPost> response) {
                    try {
                        Log.e("RESPONSE", String.valueOf(response.isSuccessful()));
                        Log.e("RESPONSE", response.message());
                        if (response.isSuccessful()) {
                            FinancerPost post = response.body();
                            if (post.getResponse() != null) {
                                Log.e("RESPONSE", post.getResponse());
                                Log.e("RESPONSE", String.valueOf(post.getMessage()));
                                if (post.getResponse().equalsIgnoreCase("success")) {
                                    if (post.getData() != null && post.getData().size() > 0) {
                                        financerResults = post.getData();
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onFailure(Call<FinancerPost> call, Throwable t) {

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Binds financerResults to the dialog spinner. A selection copies that entry's name into
     * financer_name, which Apply reads later.
     */
    private void loadFinancerlist() {
        FinancerAdapter financerAdapter = new FinancerAdapter(this, R.layout.spinner_list_item, financerResults);
        spinnerFinancer.setAdapter(financerAdapter);
        spinnerFinancer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Android reports the first item as selected when the spinner is first laid out,
                // so financer_name holds entry 0 even if the user never touches the spinner.
                financer_name = financerResults.get(position).getFinancer_name();
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Fetches one page and appends it to customerList. The parameters SearchTxt and tokens hide
     * the fields of the same names, which is why the callback writes
     * CustomerListActivity.this.tokens. A call that repeats the last page number returns at once
     * and only stops the refresh spinner.
     */
    private void CustomerList(long token, String SearchTxt, String tokens,String filter) {
        try {
            // Skip a page request identical to the last one made
            if (oldtokens == null) {
                oldtokens = tokens;
            } else {
                if (oldtokens.equals(tokens)) {
                    if (SwipeRefresh.isRefreshing()) {
                        SwipeRefresh.setRefreshing(false);
                    }
                    return;
                }
                oldtokens = tokens;
            }
            // Only page 1 records the filter; later pages reuse it, so one list never mixes
            // filters.
            if ("1".equals(tokens)) {
                applied_financer = filter;
            }
            Message.setText(getString(R.string.PleaseWaitLoadingCustomerList));
            progressLayout.setVisibility(VISIBLE);
            NoCustomerList.setVisibility(GONE);
            MPIN = SharedPrefs.getStringValue("MPIN", getApplicationContext());
            AccountID = SharedPrefs.getStringValue("AccountID", getApplicationContext());
            AuthToken = SharedPrefs.getStringValue("AuthToken", getApplicationContext());
            // Set before the call is built, so the spinner listeners stop filtering even if
            // building the call throws; the outer catch clears it again.
            isLoading = true;
            Call<CustomerPost> call;
            // A non-null search string wins. Otherwise the first mode field that is zero or more,
            // in the order status, device status, Apple, picks the endpoint, and the plain list is
            // the fallback. Only the plain list endpoint takes the financer filter.
            if (SearchTxt == null) {
                if (index >= 0) {
                    call = RetrofitClient.getPostService().getCustomerListByCustomerStatusPage("", AccountID, AuthToken, MPIN, tokens, String.valueOf(index), String.valueOf(token));
                    Log.e("RESPONSE", "getCustomerListByCustomerStatusPage");
                } else if (lockindex >= 0) {
                    call = RetrofitClient.getPostService().getCustomerListByDeviceStatusPage("", AccountID, AuthToken, MPIN, tokens, String.valueOf(lockindex), String.valueOf(token));
                    Log.e("RESPONSE", "getCustomerListByDeviceStatusPage");
                } else if (appleIndex >= 0) {
                    call = RetrofitClient.getPostService().getAppleRemovedProfileCustomerListPageApi("", AccountID, AuthToken, MPIN, tokens, String.valueOf(appleIndex), String.valueOf(token));
                    Log.e("Response", "honeypot - ");
                    Log.e("Response", "AccountID - " + AccountID);
                    Log.e("Response", "tokens- " + tokens);
                    Log.e("RESPONSE", "String.valueOf(appleIndex) - " + appleIndex);
                    Log.e("RESPONSE", "token -" + token);
                } else {
                    call = RetrofitClient.getPostService().getCustomerListPage("", AccountID, AuthToken, MPIN, tokens, filter, String.valueOf(token));
                    Log.e("RESPONSE", "getCustomerListPage");
                }
            } else {
                call = RetrofitClient.getPostService().getCustomerListSearchPage("", AccountID, AuthToken, MPIN, SearchTxt, tokens, String.valueOf(token));
                Log.e("RESPONSE", "getCustomerListSearchPage");
            }
            // Retrofit on Android runs these callbacks on the main thread, so they may update
            // views directly.
            call.enqueue(new Callback<CustomerPost>() {
                @Override
                public void onResponse(Call<CustomerPost> call, Response<CustomerPost> response) {
                    try {
                        // Cleared first, before anything below can throw, so the filters work
                        // again whatever happens next.
                        isLoading = false;
                        progressLayout.setVisibility(GONE);
                        if (SwipeRefresh.isRefreshing()) {
                            SwipeRefresh.setRefreshing(false);
                        }
                        Log.e("RESPONSE", String.valueOf(response.isSuccessful()));
                        Log.e("RESPONSE", response.message());
                        if (response.isSuccessful()) {
                            Log.e("RESPONSE", String.valueOf(response.isSuccessful()));
                            CustomerPost post = response.body();
                            // A non-empty page_no becomes the next page to request. An empty one
                            // sets tokens to null, which stops scroll paging.
                            if (!post.getPage_no().isEmpty()) {
                                CustomerListActivity.this.tokens = post.getPage_no();
                                Log.e("RESPONSE", "onResponse: " + post.getPage_no());
                            } else {
                                CustomerListActivity.this.tokens = null;
                                Log.e("RESPONSE", "null");
                            }
                            if (post.getResponse() != null) {
                                Log.e("RESPONSE", post.getResponse());
                                Log.e("RESPONSE", String.valueOf(post.getMessage()));
                                if (post.getResponse().equalsIgnoreCase("success")) {
                                    // New rows are appended, never replacing earlier pages. The
                                    // total counts all rows loaded so far, and setData passes the
                                    // whole list to the current adapter.
                                    if (post.getData() != null && post.getData().size() > 0) {
                                        customerList.addAll(post.getData());
                                        total_count.setText("Total : " + customerList.size());
                                        Toast.makeText(CustomerListActivity.this, post.getMessage(), Toast.LENGTH_LONG).show();
                                        customerAdapter.setData(customerList);
                                        CustomerRV.setVisibility(VISIBLE);
                                        NoCustomerList.setVisibility(GONE);
                                    } else {
                                        CustomerRV.setVisibility(GONE);
                                        NoCustomerList.setVisibility(VISIBLE);
                                        total_count.setText("0");
                                        Toast.makeText(CustomerListActivity.this, post.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    CustomerRV.setVisibility(GONE);
                                    NoCustomerList.setVisibility(VISIBLE);
                                    total_count.setText("0");
                                    Toast.makeText(CustomerListActivity.this, post.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                CustomerRV.setVisibility(GONE);
                                NoCustomerList.setVisibility(VISIBLE);
                                total_count.setText("0");
                                Toast.makeText(CustomerListActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            CustomerRV.setVisibility(GONE);
                            NoCustomerList.setVisibility(VISIBLE);
                            total_count.setText("0");
                            Toast.makeText(CustomerListActivity.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        CustomerRV.setVisibility(GONE);
                        NoCustomerList.setVisibility(VISIBLE);
                        total_count.setText("0");
                        Toast.makeText(CustomerListActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<CustomerPost> call, Throwable t) {
                    isLoading = false;
                    // The failed page may be asked for again, and rows already loaded stay shown.
                    oldtokens = null;
                    if (SwipeRefresh.isRefreshing()) {
                        SwipeRefresh.setRefreshing(false);
                    }
                    progressLayout.setVisibility(GONE);
                    // The empty view appears only when nothing has been loaded yet.
                    if (customerList.isEmpty()) {
                        CustomerRV.setVisibility(GONE);
                        NoCustomerList.setVisibility(VISIBLE);
                        total_count.setText("0");
                    }
                    Toast.makeText(CustomerListActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            isLoading = false;
            Log.e("RESPONSE", "Exception- " + e.getMessage());
            if (SwipeRefresh.isRefreshing()) {
                SwipeRefresh.setRefreshing(false);
            }
            progressLayout.setVisibility(GONE);
            CustomerRV.setVisibility(GONE);
            NoCustomerList.setVisibility(VISIBLE);
            total_count.setText("0");
            Toast.makeText(this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == ADD_RESULT && resultCode == RESULT_OK && intent != null) {
            if (intent.getBooleanExtra("Flag", false)) {
                long token = commonUtil.getToken();
                customerList.clear();
                oldtokens = null;
                // A null search string makes the reload skip the search endpoint even if the
                // search box still holds text.
                CustomerList(token, null, "1","");
            }
        }
        if (requestCode == EMI_RESULT && resultCode == RESULT_OK && intent != null) {
            if (intent.getBooleanExtra("Flag", false)) {
                long token = commonUtil.getToken();
                customerList.clear();
                oldtokens = null;
                CustomerList(token, null, "1","");
            }
        }
        if (requestCode == SIGN_RESULT && resultCode == RESULT_OK && intent != null) {
            if (intent.getBooleanExtra("Flag", false)) {
                long token = commonUtil.getToken();
                customerList.clear();
                oldtokens = null;
                CustomerList(token, null, "1","");
            }
        }
    }

    @Override
    public void onCheckCallback() {
        long token = commonUtil.getToken();
        customerList.clear();
        oldtokens = null;
        CustomerList(token, null, "1","");
    }
}
