package com.dallator.armourkey.service;

import androidx.annotation.NonNull;

import com.dallator.armourkey.db.DatabaseClient;
import com.dallator.armourkey.db.NotificationTable;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the pushes of the "Notification" topic MainActivity subscribes to and stores each as
 * an unread notification, for the dashboard's badge and NotificationActivity.
 */
public class NotificationMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        String title;
        String body;
        // A notification message carries its own title and body; a data message carries them as
        // the "title" and "body" values.
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        } else {
            Map<String, String> data = remoteMessage.getData();
            title = data.get("title");
            body = data.get("body");
        }

        NotificationTable notification = new NotificationTable();
        notification.setTitle(title);
        notification.setBody(body);
        notification.setTime(System.currentTimeMillis());
        notification.setRead(false);
        DatabaseClient.getInstance(getApplicationContext()).getAppDatabase()
                .notificationDAO().insert(notification);
    }
}
