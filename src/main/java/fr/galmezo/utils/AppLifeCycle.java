package fr.galmezo.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import fr.galmezo.GecoApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the listeners when the app comes to the foreground (its first activity started) and goes
 * to the background (its last activity stopped), from the application's activity callbacks.
 */
public class AppLifeCycle implements Application.ActivityLifecycleCallbacks {

    private static AppLifeCycle instance;

    private final Application application;
    private final List<Listener> listeners = new ArrayList<Listener>();
    private int started;

    private AppLifeCycle(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * The instance watching the current application (a new application gets a new instance).
     */
    public static synchronized AppLifeCycle getInstance() {
        if (instance == null || instance.application != GecoApp.getInstance()) {
            instance = new AppLifeCycle(GecoApp.getInstance());
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            for (Listener l : listeners) {
                l.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--started == 0) {
            for (Listener l : listeners) {
                l.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
