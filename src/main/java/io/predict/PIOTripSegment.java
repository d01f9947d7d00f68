/*
 * Holds one leg of a trip, with departure and arrival times and places and a transportation mode,
 * in final fields, and lets it pass between Android components as a Parcel. The writeToParcel
 * method and the Parcel constructor must handle the fields in the same order, with -1 standing for
 * a missing time or mode.
 */
package io.predict;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class PIOTripSegment implements Parcelable{
    public final String UUID;
    public final Date departureTime;
    public final Location departureLocation;
    public final Date arrivalTime;
    public final Location arrivalLocation;
    public final TransportationMode transportationMode;

    public PIOTripSegment(String uuid,
                          Date departureTime,
                          Location departureLocation,
                          Date arrivalTime,
                          Location arrivalLocation,
                          TransportationMode transportationMode) {
        this.UUID = uuid;
        this.departureTime = departureTime;
        this.departureLocation = departureLocation;
        this.arrivalTime = arrivalTime;
        this.arrivalLocation = arrivalLocation;
        this.transportationMode = transportationMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.UUID);
        // Times travel as epoch milliseconds; a null Date is written as -1.
        dest.writeLong(departureTime!=null?departureTime.getTime():-1);
        dest.writeParcelable(this.departureLocation, flags);
        dest.writeLong(arrivalTime!=null?this.arrivalTime.getTime():-1);
        dest.writeParcelable(this.arrivalLocation, flags);
        // The mode is stored by ordinal, so reordering the TransportationMode constants changes
        // the mode an existing parcel reads back as.
        dest.writeInt(transportationMode==null?-1:transportationMode.ordinal());
    }

    protected PIOTripSegment(Parcel in) {
        this.UUID = in.readString();
        long tmpDepartureTime = in.readLong();
        this.departureTime = tmpDepartureTime == -1 ? null : new Date(tmpDepartureTime);
        // Location's class loader is passed so the nested Parcelable can be rebuilt; a null
        // written by writeParcelable reads back as null.
        this.departureLocation = in.readParcelable(Location.class.getClassLoader());
        long tmpArrivalTime = in.readLong();
        this.arrivalTime = tmpArrivalTime == -1 ? null : new Date(tmpArrivalTime);
        this.arrivalLocation = in.readParcelable(Location.class.getClassLoader());
        int tmpTransportationMode = in.readInt();
        this.transportationMode = tmpTransportationMode == -1 ? null : TransportationMode.values()[tmpTransportationMode];
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild segments from a Parcel or to
     * make typed arrays of them.
     */
    public static final Parcelable.Creator<PIOTripSegment> CREATOR = new Parcelable.Creator<PIOTripSegment>() {
        @Override
        public PIOTripSegment createFromParcel(Parcel source) {
            return new PIOTripSegment(source);
        }

        @Override
        public PIOTripSegment[] newArray(int size) {
            return new PIOTripSegment[size];
        }
    };

    @Override
    public String toString() {
        // Missing fields print as null instead of throwing.
        return "PIOTripSegment{" +
                "UUID='" + UUID + '\'' +
                ", departureTime=" + (departureTime == null ? null : departureTime.toString()) +
                ", departureLocation=" + (departureLocation == null ? null : departureLocation.toString()) +
                ", arrivalTime=" + (arrivalTime == null ? null : arrivalTime.toString()) +
                ", arrivalLocation=" + (arrivalLocation == null ? null : arrivalLocation.toString()) +
                ", transportationMode=" + (transportationMode == null ? null : transportationMode.name()) +
                '}';
    }
}
