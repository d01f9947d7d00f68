/*
 * Records a trip as a foreground service. A start intent, which is honoured only with fine
 * location permission, reads the chosen vehicle from the preferences, configures ComputeManager
 * and registers two handlers on it. It then starts a thread that holds a partial wake lock and
 * waits on ComputeManager.mutex until the stop flag is set. Each of stop(), stopFromForeground()
 * and kill() sets that flag under the mutex, clears the handlers and calls notify, which lets the
 * thread release the lock and end the service. Meanwhile one handler forwards updates to any bound
 * UI handler and keeps the latest msee array, and the other appends each location to the trip
 * file.
 */
package fr.galmezo.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import fr.galmezo.ComputeManager;
import fr.galmezo.ComputeManager.Value;
import fr.galmezo.GecoApp;
import fr.galmezo.R;
import fr.galmezo.activities.LiveActivity;
import fr.galmezo.activities.SaveTripActivity;
import fr.galmezo.database.argus.ArgusBaseHelper;
import fr.galmezo.objects.Vehicle;
import fr.galmezo.tasks.BackgroundPostDataTask;
import fr.galmezo.utils.BeaconDetector;
import fr.galmezo.utils.FileUtils;
import fr.galmezo.utils.GecoStatic;
import fr.galmezo.utils.LogDataUtils;
import fr.galmezo.utils.NotificationUtils;
import fr.galmezo.utils.VehicleInfoConvertor;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class GecoServiceNew extends Service implements Runnable {

    /**
     * Set only when a start action is accepted and cleared when run() finishes, so getInstance()
     * and LocalBinder return null before recording and after it. BackgroundStopService reaches
     * stop() through this field.
     */
    private static GecoServiceNew INSTANCE = null;

    static {
        // The native library is loaded when the class is first loaded; if it cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError.
        System.loadLibrary("SeeGateway");
    }

    /**
     * The three action strings are matched against the intent action in onStartCommand; the
     * notification's pending intents send actionStop and actionSave back to this service.
     */
    public static final String actionStart = "start";

    public static final String actionStop = "stop";

    public static final String actionSave = "save";

    //GPS  and OBD infos
    private ComputeManager computeManager = null;

    //Indicate if the service are launch from MainActivity by pressing "Record" button or it's launch in background by BackgroundService
    private boolean launchFromApp = false;

    //Console (light) fragment and liveActivity
    private Handler serviceHandler = null;

    //Indicate in the service has to stop.
    private boolean stop = false;

    //Indicate if the service has been started.
    private boolean start = false;

    /**
     * This thread runs run(), which holds the wake lock for the whole trip.
     */
    private Thread serviceThread;

    //WakeLock
    private PowerManager.WakeLock wl;

    //count the number of value above 170km/h
    private int nbSpeed170Kmh = 0;

    //The raw log data file.
    private File logDataFile;

    //The date when the launch of the logging service start.
    private Date startDate;

    //The vehicle to use in trip before saving
    private Vehicle vehicle;

    //All the variables of the trip when the GPS is fixed.
    private double[] msee;

    /**
     * Once this is true the update handler stops rebuilding the notification; each new start
     * resets it to false.
     */
    private boolean saveButtonDisplayed = false;

    private final IBinder mIBinder = new LocalBinder();

    /**
     * Chosen at random in startForeground() and reused by the update handler, so the notification
     * that gains a Save action replaces the foreground one instead of adding a second.
     */
    private int notifId;

    /**
     * Set by the beacon scan callback and passed to BackgroundPostDataTask when a trip is sent.
     */
    private boolean uuidPresent = false;

    /**
     * Returns the static INSTANCE rather than the outer object, so a client that binds before a
     * start action is accepted receives null.
     */
    public class LocalBinder extends Binder {
        public GecoServiceNew getInstance() {
            return INSTANCE;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static GecoServiceNew getInstance() {
        return (GecoServiceNew.INSTANCE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Without fine location permission every action is ignored, but START_NOT_STICKY is still
        // returned.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The start flag stays true until run() ends, so a second start intent during a trip
            // is dropped.
            if (intent != null && actionStart.equals(intent.getAction()) && !start) {
                start = true;
                stop = false;
                nbSpeed170Kmh = 0;
                INSTANCE = this;
                launchFromApp = intent.getBooleanExtra("launchFromApp", false);

                //Init the GPS manager and the OBD manager.
                computeManager = ComputeManager.getInstance(this);
                // This must follow the assignment above, because init() does nothing when
                // computeManager is null. Its false result, returned when no vehicle is chosen (id
                // -1), is ignored and recording continues.
                initComputeManager();

                // start() creates the log file and registers the handlers; logDataFile is later
                // read by the save action and by stop().
                start();

                //Create a new thread so it doesn't block the caller thread
                serviceThread = new Thread(this);
                // The worker thread only waits on the mutex, so onStartCommand returns at once.
                serviceThread.start();

                // These flags are reset for each new trip before the beacon scan can set
                // uuidPresent again.
                saveButtonDisplayed = false;
                uuidPresent = false;
                //OBD Beacons test
                checkBeacons();

                //Remove all other notification
                clearAllNotif();

                //Start our service in foreground
                startForeground();

            } else if (intent != null && actionStop.equals(intent.getAction())) {
                //Close system dialog
                Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                // Closing system dialogs collapses the notification shade after its Stop action is
                // tapped.
                sendBroadcast(it);

                //stop service
                kill();

            } else if (intent != null && actionSave.equals(intent.getAction())) {
                // Saving does nothing until msee has been filled by an UPDATE message or by
                // stop().
                if(msee!=null) {
                    Intent saveIntent = new Intent(this, SaveTripActivity.class);
                    saveIntent.putExtra("logdataextra", logDataFile.getName());
                    saveIntent.putExtra("vehicleextra", vehicle);
                    saveIntent.putExtra("lastseeextra", msee);
                    saveIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(saveIntent);

                    //Stop service from the foreground notification
                    stopFromForeground();

                    //Close system dialog
                    Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    sendBroadcast(it);
                }
            }
        }

        return START_NOT_STICKY;
    }

    public void startForeground() {
        // nextInt(Integer.MAX_VALUE) gives an id from 0 to Integer.MAX_VALUE - 1.
        notifId =new Random().nextInt(Integer.MAX_VALUE);
        this.startForeground(notifId, startNotification(saveButtonDisplayed));
    }

    public void stopForeground() {
        this.stopForeground(true);
    }

    private void clearAllNotif(){
        NotificationManager nm = (NotificationManager) this.getSystemService(Service.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    private Notification startNotification(boolean canSave) {
        // Get vehicle name.
        int vehicleId = this.getSharedPreferences("gecoprefs", Context.MODE_PRIVATE).getInt("vehicleidpreference", -1);
        // Each time the notification is built the vehicle field is reloaded from the preferences,
        // so the vehicle sent with a save is the one chosen when the notification was last built.
        vehicle = GecoApp.getInstance().getDbhelper().getVehicleDao().queryForId(vehicleId);
        String text;

        // No vehicle is found when none was chosen (id -1).
        if (vehicle == null) {
            text = getString(R.string.start_notif_no_vehicle);
        } else if (!TextUtils.isEmpty(vehicle.getName())) {
            text = getString(R.string.start_notif, vehicle.getName());
        } else {
            text = getString(R.string.start_notif, vehicle.getType());
        }

        PendingIntent contentIntent = PendingIntent.getActivity(GecoServiceNew.this, 0, new Intent(GecoServiceNew.this, LiveActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);
        // Both service intents use request code 0, but they differ in action, so the Stop and Save
        // actions get separate PendingIntents.
        PendingIntent stopIntent = PendingIntent.getService(GecoServiceNew.this, 0, new Intent(GecoServiceNew.this, GecoServiceNew.class).setAction(actionStop), 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(contentIntent)
                .addAction(R.drawable.bt_close_help, getString(R.string.stop_service), stopIntent);
        mBuilder.setAutoCancel(true);

        if (canSave) {
            PendingIntent saveIntent = PendingIntent.getService(GecoServiceNew.this, 0, new Intent(GecoServiceNew.this, GecoServiceNew.class).setAction(actionSave), 0);
            mBuilder.addAction(R.drawable.bt_record, getString(R.string.save), saveIntent);
        }

        return mBuilder.build();
    }

    /**
     * Turns Bluetooth on if it is off, scans for nearby beacons and, when one of the two listed
     * UUIDs is seen, stores that beacon's UUID, major and minor in the preferences and sends a
     * beacon notification.
     */
    private void checkBeacons(){
        final SharedPreferences preferences = getSharedPreferences("gecoprefs", Context.MODE_PRIVATE);

        BeaconDetector beaconDetector = new BeaconDetector();
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        boolean removeBluetooth = false;
        // If Bluetooth is off, it is switched on for the scan, and disableBluetooth records that it
        // must be switched off again afterwards.
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
            removeBluetooth = true;
        }

        // The flag is copied into a final variable so the anonymous listener can read it.
        final boolean disableBluetooth = removeBluetooth;

        beaconDetector.getNearBeacon(new BeaconDetector.BluetoothScanFinishedListener() {
            @Override
            public void beaconsFound(List<String> UUID, List<String> namesList, List<Integer> majorList, List<Integer> minorList) {
                // i goes up only on entries that do not match, so at a match it equals that
                // entry's index in the parallel major and minor lists; with UUIDs [a, match], i is
                // 1.
                int i = 0;
                for(String uuid: UUID){
                    if("ebefd083-70a2-47c8-9837-e7b5634df541".equalsIgnoreCase(uuid) || "801ddf60-a557-43b5-bba1-d4abefc13045".equalsIgnoreCase(uuid)){
                        uuidPresent = true;
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("beaconuuidpreferences", uuid);
                        editor.putInt("beaconmajorpreferences", majorList.get(i));
                        editor.putInt("beaconminorpreferences", minorList.get(i));
                        editor.apply();
                        NotificationUtils.sendBeaconDetected();
                        break;
                    }else{
                        i++;
                    }
                }
                // Bluetooth is switched off again only when this method switched it on, so a
                // user's adapter that was already on stays on.
                if (disableBluetooth) {
                    mBluetoothAdapter.disable();
                }
            }
        }, mBluetoothAdapter);
    }

    /**
     * Handler used to remove the Live Activity.
     */
    private void removeLiveActivity() {
        if (serviceHandler != null) {
            //Remove liveActivity
            serviceHandler.sendMessage(serviceHandler.obtainMessage(4, null));
        }
    }

    public void stop() {
        double[] startPoint=null, endPoint=null;
        // This must come before removeServiceHandler(), which sets serviceHandler to null and
        // would make the removal message be skipped.
        removeLiveActivity();
        removeServiceHandler();
        // Holding the mutex is required for notify() below, and it keeps the stop flag and the
        // handler teardown in step with run(), which waits on the same monitor.
        synchronized (ComputeManager.mutex) {
            if (computeManager != null) {
                //start/end points
                startPoint = computeManager.startPoint;
                endPoint = computeManager.endPoint;

                stop = true;
                this.stopForeground();
                computeManager.stop();
                computeManager.clearHandler();
                serviceHandler = null;
                computeManager = null;
            }
            if (ComputeManager.LAST_SEE != null) {
                // msee takes the last computed array, so a later save action still has data after
                // the manager is gone.
                msee = ComputeManager.LAST_SEE.LAST_SEE;
                //We check if the trip has the right conditions to be send
                if (msee != null && msee.length > 25 && msee[3] >= 1000 && msee[GecoStatic.NOTE_MOYENNE_CONDUITE_DERNIER_SOUS_DEPLACEMENT] < 11) {
                    // The task gets the same LAST_SEE array, the log file name, the beacon flag
                    // and the two points. A trip passes with more than 25 values, msee[3] of at
                    // least 1000 and a score below 11; for example, msee[3] = 800 gives only the
                    // short-trip notification.
                    BackgroundPostDataTask postData = new BackgroundPostDataTask(getApplication(), ComputeManager.LAST_SEE.LAST_SEE, logDataFile.getName(), uuidPresent, startPoint, endPoint);
                    if (postData != null) {
                        postData.execute();
                    }
                }else{
                    // The short-trip notification depends only on msee[3] < 1000; a trip that
                    // fails only the sub-trip score check gets no notification.
                    if(msee != null && msee[3] < 1000){
                        NotificationUtils.sendShortTripNotification();
                    }
                }
            }
            // This wakes run(), which sees stop set, releases the wake lock and stops the service.
            ComputeManager.mutex.notify();
        }
    }

    /**
     * Stops recording for the save flow; unlike stop() it does not send the live-activity removal
     * message.
     */
    public void stopFromForeground() {
        removeServiceHandler();
        synchronized (ComputeManager.mutex) {
            if (computeManager != null) {
                stop = true;
                this.stopForeground();
                computeManager.stop();
                computeManager.clearHandler();
                serviceHandler = null;
                computeManager = null;
            }
            ComputeManager.mutex.notify();
        }
    }

    public void kill() {
        // Mark the recording as cancelled
        SharedPreferences preferences = this.getSharedPreferences("gecoprefs", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the cancel flag is stored before the recording is torn
        // down.
        preferences.edit().putBoolean("cancelpreference", true).commit();

        removeLiveActivity();
        removeServiceHandler();
        synchronized (ComputeManager.mutex) {
            if (computeManager != null) {
                stop = true;
                this.stopForeground();

                //Clear handlers from compute Manager
                computeManager.stop();
                computeManager.clearHandler();
                serviceHandler = null;
                computeManager = null;
            }
            ComputeManager.mutex.notify();
        }

        // More than five consecutive samples above 170 km/h is the same count that makes the log
        // handler call kill(), so a train notification follows.
        if(nbSpeed170Kmh>5) {
            NotificationUtils.sendTrainNotification();
        }
    }

    @Override
    public void run() {
        try {
            // wait() needs the mutex held; the stop paths take the same monitor to set stop and
            // notify.
            synchronized (ComputeManager.mutex) {
                startWakeLock();
                // wait() releases the mutex, so the wake lock is held for the whole trip until one
                // of the stop paths sets stop and calls notify(); a notify sent earlier, or a wakeup
                // without one, is told apart by the stop flag.
                while (!stop) {
                    ComputeManager.mutex.wait();
                }
                endWakeLock();
            }
            // Once the wake lock is released, INSTANCE and start are cleared so the next start
            // intent is accepted.
            stopSelf();
            INSTANCE = null;
            start = false;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    //WakeLock

    private void startWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A new PARTIAL_WAKE_LOCK is created on each call; it keeps the CPU running while the
        // screen is off.
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GecoServiceOp");

        if (wl != null && !wl.isHeld()) {
            try {
                // Any exception from acquire is ignored, and recording goes on without the lock.
                wl.acquire();
            } catch (Exception e) {
            }
        }
    }

    private void endWakeLock() {
        if (wl != null && wl.isHeld()) {
            try {
                // Any exception from release is ignored as well.
                wl.release();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Initialize compute manager with info of the vehicle preference
     */
    private boolean initComputeManager() {
        ArgusBaseHelper dbConnector = GecoApp.getInstance().getArgusDbHelper();
        int vehicleId = this.getSharedPreferences("gecoprefs", Context.MODE_PRIVATE).getInt("vehicleidpreference", -1);
        // With no vehicle chosen (id -1) the manager is left without vehicle data and false is
        // returned.
        if (vehicleId >= 0) {
            vehicle = GecoApp.getInstance().getDbhelper().getVehicleDao().queryForId(vehicleId);

            int VehiculeType = dbConnector.getIndexFromType(vehicle.getType());
            int VehiculeMotorisation = VehicleInfoConvertor.convertEngineTypeToInt(this, dbConnector, vehicle.getMotorisation());
            // Power, mass and consumption are stored as strings; a non-numeric one makes
            // Float.parseFloat throw NumberFormatException out of onStartCommand.
            float VehiculePuissance = Float.parseFloat(vehicle.getPuissance());
            float VehiculeMasse = Float.parseFloat(vehicle.getMasse());
            int VehiculeBoiteVitesseType = VehicleInfoConvertor.convertGearBoxTypeToInt(this, dbConnector, vehicle.getBoiteVitesse());
            // Only an exact locale match is converted. For pt_BR the stored km/L figure is
            // inverted, so 12.5 becomes 100 / 12.5 = 8; for en_US, 30 mpg becomes 378.5411784 /
            // (1.609344 × 30) ≈ 7.84 L/100 km, and the mass is divided by kgToPounds. Values under
            // en_GB or pt_PT pass through unchanged.
            float VehiculeConso = Float.parseFloat(vehicle.getConsommation());

            //Unit adaptation for US and BR users
            if (Locale.getDefault().toString().equals("pt_BR")) {
                //Adaptation cons. L/100km to km/L
                VehiculeConso = 100 / VehiculeConso;
            } else if (Locale.getDefault().toString().equals("en_US")) {
                //Adaptation weight lb to kg
                VehiculeMasse = (float) (VehiculeMasse / GecoStatic.kgToPounds);
                //Adaptation cons. mpg to L/100km
                VehiculeConso = (float) (378.5411784 / (1.609344 * VehiculeConso));
            }

            init(VehiculeType, VehiculeMotorisation, VehiculePuissance, VehiculeMasse, VehiculeBoiteVitesseType, VehiculeConso);
            return true;
        }
        return false;
    }

    private void init(int VehiculeType, int VehiculeMotorisation, float VehiculePuissance, float VehiculeMasse,
                      int VehiculeBoiteVitesseType, float VehiculeConso) {
        if (computeManager != null) {
            computeManager.init(VehiculeType, VehiculeMotorisation, VehiculePuissance, VehiculeMasse, VehiculeBoiteVitesseType, VehiculeConso);
        }
    }

    private void start() {
        if (computeManager != null) {
            // The log file name is taken from the time when the manager starts, as Trip_ followed
            // by milliseconds since the epoch, inside filesDir/geco.
            computeManager.start();

            startDate = new Date();
            File root = new File(getApplication().getFilesDir(), "geco");
            if (!root.exists())
                root.mkdirs();
            this.logDataFile = new File(root, "Trip_" + startDate.getTime());
            // Both handlers are registered only when the manager exists; without them no log data
            // is written and msee is never updated.
            computeManager.addHandler(logDataHandler);
            computeManager.addHandler(handler);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return (this.mIBinder);
    }

    public void addHandler(Handler h) {
        // Any earlier UI handler is removed first, along with its pending UPDATE and BAD messages,
        // so the null check passes and the newest caller's handler is the one used.
        removeServiceHandler();
        if (serviceHandler == null) {
            serviceHandler = h;
        }
    }

    /**
     * Dissociate the handler of the service (when removing LightConsole or LiveActivity)
     */
    public void removeServiceHandler() {
        // The mutex keeps this from running at the same time as the stop paths, which also set
        // serviceHandler to null.
        synchronized (ComputeManager.mutex) {
            if (serviceHandler != null) {
                serviceHandler.removeMessages(ComputeManager.UPDATE);
                serviceHandler.removeMessages(ComputeManager.BAD);
            }
            serviceHandler = null;
        }
    }

    public File getLogDataFile() {
        return this.logDataFile;
    }

    public boolean isLaunchFromApp() {
        return launchFromApp;
    }

    public boolean isStop() {
        return this.stop;
    }

    public double[] getMsee() {
        return this.msee;
    }

    //Handle to refresh view for LiveActivity
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Each message is passed on to the bound UI handler with the same what and obj, and
            // the latest LAST_SEE from an UPDATE is kept in msee.
            super.dispatchMessage(msg);

            if (serviceHandler != null) {
                serviceHandler.sendMessage(serviceHandler.obtainMessage(msg.what,
                        msg.obj));
            }

            Value value = (msg.obj != null && msg.obj instanceof Value) ? (Value) msg.obj : null;

            if (msg.what == ComputeManager.UPDATE && value != null) {
                msee = value.LAST_SEE;
            }

            // On the first message that meets these conditions, the notification is rebuilt with a
            // Save action under the same id. This needs msee[3] above 1000, while stop() accepts
            // exactly 1000, so a value of 1000 posts data without a Save action ever appearing.
            if (!saveButtonDisplayed && msee != null && msee.length > 25 && msee[3] > 1000 && msee[GecoStatic.NOTE_MOYENNE_CONDUITE_DERNIER_SOUS_DEPLACEMENT] < 11) {
                saveButtonDisplayed = true;

                NotificationManager nm = (NotificationManager) GecoServiceNew.this.getSystemService(Service.NOTIFICATION_SERVICE);
                nm.notify(notifId, startNotification(saveButtonDisplayed));
            }
        }
     };

    //Handler writing the raw log data and detecting trips above 170km/h
    private Handler logDataHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            try {
                if (msg.what == ComputeManager.UPDATE) {
                    // Message objects are cast without a check; any exception here, including a
                    // failed write to the file, is caught and ignored.
                    Value value = (Value) msg.obj;
                    if (value.loc != null) {
                        double speed = value.loc.getSpeedEst_km();
                        StringBuffer encodedData = LogDataUtils.encodeLogData(value.loc, startDate);
                        if (encodedData != null) {
                            FileUtils.appendInFile(encodedData.toString(), logDataFile);
                        }
                        // The count tracks consecutive samples only, since any speed of 170 km/h
                        // or less resets it. Six samples in a row above 170 bring it to 6, which
                        // is more than 5, so kill() is called.
                        if (speed > 170) {
                            nbSpeed170Kmh++;
                        } else {
                            nbSpeed170Kmh = 0;
                        }
                        if (nbSpeed170Kmh > 5) {
                            kill();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

    };
}
