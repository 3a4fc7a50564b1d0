/*
 * Reads and writes the app's stored data: pills, pill-intake registers, notes, events, custom
 * alarms and joined surprises in an SQLite database, plus a saved data form and the settings in
 * shared preferences. Callers get the one instance through getInstance. That call opens the
 * database, which every table method then uses through a shared static field. Each query method
 * builds an id filter or a time window and turns the bounds into text with Util.dateToString. It
 * reads the matching rows through a cursor closed in a finally block and parses date columns back
 * with Util.stringToDate. Save and update methods report success as a boolean, and saveSettings
 * also refreshes Util's cached settings and triggers its pill-date recalculation.
 */
package gartanor.com.noteolvides.util;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import gartanor.com.noteolvides.classes.CustomAlarm;
import gartanor.com.noteolvides.classes.DBHelper;
import gartanor.com.noteolvides.classes.DataForm;
import gartanor.com.noteolvides.classes.Event;
import gartanor.com.noteolvides.classes.JoinedSurprise;
import gartanor.com.noteolvides.classes.Note;
import gartanor.com.noteolvides.classes.Pill;
import gartanor.com.noteolvides.classes.PillRegister;
import gartanor.com.noteolvides.classes.Settings;

import static android.content.Context.MODE_PRIVATE;

/**
 * Every field is static, so the helper and database opened on the first getInstance call serve all
 * later callers of any method.
 */
public class DataController {

    /**
     * Created lazily by getInstance and null until the first call.
     */
    private static DataController instance = null;
    /**
     * Built once in getInstance from Util's context and used only there, to open db.
     */
    private static DBHelper mDbHelper;
    /**
     * The one handle used by every query, insert, update and delete below. It comes from
     * getReadableDatabase, which on Android returns the same writable database as
     * getWritableDatabase unless the database can only be opened read-only. The write methods rely
     * on that normal case.
     */
    private static SQLiteDatabase db;

    /**
     * Returns the single shared instance, creating it and opening the database on first use.
     * Util.getInstance().context must already be set before the first call, since the helper is
     * built from it.
     */
    public static DataController getInstance() {
        // The helper and database are created only together with the instance, so db is non-null
        // whenever an instance exists.
        if (instance == null) {
            instance = new DataController();
            mDbHelper = new DBHelper(Util.getInstance().context);
            db = mDbHelper.getReadableDatabase();
        }
        return instance;
    }

    /**
     * Looks up one row of joined_surprises by id and returns a JoinedSurprise carrying that id, or
     * null when no row matches.
     */
    public JoinedSurprise getJoinedSurpriseById(int id) {
        JoinedSurprise js = null;
        String[] projection = {
                BaseColumns._ID,
                "date",
        };
        // The id is bound as a parameter, so it is passed as text and not spliced into the SQL
        // string.
        String selection = BaseColumns._ID + " = ? ";
        String[] selectionArgs = {String.valueOf(id)};
        String sortOrder =
                BaseColumns._ID + " ASC";
        Cursor cursor = db.query(
                "joined_surprises",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );
        try {
            // Only the first matching row is read. When none matches, moveToNext returns false and
            // the method returns null.
            if (cursor.moveToNext()) {
                js = new JoinedSurprise();
                long id2 = cursor.getInt(
                        cursor.getColumnIndexOrThrow(BaseColumns._ID));
                js.setId((int) id2);
            }
        } finally {
            // Closing in finally frees the cursor even when reading a column throws, for example
            // when getColumnIndexOrThrow cannot find a name in the projection.
            cursor.close();
        }
        return js;
    }

    /**
     * Writes only the new-pack day and rest columns of the pill row whose id matches pill.getId(),
     * leaving every other column as stored. It returns true when at least one row changed and
     * false when no row has that id.
     */
    public boolean updatePillOnlyDivinaContinuo(Pill pill) {
        ContentValues values = new ContentValues();
        values.put("comienzo_de_nuevo_paquete_dia", pill.getComienzo_de_nuevo_paquete_dia());
        values.put("descanso", pill.getDescanso());

        // Which row to update, based on the ID
        String selection = BaseColumns._ID + " = ?";
        String[] selectionArgs = { String.valueOf(pill.getId()) };

        // update returns the number of rows changed, which is 0 when no row has the given id.
        int count = db.update(
                "pills",
                values,
                selection,
                selectionArgs);

        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rewrites the pill row matching pill.getId() with the object's fields and returns true when a
     * row was updated. For the pill whose id equals Util.ID_DIVINA_CONTINUO, the new-pack day and
     * rest columns are left out. For that pill they change only through
     * updatePillOnlyDivinaContinuo.
     */
    public boolean updatePill(Pill pill) {
        ContentValues values = new ContentValues();
        // The id is written back with the same value used in the WHERE argument, so the key of the
        // row does not change.
        values.put(BaseColumns._ID, pill.getId());
        values.put("nombre", pill.getNombre());
        values.put("comienzo_de_menstruacion", pill.getComienzo_de_menstruacion());
        // For any other id, both columns are overwritten with the object's values.
        if(pill.getId() != Util.ID_DIVINA_CONTINUO){
            values.put("comienzo_de_nuevo_paquete_dia", pill.getComienzo_de_nuevo_paquete_dia());
            values.put("descanso", pill.getDescanso());
        }
        values.put("dias_de_toma", pill.getDias_de_toma());
        values.put("detalle", pill.getDetalle());
        values.put("image", pill.getImage());
        // ContentValues stores the boolean, which SQLite keeps as an integer 1 or 0. getPillById
        // and getPills read this column back with getString, as text.
        values.put("custom", pill.isCustom());

        // Which row to update, based on the ID
        String selection = BaseColumns._ID + " = ?";
        String[] selectionArgs = { String.valueOf(pill.getId()) };

        int count = db.update(
                "pills",
                values,
                selection,
                selectionArgs);

        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Inserts a new pill row with the id supplied by the caller rather than one assigned by
     * SQLite. insert returns -1 when it fails, for example when that id is already taken, and the
     * method then returns false.
     */
    public boolean savePill(Pill pill) {
        ContentValues values = new ContentValues();
        values.put(BaseColumns._ID, pill.getId());
        values.put("nombre", pill.getNombre());
        values.put("comienzo_de_menstruacion", pill.getComienzo_de_menstruacion());
        values.put("comienzo_de_nuevo_paquete_dia", pill.getComienzo_de_nuevo_paquete_dia());
        values.put("descanso", pill.getDescanso());
        values.put("dias_de_toma", pill.getDias_de_toma());
        values.put("detalle", pill.getDetalle());
        values.put("image", pill.getImage());
        values.put("custom", pill.isCustom());

        long newRowId = db.insert("pills", null, values);

        // Only a row id above zero counts as success, so a pill saved with id 0 is inserted yet
        // reported as false.
        if (newRowId > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Records one pill-intake entry holding only its date. SQLite assigns the id, and the id is
     * not copied back into pillRegister.
     */
    public boolean savePillRegister(PillRegister pillRegister) {
        ContentValues values = new ContentValues();
        // The date is stored as the text produced by dateToString, the same form that the range
        // queries on pills_register compare against.
        values.put("date", Util.getInstance().dateToString(pillRegister.getDate()));
        long newRowId = db.insert("pills_register", null, values);
        if (newRowId > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loads every projected column of the pill whose id matches, or returns null when none does.
     */
    public Pill getPillById(int id) {
        Pill pill = null;
        String[] projection = {
                BaseColumns._ID,
                "nombre",
                "comienzo_de_menstruacion",
                "comienzo_de_nuevo_paquete_dia",
                "descanso",
                "dias_de_toma",
                "detalle",
                "image",
                "custom"
        };
        String selection = BaseColumns._ID + " = ? ";
        String[] selectionArgs = {String.valueOf(id)};
        String sortOrder =
                BaseColumns._ID + " ASC";
        Cursor cursor = db.query(
                "pills",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );
        try {
            // Only the first row is read. When the cursor is empty, pill stays null.
            if (cursor.moveToNext()) {
                pill = new Pill();
                long id2 = cursor.getInt(
                        cursor.getColumnIndexOrThrow(BaseColumns._ID));
                pill.setId((int) id2);

                // Each column is located by name, so the order of the projection does not matter.
                // A name missing from the projection makes getColumnIndexOrThrow throw.
                int comienzo_de_menstruacion = cursor.getInt(
                        cursor.getColumnIndexOrThrow("comienzo_de_menstruacion"));
                pill.setComienzo_de_menstruacion(comienzo_de_menstruacion);

                int comienzo_de_nuevo_paquete_dia = cursor.getInt(
                        cursor.getColumnIndexOrThrow("comienzo_de_nuevo_paquete_dia"));
                pill.setComienzo_de_nuevo_paquete_dia(comienzo_de_nuevo_paquete_dia);

                // custom was written from a boolean, so this reads its stored integer as text,
                // such as "1" or "0", and setCustom receives that string.
                String custom = cursor.getString(
                        cursor.getColumnIndexOrThrow("custom"));
                pill.setCustom(custom);

                int descanso = cursor.getInt(
                        cursor.getColumnIndexOrThrow("descanso"));
                pill.setDescanso(descanso);

                String detalle = cursor.getString(
                        cursor.getColumnIndexOrThrow("detalle"));
                pill.setDetalle(detalle);

                int dias_de_toma = cursor.getInt(
                        cursor.getColumnIndexOrThrow("dias_de_toma"));
                pill.setDias_de_toma(dias_de_toma);

                String image = cursor.getString(
                        cursor.getColumnIndexOrThrow("image"));
                pill.setImage(image);

                String nombre = cursor.getString(
                        cursor.getColumnIndexOrThrow("nombre"));
                pill.setNombre(nombre);
            }
        } finally {
            cursor.close();
        }
        return pill;
    }

    /**
     * Returns all pills as a new list, which is empty when the table has no rows.
     */
    public ArrayList<Pill> getPills() {
        ArrayList<Pill> pillList = new ArrayList<>();
        String[] projection = {
                BaseColumns._ID,
                "nombre",
                "comienzo_de_menstruacion",
                "comienzo_de_nuevo_paquete_dia",
                "descanso",
                "dias_de_toma",
                "detalle",
                "image",
                "custom"
        };
        // An empty selection with an empty argument array makes query build no WHERE clause, so
        // every row is returned.
        String selection = "";
        String[] selectionArgs = {};
        // Rows with custom stored as 1 sort before those with 0, and within each group pills are
        // ordered by name.
        String sortOrder =
                "custom DESC, nombre ASC";
        Cursor cursor = db.query(
                "pills",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );
        try {
            // Unlike getPillById, this loops over every row and builds a fresh Pill for each one.
            while (cursor.moveToNext()) {
                Pill pill = new Pill();
                long id = cursor.getInt(
                        cursor.getColumnIndexOrThrow(BaseColumns._ID));
                pill.setId((int) id);

                int comienzo_de_menstruacion = cursor.getInt(
                        cursor.getColumnIndexOrThrow("comienzo_de_menstruacion"));
                pill.setComienzo_de_menstruacion(comienzo_de_menstruacion);

                int comienzo_de_nuevo_paquete_dia = cursor.getInt(
                        cursor.getColumnIndexOrThrow("comienzo_de_nuevo_paquete_dia"));
                pill.setComienzo_de_nuevo_paquete_dia(comienzo_de_nuevo_paquete_dia);

                String custom = cursor.getString(
                        cursor.getColumnIndexOrThrow("custom"));
                pill.setCustom(custom);

                int descanso = cursor.getInt(
                        cursor.getColumnIndexOrThrow("descanso"));
                pill.setDescanso(descanso);

                String detalle = cursor.getString(
                        cursor.getColumnIndexOrThrow("detalle"));
                pill.setDetalle(detalle);

                int dias_de_toma = cursor.getInt(
                        cursor.getColumnIndexOrThrow("dias_de_toma"));
                pill.setDias_de_toma(dias_de_toma);

                String image = cursor.getString(
                        cursor.getColumnIndexOrThrow("image"));
                pill.setImage(image);

                String nombre = cursor.getString(
                        cursor.getColumnIndexOrThrow("nombre"));
                pill.setNombre(nombre);

                pillList.add(pill);
            }
        } finally {
            cursor.close();
        }
        return pillList;
    }

    /**
     * Returns pill-intake entries dated from the same day of the previous month at 00:00 to that
     * day of the next month at 23:59, in date order. For a calendar on the 15th of June, the
     * window is 15 May 00:00 to 15 July 23:59.
     */
    public ArrayList<PillRegister> getPillRegisterByAroundMonthYear(Calendar calendar) {
        ArrayList<PillRegister> pillRegisterList = new ArrayList<>();
        String[] projection = {
                BaseColumns._ID,
                "date",
        };
        // Fresh calendars keep the caller's calendar unchanged. set overwrites year, month, day,
        // hour and minute, while seconds and milliseconds keep the values of the moment
        // getInstance ran.
        Calendar calendarInicio = Calendar.getInstance();
        Calendar calendarFin = Calendar.getInstance();
        // In January, MONTH - 1 is -1, and the default lenient Calendar rolls it to December of
        // the previous year. A day that does not exist in the target month also rolls forward, so
        // the 31st of March moved back one month becomes the 3rd of March in a non-leap year.
        calendarInicio.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - 1, calendar.get(Calendar.DAY_OF_MONTH), 0, 0);
        // MONTH + 1 in December likewise rolls into January of the following year.
        calendarFin.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 23, 59);
        // Both bounds are inclusive. The comparison is on the stored text, so it follows time
        // order only as long as dateToString's output sorts chronologically.
        String selection = "date >= ? AND date <= ? ";
        String[] selectionArgs = {
                Util.getInstance().dateToString(calendarInicio),
                Util.getInstance().dateToString(calendarFin)
        };
        String sortOrder =
                "date ASC";
        Cursor cursor = db.query(
                "pills_register",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );
        try {
            while (cursor.moveToNext()) {
                PillRegister pillRegister = new PillRegister();
                long id = cursor.getLong(
                        cursor.getColumnIndexOrThrow(BaseColumns._ID));
                String dateString = cursor.getString(
                        cursor.getColumnIndexOrThrow("date"));

                // Each stored date text is parsed back into a Date with stringToDate, the reverse
                // of the dateToString used for the bounds.
                Date date = Util.getInstance().stringToDate(dateString);

                pillRegister.setDate(date);
                pillRegister.setId(id);

                pillRegisterList.add(pillRegister);
            }
        } finally {
            cursor.close();
        }
        return pillRegisterList;
    }

    /**
     * Returns the earliest pill-intake entry whose date falls on the calendar's day, between 00:00
     * and 23:59, or null when there is none. Later entries on the same day are not returned.
     */
    public PillRegister getPillRegisterByDate(Calendar calendar) {

        PillRegister pillRegister = null;
        String[] projection = {
                BaseColumns._ID,
                "date",
        };
        Calendar calendarInicio = Calendar.getInstance();
        Calendar calendarFin = Calendar.getInstance();
        // The window is built only from year, month and day, so the time of day held by the
        // caller's calendar does not affect it.
        calendarInicio.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0);
        calendarFin.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 23, 59);
        String selection = "date >= ? AND date <= ? ";
        String[] selectionArgs = {
                Util.getInstance().dateToString(calendarInicio),
                Util.getInstance().dateToString(calendarFin)
        };
        String sortOrder =
                "date ASC";
        Cursor cursor = db.query(
                "pills_register",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );
        try {
            if (cursor.moveToNext()) {
                pillRegister = new PillRegister();
                long id = cursor.getLong(
                        cursor.getColumnIndexOrThrow(BaseColumns._ID));
                String dateString = cursor.getString(
                        cursor.getColumnIndexOrThrow("date"));

                Date date = Util.getInstance().stringToDate(dateString);

                pillRegister.setDate(date);
                pillRegister.setId(id);
            }
        } finally {
            cursor.close();
        }
        return pillRegister;
    }

    /**
     * Returns every custom alarm dated strictly after the current moment, oldest first. An alarm
     * whose stored text equals the current time text is excluded because the test is strict.
     */
    public ArrayList<CustomAlarm> getAllFutureCustomAlarm() {
        ArrayList<CustomAlarm> customAlarmList = new ArrayList<>();
        String[] projection = {
                BaseColumns._ID,
                "date",
        };
        // Calendar.getInstance gives the current time, which serves as the lower bound.
        Calendar calendar = Calendar.getInstance();
        String selection = "date > ? ";
        String[] selectionArgs = {
                Util.getInstance().dateToString(calendar),
        };
        String sortOrder =
                "date ASC";
        Cursor cursor = db.query(
                "custom_alarms",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );
        try {
            while (cursor.moveToNext()) {
                CustomAlarm customAlarm = new CustomAlarm();
                long id = cursor.getLong(
                        cursor.getColumnIndexOrThrow(BaseColumns._ID));
                String dateString = cursor.getString(
                        cursor.getColumnIndexOrThrow("date"));

                Date date = Util.getInstance().stringToDate(dateString);

                customAlarm.setId(id);
                customAlarm.setDate(date);

                customAlarmList.add(customAlarm);
            }
        } finally {
            cursor.close();
        }
        return customAlarmList;
    }

    /**
     * Returns the earliest custom alarm on the calendar's day, from 00:00 to 23:59, or null when
     * that day has none.
     */
    public CustomAlarm getCustomAlarmByDate(Calendar calendar) {
        CustomAlarm customAlarm = null;
        String[] projection = {
                BaseColumns._ID,
                "date",
        };
        Calendar calendarInicio = Calendar.getInstance();
        Calendar calendarFin = Calendar.getInstance();
        calendarInicio.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0);
        calendarFin.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 23, 59);
        String selection = "date >= ? AND date <= ? ";
        String[] selectionArgs = {
                Util.getInstance().dateToString(calendarInicio),
                Util.getInstance().dateToString(calendarFin)
        };
        String sortOrder =
                "date ASC";
        Cursor cursor = db.query(
                "custom_alarms",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );
        try {
            if (cursor.moveToNext()) {
                customAlarm = new CustomAlarm();
                long id = cursor.getLong(
                        cursor.getColumnIndexOrThrow(BaseColumns._ID));
                String dateString = cursor.getString(
                        cursor.getColumnIndexOrThrow("date"));

                Date date = Util.getInstance().stringToDate(dateString);

                customAlarm.setId(id);
                customAlarm.setDate(date);
            }
        } finally {
            cursor.close();
        }
        return customAlarm;
    }

    /**
     * Returns every event that touches the calendar's day, ordered by start, as a new list that is
     * empty when nothing matches.
     */
    public ArrayList<Event> getEventsByDate(Calendar calendar) {
        ArrayList<Event> eventList = new ArrayList<>();
        String[] projection = {
                BaseColumns._ID,
                "title",
                "datestart",
                "dateend",
                "note"
        };
        Calendar calendarInicio = Calendar.getInstance();
        Calendar calendarFin = Calendar.getInstance();
        // The day runs from 00:00 to 23:59 of the caller's date, whatever time the caller's
        // calendar holds.
        calendarInicio.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0);
        calendarFin.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 23, 59);
        // AND binds tighter than OR, so a row matches in three cases. The first is that the event
        // starts at or before 00:00 and ends at or after 23:59. The other two are that it starts
        // within the day or ends within the day. For example, an event from 22:00 the day before
        // to 01:00 fails the first two cases and matches the third, since 00:00 <= 01:00 < 23:59.
        String selection = "(? >= datestart) AND (? <= dateend) OR ((? <= datestart) AND (datestart < ?) OR (? <= dateend) AND (dateend < ?))";
        // The six placeholders are filled in order with the start and end texts, alternating, to
        // match the pattern above. The later cases use strict < against 23:59, so an event
        // starting exactly at 23:59 matches none of the three.
        String[] selectionArgs = {
                Util.getInstance().dateToString(calendarInicio),
                Util.getInstance().dateToString(calendarFin),
                Util.getInstance().dateToString(calendarInicio),
                Util.getInstance().dateToString(calendarFin),
                Util.getInstance().dateToString(calendarInicio),
                Util.getInstance().dateToString(calendarFin)
        };
        String sortOrder =
                "datestart ASC";
        Cursor cursor = db.query(
                "events",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );
        try {
            while (cursor.moveToNext()) {
                Event event = new Event();
                long id = cursor.getLong(
                        cursor.getColumnIndexOrThrow(BaseColumns._ID));
                String title = cursor.getString(
                        cursor.getColumnIndexOrThrow("title"));
                String dateStart = cursor.getString(
                        cursor.getColumnIndexOrThrow("datestart"));
                String dateEnd = cursor.getString(
                        cursor.getColumnIndexOrThrow("dateend"));
                String note = cursor.getString(
                        cursor.getColumnIndexOrThrow("note"));
                event.setId(id);
                event.setTitle(title);
                event.setDateStart(Util.getInstance().stringToDate(dateStart));
                event.setDateEnd(Util.getInstance().stringToDate(dateEnd));
                event.setNote(note);
                eventList.add(event);
            }
        } finally {
            cursor.close();
        }
        return eventList;
    }

    /**
     * Returns the notes dated on the calendar's day, from 00:00 through 23:59, in date order. The
     * list is empty when there are none.
     */
    public ArrayList<Note> getNotesByDate(Calendar calendar) {
        ArrayList<Note> noteList = new ArrayList<>();
        String[] projection = {
                BaseColumns._ID,
                "title",
                "date",
                "note"
        };
        Calendar calendarInicio = Calendar.getInstance();
        Calendar calendarFin = Calendar.getInstance();
        calendarInicio.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0);
        calendarFin.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 23, 59);
        String selection = "date >= ? AND date <= ? ";
        String[] selectionArgs = {
                Util.getInstance().dateToString(calendarInicio),
                Util.getInstance().dateToString(calendarFin)
        };
        String sortOrder =
                "date ASC";
        Cursor cursor = db.query(
                "notes",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );
        try {
            while (cursor.moveToNext()) {
                Note note = new Note();
                long id = cursor.getLong(
                        cursor.getColumnIndexOrThrow(BaseColumns._ID));
                String title = cursor.getString(
                        cursor.getColumnIndexOrThrow("title"));
                String date = cursor.getString(
                        cursor.getColumnIndexOrThrow("date"));
                String notes = cursor.getString(
                        cursor.getColumnIndexOrThrow("note"));
                note.setId(id);
                note.setTitle(title);
                note.setDate(Util.getInstance().stringToDate(date));
                note.setNote(notes);
                noteList.add(note);
            }
        } finally {
            cursor.close();
        }
        return noteList;
    }

    /**
     * The window runs from the 1st of the previous month to the last day of the next month. For
     * June the window is 1 May 00:00 to 31 July 23:59.
     */
    public ArrayList<Note> getNotesByAroundMonthYear(Calendar calendar) {
        ArrayList<Note> noteList = new ArrayList<>();
        String[] projection = {
                BaseColumns._ID,
                "title",
                "date",
                "note"
        };
        Calendar calendarInicio = Calendar.getInstance();
        Calendar calendarFin = Calendar.getInstance();
        // In January, MONTH - 1 is -1, and the lenient calendar turns the start into 1 December of
        // the previous year.
        calendarInicio.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - 1, 1, 0, 0);
        // The end calendar starts on the 1st, so shifting forward one month never spills into the
        // month after. The next statement then moves it to that month's last day.
        calendarFin.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 1, 23, 59);
        // getActualMaximum is taken for the shifted month. For an April input the end becomes 31
        // May 23:59. For a December input the calendar has already rolled to January of the next
        // year, so it is the 31st of that January.
        calendarFin.set(Calendar.DAY_OF_MONTH, calendarFin.getActualMaximum(Calendar.DAY_OF_MONTH));
        String selection = "date >= ? AND date <= ? ";
        String[] selectionArgs = {
                Util.getInstance().dateToString(calendarInicio),
                Util.getInstance().dateToString(calendarFin)
        };
        String sortOrder = "date ASC";
        Cursor cursor = db.query(
                "notes",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );
        try {
            while (cursor.moveToNext()) {
                Note note = new Note();
                long id = cursor.getLong(
                        cursor.getColumnIndexOrThrow(BaseColumns._ID));
                String title = cursor.getString(
                        cursor.getColumnIndexOrThrow("title"));
                String date = cursor.getString(
                        cursor.getColumnIndexOrThrow("date"));
                String notes = cursor.getString(
                        cursor.getColumnIndexOrThrow("note"));
                note.setId(id);
                note.setTitle(title);
                note.setDate(Util.getInstance().stringToDate(date));
                note.setNote(notes);
                noteList.add(note);
            }
        } finally {
            cursor.close();
        }
        return noteList;
    }

    /**
     * Returns the notes from the 1st of the month at 00:00 to its last day at 23:59.
     */
    public ArrayList<Note> getNotesByMonthYear(Calendar calendar) {
        ArrayList<Note> noteList = new ArrayList<>();
        String[] projection = {
                BaseColumns._ID,
                "title",
                "date",
                "note"
        };
        Calendar calendarInicio = Calendar.getInstance();
        Calendar calendarFin = Calendar.getInstance();
        calendarInicio.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0);
        // The last day is taken from the caller's calendar, which is in the same month and year,
        // so February yields 28 or 29 depending on the year.
        calendarFin.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59);
        String selection = "date >= ? AND date <= ? ";
        String[] selectionArgs = {
                Util.getInstance().dateToString(calendarInicio),
                Util.getInstance().dateToString(calendarFin)
        };
        String sortOrder =
                "date ASC";
        Cursor cursor = db.query(
                "notes",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );
        try {
            while (cursor.moveToNext()) {
                Note note = new Note();
                long id = cursor.getLong(
                        cursor.getColumnIndexOrThrow(BaseColumns._ID));
                String title = cursor.getString(
                        cursor.getColumnIndexOrThrow("title"));
                String date = cursor.getString(
                        cursor.getColumnIndexOrThrow("date"));
                String notes = cursor.getString(
                        cursor.getColumnIndexOrThrow("note"));
                note.setId(id);
                note.setTitle(title);
                note.setDate(Util.getInstance().stringToDate(date));
                note.setNote(notes);
                noteList.add(note);
            }
        } finally {
            cursor.close();
        }
        return noteList;
    }

    public ArrayList<Event> getEventsByAroundMonthYear(Calendar calendar) {
        ArrayList<Event> eventList = new ArrayList<>();
        String[] projection = {
                BaseColumns._ID,
                "title",
                "datestart",
                "dateend",
                "note"
        };
        Calendar calendarInicio = Calendar.getInstance();
        Calendar calendarFin = Calendar.getInstance();
        // Uses the same window, from the previous month to the next, as getNotesByAroundMonthYear.
        calendarInicio.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - 1, 1, 0, 0);
        calendarFin.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 1, 23, 59);
        calendarFin.set(Calendar.DAY_OF_MONTH, calendarFin.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Only datestart is tested here, unlike the overlap test in getEventsByDate and
        // getEventsByMonthYear. An event that began before the window and runs into it is
        // therefore not returned.
        String selection = "datestart >= ? AND datestart <= ?";
        String[] selectionArgs = {
                Util.getInstance().dateToString(calendarInicio),
                Util.getInstance().dateToString(calendarFin)
        };
        String sortOrder =
                "datestart ASC";
        Cursor cursor = db.query(
                "events",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );
        try {
            while (cursor.moveToNext()) {
                Event event = new Event();
                long id = cursor.getLong(
                        cursor.getColumnIndexOrThrow(BaseColumns._ID));
                String title = cursor.getString(
                        cursor.getColumnIndexOrThrow("title"));
                String dateStart = cursor.getString(
                        cursor.getColumnIndexOrThrow("datestart"));
                String dateEnd = cursor.getString(
                        cursor.getColumnIndexOrThrow("dateend"));
                String note = cursor.getString(
                        cursor.getColumnIndexOrThrow("note"));
                event.setId(id);
                event.setTitle(title);
                event.setDateStart(Util.getInstance().stringToDate(dateStart));
                event.setDateEnd(Util.getInstance().stringToDate(dateEnd));
                event.setNote(note);
                eventList.add(event);
            }
        } finally {
            cursor.close();
        }
        return eventList;
    }

    /**
     * Uses the same three-case overlap test as getEventsByDate, applied to the span from the 1st
     * of the month to its last day.
     */
    public ArrayList<Event> getEventsByMonthYear(Calendar calendar) {
        ArrayList<Event> eventList = new ArrayList<>();
        String[] projection = {
                BaseColumns._ID,
                "title",
                "datestart",
                "dateend",
                "note"
        };
        Calendar calendarInicio = Calendar.getInstance();
        Calendar calendarFin = Calendar.getInstance();
        calendarInicio.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0);
        // The window covers the whole month. An event running from the previous month into the
        // next one matches the first overlap case, since it starts before the 1st at 00:00 and
        // ends after the last day at 23:59.
        calendarFin.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59);
        String selection = "(? >= datestart) AND (? <= dateend) OR ((? <= datestart) AND (datestart < ?) OR (? <= dateend) AND (dateend < ?))";
        String[] selectionArgs = {
                Util.getInstance().dateToString(calendarInicio),
                Util.getInstance().dateToString(calendarFin),
                Util.getInstance().dateToString(calendarInicio),
                Util.getInstance().dateToString(calendarFin),
                Util.getInstance().dateToString(calendarInicio),
                Util.getInstance().dateToString(calendarFin)
        };
        String sortOrder =
                "datestart ASC";
        Cursor cursor = db.query(
                "events",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );
        try {
            while (cursor.moveToNext()) {
                Event event = new Event();
                long id = cursor.getLong(
                        cursor.getColumnIndexOrThrow(BaseColumns._ID));
                String title = cursor.getString(
                        cursor.getColumnIndexOrThrow("title"));
                String dateStart = cursor.getString(
                        cursor.getColumnIndexOrThrow("datestart"));
                String dateEnd = cursor.getString(
                        cursor.getColumnIndexOrThrow("dateend"));
                String note = cursor.getString(
                        cursor.getColumnIndexOrThrow("note"));
                event.setId(id);
                event.setTitle(title);
                event.setDateStart(Util.getInstance().stringToDate(dateStart));
                event.setDateEnd(Util.getInstance().stringToDate(dateEnd));
                event.setNote(note);
                eventList.add(event);
            }
        } finally {
            cursor.close();
        }
        return eventList;
    }

    /**
     * Deletes the note row whose id matches note.getId(). The result is true whether or not a row
     * was removed, because the count returned by delete is not read.
     */
    public boolean deleteNote(Note note) {
        String selection = BaseColumns._ID + " = ?";
        String[] selectionArgs = {String.valueOf(note.getId())};
        db.delete("notes", selection, selectionArgs);
        return true;
    }

    /**
     * Deletes the event row with event.getId(). As with deleteNote, it returns true even when no
     * row matched.
     */
    public boolean deleteEvent(Event event) {
        String selection = BaseColumns._ID + " = ?";
        String[] selectionArgs = {String.valueOf(event.getId())};
        db.delete("events", selection, selectionArgs);
        return true;
    }

    /**
     * Removes only the pill row itself. Rows in pills_register are left untouched and go through
     * deletePillRegister. Returns true regardless of the delete count.
     */
    public boolean deletePill(Pill pill) {
        String selection = BaseColumns._ID + " = ?";
        String[] selectionArgs = {String.valueOf(pill.getId())};
        db.delete("pills", selection, selectionArgs);
        return true;
    }

    /**
     * Deletes the intake entry with pillRegister.getId() and returns true whether or not a row
     * matched.
     */
    public boolean deletePillRegister(PillRegister pillRegister) {
        String selection = BaseColumns._ID + " = ?";
        String[] selectionArgs = {String.valueOf(pillRegister.getId())};
        db.delete("pills_register", selection, selectionArgs);
        return true;
    }

    /**
     * Deletes the alarm row with customAlarm.getId() and returns true whether or not a row
     * matched.
     */
    public boolean deleteCustomAlarm(CustomAlarm customAlarm) {
        String selection = BaseColumns._ID + " = ?";
        String[] selectionArgs = {String.valueOf(customAlarm.getId())};
        db.delete("custom_alarms", selection, selectionArgs);
        return true;
    }

    /**
     * Overwrites the title, date and note of the note row with the object's id. It returns false
     * when no row has that id, leaving the table unchanged.
     */
    public boolean updateNote(Note note) {
        ContentValues values = new ContentValues();
        values.put("title", note.getTitle());
        values.put("date", Util.getInstance().dateToString(note.getDate()));
        values.put("note", note.getNote());
        // Which row to update, based on the ID
        String selection = BaseColumns._ID + " = ?";
        String[] selectionArgs = {String.valueOf(note.getId())};
        int count = db.update(
                "notes",
                values,
                selection,
                selectionArgs);
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rewrites the event row with the object's id, storing both start and end as dateToString
     * text, and returns false when no row has that id.
     */
    public boolean updateEvent(Event event) {
        ContentValues values = new ContentValues();
        values.put("title", event.getTitle());
        values.put("datestart", Util.getInstance().dateToString(event.getDateStart()));
        values.put("dateend", Util.getInstance().dateToString(event.getDateEnd()));
        values.put("note", event.getNote());
        // Which row to update, based on the ID
        String selection = BaseColumns._ID + " = ?";
        String[] selectionArgs = {String.valueOf(event.getId())};
        int count = db.update(
                "events",
                values,
                selection,
                selectionArgs);
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Inserts a note with an id assigned by SQLite. The new row id is only checked for success and
     * is not stored back into note, so the object keeps the id it had before.
     */
    public boolean saveNote(Note note) {
        ContentValues values = new ContentValues();
        values.put("title", note.getTitle());
        values.put("date", Util.getInstance().dateToString(note.getDate()));
        values.put("note", note.getNote());
        long newRowId = db.insert("notes", null, values);
        if (newRowId > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Inserts an event with an SQLite-assigned id, storing both bounds as text. Like saveNote, it
     * does not copy the new id into the object.
     */
    public boolean saveEvent(Event event) {
        ContentValues values = new ContentValues();
        values.put("title", event.getTitle());
        values.put("datestart", Util.getInstance().dateToString(event.getDateStart()));
        values.put("dateend", Util.getInstance().dateToString(event.getDateEnd()));
        values.put("note", event.getNote());
        long newRowId = db.insert("events", null, values);
        if (newRowId > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Inserts an alarm holding only its date text, with an id assigned by SQLite. Success means
     * insert returned a row id above zero.
     */
    public boolean saveCustomAlarm(CustomAlarm customAlarm) {
        ContentValues values = new ContentValues();
        values.put("date", Util.getInstance().dateToString(customAlarm.getDate()));
        long newRowId = db.insert("custom_alarms", null, values);
        if (newRowId > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Like savePill, this writes the caller's id explicitly, so inserting an id that already
     * exists makes insert fail and the method return false.
     */
    public boolean saveJoinedSurprise(JoinedSurprise joinedSurprise) {
        ContentValues values = new ContentValues();
        values.put(BaseColumns._ID, joinedSurprise.getId());
        values.put("date", Util.getInstance().dateToString(joinedSurprise.getDate()));
        long newRowId = db.insert("joined_surprises", null, values);
        if (newRowId > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the five text fields of the form in the private "dataform" preferences file,
     * replacing any earlier values. commit writes synchronously before returning.
     */
    public void saveLastDataForm(DataForm dataForm) {
        SharedPreferences mPrefs = Util.getInstance().context.getSharedPreferences("dataform", MODE_PRIVATE);
        SharedPreferences.Editor mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putString("name", dataForm.getName());
        mPrefsEditor.putString("lastname", dataForm.getLastname());
        mPrefsEditor.putString("email", dataForm.getEmail());
        mPrefsEditor.putString("age", dataForm.getAge());
        mPrefsEditor.putString("document", dataForm.getDocument());
        mPrefsEditor.commit();
    }

    /**
     * Rebuilds the form from the same file and keys used by saveLastDataForm. Any key never saved
     * comes back as an empty string.
     */
    public DataForm lastDataForm() {
        SharedPreferences mPrefs = Util.getInstance().context.getSharedPreferences("dataform", MODE_PRIVATE);
        DataForm dataForm = new DataForm();
        dataForm.setName(mPrefs.getString("name", ""));
        dataForm.setLastname(mPrefs.getString("lastname", ""));
        dataForm.setEmail(mPrefs.getString("email", ""));
        dataForm.setAge(mPrefs.getString("age", ""));
        dataForm.setDocument(mPrefs.getString("document", ""));
        return dataForm;
    }

    /**
     * Builds Settings from the private "settings" preferences file, with a default for every key
     * not yet saved. The keys must match those written by saveSettings, since a key that differs
     * falls back to its default without error.
     */
    public Settings getSettings() {
        SharedPreferences mPrefs = Util.getInstance().context.getSharedPreferences("settings", MODE_PRIVATE);
        // hoy is the current moment and is the default for both postpone dates and the start date.
        Date hoy = Calendar.getInstance().getTime();
        Calendar calendarHorarioRecordatorioTomarPastilla = Calendar.getInstance();
        calendarHorarioRecordatorioTomarPastilla.setTime(hoy);
        // Keeps today's date and sets 22:00 as the default time of the take-pill reminder.
        calendarHorarioRecordatorioTomarPastilla.set(calendarHorarioRecordatorioTomarPastilla.get(Calendar.YEAR), calendarHorarioRecordatorioTomarPastilla.get(Calendar.MONTH), calendarHorarioRecordatorioTomarPastilla.get(Calendar.DAY_OF_MONTH), 22, 0);
        Calendar calendarHorarioRecordatorioComprarPastilla = Calendar.getInstance();
        calendarHorarioRecordatorioComprarPastilla.setTime(hoy);
        // The default time of the buy-pill reminder is 10:00 today.
        calendarHorarioRecordatorioComprarPastilla.set(calendarHorarioRecordatorioComprarPastilla.get(Calendar.YEAR), calendarHorarioRecordatorioComprarPastilla.get(Calendar.MONTH), calendarHorarioRecordatorioComprarPastilla.get(Calendar.DAY_OF_MONTH), 10, 0);
        Settings settings = new Settings();
        settings.setAnticonceptivo(mPrefs.getInt("anticonceptivo", 0));
        // Stored dates are text, so each default is turned into text first. Saved and default
        // values then go through the same stringToDate parse.
        settings.setPosponer_tomar_pastilla_date(Util.getInstance().stringToDate(mPrefs.getString("posponer_tomar_pastilla_date", Util.getInstance().dateToString(hoy))));
        settings.setPosponer_comprar_pastilla_date(Util.getInstance().stringToDate(mPrefs.getString("posponer_comprar_pastilla_date", Util.getInstance().dateToString(hoy))));
        settings.setHorario_recordatorio_tomar_pastillas(Util.getInstance().stringToDate(mPrefs.getString("horario_recordatorio_tomar_pastillas", Util.getInstance().dateToString(calendarHorarioRecordatorioTomarPastilla))));
        settings.setHorario_recordatorio_comprar_pastillas(Util.getInstance().stringToDate(mPrefs.getString("horario_recordatorio_comprar_pastillas", Util.getInstance().dateToString(calendarHorarioRecordatorioComprarPastilla))));
        settings.setFecha_inicio(Util.getInstance().stringToDate(mPrefs.getString("fecha_inicio", Util.getInstance().dateToString(hoy))));
        // Both popups and both reminders default to on, and the two postpone flags default to off.
        settings.setShow_popup_descanso_divinocontinuo(mPrefs.getBoolean("show_popup_descanso_divinocontinuo", true));
        settings.setShow_popup_comprar_pastilla(mPrefs.getBoolean("show_popup_comprar_pastilla", true));
        settings.setRecordatorio_tomar_pastillas(mPrefs.getBoolean("recordatorio_tomar_pastillas", true));
        settings.setRecordatorio_comprar_pastillas(mPrefs.getBoolean("recordatorio_comprar_pastillas", true));
        settings.setPosponer_tomar_pastilla(mPrefs.getBoolean("posponer_tomar_pastilla", false));
        settings.setPosponer_comprar_pastilla(mPrefs.getBoolean("posponer_comprar_pastilla", false));
        settings.setMensaje(mPrefs.getString("mensaje", "Tomar Pastilla"));
        settings.setMelodia_tomar_pastillas(mPrefs.getString("melodia_tomar_pastillas", "mel1"));
        settings.setMelodia_comprar_pastillas(mPrefs.getString("melodia_comprar_pastillas", "mel2"));
        // Defaults to 2 when the value has never been saved, and the postpone repeat count below
        // defaults to 0.
        settings.setRecordarme_dias_antes(mPrefs.getInt("recordarme_dias_antes", 2));
        settings.setPosponer_comprar_pastilla_repeticiones(mPrefs.getInt("posponer_comprar_pastilla_repeticiones", 0));
        return settings;
    }

    /**
     * Writes every Settings field to the "settings" file under the keys that getSettings reads,
     * converting each date with dateToString.
     */
    public void saveSettings(Settings settings) {
        SharedPreferences mPrefs = Util.getInstance().context.getSharedPreferences("settings", MODE_PRIVATE);
        SharedPreferences.Editor mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putInt("anticonceptivo", settings.getAnticonceptivo());
        mPrefsEditor.putString("posponer_tomar_pastilla_date", Util.getInstance().dateToString(settings.getPosponer_tomar_pastilla_date()));
        mPrefsEditor.putString("posponer_comprar_pastilla_date", Util.getInstance().dateToString(settings.getPosponer_comprar_pastilla_date()));
        mPrefsEditor.putString("horario_recordatorio_tomar_pastillas", Util.getInstance().dateToString(settings.getHorario_recordatorio_tomar_pastillas()));
        mPrefsEditor.putString("horario_recordatorio_comprar_pastillas", Util.getInstance().dateToString(settings.getHorario_recordatorio_comprar_pastillas()));
        mPrefsEditor.putString("fecha_inicio", Util.getInstance().dateToString(settings.getFecha_inicio()));
        mPrefsEditor.putBoolean("show_popup_descanso_divinocontinuo", settings.isShow_popup_descanso_divinocontinuo());
        mPrefsEditor.putBoolean("show_popup_comprar_pastilla", settings.isShow_popup_comprar_pastilla());
        mPrefsEditor.putBoolean("recordatorio_tomar_pastillas", settings.isRecordatorio_tomar_pastillas());
        mPrefsEditor.putBoolean("recordatorio_comprar_pastillas", settings.isRecordatorio_comprar_pastillas());
        mPrefsEditor.putBoolean("posponer_tomar_pastilla", settings.isPosponer_tomar_pastilla());
        mPrefsEditor.putBoolean("posponer_comprar_pastilla", settings.isPosponer_comprar_pastilla());
        mPrefsEditor.putString("mensaje", settings.getMensaje());
        mPrefsEditor.putString("melodia_tomar_pastillas", settings.getMelodia_tomar_pastillas());
        mPrefsEditor.putString("melodia_comprar_pastillas", settings.getMelodia_comprar_pastillas());
        mPrefsEditor.putInt("recordarme_dias_antes", settings.getRecordarme_dias_antes());
        mPrefsEditor.putInt("posponer_comprar_pastilla_repeticiones", settings.getPosponer_comprar_pastilla_repeticiones());
        mPrefsEditor.putInt("anticonceptivo", settings.getAnticonceptivo());
        // commit finishes before the shared copy is replaced, so the preferences file already
        // holds the new values when calculateDatesPill runs.
        mPrefsEditor.commit();
        // Util's cached settings are replaced with this object before calculateDatesPill is
        // called.
        Util.getInstance().settings = settings;
        Util.getInstance().calculateDatesPill();
    }

}
