package fr.galmezo.database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import fr.galmezo.GecoApp;
import fr.galmezo.GecoTestBase;
import fr.galmezo.objects.Vehicle;

/**
 * The local databases as the app's start leaves them: the vehicle catalogue with its default
 * citadine and its argus index.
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
}
