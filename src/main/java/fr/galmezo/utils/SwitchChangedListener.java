package fr.galmezo.utils;

import android.content.Context;
import android.widget.CompoundButton;

import fr.galmezo.GecoApp;

/**
 * Listener of the background service switch: stores the choice under "ischeckedpreference" and
 * registers the background receiver and starts activity recognition, or undoes both.
 */
public class SwitchChangedListener implements CompoundButton.OnCheckedChangeListener {

    private final Context context;

    public SwitchChangedListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        context.getSharedPreferences(GecoStatic.GECO_PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(GecoStatic.LOCATION_PREFERENCE, isChecked).commit();
        GecoApp app = GecoApp.getInstance();
        if (isChecked) {
            app.registerBackgroundReceiver();
            app.startActivityRecognitionAPI();
        } else {
            app.unregisterBackgroundReceiver();
            app.removeBackgroundService();
        }
    }
}
