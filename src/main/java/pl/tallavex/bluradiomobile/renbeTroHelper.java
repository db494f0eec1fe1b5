/*
 * Opens the "bluRadio.db" SQLite database, which has one device table. Any version change, up or
 * down, drops the table and creates it again, so all device rows are lost.
 */
package pl.tallavex.bluradiomobile;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class renbeTroHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes the next open run onUpgrade, which wipes the device table.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "bluRadio.db";

    public renbeTroHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table and recreates it, discarding all stored data
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this override SQLiteOpenHelper throws on a downgrade; here a downgrade also
        // drops and recreates the table.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * SQLite gives the BOOLEAN, TINYINT and SMALLINT columns numeric affinity, and the INTEGER
     * PRIMARY KEY _id column is an alias for the rowid.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE device (" +
                    "_id INTEGER PRIMARY KEY," +
                    "device_id VARCHAR," +
                    "sckey VARCHAR," +
                    "name VARCHAR," +
                    "currentPeriod INTEGER," +
                    "humidity BOOLEAN," +
                    "type TINYINT," +
                    "minTemp SMALLINT," +
                    "maxTemp SMALLINT)";

    /**
     * IF EXISTS lets the upgrade run even when the table is missing.
     */
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS device";

}
