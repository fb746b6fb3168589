/*
 * Runs the retailer home screen. onCreate binds the views and reads the stored account ID, MPIN
 * and auth token from shared preferences. It wires each tile and drawer item to start another
 * screen, then starts four separate loads: a Play in-app update check, the account balance
 * request, the advertisement request and a watcher on the Firebase "version" value. The two
 * Retrofit requests each send a fresh token from CommonUtil and fill views from their callbacks;
 * every outcome of the advertisement request ends in loadBanner, where null means use the built-in
 * banners. onResume checks Play again, reloads the balance when the "Refresh" preference is set
 * and counts unread local notifications, and onDestroy removes the Play install listener and the
 * Firebase listener.
 */
package com.dallator.armourkey.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dallator.armourkey.Adapter.SliderAdapter;
import com.dallator.armourkey.BuildConfig;
import com.dallator.armourkey.Model.SliderData;
import com.dallator.armourkey.R;
import com.dallator.armourkey.api.RetrofitClient;
import com.dallator.armourkey.api.advertise.BannerPost;
import com.dallator.armourkey.api.advertise.BannerResult;
import com.dallator.armourkey.api.balance.BalancePost;
import com.dallator.armourkey.db.DatabaseClient;
import com.dallator.armourkey.db.NotificationTable;
import com.dallator.armourkey.util.AdvertiseDialog;
import com.dallator.armourkey.util.CommonUtil;
import com.dallator.armourkey.util.SharedPrefs;
import com.dallator.armourkey.util.UpdateMeeDialog;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the drawer's item listener through onNavigationItemSelected, and as the advertisement
 * dialog's callback, which onAdvertiseCallback answers by dismissing the dialog if it is still
 * showing.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, AdvertiseDialog.AdvertiseCallback {

    /**
     * The drawer header icon checks this toggle's indicator state to decide whether to open or
     * close the drawer.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * These text views show the counts and points from the first item of the balance response;
     * iRemoveProfile shows "0" when that item has no value.
     */
    private TextView retailer_name, DallatorArmourBalance, DallatorArmourLiteBalance, DallatorArmourAppleBalance, Product1, Product2, Product3, Product4,
            Product5, Inactive, Install, Locked, Unlocked, Deactivated, Uninstall, Message, notification_bag;
    private SwipeRefreshLayout SwipeRefresh;
    /**
     * Most of these layouts are tiles that start another screen when tapped; progressLayout is the
     * loading overlay, with Message as its text.
     */
    private LinearLayout add_dallator_armour_apple, linearRemoveAppleProfile, inactive, install, locked, unlocked, deactivated, uninstall, simcard,
            progressLayout, add_dallator_armour, multiple_lock_unlock_list, profile, add_dallator_armour_lite, customer_list, m_pin, top_up;
    /**
     * Stays null until playstoreAutoUpdate creates the manager, so onDestroy and the install
     * listener check for null before they use it.
     */
    private AppUpdateManager appUpdateManager = null;
    /**
     * Request code for the add-customer screens; onActivityResult reloads the balance only when a
     * result with this code returns RESULT_OK and the extra "Flag" is true. It must differ from
     * 100, the code the Play update flow uses.
     */
    private static final int ADD_RESULT = 10;
    /**
     * Filled once in onCreate from shared preferences and then sent with each balance and
     * advertisement request; logout clears the stored copies, not these fields.
     */
    private String MPIN = "", AccountID = "", AuthToken = "";
    private ImageView navigation_drawer, notification_keygen;
    private DrawerLayout dl;
    private NavigationView nv;
    private CommonUtil commonUtil;
    private AdvertiseDialog advertiseDialog;
    private ImageView notification;
    /**
     * ForceUpdate sets the reference, and getdata keeps the returned listener so that onDestroy
     * can detach it from the same reference.
     */
    DatabaseReference databaseReference;
    ValueEventListener versionListener;
    FirebaseDatabase firebaseDatabase;
    private SliderView sliderView;
    /**
     * Reused for every banner load: loadBanner clears it and then refills it from the fallback
     * images or from the server's card images.
     */
    private ArrayList<SliderData> sliderDataArrayList = new ArrayList<>();
    private TextView iRemoveProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        commonUtil = new CommonUtil();
        commonUtil.FLAG_SECURE(this.getWindow());

        DallatorArmourAppleBalance = findViewById(R.id.DallatorArmourAppleBalance);
        DallatorArmourBalance = findViewById(R.id.DallatorArmourBalance);
        DallatorArmourLiteBalance = findViewById(R.id.DallatorArmourLiteBalance);

        Product1 = findViewById(R.id.Product1);
        Product2 = findViewById(R.id.Product2);
        Product3 = findViewById(R.id.Product3);
        Product4 = findViewById(R.id.Product4);
        Product5 = findViewById(R.id.Product5);
        Inactive = findViewById(R.id.Inactive);
        Install = findViewById(R.id.Install);
        simcard = findViewById(R.id.simcard);
        Locked = findViewById(R.id.Locked);
        Unlocked = findViewById(R.id.Unlocked);
        Deactivated = findViewById(R.id.Deactivated);
        Uninstall = findViewById(R.id.Uninstall);
        progressLayout = findViewById(R.id.progressLayout);
        Message = findViewById(R.id.Message);
        // Hidden at start; RetailerAccountBalance shows it while the balance request runs.
        progressLayout.setVisibility(View.GONE);
        SwipeRefresh = findViewById(R.id.SwipeRefresh);
        add_dallator_armour_apple = findViewById(R.id.add_dallator_armour_apple);
        add_dallator_armour = findViewById(R.id.add_dallator_armour);
        add_dallator_armour_lite = findViewById(R.id.add_dallator_armour_lite);
        customer_list = findViewById(R.id.customer_list);
        top_up = findViewById(R.id.top_up);
        profile = findViewById(R.id.profile);
        m_pin = findViewById(R.id.m_pin);
        retailer_name = findViewById(R.id.retailer_name);
        navigation_drawer = findViewById(R.id.navigation_drawer);
        inactive = findViewById(R.id.inactive);
        install = findViewById(R.id.install);
        locked = findViewById(R.id.locked);
        unlocked = findViewById(R.id.unlocked);
        deactivated = findViewById(R.id.deactivated);
        uninstall = findViewById(R.id.uninstall);
        multiple_lock_unlock_list = findViewById(R.id.multiple_lock_unlock_list);
        notification = findViewById(R.id.notification);
        notification_keygen = findViewById(R.id.notification_keygen);
        notification_bag = findViewById(R.id.notification_bag);
        linearRemoveAppleProfile = findViewById(R.id.linearRemoveAppleProfile);
        iRemoveProfile = findViewById(R.id.iRemoveProfile);

        MPIN = SharedPrefs.getStringValue("MPIN", getApplicationContext());
        AccountID = SharedPrefs.getStringValue("AccountID", getApplicationContext());
        AuthToken = SharedPrefs.getStringValue("AuthToken", getApplicationContext());
        String Fullname = SharedPrefs.getStringValue("Fullname", getApplicationContext());
        // The stored full name goes straight into the greeting, so a name that was never stored
        // shows whatever SharedPrefs returns for it.
        retailer_name.setText("Hello, " + Fullname);

        dl = findViewById(R.id.drawer_layout);
        // syncState makes the toggle match the drawer's current state before any click handler
        // reads it.
        drawerToggle = new ActionBarDrawerToggle(this, dl, R.string.Open, R.string.Close);
        dl.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        nv = findViewById(R.id.nv);
        // Opens the drawer while the toggle's indicator is enabled and closes it otherwise; the
        // else-if tests the negation, so exactly one branch runs on each click.
        navigation_drawer.setOnClickListener(v -> {
            if (drawerToggle.isDrawerIndicatorEnabled()) {
                dl.openDrawer(Gravity.LEFT);
            } else if (!drawerToggle.isDrawerIndicatorEnabled()) {
                dl.closeDrawer(Gravity.LEFT);
            }
        });
        nv.setNavigationItemSelectedListener(this);
        // With a null tint list the menu icons keep their own colours instead of the theme tint.
        nv.setItemIconTintList(null);

        // The three add tiles send different app_type and product_type pairs to the same screen:
        // "2"/"4" here, "0"/"0" for the next tile and "1"/"2" for the lite tile. Each uses
        // ADD_RESULT so a successful add can refresh the balance.
        add_dallator_armour_apple.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, AddCustomerActivity.class);
            intent.putExtra("EDIT", false);
            intent.putExtra("app_type", "2");
            intent.putExtra("product_type", "4");
            startActivityForResult(intent, ADD_RESULT);
        });

        add_dallator_armour.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, AddCustomerActivity.class);
            intent.putExtra("EDIT", false);
            intent.putExtra("app_type", "0");
            intent.putExtra("product_type", "0");
            startActivityForResult(intent, ADD_RESULT);
        });
        add_dallator_armour_lite.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, AddCustomerActivity.class);
            intent.putExtra("EDIT", false);
            intent.putExtra("app_type", "1");
            intent.putExtra("product_type", "2");
            startActivityForResult(intent, ADD_RESULT);
        });
        customer_list.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, CustomerListActivity.class);
            startActivity(intent);
        });
        multiple_lock_unlock_list.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, MultipleLockUnlockList.class);
            startActivity(intent);

        });
        top_up.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, TopUpHistoryActivity.class);
            startActivity(intent);
        });
        // Pull-to-refresh runs the same balance load; its callbacks stop the spinner on success,
        // on failure and when the request cannot be set up.
        SwipeRefresh.setOnRefreshListener(() -> {
            SwipeRefresh.setRefreshing(true);
            RetailerAccountBalance();
        });
        profile.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
            startActivity(intent);
        });
        simcard.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, SimChangeListActivity.class);
            startActivity(intent);
        });
        m_pin.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, SetMpinActivity.class);
            intent.putExtra("ChangeMpin", true);
            startActivity(intent);
        });
        notification.setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this, EmiDueListActivity.class);
            startActivity(intent);
        });
        // The status tiles open the customer list with a filter extra: "index" is 0 for inactive,
        // 1 for install, 2 for deactivated and 3 for uninstall, while removed Apple profiles send
        // "appleIndex" 1.
        inactive.setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this, CustomerListActivity.class);
            intent.putExtra("index", 0);
            startActivity(intent);
        });
        install.setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this, CustomerListActivity.class);
            intent.putExtra("index", 1);
            startActivity(intent);
        });
        uninstall.setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this, CustomerListActivity.class);
            intent.putExtra("index", 3);
            startActivity(intent);
        });
        linearRemoveAppleProfile.setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this, CustomerListActivity.class);
            intent.putExtra("appleIndex", 1);
            startActivity(intent);
        });
        deactivated.setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this, CustomerListActivity.class);
            intent.putExtra("index", 2);
            startActivity(intent);
        });
        // Locked and unlocked use their own key, "lockindex", with 1 for locked and 0 for
        // unlocked.
        locked.setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this, CustomerListActivity.class);
            intent.putExtra("lockindex", 1);
            startActivity(intent);
        });
        unlocked.setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this, CustomerListActivity.class);
            intent.putExtra("lockindex", 0);
            startActivity(intent);
        });
        // The topic subscription is attempted until one succeeds: the flag is set only in the
        // success branch, so a failed attempt is retried at the next onCreate, and logout resets
        // the flag so the next login subscribes again.
        if (!SharedPrefs.isBooleanSet(getApplicationContext(), "SUBSCRIBED")) {
            FirebaseMessaging.getInstance().subscribeToTopic("Notification").addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    SharedPrefs.setABoolean(getApplicationContext(), "SUBSCRIBED", true);
                }
            });
        }

        notification_keygen.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, NotificationActivity.class);
            startActivity(intent);
        });
        // The four loads run on their own callbacks, so their results can arrive in any order, and
        // both the balance response and the Firebase watcher may open the update dialog.
        playstoreAutoUpdate();                  // to check updated app from play store
        RetailerAccountBalance();              //to get balance
        advertisement_show();                  //to get Advertise
        ForceUpdate();                         //to check latest version from Firebase
    }

    /**
     * Fetches the advertisement list and shows a popup for the first entry if it has a banner
     * image. The slider gets the server list when data is present and the fallback images (null)
     * in every other case, including HTTP errors, non-success responses, exceptions and network
     * failure.
     */
    private void advertisement_show() {
        try {
            // A new token is taken for each request and sent as a string with the account ID and
            // MPIN.
            long token = commonUtil.getToken();
            RetrofitClient.getPostService()
                    .advertisement_show("", AccountID, MPIN, String.valueOf(token))
                    .enqueue(new Callback<BannerPost>() {
                        @Override
                        public void onResponse(Call<BannerPost> call, Response<BannerPost> response) {
                            try {
                                // Logs the HTTP result and hides the loading overlay before the
                                // body is examined.
                                progressLayout.setVisibility(View.GONE);
                                Log.e("RESPONSE", String.valueOf(response.isSuccessful()));
                                Log.e("RESPONSE", response.message());
                                if (response.isSuccessful()) {
                                    BannerPost advertisePost = response.body();
                                    if (advertisePost.getResponse() != null) {

                                        Log.e("RESPONSE", advertisePost.getResponse());
                                        Log.e("RESPONSE", String.valueOf(advertisePost.getMessage()));
                                        if (advertisePost.getResponse().equalsIgnoreCase("success")) {
                                            // The popup needs a banner image on the first entry,
                                            // but the card images still go to the slider when that
                                            // image is null; an empty list counts the same as a
                                            // failure.
                                            if (advertisePost.getData() != null && advertisePost.getData().size() > 0) {
                                                if (advertisePost.getData().get(0).getBanner_image() != null) {
                                                    advertiseDialog = new AdvertiseDialog(MainActivity.this, advertisePost.getData().get(0));
                                                    advertiseDialog.setCancelable(true);
                                                    // The transparent window background lets the
                                                    // dialog's own layout set its shape.
                                                    advertiseDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                                    advertiseDialog.show();
                                                }
                                                loadBanner(advertisePost.getData());
                                            } else {
                                                loadBanner(null);
                                            }
                                        } else {
                                            loadBanner(null);
                                        }
                                    } else {
                                        loadBanner(null);
                                    }
                                } else {
                                    loadBanner(null);
                                }

                            } catch (Exception e) {
                                // A failure while the body is handled still leaves the slider
                                // filled with the fallback images.
                                Log.e("RESPONSE", "RESPONSE" + e.getMessage());
                                loadBanner(null);
                            }
                        }

                        @Override
                        public void onFailure(Call<BannerPost> call, Throwable t) {
                            // Network or parsing failures also fall back to the built-in banners.
                            Log.e("RESPONSE", "RESPONSE" + t.getMessage());
                            loadBanner(null);
                        }
                    });
        } catch (Exception e) {
            // Catches failures while the request is built or queued, so the slider still gets the
            // fallback images.
            Log.e("RESPONSE", "RESPONSE" + e.getMessage());
            loadBanner(null);
        }
    }

    /**
     * Each menu item starts its screen and closes the drawer; logout first asks for confirmation.
     * The method returns true for every id, including ids it does not handle, so each item counts
     * as handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_customer_list) {
            startActivity(new Intent(MainActivity.this, CustomerListActivity.class));
            dl.closeDrawer(Gravity.LEFT);
        } else if (id == R.id.menu_top_history) {
            startActivity(new Intent(MainActivity.this, TopUpHistoryActivity.class));
            dl.closeDrawer(Gravity.LEFT);
        } else if (id == R.id.notification) {
            startActivity(new Intent(MainActivity.this, EmiDueListActivity.class));
            dl.closeDrawer(Gravity.LEFT);
        } else if (id == R.id.menu_advertisement) {
            startActivity(new Intent(MainActivity.this, AdvertisementActivity.class));
            dl.closeDrawer(Gravity.LEFT);
        } else if (id == R.id.menu_profile) {
            startActivity(new Intent(MainActivity.this, ProfileActivity.class));
            dl.closeDrawer(Gravity.LEFT);
        } else if (id == R.id.menu_mpin) {
            Intent intent = new Intent(MainActivity.this, SetMpinActivity.class);
            intent.putExtra("ChangeMpin", true);
            startActivity(intent);
            dl.closeDrawer(Gravity.LEFT);
        } else if (id == R.id.help) {
            Intent intent = new Intent(MainActivity.this, HelpActivity.class);
            // HelpActivity gets "index" 1 for help and 2 for the support guidelines, so one screen
            // serves both entries.
            intent.putExtra("index", 1);
            startActivity(intent);
            dl.closeDrawer(Gravity.LEFT);
        } else if (id == R.id.SupportGuidelines) {
            Intent intent = new Intent(MainActivity.this, HelpActivity.class);
            intent.putExtra("index", 2);
            startActivity(intent);
            dl.closeDrawer(Gravity.LEFT);
        } else if (id == R.id.menu_privacy_ploicy) {
            startActivity(new Intent(MainActivity.this, PrivacyPolicyActivity.class));
            dl.closeDrawer(Gravity.LEFT);
        }
        else if (id == R.id.menu_logout) {
            // The dialog is not cancelable, so only Yes or No close it; No has a null listener and
            // just dismisses.
            AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
            dialog.setIcon(R.mipmap.ic_launcher);
            dialog.setTitle(getString(R.string.Logout))
                    .setMessage(getString(R.string.AreWantLogout))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout();
                        }
                    })
                    .setNegativeButton(getString(R.string.No), null)
                    .show();
            // The drawer closes while the confirmation is still open; the logout itself happens
            // only in the Yes handler.
            dl.closeDrawer(Gravity.LEFT);
        }
        return true;
    }

    /**
     * Clears the session to empty strings and false flags, including the stored QR, signature and
     * phone values, so the next start has no credentials. SUBSCRIBED is reset so the next login
     * subscribes again. SplashActivity is started before finish() so that Back cannot return to
     * this screen.
     */
    private void logout() {
        SharedPrefs.setStringValue("Fullname", "", getApplicationContext());
        SharedPrefs.setStringValue("AccountID", "", getApplicationContext());
        SharedPrefs.setStringValue("MPIN", "", getApplicationContext());
        SharedPrefs.setStringValue("AuthToken", "", getApplicationContext());
        SharedPrefs.setABoolean(getApplicationContext(), "Refresh", false);
        SharedPrefs.setStringValue("RETAILER_QR_PIC", "", getApplicationContext());
        SharedPrefs.setABoolean(getApplicationContext(), "RETAILER_QR_UPDATE", false);
        SharedPrefs.setStringValue("RETAILER_SIGNATURE_PIC", "", getApplicationContext());
        SharedPrefs.setABoolean(getApplicationContext(), "RETAILER_SIGNATURE_UPDATE", false);
        SharedPrefs.setStringValue("RETAILER_NUMBER", "", getApplicationContext());
        SharedPrefs.setABoolean(getApplicationContext(), "SUBSCRIBED", false);
        startActivity(new Intent(MainActivity.this, SplashActivity.class));
        finish();
    }

    /**
     * Loads the retailer's points and device counts and fills the dashboard from the first data
     * item. It can also open the update dialog, or log the user out when a non-success response
     * has status "200".
     */
    private void RetailerAccountBalance() {
        try {
            // The overlay and its message are shown before the request is sent; every callback
            // path below hides it again.
            progressLayout.setVisibility(View.VISIBLE);
            Message.setText(getString(R.string.PleaseWaitCheckingBalance));
            long token = commonUtil.getToken();

            // The build's VERSION_CODE goes with the credentials, and the response carries the
            // latest version and its URL, which downloadApk compares against.
            RetrofitClient.getPostService()
                    .getRetailerAccountBalance("", AccountID, AuthToken, MPIN, BuildConfig.VERSION_CODE, String.valueOf(token))
                    .enqueue(new Callback<BalancePost>() {
                        @Override
                        public void onResponse(Call<BalancePost> call, Response<BalancePost> response) {
                            try {
                                // The progress overlay is hidden whatever started the load;
                                // the refresh indicator is stopped after a pull-to-refresh.
                                progressLayout.setVisibility(View.GONE);
                                if (SwipeRefresh.isRefreshing()) {
                                    SwipeRefresh.setRefreshing(false);
                                }
                                if (response.isSuccessful()) {
                                    BalancePost balancePost = response.body();
                                    if (balancePost.getResponse() != null) {
                                        if (balancePost.getResponse().equalsIgnoreCase("success")) {
                                            // Only the first item is read; an empty or missing
                                            // list shows the server's message in a toast instead.
                                            if (balancePost.getData() != null && balancePost.getData().size() > 0) {

                                                // The version check runs before the views are
                                                // filled, so the update dialog can open on top of a
                                                // screen that is still being filled.
                                                downloadApk(balancePost.getData().get(0).getUrl(), balancePost.getData().get(0).getLatestVersion());
                                                DallatorArmourBalance.setText(balancePost.getData().get(0).getProduct_pro_android_point());
                                                DallatorArmourLiteBalance.setText(balancePost.getData().get(0).getProduct_light_android_point());
                                                DallatorArmourAppleBalance.setText(balancePost.getData().get(0).getProduct_pro_apple_point());
                                                Product1.setText(balancePost.getData().get(0).getProduct1_pro_android());
                                                Product2.setText(balancePost.getData().get(0).getProduct1_light_android());
                                                Product3.setText(balancePost.getData().get(0).getProduct2_pro_android());
                                                Product4.setText(balancePost.getData().get(0).getProduct2_light_android());
                                                Product5.setText(balancePost.getData().get(0).getProduct3_pro_apple());
                                                Inactive.setText(balancePost.getData().get(0).getInactive());
                                                Install.setText(balancePost.getData().get(0).getInstall());
                                                Locked.setText(balancePost.getData().get(0).getPunonlock());
                                                Unlocked.setText(balancePost.getData().get(0).getPunonregister());
                                                Deactivated.setText(balancePost.getData().get(0).getDeactive());
                                                Uninstall.setText(balancePost.getData().get(0).getUninstall());
                                                String removedAppleProfile = balancePost.getData().get(0).getRemoved_apple_profile();
                                                // A null or empty value shows "0"; any other value
                                                // is shown as the server sent it.
                                                if (removedAppleProfile != null && !removedAppleProfile.equals("")) {
                                                    iRemoveProfile.setText(removedAppleProfile);
                                                } else {
                                                    iRemoveProfile.setText("0");
                                                }

                                                // Clears the flag that onResume checks, so the
                                                // balance is not reloaded again on return until the
                                                // flag is set once more.
                                                SharedPrefs.setABoolean(getApplicationContext(), "Refresh", false);
                                            } else {
                                                Toast.makeText(MainActivity.this, balancePost.getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        } else if (balancePost.getStatus().equals("200")) {
                                            // The logout happens only when the response is not
                                            // "success" and the status is "200". For example,
                                            // response "failed" with status "200" logs out and
                                            // shows "Please Login Again", while status "500" only
                                            // shows the server message.
                                            logout();
                                            Toast.makeText(MainActivity.this, "Please Login Again", Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(MainActivity.this, balancePost.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        // A body with no response field gets the generic error
                                        // toast.
                                        Toast.makeText(MainActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                                    }

                                } else {
                                    // For a non-2xx HTTP status the toast shows the HTTP reason
                                    // phrase.
                                    Toast.makeText(MainActivity.this, response.message(), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                // Any exception while the views are filled is shown with its
                                // message, and the overlay has already been hidden at the top of
                                // the block.
                                Toast.makeText(MainActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<BalancePost> call, Throwable t) {
                            // A failed request clears both loading indicators, the same as the
                            // success path, then shows the generic error.
                            progressLayout.setVisibility(View.GONE);
                            if (SwipeRefresh.isRefreshing()) {
                                SwipeRefresh.setRefreshing(false);
                            }
                            Toast.makeText(MainActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                        }
                    });
        } catch (Exception e) {
            // Reached when the request cannot be built or queued; no callback will run in that
            // case, so the indicators are cleared here.
            progressLayout.setVisibility(View.GONE);
            if (SwipeRefresh.isRefreshing()) {
                SwipeRefresh.setRefreshing(false);
            }
            Toast.makeText(MainActivity.this, getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaced on every update check, so it holds the task from the most recent request.
     */
    private Task<AppUpdateInfo> appUpdateInfoTask;

    /**
     * Creates the update manager and registers the install listener before the first check, so the
     * download state of an update started from that check is reported. A failure is only logged,
     * which leaves appUpdateManager as it was.
     */
    private void playstoreAutoUpdate() {
        try {
            appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
            appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            appUpdateManager.registerListener(listener);
            OnSuccessListener();
        } catch (Exception e) {
            Log.e("Exception 2 : ", e.getMessage());
        }
    }

    /**
     * Each call asks Play for the update info anew, so a return to the screen checks the current
     * state rather than the one at startup. onCreate and onResume both call this, so the first
     * start checks twice.
     */
    private void OnSuccessListener() {
        try {
            //Need to call this method every time onResume called.
            appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                // A flexible update is started only when one is available and allowed. Request
                // code 100 routes the flow's result to onActivityResult.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                AppUpdateType.FLEXIBLE,
                                MainActivity.this,
                                100
                        );
                    } catch (Exception e) {
                        Log.e("Exception 1 : ", e.getMessage());
                    }
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    //If an in-app update is already running, resume the update.
                    try {
                        // An update already started by the app is resumed in the same flexible
                        // mode with the same request code.
                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                AppUpdateType.FLEXIBLE,
                                MainActivity.this,
                                100
                        );
                    } catch (Exception e) {
                        Log.e("Exception 1 : ", e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // A failure to request the update info is logged and the screen continues without an
            // update check.
            Log.e("Exception 3 : ", e.getMessage());
        }
    }

    /**
     * Detaches the two long-lived listeners so they stop calling back into this activity after it
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (appUpdateManager != null) {
                appUpdateManager.unregisterListener(listener);
            }
            // versionListener is set only after getdata registers it, so the check skips the
            // removal when that never happened.
            if (versionListener != null) {
                databaseReference.removeEventListener(versionListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts to install state changes from the update manager: a download shows the install
     * snackbar, and an install or a failure unregisters the listener. States not tested here, such
     * as download progress, are ignored.
     */
    InstallStateUpdatedListener listener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState state) {
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                Toast.makeText(getApplicationContext(), "DOWNLOADED", Toast.LENGTH_LONG).show();
                popupSnackbarForCompleteUpdate();
            } else if (state.installStatus() == InstallStatus.INSTALLED) {
                Toast.makeText(getApplicationContext(), "INSTALLED", Toast.LENGTH_LONG).show();
                if (appUpdateManager != null) {
                    // Inside the anonymous class, this is the same object as the listener field,
                    // so this call and the FAILED branch remove the same registration.
                    appUpdateManager.unregisterListener(this);
                }
            } else if (state.installStatus() == InstallStatus.INSTALLING) {
                Toast.makeText(getApplicationContext(), "INSTALLING", Toast.LENGTH_LONG).show();
            } else if (state.installStatus() == InstallStatus.FAILED) {
                Toast.makeText(getApplicationContext(), "FAILED", Toast.LENGTH_LONG).show();
                if (appUpdateManager != null) {
                    appUpdateManager.unregisterListener(listener);
                }
            }
        }
    };

    private void popupSnackbarForCompleteUpdate() {
        // The snackbar is indefinite, so it stays until the user acts on it or it is dismissed; it
        // is anchored to the MainLayout view.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.MainLayout),
                "An update has just been downloaded.",
                Snackbar.LENGTH_INDEFINITE
        );

        snackbar.setAction("Install", view -> {
            if (appUpdateManager != null) {
                // completeUpdate asks Play to install the downloaded update.
                appUpdateManager.completeUpdate();
            }
        });
        snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_green_dark));
        snackbar.show();
    }

    /**
     * Request code 100 is the Play update flow and ADD_RESULT is the add-customer screens; any
     * other code is passed only to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // Any result other than RESULT_OK counts as failure, including a cancel by the user.
            if (resultCode != RESULT_OK) {
                Toast.makeText(getApplicationContext(), "Auto Update Failed", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Auto Update Success", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == ADD_RESULT && resultCode == RESULT_OK && data != null) {
            // A missing "Flag" extra defaults to false, so the balance is reloaded only when the
            // add screen sets it explicitly.
            if (data.getBooleanExtra("Flag", false)) {
                RetailerAccountBalance();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen asks Play for the update state again.
        OnSuccessListener();
        // The balance reloads only while the "Refresh" preference is true; a successful load
        // clears it again.
        if (SharedPrefs.isBooleanSet(getApplicationContext(), "Refresh"))
            RetailerAccountBalance();

        // The badge is recounted on each resume, so notifications read in NotificationActivity
        // change it on return.
        getNotificationByRead();
    }

    /**
     * Sets the badge to the number of notification rows whose read flag is false; a null result,
     * an empty list and any exception from the database layer all show "0".
     */
    public void getNotificationByRead() {
        try {
            // The query runs on the calling thread, which for onResume is the main thread.
            List<NotificationTable> notificationTableList = DatabaseClient.getInstance(getApplicationContext()).getAppDatabase()
                    .notificationDAO().getNotificationByRead(false);
            if (notificationTableList != null && notificationTableList.size() > 0) {
                // For example, three unread rows give the text "3".
                notification_bag.setText("" + notificationTableList.size());
            } else {
                notification_bag.setText("0");
            }
        } catch (Exception e) {
            notification_bag.setText("0");
        }
    }

    /**
     * Called by the advertisement dialog; the null and isShowing checks allow it to run before any
     * dialog was created or after it was already closed.
     */
    @Override
    public void onAdvertiseCallback() {
        if (advertiseDialog != null && advertiseDialog.isShowing()) {
            advertiseDialog.dismiss();
        }
    }

    /**
     * Fills the auto-cycling slider: null loads three fixed images with adapter flag false, and a
     * server list loads the first entry's non-null card images with flag true.
     */
    private void loadBanner(ArrayList<BannerResult> modelBannerList) {

        sliderView = findViewById(R.id.slider);
        // Clearing first keeps slides from an earlier load from staying in the list.
        sliderDataArrayList.clear();
        if (modelBannerList == null) {

            sliderDataArrayList.add(new SliderData("https://storage.bannerhost.example/image/Banner_01.png"));
            sliderDataArrayList.add(new SliderData("https://storage.bannerhost.example/image/Banner_02.png"));
            sliderDataArrayList.add(new SliderData("https://storage.bannerhost.example/image/Banner_03.png"));

            SliderAdapter sliderAdapter = new SliderAdapter(MainActivity.this, sliderDataArrayList, false);
            sliderView.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_RIGHT);
            sliderView.setSliderAdapter(sliderAdapter);
            // Both branches cycle to the right, moving to the next slide every three seconds.
            sliderView.setScrollTimeInSec(3);
            sliderView.setAutoCycle(true);
            sliderView.startAutoCycle();

        } else {

            // Only the first BannerResult is read, and each of its four card images is added only
            // when it is not null. For example, with images 0 and 2 set and 1 and 3 null, the
            // slider gets two slides in that order.
            if(modelBannerList.get(0).getCard_image_0() != null){
                sliderDataArrayList.add(new SliderData(modelBannerList.get(0).getCard_image_0()));
            }
            if(modelBannerList.get(0).getCard_image_1() != null){
                sliderDataArrayList.add(new SliderData(modelBannerList.get(0).getCard_image_1()));
            }
            if(modelBannerList.get(0).getCard_image_2() != null){
                sliderDataArrayList.add(new SliderData(modelBannerList.get(0).getCard_image_2()));
            }
            if(modelBannerList.get(0).getCard_image_3() != null){
                sliderDataArrayList.add(new SliderData(modelBannerList.get(0).getCard_image_3()));
            }

            // With no non-null card image, no adapter is set and the slider's visibility is left
            // as it was.
            if(sliderDataArrayList.size() > 0){
                sliderView.setVisibility(View.VISIBLE);
                SliderAdapter sliderAdapter = new SliderAdapter(MainActivity.this, sliderDataArrayList, true);
                sliderView.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_RIGHT);
                sliderView.setSliderAdapter(sliderAdapter);
                sliderView.setScrollTimeInSec(3);
                sliderView.setAutoCycle(true);
                sliderView.startAutoCycle();
            }
        }
    }

    /**
     * Initialises Firebase for this context before getInstance, then points at the root "version"
     * node that getdata watches.
     */
    private void ForceUpdate() {
        Log.e("FCM : ", "ForceUpdate");
        FirebaseApp.initializeApp(MainActivity.this);
        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReference("version");
        getdata();
    }

    // Shows the update dialog when the server reports a version newer than VERSION_CODE
    private void downloadApk(String appUrl, int latestVer) {
        // getdata compares the Firebase "version" value with the same VERSION_CODE and opens the
        // same dialog. For example, with VERSION_CODE 20, latestVer 21 shows the dialog and 20
        // does not. Here the link comes from the balance response; in getdata it
        // is built from the package name.
        if (latestVer > BuildConfig.VERSION_CODE) {
            String appPackage = getApplicationContext().getPackageName();
            new UpdateMeeDialog().showDialogAddRoute(MainActivity.this, appPackage, appUrl);
        }
    }

    private void getdata() {
        Log.e("FCM : ", "getdata");
        // addValueEventListener fires once with the current value and again on every later change
        // to "version" while attached, until onDestroy removes it. Raising the number remotely can
        // therefore open the dialog on a screen that is already showing.
        versionListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {
                    if (snapshot.exists() && snapshot.getValue() != null) {
                        // The value must be a Long, the type Firebase gives whole numbers; any
                        // other type throws ClassCastException, which the catch prints, and no
                        // dialog appears. intValue keeps only the low 32 bits of the value.
                        int appVersion = ((Long) snapshot.getValue()).intValue();

                        Log.e("FCM : ", "onDataChange - " + appVersion);
                        Log.e("FCM : ", "onDataChange - " + BuildConfig.VERSION_CODE);
                        if (appVersion > BuildConfig.VERSION_CODE) {
                            String appPackage = getApplicationContext().getPackageName();
                            // The market: scheme opens the app's store listing by package name,
                            // not a URL sent by the server.
                            String appUrl = "market://details?id=" + appPackage;
                            new UpdateMeeDialog().showDialogAddRoute(MainActivity.this, appPackage, appUrl);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A cancelled read is only logged; no dialog is shown and the listener stays
                // stored until onDestroy.
                Log.e("FCM : ", "onCancelled - " + error.getMessage());
            }
        });
    }

}
