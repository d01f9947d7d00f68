/*
 * Builds a trip summary and an upload payload from the session's score array, the recorded
 * location list and a log file, posts the payload to the server in the background, and keeps a
 * local copy of the trip. doInBackground first needs a configured vehicle in the shared
 * preferences and a non-empty score array; otherwise it posts nothing and returns null. The Trip
 * row is saved after the post, taking the server's trip id when user infos come back, and
 * onPostExecute only reacts to a response that carries an exception.
 */
package fr.galmezo.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import fr.galmezo.GecoApp;
import fr.galmezo.GecoLocation;
import fr.galmezo.R;
import fr.galmezo.activities.GecoActivity;
import fr.galmezo.database.argus.ArgusBaseHelper;
import fr.galmezo.objects.Disp;
import fr.galmezo.objects.Trip;
import fr.galmezo.objects.TripData;
import fr.galmezo.objects.UserResponse;
import fr.galmezo.objects.Vehicle;
import fr.galmezo.objects.VehicleServer;
import fr.galmezo.utils.FileUtils;
import fr.galmezo.utils.GecoStatic;
import fr.galmezo.utils.IOWebService;
import fr.galmezo.utils.VehicleInfoConvertor;
import fr.galmezo.views.DialogAlert;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Class to call a task of posting user's trip and data's vehicle to server
 *
 */
public class PostDataTask extends AsyncTask<Void, Void, UserResponse> {

    /**
     * The last score got in session
     */
    private double[] lastSee;
    /**
     * The location list
     */
    private ArrayList<GecoLocation> ls;
    /**
     * The trip name
     */
    private String tripName;
    /**
     * The trip's file name
     */
    private String logDataFile;
    /**
     * The activity to show a dialog
     */
    private GecoActivity act;

    /**
     * Post user's trip and data's vehicle to server
     *
     * @param act         The activity to show a dialog
     * @param tripName    The trip name
     * @param lastSee     The last score got in session
     * @param ls          The location list
     * @param logDataFile The trip's file name
     */
    public PostDataTask(GecoActivity act, String tripName, double[] lastSee, ArrayList<GecoLocation> ls, String logDataFile) {
        // All arguments are kept as given and read later on the worker thread; act also supplies
        // the files directory and the context for the vehicle converters.
        this.lastSee = lastSee;
        this.ls = ls;
        this.tripName = tripName;
        this.logDataFile = logDataFile;
        this.act = act;
    }

    @Override
    protected UserResponse doInBackground(Void... params) {
        UserResponse response = null;
        Trip trip = null;
        try {
            SharedPreferences sharedprefs = GecoApp.getInstance().getSharedPreferences("gecoprefs", Context.MODE_PRIVATE);
            // -1 means no vehicle chosen; with it, veh stays null and the whole upload is skipped.
            int idConfiguredVeh = sharedprefs.getInt("vehicleidpreference", -1);

            Vehicle veh = null;
            if (idConfiguredVeh >= 0) {
                veh = GecoApp.getInstance().getDbhelper().getVehicleDao().queryForId(idConfiguredVeh);
            }

            // Without a stored vehicle or with an empty score array, response and trip stay null,
            // so nothing is posted or saved and onPostExecute shows nothing.
            if (veh != null && lastSee.length > 0) {
                //j'enregistre une copie du trajet complet
                File f = new File(act.getFilesDir(), "trip" + new java.util.Date());
                FileUtils.objectToFile(f, ls);

                // From here on trip is non-null, so any later exception, such as a failed parse or
                // an index past the end of lastSee, still leads to the trip being saved below
                // without a server id.
                trip = new Trip();
                trip.setScore(lastSee[20] /*lastScore*/);
                trip.setPathFile(f.getName());
                trip.setDistance(lastSee[3] / 1000);
                trip.setVitesseMoyenneTrajet(lastSee[4]);
                trip.setEmissionCO2Trajet(lastSee[9]);
                trip.setEmissionCO2Optimale(lastSee[10]);
                trip.setClasseEnergetiqueTrajet(lastSee[11]);
                trip.setClasseEnergetiqueOptimale(lastSee[12]);
                trip.setAcceleration((int) lastSee[21]);
                trip.setMaintien((int) lastSee[22]);
                trip.setDeceleration((int) lastSee[23]);
                // The same timestamp string is reused for the payload date, keeping the local trip
                // and the upload in step.
                String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH).format(new Date());
                trip.setDate(timeStamp);
                trip.setTitle(tripName);
                trip.setIndexAnneauPetit((int) lastSee[31]);
                trip.setIndexAnneauGrand((int) lastSee[32]);
                trip.setWordingNoteAccelTrip(String.format("%d", (int) lastSee[33]));
                trip.setWordingNoteDecelTrip(String.format("%d", (int) lastSee[35]));
                trip.setWordingNoteMainTrip(String.format("%d", (int) lastSee[34]));

                String uniqueID = null;
                sharedprefs = GecoApp.getInstance().getSharedPreferences("gecoprefs", Context.MODE_PRIVATE);
                uniqueID = sharedprefs.getString("uniqueidpreference", "");
                String emailIdentification = GecoApp.getInstance().getEmail();
                SharedPreferences.Editor editor = sharedprefs.edit();
                // The trip score is stored as the last score before the upload, so it is kept even
                // if the post fails.
                editor.putFloat("lastscorepreference", (float) lastSee[20]);
                editor.apply();

                TripData data = new TripData();

                // A non-empty login email identifies the upload; otherwise the stored unique id is
                // used.
                if (emailIdentification != null && emailIdentification.length() > 0) {
                    data.setIdentification(emailIdentification);
                } else {
                    data.setIdentification(uniqueID);
                }

                data.setTrajLabel(tripName);
                ArgusBaseHelper dbConnector = GecoApp.getInstance().getArgusDbHelper();

                // Each index defaults to "1" when the vehicle field is empty, and is otherwise
                // looked up through the Argus database.
                String CarTypeIndex = "1";
                if (!TextUtils.isEmpty(veh.getType()))
                    CarTypeIndex = "" + dbConnector.getIndexFromType(veh.getType());

                String CarGearboxIndex = "1";
                if (!TextUtils.isEmpty(veh.getBoiteVitesse())) {
                    CarGearboxIndex = "" + VehicleInfoConvertor.convertGearBoxTypeToInt(act, dbConnector, veh.getBoiteVitesse());
                }
                String CarEngineIndex = "1";
                if (!TextUtils.isEmpty(veh.getMotorisation())) {
                    CarEngineIndex = "" + VehicleInfoConvertor.convertEngineTypeToInt(act, dbConnector, veh.getMotorisation());
                }

                VehicleServer vehbuilder = new VehicleServer();
                vehbuilder.setCarTypeIndex(CarTypeIndex);
                vehbuilder.setCarGearboxIndex(CarGearboxIndex);
                vehbuilder.setCarEngineIndex(CarEngineIndex);
                vehbuilder.setCarMass(veh.getMasse());
                vehbuilder.setCarPower(veh.getPuissance());

                // Only a default locale string of exactly pt_BR takes this branch; the stored
                // consumption is replaced by 100 divided by it, so 12.5 becomes 100 / 12.5 = 8.0.
                // A non-numeric value throws NumberFormatException, caught by the outer catch.
                if (Locale.getDefault().toString().equals("pt_BR")) {

                    float conso = Float.parseFloat(veh.getConsommation());
                    conso = 100 / conso;
                    vehbuilder.setCarConsumption(String.valueOf(conso));

                } else {
                    vehbuilder.setCarConsumption(veh.getCarConsumption());
                }

                String mass = veh.getMasse();
                String consomation = vehbuilder.getCarConsumption();

                // Under en_US the values are converted before upload: mass is divided by
                // GecoStatic.kgToPounds and truncated, and a consumption of 30 gives 378.5411784 /
                // (1.609344 * 30) ≈ 7.84, formatted as "7.8". If a parse fails, the empty catch
                // leaves the remaining value unconverted, so a valid mass with a bad consumption
                // sends converted mass and raw consumption.
                if (Locale.getDefault().toString().equals("en_US")) {

                    try {

                        // pounds to kilograms
                        double massKg = Double.parseDouble(veh.getMasse()) / GecoStatic.kgToPounds;
                        // The cast truncates, so 1499.9 kg is sent as 1499.
                        int massKgInt = (int) massKg;
                        mass = String.format("%d", massKgInt);

                        // miles per gallon to litres per 100 km
                        double conso = Double.parseDouble(veh.getCarConsumption());
                        conso = 378.5411784 / (1.609344 * conso);

                        consomation = String.format("%.1f", conso);

                    } catch (Exception e) {

                    }
                }

                // These replace the mass and consumption set above. Under en_US they are the
                // converted values, under pt_BR the consumption is the inverted one set above;
                // otherwise they are getMasse() and getCarConsumption() unchanged.
                vehbuilder.setCarMass(mass);
                vehbuilder.setCarConsumption(consomation);

                data.setVehicleServer(vehbuilder);
                data.setCarPassengers("1");
                data.setDate(timeStamp);

                // Lines of the log file are joined with no separator; a missing or unreadable file
                // only logs and leaves the log empty, and the upload goes on. The geco directory
                // is created first if absent.
                StringBuffer sb = new StringBuffer();
                try {
                    File root = new File(act.getFilesDir(), "geco");
                    if (!root.exists()) {
                        root.mkdirs();
                    }
                    File gpxfile = new File(root, logDataFile);

                    BufferedReader reader = new BufferedReader(new FileReader(gpxfile));

                    String line = "";

                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                } catch (Exception e) {
                    Log.d("geco", "Exception doInBackground " + e.getMessage());
                }
                data.setLogData(sb.toString());

                // Locale.US makes the decimal separator a dot whatever the device locale.
                data.setdVehTripMesM(String.format(Locale.US, "%f", lastSee[3]));

                data.setvVehMoyTripMesKmh(String.format(Locale.US, "%f", lastSee[4]));
                data.setNoteTot(String.format(Locale.US, "%f", lastSee[GecoStatic.NOTE_MOYENNE_CONDUITE_DERNIERS_TRAJETS]));
                data.setNoteTrip(String.format(Locale.US, "%f", lastSee[20]));
                data.setNoteAccelTrip(String.format(Locale.US, "%f", lastSee[21]));
                data.setNoteMainTrip(String.format(Locale.US, "%f", lastSee[22]));
                data.setNoteDecelTrip(String.format(Locale.US, "%f", lastSee[23]));
                data.setConsoMesTripGkm(String.format(Locale.US, "%f", lastSee[9]));
                data.setConsoOptiTripGkm(String.format(Locale.US, "%f", lastSee[10]));
                data.setClasseMesTrip(String.format("%d", (int) lastSee[11]));
                data.setClasseOptiTrip(String.format("%d", (int) lastSee[12]));
                data.setRingMinTrip(String.format("%d", (int) lastSee[31]));
                data.setRingMaxTrip(String.format("%d", (int) lastSee[32]));
                data.setWordingNoteAccelTrip(String.format("%d", (int) lastSee[33]));
                data.setWordingNoteMainTrip(String.format("%d", (int) lastSee[34]));
                data.setWordingNoteDecelTrip(String.format("%d", (int) lastSee[35]));

                // Groups the locations whose getDispinprogress() is non-zero by getSubdispnb().
                // Each time the sub-number changes, an entry is added with see[24] of the previous
                // in-progress location and the running count minus one. With in-progress
                // sub-numbers 1, 1, 2 at indexes 0 to 2, this adds (ls[0], "-1"), (ls[1], "1")
                // and, after the loop, (ls[2], "2").
                ArrayList<Disp> arr = new ArrayList<Disp>();
                double subDispNb = 0;
                int realindex = 0;
                int incrementer = 0;
                for (int index = 0; index < ls.size(); index++) {
                    if (ls.get(index).getDispinprogress() != 0) {
                        //si changement de dispo
                        if (subDispNb != ls.get(index).getSubdispnb()) {
                            subDispNb = ls.get(index).getSubdispnb();
                            arr.add(new Disp("" + ls.get(realindex).getSee()[24], "" + (incrementer - 1)));
                        }
                        incrementer++;
                        realindex = index;
                    }
                }
                // The final group is closed here whenever the loop ends; with an empty location
                // list ls.get(0) throws and the outer catch skips the post.
                arr.add(new Disp("" + ls.get(realindex).getSee()[24], "" + (incrementer - 1)));
                data.setDispArray(arr);

                // When user infos come back they are stamped with the current time in
                // milliseconds, stored, and their trip id is copied to the local trip.
                response = IOWebService.getInstance().postData(act, data);
                if (response != null) {
                    if (response.getUserInfos() != null) {
                        response.getUserInfos().setDate(new java.util.Date().getTime());
                        GecoApp.getInstance().getDbhelper().getUserInfoDao().createOrUpdate(response.getUserInfos());
                        trip.setTrajId(response.getUserInfos().getTrajId());
                    }
                }
            }
        } catch (Exception e) {
            // Logs only; response keeps its last value, and the trip is still saved below if it
            // was created.
            Log.d("geco", "Exception 2 doInBackground " + e.getMessage());
        }
        // A trip with a server id is saved only if no stored trip has that trajId, so a repeated
        // id does not create a second row; a trip without an id is always saved.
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
        return response;
    }

    @Override
    protected void onPostExecute(UserResponse resp) {
        // Only a response that carries an exception shows the no-connection dialog; a null
        // response or a successful one shows nothing.
        if (act != null) {
            if (resp != null && resp.getException() != null) {
                DialogAlert dialog = new DialogAlert(act);
                dialog.build(R.string.no_internet_connect_error, R.string.ok);
                act.showDialogInPage(dialog);
            }
        }
    }
}
