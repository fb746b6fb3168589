package com.dallator.armourkey.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import com.dallator.armourkey.R;

/**
 * The update prompt: a newer version exists, and Update opens where it can be had. The prompt
 * cannot be dismissed, so an outdated app is not used on.
 */
public class UpdateMeeDialog {

    public void showDialogAddRoute(Activity activity, String appPackage, String appUrl) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update);
        dialog.setCancelable(false);

        // The store's web page serves when no address came, or no app opens the given one.
        String storePage = "https://play.google.com/store/apps/details?id=" + appPackage;
        String address = appUrl == null || appUrl.isEmpty() ? storePage : appUrl;

        View buttonUpdate = dialog.findViewById(R.id.buttonUpdate);
        buttonUpdate.setOnClickListener(v -> {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storePage)));
            }
        });
        dialog.show();
    }
}
