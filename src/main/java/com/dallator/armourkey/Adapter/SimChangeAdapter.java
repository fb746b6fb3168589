/*
 * Binds SimChangeResult rows into a RecyclerView using simchagelist_item. Each record's seven
 * strings go into text views: the customer's name and mobile, the device's brand and model, the
 * old and new SIM, and the change date. setData swaps the backing list and redraws all rows, and
 * getItemCount follows whichever list is currently held.
 */
package com.dallator.armourkey.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallator.armourkey.R;
import com.dallator.armourkey.api.simchange.SimChangeResult;

import java.util.ArrayList;

/**
 * One row per SIM change of a customer's device: the customer, the device, the old and the new
 * SIM and when it changed. The old/new SIM pair uses the transfer_from / transfer_to ids.
 */
public class SimChangeAdapter extends RecyclerView.Adapter<SimChangeAdapter.MyViewHolder> {
    private Activity activity;
    private ArrayList<SimChangeResult> simChangeList;

    public SimChangeAdapter(Activity activity, ArrayList<SimChangeResult> simChangeList) {
        this.activity = activity;
        this.simChangeList = simChangeList;
    }

    /**
     * Keeps the passed list itself, not a copy, so later edits to it show at the next bind.
     * notifyDataSetChanged forces every visible row to rebind from the new list.
     */
    public void setData(ArrayList<SimChangeResult> simChangeList) {
        this.simChangeList = simChangeList;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates from the activity rather than from the parent's context, and attachToRoot is
        // false because the RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.simchagelist_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SimChangeResult result = simChangeList.get(position);
        holder.FullName.setText(result.getFullname());
        holder.Mobile.setText(result.getMobile());
        holder.Brand.setText(result.getBrand());
        holder.Model.setText(result.getModel());
        holder.OldSim.setText(result.getOld_sim());
        holder.NewSim.setText(result.getNew_sim());
        holder.SimDate.setText(result.getChange_date());
    }

    @Override
    public int getItemCount() {
        return simChangeList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView FullName, Mobile, Brand, Model, OldSim, NewSim, SimDate;

        public MyViewHolder(View view) {
            super(view);
            FullName = view.findViewById(R.id.FullName);
            Mobile = view.findViewById(R.id.Mobile);
            Brand = view.findViewById(R.id.Brand);
            Model = view.findViewById(R.id.Model);
            // The old and new SIM views use the layout ids transfer_from and transfer_to. A layout
            // change must keep those ids, or these lookups return null.
            OldSim = view.findViewById(R.id.transfer_from);
            NewSim = view.findViewById(R.id.transfer_to);
            SimDate = view.findViewById(R.id.SimDate);
        }
    }
}
