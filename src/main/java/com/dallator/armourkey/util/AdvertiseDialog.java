/*
 * Builds a title-less, full-width dialog in onCreate and loads the banner picture into it with
 * Glide. Dismissing it is left to the owning activity, which must implement AdvertiseCallback.
 */
package com.dallator.armourkey.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dallator.armourkey.BuildConfig;
import com.dallator.armourkey.R;
import com.dallator.armourkey.api.advertise.BannerResult;

/**
 * The retailer's advertisement popup on the dashboard: the banner image of the first banner
 * entry. The close control hands the closing back to the activity through AdvertiseCallback.
 */
public class AdvertiseDialog extends Dialog {

    public interface AdvertiseCallback {
        void onAdvertiseCallback();
    }

    private final Activity activity;
    private final BannerResult bannerResult;

    /**
     * The activity also serves as Glide's context, which ties the image load to that activity's
     * lifecycle.
     */
    public AdvertiseDialog(Activity activity, BannerResult bannerResult) {
        super(activity);
        this.activity = activity;
        this.bannerResult = bannerResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customs_dialog);
        // Called after setContentView, so the window spans the screen width but is only as tall as
        // the layout.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView AdvImg = findViewById(R.id.AdvImg);
        View AdvClose = findViewById(R.id.AdvClose);

        // The image address is the BANNER build constant followed by the entry's banner_image
        // value.
        Glide.with(activity).load(BuildConfig.BANNER + bannerResult.getBanner_image()).into(AdvImg);
        // The cast runs on each tap, so an activity without AdvertiseCallback throws
        // ClassCastException only when close is tapped. The dialog does not dismiss itself here.
        AdvClose.setOnClickListener(v -> ((AdvertiseCallback) activity).onAdvertiseCallback());
    }
}
