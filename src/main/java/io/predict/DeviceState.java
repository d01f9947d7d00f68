/*
 * Static checks of the device that the SDK reads from Android system services: whether a service
 * is running, whether location and airplane mode are on, whether the permissions are granted,
 * connectivity, and the device identifier. Each method takes a context, reads the current value
 * once and keeps no state between calls.
 */
package io.predict;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * Checks of the device's state that the SDK depends on.
 */
public class DeviceState {

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on how many running services are listed, so a match is not
        // missed because the list was cut short.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches on the fully qualified class name, so a service of the same simple name in
            // another package does not count.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** True when the GPS or the network provider is on. */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough, so a device with only network location on still counts as
        // enabled.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isAirplaneModeOn(Context context) {
        // A missing setting reads as 0 and counts as airplane mode off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /** True when every permission of {@link PredictIO#getAllRequiredDangerousPermissions()} is granted. */
    public static boolean hasAllPermissions(Context context) {
        // Stops at the first permission not granted; an empty permission list gives true.
        for (String permission : PredictIO.getAllRequiredDangerousPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active, which reads as offline rather
        // than failing.
        return info != null && info.isConnected();
    }

    /** The device's Settings.Secure.ANDROID_ID. */
    public static String getDeviceIdentifier(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void log(String message) {
        DebugLog.log(message);
    }
}
