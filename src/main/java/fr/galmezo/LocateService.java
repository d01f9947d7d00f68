package fr.galmezo;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import fr.galmezo.ev.a2_struct_T;

/**
 * 
 * Singleton qui recoit les positions GPS du LocationManager ; la derniere position est
 * gardee dans GPS_CURRENT, lue par les threads des services
 *
 */
public class LocateService implements LocationListener {

	/** derniere position GPS, null avant la premiere et apres close() */
	public static volatile Location GPS_CURRENT = null;

	/** une position plus vieille que ce delai (ms) ne compte plus comme un fix GPS */
	private static final long FIX_TIMEOUT = 3000;

	private static LocateService instance = null;
	private static volatile boolean launched = false;
	private static volatile long lastFixTime = 0;

	private LocateService() {
	}

	/**
	 * Le contexte n'est pas garde : les positions viennent du LocationManager de l'application.
	 */
	public static synchronized LocateService getInstance(Context ctxt) {
		if(instance == null) {
			instance = new LocateService();
		}
		return instance;
	}

	public static boolean isLaunched() {
		return launched;
	}

	/** vrai tant que la derniere position a moins de FIX_TIMEOUT */
	public static boolean isGPSFix() {
		return GPS_CURRENT != null && SystemClock.elapsedRealtime() - lastFixTime < FIX_TIMEOUT;
	}

	public void start() {
		try {
			getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
			launched = true;
		} catch(SecurityException e) {
			e.printStackTrace();
		}
	}

	public void close() {
		getLocationManager().removeUpdates(this);
		launched = false;
		GPS_CURRENT = null;
	}

	public Location getLastKnownLocation() {
		return GPS_CURRENT;
	}

	/**
	 * Derniere position pour l'estimateur de vitesse : temps en s, vitesse en km/h, position en degres et metres
	 */
	public a2_struct_T getLastLocation() {
		Location l = GPS_CURRENT;
		if(l == null) {
			return new a2_struct_T(0, 0, 0, 0, 0);
		}
		return new a2_struct_T(l.getTime() / 1000d, l.getSpeed() * 3.6, l.getLatitude(), l.getLongitude(), l.getAltitude());
	}

	private LocationManager getLocationManager() {
		return (LocationManager) GecoApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void onLocationChanged(Location location) {
		lastFixTime = SystemClock.elapsedRealtime();
		GPS_CURRENT = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
