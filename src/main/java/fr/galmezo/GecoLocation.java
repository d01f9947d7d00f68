package fr.galmezo;

import java.io.Serializable;

/**
 * Point d'un trajet : position, temps (s), vitesse estimee (km/h), precision, cap,
 * valeurs SEE calculees a ce point, numero de sous-trajet, sous-trajet en cours et note.
 * Serialisable : les listes de points sont ecrites dans les fichiers des trajets.
 */
public class GecoLocation implements Serializable {
	private static final long serialVersionUID = 1L;

	private double latitude;
	private double longitude;
	private double altitude;
	public double time;
	private double speedEst_km;
	private double accuracy;
	private double bearing;
	// valeurs SEE au moment du point
	private double[] see;
	private double subdispnb;
	private double dispinprogress;
	private double note;

	public GecoLocation() {
	}

	public GecoLocation(double[] see) {
		this.see = see;
	}

	public double[] getSee() {
		return see;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public void setTime(double time) {
		this.time = time;
	}

	public double getSpeedEst_km() {
		return speedEst_km;
	}

	public void setSpeedEst_km(double speedEst_km) {
		this.speedEst_km = speedEst_km;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	public double getBearing() {
		return bearing;
	}

	public void setBearing(double bearing) {
		this.bearing = bearing;
	}

	public double getSubdispnb() {
		return subdispnb;
	}

	public void setSubdispnb(double subdispnb) {
		this.subdispnb = subdispnb;
	}

	public double getDispinprogress() {
		return dispinprogress;
	}

	public void setDispinprogress(double dispinprogress) {
		this.dispinprogress = dispinprogress;
	}

	public void setNote(double note) {
		this.note = note;
	}
}
