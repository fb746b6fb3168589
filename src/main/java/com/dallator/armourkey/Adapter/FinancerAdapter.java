package com.dallator.armourkey.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dallator.armourkey.api.financerlist.FinancerResult;

import java.util.ArrayList;

/**
 * Spinner adapter over the financer list: one row per FinancerResult, in list order, showing
 * its financer name. resource must be a layout whose root is a TextView.
 */
public class FinancerAdapter extends ArrayAdapter<FinancerResult> {

    public FinancerAdapter(Context context, int resource, ArrayList<FinancerResult> financerResults) {
        super(context, resource, financerResults);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getFinancer_name());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getFinancer_name());
        return view;
    }
}
