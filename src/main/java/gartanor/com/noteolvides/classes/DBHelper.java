/*
 * Opens the app's SQLite file through SQLiteOpenHelper. The first time the file is created, it
 * runs each CREATE TABLE statement in array order.
 */
package gartanor.com.noteolvides.classes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the tables that DataController reads and writes. Dates are stored as text in
 * Util.dateToString's "yyyy-MM-dd HH:mm" form, so they compare in time order.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this number with the version recorded in the file and calls
     * onUpgrade when this one is higher, so raising it is what triggers an upgrade.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "noteolvides.db";

    /**
     * Each entry holds exactly one statement because execSQL runs a single SQL statement per call.
     * Adding a table means adding a new array entry, not appending to an existing string.
     */
    private static final String[] SQL_CREATE_ENTRIES = {
            "CREATE TABLE pills (_id INTEGER PRIMARY KEY, nombre TEXT, comienzo_de_menstruacion INTEGER, " +
                    "comienzo_de_nuevo_paquete_dia INTEGER, descanso INTEGER, dias_de_toma INTEGER, " +
                    "detalle TEXT, image TEXT, custom TEXT)",
            "CREATE TABLE pills_register (_id INTEGER PRIMARY KEY, date TEXT)",
            "CREATE TABLE custom_alarms (_id INTEGER PRIMARY KEY, date TEXT)",
            "CREATE TABLE events (_id INTEGER PRIMARY KEY, title TEXT, datestart TEXT, dateend TEXT, note TEXT)",
            "CREATE TABLE notes (_id INTEGER PRIMARY KEY, title TEXT, date TEXT, note TEXT)",
            "CREATE TABLE joined_surprises (_id INTEGER PRIMARY KEY, date TEXT)"
    };

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when SQLiteOpenHelper creates the file. Existing installs never see tables
        // added to the array later unless onUpgrade creates them.
        for (String sql : SQL_CREATE_ENTRIES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is only version 1 so far.
    }
}
