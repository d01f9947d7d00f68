/*
 * Pairs a numeric id with a location; setGeofences in GeofenceManager turns each target into a 50
 * meter exit fence whose request id is the id as text.
 */
package io.predict;

import android.location.Location;

public class GeofenceTarget {
	private Location location;
	private long id;
	
	public GeofenceTarget(long id, Location location) {
		super();
		this.location = location;
		this.id = id;
	}

	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
}
