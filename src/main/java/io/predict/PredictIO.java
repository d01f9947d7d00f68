package io.predict;

import android.app.Application;
import android.content.Context;
import android.support.annotation.RequiresPermission;

import io.predict.sdk.detection.services.PIOMainService;

/**
 * Responsible for controlling SDK states, configurations, settings, and permissions checking.
 * This is a singleton class, to get a singleton instance of this class
 * use {@link io.predict.PredictIO#getInstance(Context)} method
 */
public class PredictIO {

    // Version code for PredictIO
    public static final String SDK_VERSION = "3.0.1";

    /**
     * The instance and its context and listeners are static, so every getInstance caller shares
     * the same state.
     */
    private static PredictIO sPredictIO = null;

    private static Context sContext;
    private static PredictIOListener sPredictIOListener;
    private static PIOActivationListener sPIOActivationListener;

    private PrecisionMode mPrecisionMode;
    private boolean mSearchEnabled;
    /**
     * The field initializer runs before the constructor body and reads sContext, which getInstance
     * must set before constructing.
     */
    private boolean mEnabled = SdkController.getActivationState(sContext) > 0;

    public static final String DEPARTED_EVENT = "DEPARTED_EVENT";
    public static final String ARRIVED_EVENT = "ARRIVED_EVENT";
    public static final String SEARCHING_PARKING_EVENT = "SEARCHING_PARKING_EVENT";
    public static final String ARRIVAL_SUSPECTED_EVENT = "ARRIVAL_SUSPECTED_EVENT";
    public static final String DEPARTURE_CANCELED_EVENT = "DEPARTURE_CANCELED_EVENT";
    public static final String TRANSPORTATION_MODE_EVENT = "TRANSPORTATION_MODE_EVENT";

    public static interface PIOActivationListener {
        /**
         * The activation of the SDK is successful.
         */
        public void onActivated();

        /**
         * The activation of the SDK is failed.
         */
        public void onActivationFailed(int errorCode);
    }

    private PredictIO() {
        // Saved settings are read only when the singleton is first built; later getInstance calls
        // do not reload them.
        final AppSettings settings = AppSettings.getInstance(sContext);
        mPrecisionMode = settings.isHighPrecision() ? PrecisionMode.HIGH : PrecisionMode.LOW;
        mSearchEnabled = settings.isSearchEnabled();
    }

    /**
     * This will give an instance of PredictIO class which will be linked to the provided Context.
     *
     * @param context The context which requested the instance
     * @return an instance of PredictIO class.
     */
    public static PredictIO getInstance(final Context context){
        if(context == null){
            // A null context leaves the stored context and the singleton untouched.
            return null;
        }

        // Each call replaces the shared context, so the context passed last is used for every
        // later SdkController call; the application's is kept, so that no activity outlives its
        // screen here.
        PredictIO.sContext = context.getApplicationContext();

        if (sPredictIO == null) {
            sPredictIO = new PredictIO();
        }
        return sPredictIO;
    }

    /**
     * To set {@link PrecisionMode} and save it as application settings.
     *
     * @param precisionMode {@link PrecisionMode} The desired precision
     *
     */
    public void setPrecision(PrecisionMode precisionMode) {
        mPrecisionMode = precisionMode;

        // While disabled the value is only kept in memory; start passes it to SdkController, so it
        // takes effect on the next start.
        if (mEnabled) {
            SdkController.setHighPrecision(sContext, precisionMode == PrecisionMode.HIGH);
        }
    }

    /**
     * To enable or disable searching by default and save that config as application settings.
     *
     * @param enabled true if search in perimeter should be enabled and false otherwise.
     *
     */
    public void enableSearchingInPerimeter(boolean enabled) {
        mSearchEnabled = enabled;

        // Same rule as setPrecision: stored now, applied by SdkController only while enabled or on
        // the next start.
        if (mEnabled) {
            SdkController.setSearchEnabled(sContext, enabled);
        }
    }

    /**
     * It starts the process of SDK activation which can be either succeeded or failed.
     * User must request required permissions by calling {@code ActivityCompat#requestPermissions} or
     * {@code Fragment#requestPermissions} for {@link PredictIO#getAllRequiredDangerousPermissions()}.
     * PIOActivationListener must be implemented in order to receive the result of activation.
     *
     * @param PIOActivationListener Set of callbacks for catching the result of activation.
     *
     */
    @RequiresPermission(allOf = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION})
    public void start(PIOActivationListener PIOActivationListener) throws Exception {

        // Stored before SdkController.start so the listener is already reachable during
        // activation.
        PredictIO.sPIOActivationListener = PIOActivationListener;

        SdkController.start(sContext, mPrecisionMode == PrecisionMode.HIGH, mSearchEnabled);

        // Set only after SdkController.start returns; if it throws, the SDK stays marked as
        // disabled.
        mEnabled = true;
    }

    /**
     * Will stop the running service which basically detects user movement.
     */
    public void stop() {
        // The precision chosen is kept for the next start.
        mEnabled = false;
        SdkController.stop(sContext);
    }

    /**
     * Fetches different status of PredictIO service regarding location permissions and device settings.
     */
    public PredictIOStatus getStatus(){
        // Checks run in a fixed order: a running service reports ACTIVE even when disabled, and
        // each later check assumes the earlier ones passed.
        final boolean running = DeviceState.isServiceRunning(sContext, PIOMainService.class);
        if (running) {
            return PredictIOStatus.ACTIVE;
        }

        if (!mEnabled) {
            return PredictIOStatus.IN_ACTIVE;
        }

        final boolean enabled = DeviceState.isLocationEnabled(sContext);
        if (!enabled) {
            return PredictIOStatus.LOCATION_DISABLED;
        }

        final boolean airPlane = DeviceState.isAirplaneModeOn(sContext);
        if (airPlane) {
            return PredictIOStatus.AIRPLANE_MODE_ENABLED;
        }

        final boolean allPermissionGranted = DeviceState.hasAllPermissions(sContext);
        if (!allPermissionGranted) {
            return PredictIOStatus.INSUFFICIENT_PERMISSION;
        }

        // Enabled with location, airplane mode and permissions all fine, but no service running,
        // is also reported as IN_ACTIVE.
        return PredictIOStatus.IN_ACTIVE;
    }

    /**
     * Returns a precision mode of PredictIO.
     */
    public PrecisionMode getPrecision(){
        return mPrecisionMode;
    }

    /**
     * Returns a boolean value representing if searching in a perimeter is enabled or not.
     */
    public boolean isSearchingInPerimeterEnabled() {
        return mSearchEnabled;
    }

    /**
     * Sets the listener to notify application for device status (like Arrival, Departure, ...).
     *
     * @param predictIOListener A listener which implemented by user and notifies device status
     */
    public void setListener(PredictIOListener predictIOListener) {
        PredictIO.sPredictIOListener = predictIOListener;
    }

    public PredictIOListener getListener() {
        return PredictIO.sPredictIOListener;
    }

    public PIOActivationListener getActivationListener() {
        return PredictIO.sPIOActivationListener;
    }

    public String getDeviceIdentifier(){
        return DeviceState.getDeviceIdentifier(sContext);
    }

    /**
     * All dangerous permissions required to have predictio working correctly.
     */
    public static String[] getAllRequiredDangerousPermissions() {
        // Exactly the two permissions named in the @RequiresPermission annotation on start.
        return new String[] {
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    public void setAppOnCreate(final Application application) {
        // Does nothing until start has succeeded or the saved activation state was positive when
        // the singleton was built.
        if (mEnabled) {
            SdkController.onAppCreate(application);
        }
    }
}
