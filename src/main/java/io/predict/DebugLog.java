package io.predict;

import android.util.Log;

/**
 * The SDK's log, under the tag "PredictIO".
 */
public class DebugLog {

    private static final String TAG = "PredictIO";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logException(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
