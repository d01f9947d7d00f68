package fr.galmezo.objects;

import java.util.ArrayList;

/**
 * Choices offered for a vehicle (res/raw/vehicles_infos_db.json): types, engines and gearboxes,
 * each list in argus index order (first is index 1).
 */
public class VehiclesInfos {
    private ArrayList<String> types;
    private ArrayList<String> engines;
    private ArrayList<String> gearboxes;

    public ArrayList<String> getTypes() {
        return types;
    }

    public ArrayList<String> getEngines() {
        return engines;
    }

    public ArrayList<String> getGearboxes() {
        return gearboxes;
    }
}
