/*
 * Opens the app's SQLite database through ORMLite, creates five entity tables on first run and
 * rebuilds all of them whenever the version changes. It hands out one DAO per entity type, built
 * on first request and then reused. Callers choose checked Dao getters, which throw SQLException,
 * or RuntimeExceptionDao getters, which wrap failures in unchecked exceptions; makeLog writes
 * through the latter. Log here means this package's entity class, so Android logging is always
 * written with its full name.
 */
package renbeTro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import pl.tallavex.bluradiomobile.R;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "bluRadio.db";
	// any time you make changes to your database objects, you may have to
	// increase the database version
	private static final int DATABASE_VERSION = 5;

	/**
	 * Each DAO field starts null, is filled by its getter on the first call, and is then returned
	 * as is for the life of this helper.
	 */
	private Dao<Device, String> deviceDao = null;
	private RuntimeExceptionDao<Device, String> deviceRuntimeDao = null;

	private Dao<Frame, Integer> frameDao = null;
	private RuntimeExceptionDao<Frame, Integer> frameRuntimeDao = null;

	private Dao<Log, Integer> logDao = null;
	private RuntimeExceptionDao<Log, Integer> logRuntimeDao = null;

	private Dao<Settings, String> settingDao = null;
	private RuntimeExceptionDao<Settings, String> settingRuntimeDao = null;

	private Dao<Measurements, String> measurementsDao = null;
	private RuntimeExceptionDao<Measurements, String> measurementsRuntimeDao = null;

	public DatabaseHelper(Context context) {
		// The raw resource passed last holds the ORMLite table configuration read for these entity
		// classes.
		super(context, DATABASE_NAME, null, DATABASE_VERSION,R.raw.ormlite_config);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			android.util.Log.i(DatabaseHelper.class.getName(), "onCreate");
			// A failure on any table stops the remaining ones and is rethrown unchecked, so
			// opening the database fails instead of going on with missing tables.
			TableUtils.createTable(connectionSource, Settings.class);
			TableUtils.createTable(connectionSource, Frame.class);
			TableUtils.createTable(connectionSource, Device.class);
			TableUtils.createTable(connectionSource, Measurements.class);
			TableUtils.createTable(connectionSource, Log.class);
		} catch (SQLException e) {
			android.util.Log.e(DatabaseHelper.class.getName(),
					"Can't create database", e);
			throw new RuntimeException(e);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			android.util.Log.i(DatabaseHelper.class.getName(), "onUpgrade");
			// The true flag ignores errors such as a table that does not exist yet, so an upgrade
			// from a schema lacking one of these tables still completes.
			TableUtils.dropTable(connectionSource, Settings.class, true);
			TableUtils.dropTable(connectionSource, Frame.class, true);
			TableUtils.dropTable(connectionSource, Device.class, true);
			TableUtils.dropTable(connectionSource, Measurements.class, true);
			TableUtils.dropTable(connectionSource, Log.class, true);
			// after we drop the old databases, we create the new ones
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			android.util.Log.e(DatabaseHelper.class.getName(),
					"Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the cached DAO if there is one; otherwise getDao builds it, and if that throws, the
	 * field stays null so the next call tries again.
	 */
	public Dao<Settings, String> getSettingDao() throws SQLException {
		if (settingDao == null) {
			settingDao = getDao(Settings.class);
		}
		return settingDao;
	}

	/**
	 * Same lazy caching as the checked getter, but this DAO reports database errors as unchecked
	 * exceptions.
	 */
	public RuntimeExceptionDao<Settings, String> getSettingRunTimeDao() {
		if (settingRuntimeDao == null) {
			settingRuntimeDao = getRuntimeExceptionDao(Settings.class);
		}
		return settingRuntimeDao;
	}

	public RuntimeExceptionDao<Measurements, String> getMeasurementsRunTimeDao() {
		if (measurementsRuntimeDao == null) {
			measurementsRuntimeDao = getRuntimeExceptionDao(Measurements.class);
		}
		return measurementsRuntimeDao;
	}

	public Dao<Frame, Integer> getFrameDao() throws SQLException {
		if (frameDao == null) {
			frameDao = getDao(Frame.class);
		}
		return frameDao;
	}

	public RuntimeExceptionDao<Frame, Integer> getFrameRunTimeDao() {
		if (frameRuntimeDao == null) {
			frameRuntimeDao = getRuntimeExceptionDao(Frame.class);
		}
		return frameRuntimeDao;
	}

	public Dao<Log, Integer> getLogDao() throws SQLException {
		if (logDao == null) {
			logDao = getDao(Log.class);
		}
		return logDao;
	}

	public RuntimeExceptionDao<Log, Integer> getLogRunTimeDao() {
		if (logRuntimeDao == null) {
			logRuntimeDao = getRuntimeExceptionDao(Log.class);
		}
		return logRuntimeDao;
	}

	public Dao<Device, String> getDeviceDao() throws SQLException {
		if (deviceDao == null) {
			deviceDao = getDao(Device.class);
		}
		return deviceDao;
	}

	public Dao<Measurements, String> getMeasurementsDao() throws SQLException {
		if (measurementsDao == null) {
			measurementsDao = getDao(Measurements.class);
		}
		return measurementsDao;
	}


	public RuntimeExceptionDao<Device, String> getDeviceRunTimeDao() {
		if (deviceRuntimeDao == null) {
			deviceRuntimeDao = getRuntimeExceptionDao(Device.class);
		}
		return deviceRuntimeDao;
	}


	/**
	 * Close the database connections.
	 */
	@Override
	public void close() {
		// Only delegates to the parent close; the cached DAO fields keep their values.
		super.close();
	}

	/**
	 * truncate a table by recreating it
	 *
	 */
	public <T> boolean recreateTable(Class<T> clazz) {
		// Empties the table for clazz by dropping it, ignoring a missing table, then creating it
		// again; if either step throws, it prints the stack trace and returns false, and the table
		// may then be dropped but not recreated.
		try {
			TableUtils.dropTable(connectionSource, clazz, true);
			TableUtils.createTable(connectionSource, clazz);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}

	}

	public void makeLog(String tag, String message) {
		// Stamps the entry with the current wall-clock time in milliseconds; a failed insert comes
		// back as an unchecked exception from the runtime DAO.
		getLogRunTimeDao().create(new Log(System.currentTimeMillis(), tag, message));
	}

}
