package fr.galmezo.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

import fr.galmezo.GecoApp;
import fr.galmezo.GecoTestBase;
import fr.galmezo.database.argus.ArgusBaseHelper;
import fr.galmezo.objects.Driver;
import fr.galmezo.objects.UserInfo;
import fr.galmezo.objects.Vehicle;
import fr.galmezo.utils.VehicleInfoConvertor;

/**
 * The local databases as the app's start leaves them: the vehicle catalogue with its default
 * citadine, the argus indexes, the single local driver and the stored user infos.
 */
public class DatabaseHelperTest extends GecoTestBase {

    @Test
    public void firstStartSeedsCatalogueAndChoosesCitadine() {
        GecoApp app = GecoApp.getInstance();
        DatabaseHelper db = app.getDbhelper();
        assertEquals(app.getVehiclesDb().size(), db.getVehicleDao().countOf());
        int id = app.getSharedPreferences("gecoprefs", 0).getInt("vehicleidpreference", -1);
        Vehicle chosen = db.getVehicleDao().queryForId(id);
        assertEquals("Citadine", chosen.getType());
        assertEquals(1, app.getArgusDbHelper().getIndexFromType(chosen.getType()));
    }

    @Test
    public void argusMapsLabelsAndIndexes() {
        GecoApp app = GecoApp.getInstance();
        ArgusBaseHelper argus = app.getArgusDbHelper();
        assertEquals(3, argus.getIndexFromType("Berline"));
        assertEquals(1, argus.getIndexFromType("Inconnu"));
        assertEquals("Monospace", argus.getTypeFromIndex(4));
        assertEquals("Diesel", argus.getEngineFromIndex(2));
        assertEquals("Automatique", argus.getGBFromIndex(2));
        assertNull(argus.getGBFromIndex(3));
        assertEquals(2, VehicleInfoConvertor.convertEngineTypeToInt(app, argus, "diesel"));
        assertEquals(2, VehicleInfoConvertor.convertGearBoxTypeToInt(app, argus, "Automatique"));
        assertEquals(1, VehicleInfoConvertor.convertEngineTypeToInt(app, argus, "Vapeur"));
    }

    @Test
    public void driverStaysOneRowAndUserInfoIsStored() {
        DatabaseHelper db = GecoApp.getInstance().getDbhelper();
        db.getDriverDao().createOrUpdate(new Driver("Paul", null, null));
        db.getDriverDao().createOrUpdate(new Driver("Marie", null, null));
        assertEquals(1, db.getDriverDao().countOf());
        assertEquals("Marie", db.getDriverDao().queryForId(1).getPseudo());

        UserInfo info = new Gson().fromJson(
                "{\"trajId\":\"7\",\"ranking\":{\"rank\":\"2\",\"total\":\"5\",\"mean\":\"6.5\"}}", UserInfo.class);
        db.getUserInfoDao().createOrUpdate(info);
        UserInfo stored = db.getUserInfoDao().queryForAll().get(0);
        assertEquals("7", stored.getTrajId());
        assertEquals("2", stored.getRanking().getRank());
    }
}
