package com.dallator.armourkey.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Patterns;
import android.view.Window;
import android.view.WindowManager;

import java.security.SecureRandom;

/**
 * Helpers every screen shares: screen protection, the network check, the per-request token and
 * the device description sent when a retailer's device is validated.
 */
public class CommonUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Keeps the window out of screenshots and recent-app previews. */
    public void FLAG_SECURE(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A fresh positive number for each request. */
    public long getToken() {
        return 1000000000L + (RANDOM.nextLong() & Long.MAX_VALUE) % 9000000000L;
    }

    public String getDeviceOS() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceBrand() {
        return Build.BRAND;
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public boolean validateEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
