package fr.galmezo.database.argus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fr.galmezo.GecoApp;
import fr.galmezo.objects.VehiclesInfos;

import java.util.List;

/**
 * Base "argus" : types, motorisations et boites de vitesse des vehicules avec leur index
 * (celui qu'attendent le SEE et le serveur). Remplie a sa creation depuis res/raw/vehicles_infos_db,
 * lu par GecoApp, chaque liste dans l'ordre des index (le premier est l'index 1).
 */
public class ArgusBaseHelper extends SQLiteOpenHelper {

	public static final String TYPE = "type", ENGINE = "engine", GEARBOX = "gearbox";

	public ArgusBaseHelper(Context context) {
		super(context, "argus", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE argus (kind TEXT, idx INTEGER, label TEXT, PRIMARY KEY (kind, idx))");
		VehiclesInfos infos = GecoApp.getInstance().getVehicleInfos();
		insert(db, TYPE, infos.getTypes());
		insert(db, ENGINE, infos.getEngines());
		insert(db, GEARBOX, infos.getGearboxes());
	}

	private void insert(SQLiteDatabase db, String kind, List<String> labels) {
		for (int i = 0; i < labels.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("kind", kind);
			values.put("idx", i + 1);
			values.put("label", labels.get(i));
			db.insert("argus", null, values);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS argus");
		onCreate(db);
	}

	/**
	 * Index du type de vehicule, 1 si le type est inconnu.
	 */
	public int getIndexFromType(String type) {
		return getIndex(TYPE, type);
	}

	/**
	 * Index du libelle parmi ceux de ce genre (TYPE, ENGINE ou GEARBOX), casse ignoree ; 1 s'il est inconnu.
	 */
	public int getIndex(String kind, String label) {
		Cursor c = getReadableDatabase().rawQuery("SELECT idx, label FROM argus WHERE kind = ?", new String[] {kind});
		try {
			while (c.moveToNext()) {
				if (c.getString(1).equalsIgnoreCase(label)) {
					return c.getInt(0);
				}
			}
			return 1;
		} finally {
			c.close();
		}
	}

	public String getTypeFromIndex(int index) {
		return label(TYPE, index);
	}

	public String getEngineFromIndex(int index) {
		return label(ENGINE, index);
	}

	public String getGBFromIndex(int index) {
		return label(GEARBOX, index);
	}

	/**
	 * Libelle a cet index, null s'il n'existe pas.
	 */
	private String label(String kind, int index) {
		Cursor c = getReadableDatabase().rawQuery("SELECT label FROM argus WHERE kind = ? AND idx = ?", new String[] {kind, String.valueOf(index)});
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
