/*
 * Builds and uploads a finished trip in the background. It turns the driving values in lastSee,
 * the stored vehicle, the recorded locations and a log file into a local Trip row and a TripData
 * payload. doInBackground names the trip from the start and end cities, saves the Trip, fills
 * TripData, posts it through IOWebService, then stores the returned user infos and trip id.
 * onPostExecute runs on the main thread, saves the user infos again when no exception was
 * reported, and broadcasts BROADCAST_HISTORIC_RESULT. A static ServiceStateListener, shared by
 * every instance, is told when work starts and stops.
 */
package fr.galmezo.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import fr.galmezo.ComputeManager;
import fr.galmezo.GecoApp;
import fr.galmezo.GecoLocation;
import fr.galmezo.ServiceStateListener;
import fr.galmezo.database.argus.ArgusBaseHelper;
import fr.galmezo.objects.Beacon;
import fr.galmezo.objects.Disp;
import fr.galmezo.objects.Trip;
import fr.galmezo.objects.TripData;
import fr.galmezo.objects.UserResponse;
import fr.galmezo.objects.Vehicle;
import fr.galmezo.objects.VehicleServer;
import fr.galmezo.utils.FileUtils;
import fr.galmezo.utils.GecoStatic;
import fr.galmezo.utils.IOWebService;
import fr.galmezo.utils.NotificationUtils;
import fr.galmezo.utils.VehicleInfoConvertor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This class will post data to the server when trip is ended
 *
 */
public class BackgroundPostDataTask extends AsyncTask<Void, Void, UserResponse> {

	/**
	 * Per-trip computed values, read by position. This task uses indexes 3, 4, 9 to 12, 20 to 23,
	 * 31 to 35 and GecoStatic.NOTE_MOYENNE_CONDUITE_DERNIERS_TRAJETS, so a shorter array throws
	 * inside the main try and skips the post.
	 */
	private double[] lastSee;

	/**
	 * Name of the log file read from the app's "geco" files directory; its contents are sent as
	 * the TripData log data.
	 */
	private String logDataFile;

	/**
	 * Assigned only in doInBackground, so sendResult works only after that method has run.
	 */
	private LocalBroadcastManager broadcaster;
	public final static String BROADCAST_HISTORIC_RESULT = "broadcasthomeupdate";
	private Context context;
	private ArgusBaseHelper dbConnector;
	private boolean beaconPresent;
    /**
     * Index 0 is passed to Geocoder as latitude and index 1 as longitude; if either array is null,
     * the trip is named after the current time.
     */
    public double[] startPoint, endPoint;
	private Vehicle vehicle = null;
	/**
	 * Static, so one listener serves every task instance; onStarted is called on the worker thread
	 * and onStopped on the main thread.
	 */
	private static ServiceStateListener stateListener = null;
	private TripData tripData;

	public BackgroundPostDataTask(Context ctx, double[] lastsee, String logData, boolean beaconPresent,
                                  double[] start, double[] end) {
		lastSee = lastsee;
		logDataFile = logData;
		dbConnector = GecoApp.getInstance().getArgusDbHelper();
		context = ctx;
		this.beaconPresent = beaconPresent;
        startPoint = start;
        endPoint = end;
	}

	@Override
	protected UserResponse doInBackground(Void... params) {
		broadcaster = LocalBroadcastManager.getInstance(context);
		if(stateListener != null){
			stateListener.onStarted();
		}

        String tripName;
        // The title is "startCity - endCity", taken from the first geocoder match for each point.
        // If either point has no match, or the geocoder throws IOException, the title falls back
        // to the current time in the pattern "HH:mm - dd/MM/yyyy".
        if(startPoint != null && endPoint != null){
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(startPoint[0], startPoint[1], 1);
                if (addresses != null && !addresses.isEmpty()) {
                    String startCity = addresses.get(0).getLocality();
                    addresses = geocoder.getFromLocation(endPoint[0], endPoint[1], 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        String endCity = addresses.get(0).getLocality();
                        tripName = startCity+" - "+endCity;
                    } else {
                        tripName = new SimpleDateFormat("HH:mm - dd/MM/yyyy", Locale.getDefault()).format(new Date());
                    }
                } else {
                    tripName = new SimpleDateFormat("HH:mm - dd/MM/yyyy", Locale.getDefault()).format(new Date());
                }
            } catch (IOException e) {
                tripName = new SimpleDateFormat("HH:mm - dd/MM/yyyy", Locale.getDefault()).format(new Date());
                e.printStackTrace();
            }
        } else {
            tripName = new SimpleDateFormat("HH:mm - dd/MM/yyyy", Locale.getDefault()).format(new Date());
        }

		UserResponse ur = null;
		Trip trip = null;
		try {
			SharedPreferences prefs = GecoApp.getInstance().getSharedPreferences("gecoprefs", Context.MODE_PRIVATE);
			// gets the vehicle object
			int vehicleId = prefs.getInt("vehicleidpreference", -1);
			// A missing preference gives -1, which skips the lookup; vehicle then stays null and
			// nothing is built or posted.
			if (vehicleId >= 0) {
				vehicle = GecoApp.getInstance().getDbhelper().getVehicleDao().queryForId(vehicleId);
			}
			// Without a vehicle or any values, trip and ur stay null: nothing is saved, null is
			// returned, and onPostExecute neither stores nor broadcasts.
			if (vehicle != null && lastSee.length > 0) {
				ArrayList<GecoLocation> ls = ComputeManager.getGeolocations();

				// The location list is serialised to a file named from Date.toString(); only the
				// file name is kept on the Trip.
				File f = new File(GecoApp.getInstance().getFilesDir(), "trip" + new Date());
				FileUtils.objectToFile(f, ls);

				// saves the trip in the db
				trip = new Trip();

				trip.setScore(lastSee[20]);
				trip.setPathFile(f.getName());
				// lastSee[3] is divided by 1000 for the local Trip, while the payload below sends
				// it undivided.
				trip.setDistance(lastSee[3] / 1000);
				trip.setVitesseMoyenneTrajet(lastSee[4]);

				trip.setEmissionCO2Trajet(lastSee[9]);
				trip.setEmissionCO2Optimale(lastSee[10]);
				trip.setClasseEnergetiqueTrajet(lastSee[11]);
				trip.setClasseEnergetiqueOptimale(lastSee[12]);
				trip.setAcceleration((int) lastSee[21]);
				trip.setMaintien((int) lastSee[22]);
				trip.setDeceleration((int) lastSee[23]);

				// The date is not displayed regarding the phone language.
				SimpleDateFormat sdfurl = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", java.util.Locale.ENGLISH);
				// This one timestamp, in the form yyyy-MM-dd-HH-mm-ss, dates both the local Trip
				// and the payload.
				String timeStamp = sdfurl.format(new Date());
				trip.setDate(timeStamp);
				trip.setTitle(tripName);
				trip.setIndexAnneauPetit((int) lastSee[31]);
				trip.setIndexAnneauGrand((int) lastSee[32]);

				// The cast truncates, so 2.9 becomes "2".
				trip.setWordingNoteAccelTrip(String.format("%d", (int) lastSee[33]));
				trip.setWordingNoteDecelTrip(String.format("%d", (int) lastSee[35]));
				trip.setWordingNoteMainTrip(String.format("%d", (int) lastSee[34]));

				// Saved before the upload so the trip stays on the device even when the post
				// fails; the block after the catch may save it again with the server's trip id.
				GecoApp.getInstance().getDbhelper().getTripDao().createOrUpdate(trip);

				prefs = GecoApp.getInstance().getSharedPreferences("gecoprefs", Context.MODE_PRIVATE);
				// Used as the identification only when no email is set.
				String identification = prefs.getString("uniqueidpreference", "");

				String email = GecoApp.getInstance().getEmail();

				SharedPreferences.Editor edit = prefs.edit();
				// Stores the trip score in preferences; apply writes it asynchronously.
				edit.putFloat("lastscorepreference", (float) lastSee[20]);
				edit.apply();

				tripData = new TripData();
				if (email != null && email.length() > 0) {
					tripData.setIdentification(email);
				} else {
					tripData.setIdentification(identification);
				}
				tripData.setTrajLabel(tripName);

				// Each vehicle index defaults to "1" when the matching vehicle field is empty.
				// Otherwise it is the integer returned by the database helper or the converter,
				// turned into text.
				String CarTypeIndex = "1";
				if (!TextUtils.isEmpty(vehicle.getType())) {
					CarTypeIndex = "" + dbConnector.getIndexFromType(vehicle.getType());
				}
				String CarGearboxIndex = "1";
				if (!TextUtils.isEmpty(vehicle.getBoiteVitesse())) {
					CarGearboxIndex = ""
							+ VehicleInfoConvertor.convertGearBoxTypeToInt(context, dbConnector,
									vehicle.getBoiteVitesse());
				}
				String CarEngineIndex = "1";
				if (!TextUtils.isEmpty(vehicle.getMotorisation())) {
					CarEngineIndex = ""
							+ VehicleInfoConvertor.convertEngineTypeToInt(context, dbConnector,
									vehicle.getMotorisation());
				}
				VehicleServer vServer = new VehicleServer();
				vServer.setCarTypeIndex(CarTypeIndex);
				vServer.setCarGearboxIndex(CarGearboxIndex);
				vServer.setCarEngineIndex(CarEngineIndex);

                String masse = vehicle.getMasse();
                String cons = vehicle.getCarConsumption();
                // Conversion happens only for exactly en_US, and for pt_BR's consumption; other
                // locales send the stored values as they are. Mass: 3000 lb / 2.20462 = 1360.8,
                // truncated to "1360". Consumption: 378.5411784 / (1.609344 * 30 mpg) = 7.84, sent
                // as "7.8". A parse failure keeps the raw value for that field and for the ones not
                // yet converted.
                if(Locale.getDefault().toString().equals("en_US"))
                {
                    // pound into kg
                    try
                    {
                        double mass = Double.parseDouble(vehicle.getMasse()) / GecoStatic.kgToPounds;
                        masse = String.format("%d", (int) mass);

                        // mpg into l/100km
                        double conso = Double.parseDouble(vehicle.getCarConsumption());
                        conso = 378.5411784 / (1.609344 * conso);

                        cons = String.format("%.1f", conso);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (Locale.getDefault().toString().equals("pt_BR"))
                {
                    // km/l into l/100km, as PostDataTask sends it: 12.5 gives "8.0"
                    cons = String.valueOf(100 / Float.parseFloat(cons));
                }
				vServer.setCarMass(masse);
				vServer.setCarConsumption(cons);

				vServer.setCarPower(vehicle.getPuissance());

				tripData.setVehicleServer(vServer);
				tripData.setCarPassengers("1");
				tripData.setDate(timeStamp);

				// Lines are joined without separators, so the log file's line breaks do not reach
				// the payload. A missing or unreadable file leaves the log data empty and the
				// upload goes on.
				StringBuffer datax = new StringBuffer();
				try {
					File root = new File(context.getFilesDir(), "geco");
					if (!root.exists()) {
						root.mkdirs();
					}
					File gpxfile = new File(root, logDataFile);
					BufferedReader reader = new BufferedReader(new FileReader(gpxfile));
					String line = null;
					while ((line = reader.readLine()) != null) {
						datax.append(line);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				tripData.setLogData(datax.toString());
				// Measured values use "%f" with Locale.US, so the decimal mark is always a dot
				// with six decimals: 12.5 becomes "12.500000". Classes, rings and wordings are
				// cast to int, which truncates them.
				tripData.setdVehTripMesM(String.format(java.util.Locale.US, "%f", lastSee[3]));
				tripData.setvVehMoyTripMesKmh(String.format(java.util.Locale.US, "%f", lastSee[4]));
				tripData.setNoteTot(String.format(java.util.Locale.US, "%f", lastSee[GecoStatic.NOTE_MOYENNE_CONDUITE_DERNIERS_TRAJETS]));
				tripData.setNoteTrip(String.format(java.util.Locale.US, "%f", lastSee[20]));
				tripData.setNoteAccelTrip(String.format(java.util.Locale.US, "%f", lastSee[21]));
				tripData.setNoteMainTrip(String.format(java.util.Locale.US, "%f", lastSee[22]));
				tripData.setNoteDecelTrip(String.format(java.util.Locale.US, "%f", lastSee[23]));
				tripData.setConsoMesTripGkm(String.format(java.util.Locale.US, "%f", lastSee[9]));
				tripData.setConsoOptiTripGkm(String.format(java.util.Locale.US, "%f", lastSee[10]));
				tripData.setClasseMesTrip(String.format("%d", (int) lastSee[11]));
				tripData.setClasseOptiTrip(String.format("%d", (int) lastSee[12]));
				tripData.setRingMinTrip(String.format("%d", (int) lastSee[31]));
				tripData.setRingMaxTrip(String.format("%d", (int) lastSee[32]));

				tripData.setWordingNoteAccelTrip(String.format("%d", (int) lastSee[33]));
				tripData.setWordingNoteMainTrip(String.format("%d", (int) lastSee[34]));
				tripData.setWordingNoteDecelTrip(String.format("%d", (int) lastSee[35]));

				// The beacon identity comes from stored preferences, with "" and 0 when unset, not
				// from a live scan.
				if (beaconPresent) {
					String uuidpref = prefs.getString("beaconuuidpreferences", "");
					int majorpref = prefs.getInt("beaconmajorpreferences", 0);
					int minorpref = prefs.getInt("beaconminorpreferences", 0);
					Beacon beacon = new Beacon(uuidpref, majorpref, minorpref);
					tripData.setBeacon(beacon);
				}

				// Groups the locations whose dispinprogress is non-zero by subdispnb. When the
				// value changes, a Disp is added with see[24] of the last matching location and k
				// - 1, the count of matches so far minus one; a final Disp closes the last group.
				// For matches with subdispnb 1, 1, 2 at positions 0 to 2 this gives "-1", "1" and
				// "2", paired with see[24] of locations 0, 1 and 2.
				ArrayList<Disp> dispArray = new ArrayList<Disp>();
				int k = 0;
				int index = 0;
				double subDipNb = 0;
                for(int i = 0; i < ls.size(); i++)
				{
                    GecoLocation loc = ls.get(i);
					// only consider locations with a disp in progress
					if (loc.getDispinprogress() != 0) {
						if (subDipNb != loc.getSubdispnb()) {
							dispArray.add(new Disp("" + ls.get(index).getSee()[24], "" + (k - 1)));
							subDipNb = loc.getSubdispnb();
						}
						k++;
						index = i;
					}
				}
				// With an empty location list, ls.get(0) throws here and the outer catch ends the
				// upload.
				dispArray.add(new Disp("" + ls.get(index).getSee()[24], "" + (k - 1)));
				tripData.setDispArray(dispArray);
				// Shows the end-of-trip notification with the score to one decimal and the
				// measured class.
				NotificationUtils.sendStopNotification(String.format("%2.1f", lastSee[20]), tripData.getClasseMesTrip());

				// Blocking network post. A null reply, or one without user infos, leaves the trip
				// without a trajId.
				ur = IOWebService.getInstance().postData(context, tripData);
				if (ur != null) {
					if (ur.getUserInfos() != null) {
						ur.getUserInfos().setDate((new Date()).getTime());
						GecoApp.getInstance().getDbhelper().getUserInfoDao().createOrUpdate(ur.getUserInfos());
						trip.setTrajId(ur.getUserInfos().getTrajId());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("geco", "Exception 2 doInBackground " + e.getMessage());
		}
		// Runs even after an exception. A Trip with a server trajId is saved only if no row
		// already has that trajId; a Trip without one is saved again as it stands.
		if (trip != null) {
			if (trip.getTrajId() != null) {
				List<Trip> founds = GecoApp.getInstance().getDbhelper().getTripDao().queryForEq("trajId", trip.getTrajId());
				if (founds == null || founds.isEmpty()) {
					GecoApp.getInstance().getDbhelper().getTripDao().createOrUpdate(trip);
				}
			} else {
				GecoApp.getInstance().getDbhelper().getTripDao().createOrUpdate(trip);
			}
		}
		return ur;
	}

	@Override
	protected void onPostExecute(UserResponse ur) {
		// The broadcast goes out only when a response arrived, but the listener is stopped in
		// every case.
		if (ur != null) {
			if (ur.getException() == null && ur.getUserInfos() != null && GecoApp.getInstance().getDbhelper() != null
					&& GecoApp.getInstance().getDbhelper().getUserInfoDao() != null) {
				ur.getUserInfos().setDate((new Date()).getTime());
				GecoApp.getInstance().getDbhelper().getUserInfoDao().createOrUpdate(ur.getUserInfos());
			}
			sendResult();
		}
		if(stateListener != null){
			stateListener.onStopped();
		}
	}

	/**
	 * Replaces the listener for all later tasks; passing null turns the callbacks off.
	 */
	public static void setStateListener(ServiceStateListener stateListener) {
		BackgroundPostDataTask.stateListener = stateListener;
	}

	/**
	 * Sends an intent with only the BROADCAST_HISTORIC_RESULT action through the local
	 * broadcaster, so only receivers inside this app get it.
	 */
	public void sendResult() {
		Intent intent = new Intent(BROADCAST_HISTORIC_RESULT);
		broadcaster.sendBroadcast(intent);
	}
}
