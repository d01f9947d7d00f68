/*
 * Groups activity records that lie near one another and labels the group by the times its weekday
 * records fell. Each accepted record moves the center to the midpoint of the records' bounding
 * box, clears the cached arithmetic mean, counts its hour as morning, evening or other, and resets
 * the type from those counts. PARKING and MAP clusters keep no record list and use their starting
 * point as the mean.
 */
package io.predict;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;

public class LocationCluster {
	/**
	 * Read once, when ClusterType is initialized; assigning these fields later does not change the
	 * radius of PARKING or MAP.
	 */
	public static float parkingRadius = 0.05f;
	public static float mapRadius = 0.05f;

	@SuppressWarnings("unused")
	public enum ClusterType {
		OTHER(0.01f), HOME(0.01f), WORK(0.01f), PARKING(parkingRadius), MAP(
				mapRadius);

		private final float radius;

		ClusterType(float radius) {
			this.radius = radius;
		}

		public float getRadius() {
			return radius;
		}
	}

	private ClusterType type;
	private ArrayList<ActivityRecord> locations;
	private ActivityRecord centerPoint;
	private ActivityRecord cachedCenter;
	private int morningCount = 0;
	private int eveningCount = 0;
	private int otherCount = 0;

	public LocationCluster(ClusterType type, ActivityRecord centerPoint) {
		this.type = type;
		this.centerPoint = centerPoint;

		locations = null;
		if (type == ClusterType.PARKING || type == ClusterType.MAP) {
			this.cachedCenter = this.centerPoint;
		} else {
			locations = new ArrayList<ActivityRecord>();
			locations.add(centerPoint);
			recordTime(centerPoint.getTime());
			updateType();
		}
	}

	public boolean addLocation(ActivityRecord location, long time) {
		// Distance is measured from the current center, which moves with each accepted record; a
		// rejected record leaves the cluster unchanged.
		if (this.centerPoint.distanceTo(location) > 300f) {
			return false;
		}
		this.locations.add(location);
		// The mean is computed again on the next request.
		this.cachedCenter = null;
		this.updateCenter();
		this.recordTime(time);
		this.updateType();
		return true;
	}

	/**
	 * Takes the midpoint of the bounding box, not the mean: latitudes 10, 10 and 13 give a center
	 * of 11.5, while getMeanLocation gives 11.
	 */
	private void updateCenter() {
		ActivityRecord first = this.locations.get(0);
		LatLng southwest = new LatLng(first.getLatitude(), first.getLongitude());
		LatLng northeast = new LatLng(first.getLatitude(), first.getLongitude());
		for(ActivityRecord center : this.locations){ 
			double swLat = Math.min(southwest.latitude, center.getLatitude());
			double swLng = Math.min(southwest.longitude, center.getLongitude());
			double neLat = Math.max(northeast.latitude, center.getLatitude());
			double neLng = Math.max(northeast.longitude, center.getLongitude());

			southwest = new LatLng(swLat, swLng);
			northeast = new LatLng(neLat, neLng);
		}
		double cLat = southwest.latitude
				+ (northeast.latitude - southwest.latitude) / 2;
		double cLng = southwest.longitude
				+ (northeast.longitude - southwest.longitude) / 2;

		// A new record: the one the cluster started from stays the first entry in locations.
		this.centerPoint = new ActivityRecord(cLat, cLng, this.centerPoint.getTime());
	}
	
	public ActivityRecord getMeanLocation() {
		// The computed mean is kept in cachedCenter until addLocation changes the locations.
		if(cachedCenter!=null) {
			return cachedCenter;
		}
		
		double lat = 0;
		double lng = 0;
		for(ActivityRecord record: this.locations) {
			lat += record.getLatitude();
			lng += record.getLongitude();
		}
		// For clusters built with a list, it holds at least the starting record, so the divisor is
		// at least 1; the time stamp is the moment of the call.
		cachedCenter = new ActivityRecord(lat/this.locations.size(), lng/this.locations.size(), System.currentTimeMillis());
		return cachedCenter;
	}
	
	private void recordTime(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// Calendar.getInstance uses the device's default time zone, so the day and hour depend on
		// it.
		int day = c.get(Calendar.DAY_OF_WEEK);
		
		// Weekends are not counted
		if(day == Calendar.SUNDAY || day == Calendar.SATURDAY) {
			return;
		}
		
		int hour = c.get(Calendar.HOUR_OF_DAY);
		
		// Whole hours count, so 8:00 to 11:59 is morning and 18:00 to 21:59 is evening; a Tuesday
		// record at 19:30 adds to eveningCount.
		if(hour >= 8 && hour <=11) {
			this.morningCount++;
		} else if(hour >= 18 && hour <=21) {
			this.eveningCount++;
		} else {
			this.otherCount++;
		}
	}

	public LatLng getMeanLatLng() {
		if(cachedCenter!=null) {
			return new LatLng(cachedCenter.getLatitude(), cachedCenter.getLongitude());
		}
		ActivityRecord loc = getMeanLocation();
		return new LatLng(loc.getLatitude(), loc.getLongitude());
	}

	public int getLocationCount() {
		return this.locations.size();
	}
	
	public LatLng getCenterLatLng() {
		return new LatLng(centerPoint.getLatitude(), centerPoint.getLongitude());
	}
	
	/**
	 * Returns the cluster's own list rather than a copy; it is null for PARKING and MAP clusters.
	 */
	public ArrayList<ActivityRecord> getLocations() {
		return locations;
	}
	
	public void updateType() {
		// A count must be strictly greater than both others; ties fall to OTHER, so morning 2,
		// evening 2, other 0 gives OTHER.
		if(morningCount > eveningCount && morningCount > otherCount) {
			this.type = ClusterType.HOME;
		} else if(this.eveningCount > morningCount && this.eveningCount > otherCount) {
			this.type = ClusterType.WORK;
		} else {
			this.type = ClusterType.OTHER;
		}
	}
	
	public float getTypeRadius(){
		return this.type.getRadius();
	}

	@Override
	public String toString() {
		return "ClusterItem [mLocations="
				+ (locations!= null ? locations.toString() : "null")
				+ ", mCenterPoint=" + centerPoint + "]";
	}
}
