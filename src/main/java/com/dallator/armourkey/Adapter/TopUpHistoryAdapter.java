/*
 * Lists the retailer's top-up transactions in a RecyclerView from a TopUpResult list fixed at
 * construction. There is no setter, so showing new data means a new adapter, or changing the same
 * list and calling one of the inherited notify methods. Each row inflates top_history_item and
 * copies five strings: date, number, sender, receiver and points, as they arrive, with no
 * formatting.
 */
package com.dallator.armourkey.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallator.armourkey.R;
import com.dallator.armourkey.api.topup.TopUpResult;

import java.util.ArrayList;

/**
 * One row per top-up transaction of the retailer: date, number, sender, receiver and points.
 */
public class TopUpHistoryAdapter extends RecyclerView.Adapter<TopUpHistoryAdapter.MyViewHolder> {
    private Activity activity;
    private ArrayList<TopUpResult> topUpResults;

    public TopUpHistoryAdapter(Activity activity, ArrayList<TopUpResult> topUpResults) {
        this.activity = activity;
        this.topUpResults = topUpResults;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates from the activity rather than from the parent's context, so the row takes that
        // activity's theme. attachToRoot is false because the RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.top_history_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TopUpResult result = topUpResults.get(position);
        holder.transaction_date.setText(result.getTransaction_date());
        holder.transaction_number.setText(result.getTransaction_number());
        holder.transfer_from.setText(result.getTransfer_from());
        holder.transfer_to.setText(result.getTransfer_to());
        holder.transfer_points.setText(result.getTransfer_points());
    }

    @Override
    public int getItemCount() {
        return topUpResults.size();
    }

    /**
     * Holds the five views found once per inflation, so rebinding a recycled row only sets their
     * text.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView transaction_date, transaction_number, transfer_from, transfer_to, transfer_points;

        public MyViewHolder(View view) {
            super(view);
            transaction_date = view.findViewById(R.id.transaction_date);
            transaction_number = view.findViewById(R.id.transaction_number);
            transfer_from = view.findViewById(R.id.transfer_from);
            transfer_to = view.findViewById(R.id.transfer_to);
            transfer_points = view.findViewById(R.id.transfer_points);
        }
    }
}
