package fr.galmezo.utils;

import android.content.Context;

import fr.galmezo.database.argus.ArgusBaseHelper;

/**
 * Converts a vehicle's engine or gearbox label into its argus index.
 */
public class VehicleInfoConvertor {

    /**
     * Argus index of the engine label, compared ignoring case; 1 when unknown.
     */
    public static int convertEngineTypeToInt(Context context, ArgusBaseHelper db, String engine) {
        return db.getIndex(ArgusBaseHelper.ENGINE, engine);
    }

    /**
     * Argus index of the gearbox label, compared ignoring case; 1 when unknown.
     */
    public static int convertGearBoxTypeToInt(Context context, ArgusBaseHelper db, String gearBox) {
        return db.getIndex(ArgusBaseHelper.GEARBOX, gearBox);
    }
}
