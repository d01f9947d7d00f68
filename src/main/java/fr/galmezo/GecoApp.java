/*
 * Application subclass that sets up process-wide state at startup: crash reporting, four asset
 * fonts, the ORMLite helper, vehicle data parsed from raw JSON resources, a default vehicle and
 * device id in the gecoprefs preferences, and a Google API client for activity recognition.
 * Activity updates are requested only when backgroundServicecanBeLaunched finds GPS enabled, a
 * vehicle chosen and the user's consent. They are requested on connection and on going to
 * background, and setBackground removes them otherwise. Trip events from predict.io each become a
 * notification. The static instance set in onCreate backs getInstance and the data getters.
 */
package fr.galmezo;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import fr.galmezo.activities.GecoActivity;
import fr.galmezo.database.DatabaseHelper;
import fr.galmezo.database.argus.ArgusBaseHelper;
import fr.galmezo.objects.Vehicle;
import fr.galmezo.objects.VehiclesInfos;
import fr.galmezo.service.ActivityRecognitionIntentService;
import fr.galmezo.service.BackgroundReceiver;
import fr.galmezo.tasks.PostDeviceTask;
import fr.galmezo.utils.AppLifeCycle;
import fr.galmezo.utils.GecoStatic;
import fr.galmezo.utils.Listener;

import io.predict.PIOTripSegment;
import io.predict.PrecisionMode;
import io.predict.PredictIO;
import io.predict.PredictIOListener;
import io.predict.TransportationMode;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Application class: fonts, databases, background activity recognition
 * and predict.io notifications
 *
 */
@ReportsCrashes(formKey = "", mailTo = "reports@crash.example")
public class GecoApp extends Application implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
											PredictIOListener{

	protected ArgusBaseHelper dbArgusHelper;

	private DatabaseHelper dbhelper = null;
	private ArrayList<Vehicle> vehicles;
	private VehiclesInfos vehiclesInfos;

	private final int DEFAULT_DISPATCH_TIME = 60;

	private Typeface avenirNext;
	private Typeface avenirNextProLight;
	private Typeface avenirNextProThin;
	private Typeface avenirNextRoundedProBold;

	private BackgroundReceiver backgroundReceiver;

	/**
	 * Assigned early in onCreate, so that calls made later in onCreate, such as
	 * getInstance().getDbhelper(), already see it.
	 */
	private static GecoApp gecoApp;

	private GecoActivity currentActivty;
	/**
	 * Starts true and is switched by the lifecycle listener and by setBackground.
	 */
	private boolean background = true;

	private PendingIntent activityRecognitionIntent = null;
	private GoogleApiClient mGoogleApiClient;

	/**
	 * Method called when the app is created
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// ACRA is set up right after super, before the rest of the setup, so crashes from later
		// steps fall under it.
		ACRA.init(this);
		gecoApp = this;
		initFont();
		// The databases are opened before the default-vehicle lookup below, which queries the
		// vehicle DAO.
		initDBHeleper();

		// enregistrement du background service si service autorise
		if (backgroundServicecanBeLaunched()) {
			registerBackgroundReceiver();
		}

		// When no vehicle id is stored (-1), the first database vehicle whose type equals the
		// citadine string becomes the default. If none matches, the preference stays unset, and
		// backgroundServicecanBeLaunched keeps returning false.
		SharedPreferences settings = getSharedPreferences("gecoprefs", MODE_PRIVATE);
		int vehicleId = settings.getInt("vehicleidpreference", -1);
		if (vehicleId == -1) {
			List<Vehicle> vehiclesList = getInstance().getDbhelper().getVehicleDao().queryForAll();
			for (Vehicle v : vehiclesList) {
				// on va rechercher une citadine par default
				if (getString(R.string.citadine).equals(v.getType())) {
					SharedPreferences.Editor prefsPrivateEditor = settings.edit();
	            	prefsPrivateEditor.putInt("vehicleidpreference", v.getIds());
	            	prefsPrivateEditor.commit();
	            	break;
				}
			}
		}
		// premier lancement : l'identifiant de l'appareil est enregistré et envoyé au serveur
		if (TextUtils.isEmpty(settings.getString(GecoStatic.UNIQUE_ID_PREFERENCE, ""))) {
			// The id is saved before the task runs, and the check only looks at the preference, so
			// the post is attempted only on the first launch whatever its outcome.
			String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			settings.edit().putString(GecoStatic.UNIQUE_ID_PREFERENCE, androidId).commit();
			new PostDeviceTask(androidId).execute();
		}
		// Build the api client
		buildGoogleApiClient();
		// Both use the client built just above, since onBecameBackground reaches mGoogleApiClient
		// through startActivityRecognitionAPI.
		initAppLifeCycleListener();
		initPredictIo();
	}

	/**
	 * Registers this app as the predict.io listener, then starts tracking only if both fine and
	 * coarse location permissions are granted; without them nothing starts and no notification is
	 * shown. On activation it raises precision and enables perimeter search, and success and
	 * failure each post a notification.
	 */
	private void initPredictIo() {
		PredictIO predictIO = PredictIO.getInstance(getApplicationContext());
		predictIO.setAppOnCreate(GecoApp.this);
		predictIO.setListener(GecoApp.this);

		boolean hasPermission = (ActivityCompat.checkSelfPermission(GecoApp.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(GecoApp.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);

		if (hasPermission) {
			try {
				PredictIO.getInstance(GecoApp.this).start(new PredictIO.PIOActivationListener() {
					@Override
					public void onActivated() {
						showPredictIONotifications("predict.io activ\u00e9");
						PredictIO.getInstance(getApplicationContext()).setPrecision(PrecisionMode.HIGH);
						PredictIO.getInstance(getApplicationContext()).enableSearchingInPerimeter(true);
					}
					@Override
					public void onActivationFailed(int reason) {
						showPredictIONotifications("L'activation de predict.io a \u00e9chou\u00e9");
					}

				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Buid the google api client to get activity recognition updates
	 */
	public synchronized void buildGoogleApiClient() {
		//build the client
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(ActivityRecognition.API)
				.build();
		//connexion to the api client
		mGoogleApiClient.connect();
	}

    /**
     *  Start the ActivityRecognition API if allowed by user
     */
    public void startActivityRecognitionAPI() {
      // Requests activity updates every 10000 ms, delivered to ActivityRecognitionIntentService;
      // an IllegalStateException from the API is printed and otherwise ignored.
      try {
    	if(backgroundServicecanBeLaunched()) {
    		ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(mGoogleApiClient, 10000, getActivityDetectionPendingIntent());
    	}
      } catch(IllegalStateException e) {
    	  e.printStackTrace();
      }
    }

    /**
     * Gets a PendingIntent to be sent for each activity detection.
     */
    private PendingIntent getActivityDetectionPendingIntent() {
        // Cached, so that request and removal use the same PendingIntent object;
        // FLAG_UPDATE_CURRENT keeps an existing matching one and refreshes its extras.
        if (activityRecognitionIntent == null) {
        	Intent intent = new Intent(this, ActivityRecognitionIntentService.class);
        	activityRecognitionIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return activityRecognitionIntent;
    }

    /**
     * Remove acitity recognition updates from activity recongnition API
     */
    public void removeBackgroundService() {
    	// Nothing is removed while the client is disconnected.
    	if(mGoogleApiClient.isConnected()) {
    		ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(mGoogleApiClient, getActivityDetectionPendingIntent());
    	}
    }

    /*
	 * Google api client connection callbacks; they only log, a suspended
	 * connection is reconnected.
	 *
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d("background service", "connection failed");
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Each connection, including reconnects after a suspension, requests updates again, still
		// subject to backgroundServicecanBeLaunched.
		startActivityRecognitionAPI();
		Log.d("background service", "connection succesful");
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d("background service", "connection suspended");
		mGoogleApiClient.connect();
	}

    /**
     * Return current application's instance
     */
	public static GecoApp getInstance() {
		return gecoApp;
	}

	protected void initAppLifeCycleListener(){
		// Foreground only clears the flag; going to background also requests activity updates, and
		// startActivityRecognitionAPI checks the conditions again.
		Listener listener =  new Listener() {

			@Override
			public void onBecameForeground() {
				GecoApp.this.background = false;
			}

			@Override
			public void onBecameBackground() {
				GecoApp.this.background = true;
				if(backgroundServicecanBeLaunched()) {
					startActivityRecognitionAPI();
				}
			}
		};
		AppLifeCycle.getInstance().addListener(listener);
	}

    /**
     * Verify if the background service can be launched
     */
	public boolean backgroundServicecanBeLaunched() {
		// True only when all three conditions hold: the GPS provider is enabled, a vehicle id
		// other than -1 is stored, and ischeckedpreference is true. For example, GPS on and
		// consent given but no vehicle chosen gives false.
		LocationManager locationManager = (LocationManager) gecoApp.getSystemService( Context.LOCATION_SERVICE );
		SharedPreferences settings = getSharedPreferences("gecoprefs", MODE_PRIVATE);

		int vehicleId = settings.getInt("vehicleidpreference", -1);

		boolean locAutorisation = isBackgroundAuthorize();
		boolean gpsAutorisation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return gpsAutorisation && vehicleId != -1 && locAutorisation;
	}

	/**
	 * Load the fonts used in this project
	 */
	protected void initFont() {

		// Each font loads in its own try, so a missing asset leaves only that Typeface null while
		// the others still load.
		try {
			avenirNext = Typeface.createFromAsset(getAssets(), "fonts/avenirnext.ttf");
		} catch (Exception e) { }

		try {
			avenirNextProLight = Typeface.createFromAsset(getAssets(), "fonts/avenirnextprolight.ttf");
		} catch (Exception e) { }

		try {
			avenirNextProThin = Typeface.createFromAsset(getAssets(), "fonts/avenirnextprothin.ttf");
		} catch (Exception e) { }

		try {
			avenirNextRoundedProBold = Typeface.createFromAsset(getAssets(), "fonts/avenirnextroundedprobold.ttf");
		} catch (Exception e) { }

	}

	protected void initDBHeleper() {
		 // The ORMLite helper comes from OpenHelperManager; the two JSON resources are parsed once
		 // here and kept in fields for the getters.
		 dbhelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		 dbArgusHelper = new ArgusBaseHelper(this);
		 vehiclesInfos = parseVehiclesInfos();
		 vehicles = parseVehicles();
	}

	/**
	 * Register the broadcast receiver responsible for catching GPS activation
	 * and deactivation
	 */
	public void registerBackgroundReceiver() {

		if (backgroundReceiver == null) {
			this.backgroundReceiver = new BackgroundReceiver();
		}

		// Receives location provider changes, screen on and off, and boot broadcasts; any
		// registration error is swallowed.
		IntentFilter filter = new IntentFilter("android.location.PROVIDERS_CHANGED");
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.CATEGORY_HOME);
		filter.addAction(Intent.ACTION_BOOT_COMPLETED);

		try {
			registerReceiver(backgroundReceiver, filter);
		} catch (Exception e) {

		}
	}

	public void unregisterBackgroundReceiver() {
		// Unregistering a receiver that is not registered throws, and the empty catch absorbs
		// that.
		if (backgroundReceiver != null) {
			try {
				unregisterReceiver(backgroundReceiver);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Check if user autorized the background service
	 */
	public boolean isBackgroundAuthorize() {

		SharedPreferences sharedPrefs = getSharedPreferences("gecoprefs", Context.MODE_PRIVATE);
		// Defaults to false, so background work stays off until the user sets the preference.
		return sharedPrefs.getBoolean("ischeckedpreference", false);
	}


	/** Initaliazed all vehicles and informations about them **/
	private VehiclesInfos parseVehiclesInfos() {
		// Returns null when the resource is empty or when reading or parsing fails.
		VehiclesInfos vehicles = null;
		try {
			InputStream in_s = getResources().openRawResource(R.raw.vehicles_infos_db);
			// available() is taken as the whole resource size, and read is called once for that
			// many bytes.
			int size = in_s.available();

			// Read the entire resource into a local byte buffer.
			byte[] buffer = new byte[size];
			in_s.read(buffer);
			in_s.close();


			// Bytes are decoded with the platform default charset.
			String flux = new String(buffer);
			if (!TextUtils.isEmpty(flux)) {
				// The anonymous TypeToken subclass keeps the full type for Gson to map the JSON
				// onto.
				Type classType = new TypeToken<VehiclesInfos>(){}.getType();
			    Gson gson = new Gson();
			    vehicles = gson.fromJson(flux, classType);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
        return vehicles;
	}

	/**
	 * Pseudo, email and password use the default shared preferences, not gecoprefs; each getter
	 * returns an empty string when nothing is stored, and commit writes synchronously.
	 */
	public void setPseudo(String pseudo) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor sharedPrefsEdit = sharedPrefs.edit();
		sharedPrefsEdit.putString("pseudo", pseudo);
		sharedPrefsEdit.commit();
	}

	public String getPseudo() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		String pseudo = sharedPrefs.getString("pseudo", "");
		return pseudo;
	}

	public void setEmail(String email) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor sharedPrefsEdit = sharedPrefs.edit();
		sharedPrefsEdit.putString("email", email);
		sharedPrefsEdit.commit();
	}

	public String getEmail() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		String email = sharedPrefs.getString("email", "");
		return email;
	}

	public void setPasswd(String pass) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor sharedPrefsEdit = sharedPrefs.edit();
		sharedPrefsEdit.putString("pass", pass);
		sharedPrefsEdit.commit();
	}

	public String Passwd() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		String pass = sharedPrefs.getString("pass", "");
		return pass;
	}


	/** Initaliazed all vehicles of database **/
	private ArrayList<Vehicle> parseVehicles() {
		// Same read-and-parse steps as parseVehiclesInfos, producing a list; returns null on an
		// empty resource or on an error.
		ArrayList<Vehicle> vehicles = null;

		try {
			InputStream in_s = getResources().openRawResource(R.raw.vehicles_db);
			int size = in_s.available();

			// Read the entire resource into a local byte buffer.
			byte[] buffer = new byte[size];
			in_s.read(buffer);
			in_s.close();


			String flux = new String(buffer);
			if (!TextUtils.isEmpty(flux)) {
				// The generic token lets Gson build Vehicle elements rather than untyped maps.
				Type classType = new TypeToken<ArrayList<Vehicle>>(){}.getType();
			    Gson gson = new Gson();
			    vehicles = gson.fromJson(flux, classType);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
        return vehicles;
	}

	public DatabaseHelper getDbhelper() {
		// These getters read the static instance's fields, so they return the same objects through
		// any GecoApp reference.
		return gecoApp.dbhelper;
	}

	public ArgusBaseHelper getArgusDbHelper() {
		return gecoApp.dbArgusHelper;
	}

	public VehiclesInfos getVehicleInfos() {
		return gecoApp.vehiclesInfos;
	}

	public ArrayList<Vehicle> getVehiclesDb() {
		return gecoApp.vehicles;
	}

	public Typeface getAvenirNext() {
		return avenirNext;
	}

	public void setAvenirNext(Typeface avenirNext) {
		this.avenirNext = avenirNext;
	}

	public Typeface getAvenirNextProLight() {
		return avenirNextProLight;
	}

	public void setAvenirNextProLight(Typeface avenirNextProLight) {
		this.avenirNextProLight = avenirNextProLight;
	}

	public Typeface getAvenirNextProThin() {
		return avenirNextProThin;
	}

	public void setAvenirNextProThin(Typeface avenirNextProThin) {
		this.avenirNextProThin = avenirNextProThin;
	}

	public Typeface getAvenirNextRoundedProBold() {
		return avenirNextRoundedProBold;
	}

	public void setAvenirNextRoundedProBold(Typeface avenirNextRoundedProBold) {
		this.avenirNextRoundedProBold = avenirNextRoundedProBold;
	}

	public boolean isBackground() {
		return background;
	}

	/**
	 * Unlike the lifecycle listener, this setter also removes updates: removeBackgroundService
	 * runs when background is false, or when it is true but backgroundServicecanBeLaunched fails.
	 */
	public void setBackground(boolean background) {
		this.background = background;
		if (background && backgroundServicecanBeLaunched()) {
			startActivityRecognitionAPI();
		} else {
			removeBackgroundService();
		}
	}

	public GecoActivity getCurrentActivty() {
		return currentActivty;
	}

	public void setCurrentActivty(GecoActivity currentActivty) {
		this.currentActivty = currentActivty;
	}

	public GoogleApiClient getmGoogleApiClient() {
		return mGoogleApiClient;
	}

	/**
	 * Each trip callback posts a notification naming the event and, for segments, the transport
	 * mode; didUpdateLocation does nothing.
	 */
	@Override
	public void departed(PIOTripSegment pioTripSegment) {
		showPredictIONotifications("D\u00e9but d'un trajet en " + transportMode(pioTripSegment.transportationMode));

	}

	@Override
	public void searchingInPerimeter(Location location) {
		showPredictIONotifications("Recherche d'une place de parking");

	}

	@Override
	public void arrivalSuspected(PIOTripSegment pioTripSegment) {
		showPredictIONotifications("Arriv\u00e9e suspect\u00e9e en : " +  transportMode(pioTripSegment.transportationMode));

	}

	@Override
	public void arrived(PIOTripSegment pioTripSegment) {
		showPredictIONotifications("Arriv\u00e9e en " + transportMode(pioTripSegment.transportationMode));

	}

	@Override
	public void departureCanceled() {
		showPredictIONotifications("Annulation du trajet");
	}

	@Override
	public void didUpdateLocation(Location location) {

	}

	@Override
	public void transportationMode(PIOTripSegment pioTripSegment) {
		showPredictIONotifications("Mode de transport : " + transportMode(pioTripSegment.transportationMode));

	}

	/**
	 * Maps the mode to a French label, and modes not listed return "undefined"; a null mode makes
	 * the enum switch throw NullPointerException.
	 */
	private String transportMode(TransportationMode transportationMode) {
		String transport = "undefined";
		switch (transportationMode) {
			case CAR:
				transport = "voiture";
				break;
			case BICYCLE:
				transport = "v\u00e9lo";
				break;
			case NON_CAR:
				transport = "autre que voiture";
				break;
			case UNDETERMINED:
				transport = "inconnu";
				break;
			default:
				break;
		}

		return transport;
	}

	/**
	 * Big-text style shows the full message instead of one truncated line.
	 */
	private void showPredictIONotifications(String message) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getInstance())
						.setSmallIcon(R.drawable.ic_notification)
						.setContentTitle("Predict.IO")
						.setContentText(message)
						.setStyle(new NotificationCompat.BigTextStyle()
										.bigText(message));

		NotificationManager mNotificationManager = (NotificationManager) getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		// A random id gives each event its own notification instead of replacing the previous one;
		// a repeated id would overwrite, which is unlikely among Integer.MAX_VALUE values.
		Random rand = new Random();
		//generate random notification id
		int notifId = rand.nextInt(Integer.MAX_VALUE);
		mNotificationManager.notify(notifId, mBuilder.build());
	}
}
