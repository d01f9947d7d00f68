package io.predict;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings in its own shared preferences file "predictio_settings". Each getInstance
 * call wraps the preferences of the context it is given (the framework caches them), so no
 * stale context is kept.
 */
public class AppSettings {

    private static final String PREFS_NAME = "predictio_settings";
    private static final String HIGH_PRECISION = "high_precision";
    private static final String SEARCH_ENABLED = "search_enabled";
    private static final String ACTIVATION_STATE = "activation_state";
    private static final String ACTIVITY_HISTORY = "activity_history";

    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static AppSettings getInstance(Context context) {
        return new AppSettings(context);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /** High precision unless set otherwise. */
    public boolean isHighPrecision() {
        return prefs.getBoolean(HIGH_PRECISION, true);
    }

    public void setHighPrecision(boolean highPrecision) {
        prefs.edit().putBoolean(HIGH_PRECISION, highPrecision).apply();
    }

    public boolean isSearchEnabled() {
        return prefs.getBoolean(SEARCH_ENABLED, false);
    }

    public void setSearchEnabled(boolean enabled) {
        prefs.edit().putBoolean(SEARCH_ENABLED, enabled).apply();
    }

    /** Whether the vehicle alarm is cancelled when a vehicle is detected; on unless set off. */
    public boolean isAlarmEnabled() {
        return prefs.getBoolean("alarm_enabled", true);
    }

    /** Whether a vacated spot is checked with location fixes before it is confirmed; on unless set off. */
    public boolean isVacatedDetectionEnabled() {
        return prefs.getBoolean("vacated_detection_enabled", true);
    }

    public boolean isVacatedConfirmationSkipped() {
        return prefs.getBoolean("vacated_confirmation_skipped", false);
    }

    /** 1 once started, 0 once stopped. */
    public int getActivationState() {
        return prefs.getInt(ACTIVATION_STATE, 0);
    }

    public void setActivationState(int state) {
        prefs.edit().putInt(ACTIVATION_STATE, state).apply();
    }

    /** The {@link ActivityHistory} records as JSON. */
    public String getActivityHistory() {
        return prefs.getString(ACTIVITY_HISTORY, null);
    }

    public void setActivityHistory(String json) {
        prefs.edit().putString(ACTIVITY_HISTORY, json).apply();
    }
}
