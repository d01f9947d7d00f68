/*
 * Runs the SEE computation about once a second on a background thread. Each new GPS fix from
 * LocateService is converted to km/h and whole seconds and passed to SeeGateway.SeeCompute. The
 * SEE result values are then copied into a Value, together with a GecoLocation that is appended to
 * the shared geolocations list. Each non-null registered Handler gets an UPDATE message with the
 * result, or a BAD message when there is no location or no GPS fix. The singleton comes from
 * getInstance; init loads SEE and starts location updates, start launches the thread, and stop and
 * pause end or suspend it through volatile flags the loop reads.
 */
package fr.galmezo;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import fr.galmezo.ev.SpeedEstimator;
import fr.galmezo.ev.a2_struct_T;
import fr.galmezo.ev.b2_struct_T;
import fr.galmezo.ev.c2_struct_T;
import fr.galmezo.ev.d2_struct_T;
import fr.galmezo.see.SWIGTYPE_p_double;
import fr.galmezo.see.SeeGateway;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 
 * Singleton class to call SEE
 *
 */
public class ComputeManager {
	/**
	 * Locked by the SEE thread around each round of handler notifications.
	 */
	public static Object mutex =  new Object();
	
	static String LOG_NAME = "GecoComputeManager";
	
	/**
	 * Replaced by a new object on each computed fix rather than updated in place, and reset to
	 * null by start.
	 */
	public static Value LAST_SEE = null;
	/**
	 * Set to null by start and to a fresh list when the SEE thread begins running, so it is null
	 * between those two moments.
	 */
	public static ArrayList<GecoLocation> geolocations = null;

	private static ComputeManager manager = null;
	
	/**
	 * Message codes used as Message.what: UPDATE carries a Value with a result, BAD carries an
	 * empty Value.
	 */
	public static int UPDATE = 1;
	public static int OFF = 2;
	public static int BAD = 3;
	
	/** Written by the UI while the compute thread reads it; a removed handler leaves a null slot. */
	private static List<Handler> handlers = new CopyOnWriteArrayList<Handler>();
	
	private Context ctxt;
	
	/**
	 * Volatile because the running SEE thread compares it with itself on each loop; start replaces
	 * it, so an older thread sees the mismatch and ends.
	 */
	volatile Thread seeThread;
	Thread speedThread;
	Thread computeThread;

	/**
	 * Set once by the SEE thread at the first fix with accuracy under 30 m. startPoint holds that
	 * fix's latitude and longitude, and endPoint holds the latest such fix.
	 */
	public boolean startPointFound;
	public double[] startPoint;
	public double[] endPoint;
	
	/******** SpeedEstimator parameters ************************/
	private a2_struct_T IN;
	private b2_struct_T SIG;
	/**
	 * OUT is the estimator output read by compute, and IN is fetched from LocateService before
	 * each estimate.
	 */
	private c2_struct_T OUT = new c2_struct_T();
	private d2_struct_T PAR;
	
	/**
	 * Passed to the estimator input as 0.0, or as 1.0 after setDebug.
	 */
	private double debug = 0.0;
	
	/**
	 * Polled by the SEE thread each cycle: run false ends the loop, and sleep true skips the work
	 * but keeps the one-second cadence.
	 */
	private volatile boolean run = false;
	private volatile boolean sleep = false;

	private ComputeManager() {
		this.startPoint = new double[2];
		this.endPoint = new double[2];
	}
	
	/**
	 * Returns the live list, not a copy; CopyOnWriteArrayList lets callers iterate while the
	 * thread adds or nulls entries.
	 */
	public static List<Handler> getHandlers() {
		return handlers;
	}

	/**
	 * Returns the handler's position for removeHandler. Removal nulls the slot instead of
	 * shrinking the list, so positions stay stable until clear empties it. Adding the same handler
	 * twice gives two slots, and it then receives every message twice.
	 */
	public int addHandler(Handler hd) {
		handlers.add(hd);
		return handlers.size()-1;
	}

	/**
	 * @param index the index addHandler returned; the other handlers keep theirs
	 */
	public void removeHandler(int index) {
		handlers.set(index, null);
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance; the Context from the
	 * first call is kept and later ones are ignored.
	 */
	public synchronized static ComputeManager getInstance(Context ctxt) {
		if(manager == null) {
			manager = new ComputeManager();
			manager.ctxt = ctxt;
			manager.startPointFound = false;
		}

		return manager;
	}
	
	/**
	 * Call before start: the SEE thread reads fixes from LocateService and calls SeeCompute on the
	 * model loaded here.
	 */
	public void init(int VehiculeType, int VehiculeMotorisation, float VehiculePuissance, float VehiculeMasse, int VehiculeBoiteVitesseType, float VehiculeConso) {
		SeeGateway.LoadSee(VehiculeType, VehiculeMotorisation, VehiculePuissance, VehiculeMasse, VehiculeBoiteVitesseType, VehiculeConso);
		LocateService.getInstance(ctxt).start();
	}
	
	public void setDebug() {
		debug = 1.0;
	}
	
	/**
	 * Clears the previous result and track, then starts a new thread. Because seeThread is
	 * replaced, a thread from an earlier start ends at its next loop check.
	 */
	public void start() {
		LAST_SEE = null;
		geolocations = null;
		run = true;
		sleep = false;
		seeThread = new ComputeSEEThread();
		seeThread.start();
	}
	
	/**
	 * Only clears run, so the thread finishes after its current sleep of up to a second; the
	 * location service is closed right away.
	 */
	public void stop() {
		run = false;
		LocateService.getInstance(ctxt).close();
	}
	
	/**
	 * Same as stop, but the caller may keep location updates running.
	 */
	protected void stop(boolean closeLoc) {
		run = false;
		if(closeLoc) LocateService.getInstance(ctxt).close();
	}
	
	/**
	 * The thread keeps looping each second but reads no fixes and computes nothing until restart.
	 */
	protected void pause() {
		sleep = true;
	}

	protected void restart() {
		sleep = false;
	}
	
	public static ArrayList<GecoLocation> getGeolocations() {
		return geolocations;
	}
	
	/**
	 * Runs the speed estimator on the latest LocateService input, with a fixed step of 1 s. A
	 * speed_status of 0 sends BAD to each handler. Otherwise the estimated time and speed go to
	 * SeeCompute, and a GecoLocation built from the estimator output is stored and sent as UPDATE.
	 * With isOnlySpeed true, only OUT is refreshed.
	 */
	synchronized void compute(boolean isOnlySpeed) {
		
		if(!sleep) {
			this.IN = LocateService.getInstance(ctxt).getLastLocation();
			this.IN.setDebug(this.debug);
			this.IN.setDt(1);  // fixed 1 second time step
			
	        SpeedEstimator.SpeedEstimator(PAR,IN,SIG,OUT,2.0);

			if(!isOnlySpeed) {
				if(this.OUT != null && this.OUT.getSpeed_status() == 0d) {
					if(handlers != null && handlers.size() > 0) {
						for(Handler h : handlers) {
							if(h != null) h.sendMessage(h.obtainMessage(BAD, new Value()));
						}
					}
				}
				else {
					// The estimator's double status is cast to int for SEE, for example 2.0
					// becomes 2.
					SeeGateway.SeeCompute(OUT.getTime(), OUT.getSpeed_est_kmh(), (int) OUT.getSpeed_status());
					LAST_SEE = new Value();
					GecoLocation gl = new GecoLocation(LAST_SEE.LAST_SEE);
					gl.setLatitude(OUT.getLat_deg());
					gl.setLongitude(OUT.getLon_deg());
					gl.setAltitude(OUT.getElevation_est_m());
					gl.time = OUT.getTime();
					gl.setSpeedEst_km(OUT.getSpeed_est_kmh());
					gl.setSubdispnb(SeeGateway.getSubDispNb());
					gl.setDispinprogress(SeeGateway.getDispInProgress());
					LAST_SEE.loc = gl;
					geolocations.add(gl);
					for(Handler h : handlers) {
						if(h != null) h.sendMessage(h.obtainMessage(UPDATE, LAST_SEE));
					}
				}
			}
		}
	}
	
	/**
	 * Returned object of SEE calculation
	 *
	 */
	public class Value implements Serializable {
		private static final long serialVersionUID = 1L;

		public double[] LAST_SEE = null;
		public GecoLocation loc;
		public double speed;
	}
	
	/**
	 * Runs the estimator every 500 ms while run is true, refreshing OUT without calling SEE or
	 * notifying handlers.
	 */
	private class ComputeSpeedThread extends Thread {
		@Override
		public void run() {
			while(run) {
				if(!sleep) {
					ComputeManager.this.IN = LocateService.getInstance(ComputeManager.this.ctxt).getLastLocation();
					ComputeManager.this.IN.setDebug(ComputeManager.this.debug);
					ComputeManager.this.IN.setDt(1);  // fixed 1 second time step
					
			        SpeedEstimator.SpeedEstimator(ComputeManager.this.PAR,ComputeManager.this.IN,ComputeManager.this.SIG,ComputeManager.this.OUT,2.0);
				}
				
				try {
					Thread.sleep(500);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Thread to call SEE each time a new geolocation has got
	 *
	 */
	private class ComputeSEEThread extends Thread {
		
		/**
		 * Time of the last fix passed to SEE, so a fix returned again by getLastKnownLocation is
		 * computed only once.
		 */
		private long lastLocTime = 0;
		
		@Override
		public void run() {

			geolocations = new ArrayList<GecoLocation>(); // instance des objects de geolocations
			
			// A restart within a second hands the work to a new thread: this one ends.
			while(run && seeThread == this) {
				// Loop start time, used below to pad each cycle to one second.
				long start = System.currentTimeMillis();
				
				if(!sleep) {
					Location location = LocateService.getInstance(ctxt).getLastKnownLocation();
					
					// With no location or no GPS fix, each handler gets BAD every cycle; a fix
					// with the same time as the last one sends nothing.
					if(location != null && LocateService.isGPSFix()) {
						if(location != null && location.getTime() != lastLocTime) {
							// debut du trajet
							if(!startPointFound && location.getAccuracy() < 30.0F) {
								startPointFound = true;
								ComputeManager.this.startPoint[0] = location.getLatitude();
								ComputeManager.this.startPoint[1] = location.getLongitude();
							}
							
							// Fixes with accuracy of 30 m or worse still go to SEE, but they never
							// move the start or end point.
							if(location.getAccuracy() < 30.0F) {
								ComputeManager.this.endPoint[0] = location.getLatitude();
								ComputeManager.this.endPoint[1] = location.getLongitude();
							}
							
							lastLocTime = location.getTime();
							
							// Location speed is in m/s, so 10 m/s × 3.6 = 36 km/h.
							double speedKmh =  location.getSpeed() * 3.6;
							// Integer division happens before the conversion to double, so 1500 ms
							// gives 1.0 s and the fraction is dropped.
							double timeS = location.getTime()/1000;

							// SEE is called with a fixed status of 1 here, while compute passes
							// the estimator's status instead.
							SeeGateway.SeeCompute(timeS, speedKmh, 1);
							LAST_SEE = new Value();
							LAST_SEE.LAST_SEE = new double[SeeGateway.SEEVALUESIZE];
							LAST_SEE.speed = speedKmh;
							// Results are copied element by element from the native double array,
							// so each Value holds its own Java array rather than the pointer.
							SWIGTYPE_p_double ptr = SeeGateway.getSeeValues();
							for (int j = 0; j < SeeGateway.SEEVALUESIZE; j++) {
								LAST_SEE.LAST_SEE[j] = SeeGateway.doubleArray_getitem(ptr, j);
							}
							GecoLocation gl = new GecoLocation(LAST_SEE.LAST_SEE);
							gl.setLatitude(location.getLatitude());
							gl.setLongitude(location.getLongitude());
							gl.setAltitude(location.getAltitude());
							gl.setTime(timeS);
							gl.setSpeedEst_km(speedKmh);
							gl.setAccuracy(location.getAccuracy());
							gl.setBearing(location.getBearing());
							gl.setSubdispnb(SeeGateway.getSubDispNb());
							gl.setDispinprogress(SeeGateway.getDispInProgress());
							LAST_SEE.loc = gl;
							ComputeManager.geolocations.add(gl);
							
							/**
							 * Notify the UI handlers
							 */
							synchronized(mutex) {
								for(Handler h : handlers) {
									if(h != null) h.sendMessage(h.obtainMessage(UPDATE, LAST_SEE));
								}
							}
						}
					}
					else {
						if(handlers != null && handlers.size() > 0) {
							synchronized(mutex) {
								for(Handler h : handlers) {
									if(h != null) h.sendMessage(h.obtainMessage(BAD, new Value()));
								}
							}
						}
					}	
				}
				
				// Elapsed work time is clamped to 999 ms, so the sleep is at least 1 ms. For
				// example, 250 ms of work sleeps 750 ms, and 1400 ms of work sleeps 1 ms.
				long diff = System.currentTimeMillis()-start;
				
				if(diff > 999) diff = 999; // keep the sleep time positive
				
				try {
					Thread.sleep((1000-diff)); // diff is milisecond time for previous operations
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			// After a restart the handlers are the new thread's.
			if(seeThread == this) handlers.clear();
		}
	}
	
	
	/**
	 * After this, indexes from earlier addHandler calls no longer match, and new handlers start
	 * again at index 0.
	 */
	public void clearHandler() {
		handlers.clear();
	}
}
