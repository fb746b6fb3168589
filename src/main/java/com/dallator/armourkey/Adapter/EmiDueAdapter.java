/*
 * Binds a list of CustomerResult rows into a RecyclerView, inflating emiduelist_item for each row
 * and copying four customer strings into its text views. The list is held by reference. setData
 * swaps in a new list and redraws the rows, and getItemCount reads whichever list is current.
 */
package com.dallator.armourkey.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallator.armourkey.R;
import com.dallator.armourkey.api.customer.CustomerResult;

import java.util.ArrayList;

/**
 * One row per customer whose EMI is due: name, mobile, EMI amount and EMI date.
 */
public class EmiDueAdapter extends RecyclerView.Adapter<EmiDueAdapter.MyViewHolder> {
    private Activity activity;
    private ArrayList<CustomerResult> customerList;

    public EmiDueAdapter(Activity activity, ArrayList<CustomerResult> customerList) {
        this.activity = activity;
        this.customerList = customerList;
    }

    /**
     * Replaces the reference rather than editing the old list. notifyDataSetChanged then makes the
     * RecyclerView ask getItemCount again and rebind every visible row from the new list.
     */
    public void setData(ArrayList<CustomerResult> customerList) {
        this.customerList = customerList;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is passed
        // only so the row's own layout parameters apply.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.emiduelist_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CustomerResult customer = customerList.get(position);
        holder.FullName.setText(customer.getFullname());
        holder.Mobile.setText(customer.getMobile());
        holder.emi_amount.setText(customer.getEmi_amount());
        holder.emi_date.setText(customer.getEmi_date());
    }

    @Override
    public int getItemCount() {
        return customerList.size();
    }

    /**
     * Finds the four text views once per inflated row, so binding a recycled row only sets text.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView FullName, Mobile, emi_amount, emi_date;

        public MyViewHolder(View view) {
            super(view);
            FullName = view.findViewById(R.id.FullName);
            Mobile = view.findViewById(R.id.Mobile);
            emi_amount = view.findViewById(R.id.emi_amount);
            emi_date = view.findViewById(R.id.emi_date);
        }
    }
}
