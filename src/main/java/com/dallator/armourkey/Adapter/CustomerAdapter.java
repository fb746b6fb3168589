/*
 * Binds a list of CustomerResult records into customer_item card rows. Each record's status and
 * product type strings decide the labels, colours and which sections show. Row buttons open other
 * screens, passing the record as a Serializable extra or as separate fields; three of them use
 * startActivityForResult with request codes from CustomerListActivity. The check-status button
 * runs an asynchronous enrollment request and, on a "success" reply, notifies the host activity
 * through CheckCallback. The host Activity must implement CheckCallback, because the constructor
 * casts it to that interface.
 */
package com.dallator.armourkey.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dallator.armourkey.BuildConfig;
import com.dallator.armourkey.R;
import com.dallator.armourkey.activity.AddCustomerActivity;
import com.dallator.armourkey.activity.CustomerDetailsActivity;
import com.dallator.armourkey.activity.CustomerListActivity;
import com.dallator.armourkey.activity.GenerateCodeActivity;
import com.dallator.armourkey.activity.SignatureCustomerActivity;
import com.dallator.armourkey.activity.UpdateCustomerActivity;
import com.dallator.armourkey.api.CommonPost;
import com.dallator.armourkey.api.RetrofitClient5;
import com.dallator.armourkey.api.customer.CustomerResult;
import com.dallator.armourkey.util.SharedPrefs;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.MyViewHolder> {
    private Activity activity;
    /**
     * Held by reference, not copied; every bind and click reads from it by adapter position, so it
     * must be non-null, and outside changes to it show only after setData or a notify call.
     */
    private ArrayList<CustomerResult> customerList;
    /**
     * Shared by all checkStatus calls: each call overwrites it, and the response, failure and
     * catch handlers dismiss whichever dialog the field holds at that moment.
     */
    private ProgressDialog pDialog;
    /**
     * The host activity itself, cast in the constructor; it is told only when a status check
     * replies "success".
     */
    private CheckCallback checkCallback;

    public CustomerAdapter(Activity activity, ArrayList<CustomerResult> customerList) {
        this.activity = activity;
        this.customerList = customerList;
        // If the activity does not implement CheckCallback, this cast throws ClassCastException,
        // so the adapter cannot be built for any other host.
        checkCallback = (CheckCallback) activity;
    }

    /**
     * Swaps in the new list reference and redraws every row through notifyDataSetChanged, since no
     * per-item difference is computed.
     */
    public void setData(ArrayList<CustomerResult> customerList) {
        this.customerList = customerList;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so that RecyclerView, not the inflater, adds the row to
        // the parent.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.FullName.setText(customerList.get(position).getFullname());
        holder.Email.setText(customerList.get(position).getEmail());
        holder.Mobile.setText(customerList.get(position).getMobile());
        holder.IMEI.setText(customerList.get(position).getImei_slot());
        holder.PurchaseDate.setText(customerList.get(position).getCreated_date());
        holder.Code.setText(customerList.get(position).getRegistration_no());

        // Status is compared ignoring case: "0" shows Inactive with the IMEI edit section and no
        // lock state, "1" or "2" show Install, and "3" shows Unclaimed; a status outside these
        // four sets none of these views.
        if (customerList.get(position).getStatus().equalsIgnoreCase("0")) {
            holder.PolicyStatusTV.setText(activity.getString(R.string.Inactive));
            holder.PolicyStatusTV.setTextColor(activity.getResources().getColor(android.R.color.black));
            holder.LockStatusPart.setVisibility(View.GONE);
            holder.IMEIEditPart.setVisibility(View.VISIBLE);
        } else if (customerList.get(position).getStatus().equalsIgnoreCase("1") ||
                customerList.get(position).getStatus().equalsIgnoreCase("2")) {
            holder.IMEIEditPart.setVisibility(View.GONE);
            holder.PolicyStatusTV.setText(activity.getString(R.string.Install));
            holder.PolicyStatusTV.setTextColor(activity.getResources().getColor(android.R.color.black));
            // Lock state appears only when the record has at least one data entry, and only the
            // first entry is read: lock_status "0" shows the unlock icon in black, while any other
            // value shows the lock icon in red.
            if (customerList.get(position).getData() != null && customerList.get(position).getData().size() > 0) {
                holder.LockStatusPart.setVisibility(View.VISIBLE);
                if (customerList.get(position).getData().get(0).getLock_status().equalsIgnoreCase("0")) {
                    holder.LockStatusIV.setImageDrawable(activity.getDrawable(R.drawable.ic_unlock));
                    holder.LockStatusTV.setText(activity.getString(R.string.Unlocked));
                    holder.LockStatusTV.setTextColor(activity.getResources().getColor(android.R.color.black));
                } else {
                    holder.LockStatusIV.setImageDrawable(activity.getDrawable(R.drawable.ic_lock));
                    holder.LockStatusTV.setText(activity.getString(R.string.Locked));
                    holder.LockStatusTV.setTextColor(activity.getResources().getColor(android.R.color.holo_red_dark));
                }
            } else {
                holder.LockStatusPart.setVisibility(View.GONE);
            }

        } else if (customerList.get(position).getStatus().equalsIgnoreCase("3")) {
            holder.IMEIEditPart.setVisibility(View.GONE);
            holder.PolicyStatusTV.setText(activity.getString(R.string.Unclaimed));
            holder.PolicyStatusTV.setTextColor(activity.getResources().getColor(android.R.color.black));
            holder.LockStatusPart.setVisibility(View.GONE);
        }

        // A null or blank product type skips this whole block, so AppType and the serial, QR,
        // check-status and deleted-date views are left untouched for that row.
        if (customerList.get(position).getProduct_type() != null && !(customerList.get(position).getProduct_type().trim().equals(""))) {
            // Product type "4" swaps the QR button for the serial number section; the check-status
            // button appears only when that record's status is also "0", e.g. type "4" with status
            // "1" hides it.
            if (customerList.get(position).getProduct_type().equals("4")) {
                holder.AppType.setText(activity.getString(R.string.Product5));
                holder.SerialNumberLayout.setVisibility(View.VISIBLE);
                holder.QRCode.setVisibility(View.GONE);
                // Made visible here, but the deleted-date check below decides its final visibility
                // for this row.
                holder.deletedDateLayout.setVisibility(View.VISIBLE);
                if (customerList.get(position).getStatus().equalsIgnoreCase("0")) {
                    holder.CheckAppleStatus.setVisibility(View.VISIBLE);
                } else {
                    holder.CheckAppleStatus.setVisibility(View.GONE);
                }
                // Serial number and deleted date count as absent when null, empty or the literal
                // text "null"; e.g. a deleted_date of "null" hides the deleted-date row, and an
                // absent serial leaves the SerialNumber text unchanged.
                if (customerList.get(position).getSerial_number() != null
                        && !(customerList.get(position).getSerial_number().equalsIgnoreCase("null"))
                        && !(customerList.get(position).getSerial_number().isEmpty())) {
                    holder.SerialNumber.setText(customerList.get(position).getSerial_number());
                }
                if(customerList.get(position).getDeleted_date()!=null && !customerList.get(position).getDeleted_date().equalsIgnoreCase("null")
                        && !(customerList.get(position).getDeleted_date().isEmpty())){
                    holder.DeletedDate.setText(customerList.get(position).getDeleted_date());
                    holder.deletedDateLayout.setVisibility(View.VISIBLE);
                }else{
                    holder.deletedDateLayout.setVisibility(View.GONE);
                }
            } else {
                // Types "0" to "3" map to Product1 through Product4 in order; any other value
                // leaves the AppType text unchanged while the sections below are still set for the
                // QR-code layout.
                if (customerList.get(position).getProduct_type().equals("0"))
                    holder.AppType.setText(activity.getString(R.string.Product1));
                else if (customerList.get(position).getProduct_type().equals("1"))
                    holder.AppType.setText(activity.getString(R.string.Product2));
                else if (customerList.get(position).getProduct_type().equals("2"))
                    holder.AppType.setText(activity.getString(R.string.Product3));
                else if (customerList.get(position).getProduct_type().equals("3"))
                    holder.AppType.setText(activity.getString(R.string.Product4));

                holder.SerialNumberLayout.setVisibility(View.GONE);
                holder.QRCode.setVisibility(View.VISIBLE);
                holder.CheckAppleStatus.setVisibility(View.GONE);
                holder.deletedDateLayout.setVisibility(View.GONE);
            }
        }

        // Listeners are created anew on each bind and capture the position given at that bind, so
        // each click reads the record at that position in the current list.
        holder.CheckAppleStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkStatus(activity, customerList.get(position).getSerial_number());
            }
        });

         holder.item.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Inactive records, and active ones without data entries, get the enrollment
                 // dialog instead of the details screen; e.g. status "2" with an empty data list
                 // opens the dialog.
                 if (customerList.get(position).getStatus().equalsIgnoreCase("0")) {
                     loadDialog();
                 } else {
                     if (customerList.get(position).getData() != null && customerList.get(position).getData().size() > 0) {
                         Intent in = new Intent(activity, CustomerDetailsActivity.class);
                         Bundle b = new Bundle();
                         // The whole CustomerResult goes in as a Serializable extra under
                         // "CustomerDetails", the same key the edit screens below receive it
                         // under.
                         b.putSerializable("CustomerDetails", customerList.get(position));
                         in.putExtras(b);
                         activity.startActivity(in);
                     } else {
                         loadDialog();
                     }
                 }
             }
         });

        holder.IMEIEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(activity, AddCustomerActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("CustomerDetails", customerList.get(position));
                in.putExtra("EDIT", true);
                in.putExtras(b);

                // ADD_RESULT, EMI_RESULT and SIGN_RESULT let the host Activity's onActivityResult
                // tell the IMEI edit, EMI edit and signature edit results apart.
                activity.startActivityForResult(in, CustomerListActivity.ADD_RESULT);
            }
        });

        holder.EmiEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Besides the serialized record, the EMI edit screen gets both IMEI slots, app
                // type, status and a Flag of true as separate extras.
                Intent in = new Intent(activity, UpdateCustomerActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("CustomerDetails", customerList.get(position));
                in.putExtra("IMEI", customerList.get(position).getImei_slot());
                in.putExtra("IMEI2", customerList.get(position).getImei_slot2());
                in.putExtra("Flag",true);
                in.putExtra("app_type",customerList.get(position).getApp_type());
                in.putExtra("status",customerList.get(position).getStatus());
                in.putExtras(b);
                activity.startActivityForResult(in, CustomerListActivity.EMI_RESULT);
            }
        });

        holder.SignatureEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each flag tells SignatureCustomerActivity whether a value already exists: 2 when
                // the field is non-null, non-empty and not the literal "null", otherwise 1; e.g. a
                // signature_pic of "" gives 1 and a stored file name gives 2.
                int signatureFlag;
                if ((customerList.get(position).getSignature_pic() != null && !(customerList.get(position).getSignature_pic().equalsIgnoreCase("null")) && !(customerList.get(position).getSignature_pic().isEmpty()))) {
                    signatureFlag = 2;
                } else {
                    signatureFlag = 1;
                }

                int priceFlag;
                if ((customerList.get(position).getProduct_price() != null && !(customerList.get(position).getProduct_price().equalsIgnoreCase("null")) && !(customerList.get(position).getProduct_price().isEmpty()))) {
                    priceFlag = 2;
                } else {
                    priceFlag = 1;
                }

                int aadhaarFlag;
                if ((customerList.get(position).getAadhaar_pic() != null && !(customerList.get(position).getAadhaar_pic().equalsIgnoreCase("null")) && !(customerList.get(position).getAadhaar_pic().isEmpty()))) {
                    aadhaarFlag = 2;
                } else {
                    aadhaarFlag = 1;
                }


                Intent in = new Intent(activity, SignatureCustomerActivity.class);
                // BeforeInactive is always true from this screen, and the raw signature and
                // Aadhaar paths are passed even when their flags are 1.
                in.putExtra("BeforeInactive", true);
                in.putExtra("CustomerID", customerList.get(position).getId());
                in.putExtra("SignatureFlag", signatureFlag);
                in.putExtra("SignaturePath", customerList.get(position).getSignature_pic());
                in.putExtra("AadhaarFlag", aadhaarFlag);
                in.putExtra("AadhaarPath", customerList.get(position).getAadhaar_pic());
                in.putExtra("IMEI", customerList.get(position).getImei_slot());
                in.putExtra("IMEI2", customerList.get(position).getImei_slot2());
                in.putExtra("app_type",customerList.get(position).getApp_type());
                // When no price exists an empty string is sent instead of the raw value, so the
                // extra is never null or the text "null".
                if (priceFlag == 2) {
                    in.putExtra("product_price", customerList.get(position).getProduct_price());
                } else {
                    in.putExtra("product_price", "");
                }
                in.putExtra("status",customerList.get(position).getStatus());
                activity.startActivityForResult(in, CustomerListActivity.SIGN_RESULT);
            }
        });

        holder.QRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opened with plain startActivity, so the host receives no result from the QR code
                // screen, unlike the three edit screens.
                Intent in = new Intent(activity, GenerateCodeActivity.class);
                in.putExtra("CustomerID", customerList.get(position).getId());
                in.putExtra("IMEI", customerList.get(position).getImei_slot());
                in.putExtra("IMEI2", customerList.get(position).getImei_slot2());
                in.putExtra("app_type", customerList.get(position).getApp_type());
                in.putExtra("product_type", customerList.get(position).getProduct_type());
                activity.startActivity(in);
            }
        });
    }

    /**
     * Non-cancelable, so back presses and outside taps do not close it; only OK, whose listener
     * does nothing further, dismisses the alert.
     */
    private void loadDialog() {
        new AlertDialog.Builder(activity)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(activity.getString(R.string.EnrollTitle))
                .setMessage(activity.getString(R.string.EnrollDesc))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing.
                    }
                }).show();
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the current list, so a null list throws here.
        return customerList.size();
    }

    /**
     * Looks up every child view once per inflated row so that binding only sets values; each id
     * must exist in customer_item, or the matching field stays null and binding it throws.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView FullName, Email, Mobile, IMEI, PurchaseDate, Code, PolicyStatusTV, LockStatusTV, IMEIEdit, EmiEdit,SignatureEdit, QRCode, AppType, SerialNumber, CheckAppleStatus,
                DeletedDate;
        private ImageView LockStatusIV;
        private LinearLayout LockStatusPart, SerialNumberLayout, IMEIEditPart, deletedDateLayout;
        private CardView item;

        public MyViewHolder(View itemView) {
            super(itemView);
            FullName = itemView.findViewById(R.id.FullName);
            Email = itemView.findViewById(R.id.Email);
            Mobile = itemView.findViewById(R.id.Mobile);
            PurchaseDate = itemView.findViewById(R.id.PurchaseDate);
            PolicyStatusTV = itemView.findViewById(R.id.PolicyStatusTV);
            LockStatusIV = itemView.findViewById(R.id.LockStatusIV);
            LockStatusTV = itemView.findViewById(R.id.LockStatusTV);
            IMEI = itemView.findViewById(R.id.IMEI);
            Code = itemView.findViewById(R.id.Code);
            LockStatusPart = itemView.findViewById(R.id.LockStatusPart);
            item = itemView.findViewById(R.id.item);
            IMEIEdit = itemView.findViewById(R.id.IMEIEdit);
            EmiEdit = itemView.findViewById(R.id.EmiEdit);
            SignatureEdit = itemView.findViewById(R.id.SignatureEdit);
            IMEIEditPart = itemView.findViewById(R.id.IMEIEditPart);
            QRCode = itemView.findViewById(R.id.QRCode);
            AppType = itemView.findViewById(R.id.AppType);
            SerialNumberLayout = itemView.findViewById(R.id.SerialNumberLayout);
            SerialNumber = itemView.findViewById(R.id.SerialNumber);
            CheckAppleStatus = itemView.findViewById(R.id.CheckAppleStatus);
            deletedDateLayout= itemView.findViewById(R.id.deletedDateLayout);
            DeletedDate= itemView.findViewById(R.id.tvDeletedDate);

        }
    }

    /**
     * Implemented by the host activity; onCheckCallback is the only signal this adapter sends back
     * after a successful status check.
     */
    public interface CheckCallback {
        void onCheckCallback();
    }

    /**
     * Shows a blocking progress dialog, sends the serial number with the stored account
     * credentials to check_enrollment, then reports the reply by toast and, on success, through
     * checkCallback.
     */
    private void checkStatus(final Activity activity, String serial_number) {
        try {
            // A fresh non-cancelable dialog blocks the screen until the request answers, fails, or
            // throws while being set up.
            pDialog = new ProgressDialog(activity);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage(activity.getResources().getString(R.string.CheckingStatus));
            pDialog.show();

            // Credentials are read from SharedPrefs on every call, so a value changed elsewhere is
            // picked up by the next check.
            String MPIN = SharedPrefs.getStringValue("MPIN", activity);
            String AccountID = SharedPrefs.getStringValue("AccountID", activity);
            String AuthToken = SharedPrefs.getStringValue("AuthToken", activity);

            Call<CommonPost> call = RetrofitClient5.getPostService().check_enrollment("", AccountID, MPIN, serial_number, AuthToken,
                    BuildConfig.Authorization);
            // enqueue runs the request off the main thread, and Retrofit on Android delivers
            // onResponse and onFailure on the main thread, which the Toast and callback calls here
            // rely on.
            call.enqueue(new Callback<CommonPost>() {
                @Override
                public void onResponse(Call<CommonPost> call, Response<CommonPost> response) {
                    try {
                        // Dismissed before any parsing so every outcome below, including the
                        // catch, leaves no progress dialog open.
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }

                        Log.e("RESPONSE", String.valueOf(response.isSuccessful()));
                        Log.e("RESPONSE", response.message());

                        // A non-2xx reply shows the HTTP status message; only a 2xx reply has its
                        // body examined.
                        if (response.isSuccessful()) {
                            final CommonPost post = response.body();
                            // A null body makes post.getResponse() throw, which the catch below
                            // reports as an "Exception - " toast.
                            if (post.getResponse() != null) {
                                Log.e("RESPONSE", post.getResponse());
                                Log.e("RESPONSE", String.valueOf(post.getMessage()));
                                // Only a response of "success", in any case, reaches the host
                                // callback; any other value just shows the server's message.
                                if (post.getResponse().equalsIgnoreCase("success")) {
                                    Toast.makeText(activity, post.getMessage(), Toast.LENGTH_LONG).show();
                                    checkCallback.onCheckCallback();
                                } else {
                                    Toast.makeText(activity, post.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(activity, activity.getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(activity, response.message(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(activity, "Exception - " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<CommonPost> call, Throwable t) {
                    // onFailure covers network and conversion errors where no usable response
                    // exists, so only the generic message can be shown.
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    Toast.makeText(activity, activity.getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // This outer catch covers errors while building or enqueuing the request, before
            // either callback can run.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            Toast.makeText(activity, activity.getString(R.string.Something_Went_Wrong), Toast.LENGTH_LONG).show();
        }
    }
}
