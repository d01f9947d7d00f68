package fr.galmezo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fr.galmezo.GecoApp;

/**
 * Registered by GecoApp while the background service is allowed. On a GPS switch or a screen
 * change it starts activity recognition again if the background service can be launched (the
 * screen going off counts as the app going to the background), and removes it otherwise.
 */
public class BackgroundReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GecoApp app = GecoApp.getInstance();
        app.setBackground(Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) || app.isBackground());
    }
}
