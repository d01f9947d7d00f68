/*
 * Holds the app's local ORMLite database of vehicles, trips, the driver and user info. On first
 * open, onCreate builds the four tables and then inserts every vehicle of the catalogue GecoApp
 * holds, so that catalogue must already be loaded. On a version change, onUpgrade drops all four
 * tables, losing their rows, and rebuilds them through onCreate. The four DAO getters are how the
 * rest of the app reads and writes these tables.
 */
package fr.galmezo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import fr.galmezo.GecoApp;
import fr.galmezo.objects.Driver;
import fr.galmezo.objects.Trip;
import fr.galmezo.objects.UserInfo;
import fr.galmezo.objects.Vehicle;

import java.sql.SQLException;

/**
 * Base locale (ORMLite) : vehicules, trajets, conducteur et infos utilisateur.
 * A sa creation, la table des vehicules recoit le catalogue de res/raw/vehicles_db, lu par GecoApp.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	public DatabaseHelper(Context context) {
		// The database file name and schema version 1; raising the version makes the next open run
		// onUpgrade.
		super(context, "geco.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Vehicle.class);
			TableUtils.createTable(connectionSource, Trip.class);
			TableUtils.createTable(connectionSource, Driver.class);
			TableUtils.createTable(connectionSource, UserInfo.class);
		} catch (SQLException e) {
			// SQLException is checked and these overrides can't declare it, so a failed creation
			// is rethrown unchecked and stops the open.
			throw new RuntimeException(e);
		}
		// catalogue des vehicules par defaut
		for (Vehicle v : GecoApp.getInstance().getVehiclesDb()) {
			// Runs only after the tables exist, because each create inserts a row into the vehicle
			// table.
			getVehicleDao().create(v);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true argument ignores errors, so a missing table doesn't stop the drop.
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
