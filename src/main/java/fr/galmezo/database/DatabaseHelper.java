package fr.galmezo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import fr.galmezo.R;
import fr.galmezo.objects.Driver;
import fr.galmezo.objects.Trip;
import fr.galmezo.objects.UserInfo;
import fr.galmezo.objects.Vehicle;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Base locale (ORMLite) : vehicules, trajets, conducteur et infos utilisateur.
 * A sa creation, la table des vehicules recoit le catalogue de res/raw/vehicles_db.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private final Context context;

	public DatabaseHelper(Context context) {
		super(context, "geco.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Vehicle.class);
			TableUtils.createTable(connectionSource, Trip.class);
			TableUtils.createTable(connectionSource, Driver.class);
			TableUtils.createTable(connectionSource, UserInfo.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		// catalogue des vehicules par defaut
		ArrayList<Vehicle> vehicles = new Gson().fromJson(new InputStreamReader(
				context.getResources().openRawResource(R.raw.vehicles_db), StandardCharsets.UTF_8),
				new TypeToken<ArrayList<Vehicle>>(){}.getType());
		for (Vehicle v : vehicles) {
			getVehicleDao().create(v);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, Vehicle.class, true);
			TableUtils.dropTable(connectionSource, Trip.class, true);
			TableUtils.dropTable(connectionSource, Driver.class, true);
			TableUtils.dropTable(connectionSource, UserInfo.class, true);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		onCreate(database, connectionSource);
	}

	public RuntimeExceptionDao<Vehicle, Integer> getVehicleDao() {
		return getRuntimeExceptionDao(Vehicle.class);
	}

	public RuntimeExceptionDao<Trip, Integer> getTripDao() {
		return getRuntimeExceptionDao(Trip.class);
	}

	public RuntimeExceptionDao<Driver, Integer> getDriverDao() {
		return getRuntimeExceptionDao(Driver.class);
	}

	public RuntimeExceptionDao<UserInfo, Integer> getUserInfoDao() {
		return getRuntimeExceptionDao(UserInfo.class);
	}
}
