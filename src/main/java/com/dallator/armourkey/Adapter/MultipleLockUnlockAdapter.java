/*
 * Shows a tickable list of LockUnlockItem rows, each pairing a customer with one of its devices,
 * and keeps the tick state in the items rather than in the views. onBindViewHolder fills a
 * recycled row from its item and wires the check box so that ticking writes straight back to that
 * item; tapping anywhere on the row toggles the box. getSelected walks the same list to hand the
 * caller the ticked items. The list is held by reference, so ticks survive scrolling and can be
 * read at any time.
 */
package com.dallator.armourkey.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallator.armourkey.Model.LockUnlockItem;
import com.dallator.armourkey.R;
import com.dallator.armourkey.api.customer.DeviceResult;

import java.util.ArrayList;

/**
 * Rows of MultipleLockUnlockList: a check box, the customer, the device and its lock state
 * (lock_status "0" unlocked, any other value locked, as in CustomerAdapter).
 */
public class MultipleLockUnlockAdapter extends RecyclerView.Adapter<MultipleLockUnlockAdapter.MyViewHolder> {
    private Activity activity;
    private ArrayList<LockUnlockItem> items;

    public MultipleLockUnlockAdapter(Activity activity, ArrayList<LockUnlockItem> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * The rows the retailer ticked, in list order.
     */
    public ArrayList<LockUnlockItem> getSelected() {
        // Builds a fresh list on every call; with nothing ticked it is empty, not null.
        ArrayList<LockUnlockItem> selected = new ArrayList<>();
        for (LockUnlockItem item : items) {
            if (item.isChecked()) {
                selected.add(item);
            }
        }
        return selected;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lockunlock_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final LockUnlockItem item = items.get(position);
        DeviceResult device = item.getDevice();
        holder.FullName.setText(item.getCustomer().getFullname());
        holder.Mobile.setText(item.getCustomer().getMobile());
        // Brand and model are joined by a space even when one is missing: brand null and model
        // "A1" give "" + " " + "A1", so the row shows " A1".
        holder.Model.setText(text(device.getBrand()) + " " + text(device.getModel()));
        holder.IMEI.setText(text(device.getImei_slot1()));
        // Only the text "0", in any case, counts as unlocked; null, "1" or anything else takes the
        // locked branch. Both branches set the icon, the text and the colour, so no style from a
        // recycled row is left behind.
        if (device.getLock_status() != null && device.getLock_status().equalsIgnoreCase("0")) {
            holder.LockStatusIV.setImageDrawable(activity.getDrawable(R.drawable.ic_unlock));
            holder.LockStatusTV.setText(activity.getString(R.string.Unlocked));
            holder.LockStatusTV.setTextColor(activity.getResources().getColor(android.R.color.black));
        } else {
            holder.LockStatusIV.setImageDrawable(activity.getDrawable(R.drawable.ic_lock));
            holder.LockStatusTV.setText(activity.getString(R.string.Locked));
            holder.LockStatusTV.setTextColor(activity.getResources().getColor(android.R.color.holo_red_dark));
        }
        // Rows are recycled: drop the old listener before showing this row's tick.
        holder.Selected.setOnCheckedChangeListener(null);
        holder.Selected.setChecked(item.isChecked());
        // The lambda captures this row's item, so a later tick writes to it and not to the item
        // the view showed before recycling.
        holder.Selected.setOnCheckedChangeListener((buttonView, isChecked) -> item.setChecked(isChecked));
        // toggle() fires the listener set just above, so a tap on the row updates the item the
        // same way as a tap on the box.
        holder.item.setOnClickListener(v -> holder.Selected.toggle());
    }

    /**
     * Both null and the literal text "null" in any case, for example "NULL", become "".
     */
    private String text(String value) {
        return value == null || value.equalsIgnoreCase("null") ? "" : value;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView FullName, Mobile, Model, IMEI, LockStatusTV;
        private ImageView LockStatusIV;
        private CheckBox Selected;
        private View item;

        public MyViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item);
            Selected = itemView.findViewById(R.id.Selected);
            FullName = itemView.findViewById(R.id.FullName);
            Mobile = itemView.findViewById(R.id.Mobile);
            Model = itemView.findViewById(R.id.Model);
            IMEI = itemView.findViewById(R.id.IMEI);
            LockStatusIV = itemView.findViewById(R.id.LockStatusIV);
            LockStatusTV = itemView.findViewById(R.id.LockStatusTV);
        }
    }
}
