/*
 * Binds stored NotificationTable records into a RecyclerView, one notification_layout row each, in
 * the order of the list given to the constructor. Each row shows the title and body as stored. The
 * time is formatted by one shared SimpleDateFormat in the device's default locale.
 */
package com.dallator.armourkey.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallator.armourkey.R;
import com.dallator.armourkey.db.NotificationTable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One row per stored notification: title, body and when it arrived.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {
    private Activity activity;
    private List<NotificationTable> notifications;
    /**
     * One formatter is built per adapter and reused for every row. hh with a gives a 12-hour clock
     * with an AM/PM marker, and month names follow the default locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault());

    public NotificationAdapter(Activity activity, List<NotificationTable> notifications) {
        this.activity = activity;
        this.notifications = notifications;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.notification_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NotificationTable notification = notifications.get(position);
        holder.NotificationTitle.setText(notification.getTitle());
        holder.NotificationBody.setText(notification.getBody());
        // Date(long) expects milliseconds since the epoch, so getTime must hold that unit for the
        // shown time to be right.
        holder.NotificationDate.setText(dateFormat.format(new Date(notification.getTime())));
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView NotificationTitle, NotificationBody, NotificationDate;

        /**
         * Looks up the three text views once per inflated row, so rebinding a recycled row only
         * sets text.
         */
        public MyViewHolder(View view) {
            super(view);
            NotificationTitle = view.findViewById(R.id.NotificationTitle);
            NotificationBody = view.findViewById(R.id.NotificationBody);
            NotificationDate = view.findViewById(R.id.NotificationDate);
        }
    }
}
