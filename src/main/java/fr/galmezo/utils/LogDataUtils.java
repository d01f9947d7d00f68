/*
 * Packs a GecoLocation into a 36-character uppercase hex record and unpacks a run of such records
 * into locations. Each field is shifted by an offset, multiplied by a gain and cut to an integer.
 * Decoding divides by the gain and subtracts the offset, so the offset, gain and width of each
 * field must match on both sides. codeTest passes two sample locations through the encoder and
 * then the decoder.
 */
package fr.galmezo.utils;

import android.text.TextUtils;

import fr.galmezo.GecoLocation;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LogDataUtils {
    //format Log :
    //temps (4 car en secondes)/Vitesse(4car)/Lattitude(8car)/Longitude(8car)/Altitude(4car)/Acuuracy(4car)/Bearing(4car)

    public static StringBuffer encodeLogData(GecoLocation gecoLocation, Date startDate) {
        // Returns null when either argument is null. Otherwise returns one record of seven fields
        // with widths 4, 4, 8, 8, 4, 4 and 4.
        StringBuffer finalString = null;
        if (gecoLocation != null && startDate != null) {
            double longitude = gecoLocation.getLongitude();
            double latitude = gecoLocation.getLatitude();
            double altitude = gecoLocation.getAltitude();
            double dispinprogress = gecoLocation.getDispinprogress();
            double vitesseSousTrajet = gecoLocation.getSpeedEst_km();
            double accuracy = gecoLocation.getAccuracy();
            double bearing = gecoLocation.getBearing();

            finalString = new StringBuffer();
            long timediff = (new Date().getTime() - startDate.getTime());
            // toSeconds truncates, so 95.7 s elapsed is stored as 95 s.
            double timediffinsec = TimeUnit.MILLISECONDS.toSeconds(timediff);
            // Stored in tenths of a second in four digits: 95 s gives 950, written 03B6, which
            // decodes back to 95.0.
            finalString.append(String.format("%04X", encodeUint16(timediffinsec, 0, 10)));

            // A gain of 256 keeps steps of 1/256 km/h: 60 gives 15360, written 3C00. The field
            // tops out just under 256 km/h.
            finalString.append(String.format("%04X", encodeUint16(vitesseSousTrajet, 0, 256)));
            // Adding 210 keeps every latitude from -90 to 90 positive, 120,000,000 to 300,000,000
            // after scaling. The gain keeps six decimals: 48.5 gives 258,500,000.
            finalString.append(String.format("%08X", encodeUint32(latitude, 90 + 120, 1000000)));

            // Longitudes from -180 to 180 plus 210 span 30,000,000 to 390,000,000 after scaling,
            // within int range.
            finalString.append(String.format("%08X", encodeUint32(longitude, 180 + 30, 1000000)));


            finalString.append(String.format("%04X", encodeUint16(altitude, 0, 10)));
            finalString.append(String.format("%04X", encodeUint16(accuracy, 0, 10)));
            finalString.append(String.format("%04X", encodeUint16(bearing, 0, 10)));
        }
        return finalString;
    }

    /**
     * Scaled values from 32768 to 65535 turn negative in the cast, but %04X prints a negative
     * Short as its 16-bit pattern. So 40000 is written 9C40 and decodes as 40000; above 65535 only
     * the low 16 bits are kept.
     */
    private static Short encodeUint16(double value, int offset, int gain) {
        return (short) ((value + offset) * gain);
    }

    /**
     * The cast drops the fraction: latitude 48.1234567 gives 258123456, decoded as about
     * 48.123456.
     */
    private static Integer encodeUint32(double value, int offset, int gain) {
        return (int) ((value + offset) * gain);
    }

    /**
     * Splits the text into 36-character records and drops a shorter tail. A record with non-hex
     * text is skipped. Only time, speed, latitude, longitude and altitude are read. Empty or null
     * input gives an empty list, never null.
     */
    public static ArrayList<GecoLocation> decodeLogData(String logData) {
        ArrayList<GecoLocation> arrayListLoc = new ArrayList<>();
        int separatedStringLength = 36;
        if (!TextUtils.isEmpty(logData)) {
            int offset = 0;
            // An 80-character string reads records at offsets 0 and 36. At 72 only 8 characters
            // remain, so that tail is dropped.
            while (offset < logData.length()) {
                String subString = "";
                if (offset + separatedStringLength > logData.length()) {
                    // incomplete trailing record is ignored
                    offset = logData.length();
                    continue;
                } else {
                    subString = logData.substring(offset, offset + separatedStringLength);
                }
                try {
                    // Characters 0 to 4 hold the time, 4 to 8 the speed, 8 to 16 the latitude, 16
                    // to 24 the longitude and 24 to 28 the altitude; characters 28 to 36 go
                    // unread.
                    double time = decode(Long.parseLong(subString.substring(0, 4), 16), 0, 10);
                    double speed = decode(Long.parseLong(subString.substring(4, 8), 16), 0, 256);
                    double latitude = decode(Long.parseLong(subString.substring(8, 16), 16), 90 + 120, 1000000);
                    double longitude = decode(Long.parseLong(subString.substring(16, 24), 16), 180 + 30, 1000000);
                    double altitude = decode(Long.parseLong(subString.substring(24, 28), 16), 0, 10);
                    GecoLocation gecoLoc = new GecoLocation();
                    gecoLoc.setLatitude(latitude);
                    gecoLoc.setLongitude(longitude);
                    gecoLoc.setAltitude(altitude);
                    gecoLoc.setSpeedEst_km(speed);
                    gecoLoc.setDispinprogress(1);
                    // Holds the record's character offset (0, 36, 72, and so on) until
                    // getTripDetails reassigns it.
                    gecoLoc.setSubdispnb(offset);
                    gecoLoc.setTime(time);
                    arrayListLoc.add(gecoLoc);
                } catch (Exception e) {
                }
                offset = offset + separatedStringLength;
            }
        }
        return arrayListLoc;
    }

    /**
     * The long becomes a double, exact for every eight-digit field.
     */
    private static double decode(double valueEncoded, int offset, int gain) {
        return (valueEncoded / gain) - offset;
    }

    /**
     * Encodes two locations against one start date into 72 characters and decodes them back into
     * two records.
     */
    public void codeTest() {
        ArrayList<GecoLocation> arrayGecoLoc = new ArrayList<>();
        GecoLocation g = new GecoLocation();
        g.setAltitude(10);
        g.setLongitude(150);
        g.setLatitude(100);
        g.setSpeedEst_km(60);
        arrayGecoLoc.add(g);
        g = new GecoLocation();
        g.setAltitude(15);
        g.setLongitude(170);
        g.setLatitude(120);
        g.setSpeedEst_km(80);
        arrayGecoLoc.add(g);
        StringBuffer finalString = new StringBuffer();
        Date date = new Date();
        for (GecoLocation gl : arrayGecoLoc) {
            finalString.append(encodeLogData(gl, date).toString());
        }
        ArrayList<GecoLocation> gclArray = decodeLogData(finalString.toString());
        for (int i = 0; i < gclArray.size(); i++) {
        }
    }


}
