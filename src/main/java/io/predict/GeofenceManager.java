/*
 * Registers or removes exit geofences with Google Play location services. Fences are collected
 * first, one at a time by createGeofence or all at once by setGeofences. The connect method builds
 * the API client on first use, and onConnected then either adds the collected list or, after
 * enableRemoval, removes every fence tied to the service PendingIntent, and disconnects. The
 * removing flag has to be set before connect is called.
 */
package io.predict;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

import io.predict.sdk.detection.services.PIOUtilService;

import java.util.ArrayList;

public class GeofenceManager implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {
	GoogleApiClient client;
	Context context;
	/**
	 * Fences waiting for the next connection; addGeofences receives this list as it stands when
	 * onConnected runs.
	 */
	private ArrayList<Geofence> geofences;
	/**
	 * Set by enableRemoval and cleared nowhere in this class, so every later connection removes
	 * fences instead of adding them.
	 */
	private boolean removing;

	public GeofenceManager(Context context) {
		this.context = context;
		geofences = new ArrayList<Geofence>();
	}

	private void addGeofence(Geofence geofence) {
		geofences.add(geofence);
	}

	public void createGeofence(Location location, String tag) {
		// A null location adds nothing and raises no error.
		if (location != null) {
			// Radius 50 is in meters; NEVER_EXPIRE keeps the fence until it is removed; only
			// exits trigger it.
			Geofence geofence = new Geofence.Builder()
					.setRequestId(tag)
					.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
					.setCircularRegion(location.getLatitude(),
							location.getLongitude(), 50).setExpirationDuration(Geofence.NEVER_EXPIRE)
					.build();

			addGeofence(geofence);
		}
	}

	public void setGeofences(ArrayList<GeofenceTarget> targets) {
		// Starts a new list, so fences added earlier through createGeofence are dropped; each
		// target's id becomes the request id as text.
		geofences = new ArrayList<Geofence>();
		for (GeofenceTarget target : targets) {
			Geofence geofence = new Geofence.Builder()
			.setRequestId(String.valueOf(target.getId()))
			.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
			.setCircularRegion(target.getLocation().getLatitude(),
					target.getLocation().getLongitude(), 50).setExpirationDuration(Geofence.NEVER_EXPIRE)
			.build();
			geofences.add(geofence);
		}
	}

	public void connect() {
		getApiClient().connect();
	}

	/**
	 * Synchronized so concurrent callers share one lazily built client, which reports its
	 * connection events back to this object.
	 */
	protected synchronized GoogleApiClient getApiClient() {
		if (client == null) {
			client = new GoogleApiClient.Builder(context)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(GeofenceManager.this)
					.addOnConnectionFailedListener(GeofenceManager.this).build();
		}
		return client;
	}

	private PendingIntent createPendingIntent() {
		Intent i = new Intent(this.context, PIOUtilService.class);
		i.setAction("mobi.parktag.sdk.ACTION_GEOFENCE");
		// The fixed request code together with FLAG_UPDATE_CURRENT makes every call refer to the
		// same PendingIntent, so a removal matches the fences an earlier add registered.
		PendingIntent ps = PendingIntent.getService(this.context, 105, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		return ps;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		if(removing) {
			LocationServices.GeofencingApi.removeGeofences(getApiClient(),
					createPendingIntent());
		} else {
			LocationServices.GeofencingApi.addGeofences(getApiClient(), geofences,
					createPendingIntent());
		}
		// The client is disconnected right after each add or remove, so each operation needs a new
		// connect call.
		if (getApiClient().isConnected())
			getApiClient().disconnect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	public void enableRemoval(){
		this.removing = true;
	}

	/**
	 * Fences the location of the latest activity record through SdkController; with no record
	 * nothing happens, and any exception is printed and swallowed.
	 */
	public static void registerGeofences(final Context context) {
		try {
			ActivityRecord record = ActivityHistory.getInstance(context).getLatestRecord();
			if (record != null) {
				SdkController.addGeofence(context, record.getLocation(), "mobi.parktag.sdkGEOFENCE");
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
}
