/*
 * Drives MainActivity's calendar tab under Robolectric. Tests set up a pill cycle, registers,
 * notes and events through DataController and the shared helpers, then read the grid as drawn. The
 * cell helper moves the calendar to a day's month with the arrow buttons, forces two background
 * loads and returns that day's view. The grid and position helpers find that view through
 * caldroid's page fragments and the adapter's date list. Other tests cover the info dialog,
 * switching tabs with no pill chosen, and recreation leaving a single calendar fragment.
 */
package gartanor.com.noteolvides;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.DateGridFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import gartanor.com.noteolvides.classes.PillRegister;
import gartanor.com.noteolvides.fragments.CalendarFragment;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;
import hirondelle.date4j.DateTime;

import static gartanor.com.noteolvides.DateActivityTest.event;
import static gartanor.com.noteolvides.DateActivityTest.note;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class CalendarTest extends AppTestCase {

    @Test
    public void monthGridMarksTakenRestStartNoteAndEventDays() throws Exception {
        // Day(-10) is pill day 1, so day(k) is pill day k+11. For example, today is day 11 and
        // day(10) is day 21, the last pill day.
        choosePill(94, 10); // Femexin: pill days 1-21 from 10 days ago, rest days 22-28
        PillRegister taken = new PillRegister();
        taken.setDate(day(-1).getTime());
        DataController.getInstance().savePillRegister(taken);
        note("Médico", day(3).getTime());
        event("Viaje", day(5).getTime(), day(5).getTime());

        MainActivity main = start(MainActivity.class);
        TextView month = main.findViewById(R.id.txtCurrentMonth);
        assertEquals(title(day(0)), month.getText().toString());
        // Day(-1) has a register; day(10) is pill day 21 with none; day(11) is pill day 22, the
        // first rest day. Each of the three states gets its own text colour.
        assertEquals(Color.rgb(68, 201, 156), color(cell(main, day(-1))));
        assertEquals(Color.rgb(156, 99, 187), color(cell(main, day(10))));
        assertEquals(Color.rgb(240, 139, 197), color(cell(main, day(11))));
        assertEquals(View.VISIBLE, cell(main, day(-10)).findViewById(R.id.viewFirstDayPackage).getVisibility());
        // By the same count, day(18) below is pill day 29, which is day 1 of the next 28-day
        // package.
        assertEquals(View.VISIBLE, cell(main, day(14)).findViewById(R.id.viewFirstDateMestruacion).getVisibility()); // pill day 25
        assertEquals(View.VISIBLE, cell(main, day(18)).findViewById(R.id.viewFirstDayNextPackage).getVisibility());
        View noted = cell(main, day(3));
        assertEquals(View.VISIBLE, noted.findViewById(R.id.iconNotes).getVisibility());
        assertEquals(View.INVISIBLE, noted.findViewById(R.id.iconEvents).getVisibility());
        View evented = cell(main, day(5));
        assertEquals(View.VISIBLE, evented.findViewById(R.id.iconEvents).getVisibility());
        assertEquals(View.INVISIBLE, evented.findViewById(R.id.iconNotes).getVisibility());

        // The cell lookups above may have moved the calendar to another month. The expected titles
        // therefore start from the month caldroid shows now, not from today's month.
        Calendar shown = shownMonth(main);
        main.findViewById(R.id.btnNextMonth).performClick();
        shown.add(Calendar.MONTH, 1);
        assertEquals(title(shown), month.getText().toString());
        main.findViewById(R.id.btnPrevMonth).performClick();
        main.findViewById(R.id.btnPrevMonth).performClick();
        shown.add(Calendar.MONTH, -2);
        assertEquals(title(shown), month.getText().toString());
        assertEquals(title(shown), title(shownMonth(main)));
    }

    /** The grid is drawn before the background load of the month's notes, events and pills ends. */
    @Test
    public void gridDrawsWhileMonthDataIsStillLoading() throws Exception {
        choosePill(94, 10);
        note("Médico", day(0).getTime());
        // The db field is static in DataController, hence get(null).
        Field field = DataController.class.getDeclaredField("db");
        field.setAccessible(true);
        SQLiteDatabase db = (SQLiteDatabase) field.get(null);
        MainActivity main;
        // While the test thread holds this transaction, SQLite's lock makes the background load
        // wait, so start returns before any month data is read.
        db.beginTransaction(); // the loading thread waits for the database
        try {
            main = start(MainActivity.class);
            // A full grid of 42 cells (six rows of seven) before the load ends shows that drawing
            // does not wait for the data.
            assertEquals(42, grid(main).getChildCount());
        } finally {
            // The transaction wrote nothing, so ending it without marking it successful only
            // releases the lock and lets the load finish.
            db.endTransaction();
        }
        assertEquals(View.VISIBLE, cell(main, day(0)).findViewById(R.id.iconNotes).getVisibility());
    }

    @Test
    public void infoButtonShowsDialogThatClosesWithItsButton() {
        MainActivity main = start(MainActivity.class);
        main.getSupportActionBar().getCustomView().findViewById(R.id.btnInfo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnClose).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void calendarTabComesBackBeforeAPillIsChosen() {
        MainActivity main = start(MainActivity.class);
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.menu_notes);
        navigation.setSelectedItemId(R.id.menu_calendar);
        assertSame(main.fragmentCalendar, main.fragmentActual);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void recreatedMainStartsAgainFromOneCalendar() {
        choosePill(94, 3);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.menu_notes);
        // Recreate brings back the fragments the manager saved. Counting CalendarFragment
        // instances afterwards shows whether another one was added beside the restored one.
        MainActivity main = controller.recreate().get();
        idle();
        int calendars = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            calendars += fragment instanceof CalendarFragment ? 1 : 0;
        }
        assertEquals(1, calendars);
        assertSame(main.fragmentCalendar, main.fragmentActual);
        assertEquals(R.id.menu_calendar, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
    }

    static Calendar day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, fromToday);
        return day;
    }

    static String title(Calendar month) {
        // Spanish month names come out lowercase from this format, so the first letter is
        // upper-cased to match the header text.
        String text = new SimpleDateFormat("MMMM yyyy", new Locale("es", "UY")).format(month.getTime());
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    static int color(View cell) {
        return ((TextView) cell.findViewById(R.id.txtDay)).getCurrentTextColor();
    }

    static CaldroidFragment caldroid(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CaldroidFragment) {
                return (CaldroidFragment) fragment;
            }
        }
        throw new AssertionError("no calendar");
    }

    static Calendar shownMonth(MainActivity main) {
        Calendar month = Calendar.getInstance();
        // Caldroid's month is 1-based and Calendar's is 0-based, hence the minus one. Day 1 keeps
        // set from rolling into the next month when today's day of month (say 31) does not exist
        // in the shown month.
        month.set(caldroid(main).getYear(), caldroid(main).getMonth() - 1, 1);
        return month;
    }

    /** The grid of the month on screen. */
    static GridView grid(MainActivity main) {
        for (DateGridFragment page : caldroid(main).getFragments()) {
            // Caldroid keeps pages for neighbouring months too. Index 14 falls in the grid's third
            // row, so with up to six leading days from the previous month it lands between day 9
            // and day 15, always inside the page's own month.
            DateTime midMonth = page.getGridAdapter().getDatetimeList().get(14);
            if (midMonth.getMonth() == caldroid(main).getMonth() && midMonth.getYear() == caldroid(main).getYear()) {
                return page.getGridView();
            }
        }
        throw new AssertionError("no grid");
    }

    static int position(GridView grid, Calendar day) {
        List<DateTime> days = ((CaldroidGridAdapter) grid.getAdapter()).getDatetimeList();
        for (int i = 0; i < days.size(); i++) {
            if (days.get(i).isSameDayAs(DateTime.forInstant(day.getTimeInMillis(), day.getTimeZone()))) {
                return i;
            }
        }
        throw new AssertionError("day not shown");
    }

    /**
     * The cell of this day: the arrows move the calendar to its month; each refresh (as on resume)
     * redraws the grid and starts a new background load, so the second one shows what the first loaded.
     */
    View cell(MainActivity main, Calendar day) throws Exception {
        // Month distance from the shown month to the wanted one: yearsApart*12 + Calendar month
        // (0-based) + 1 - caldroid month. For example, January of next year seen from December
        // gives 12 + 0 + 1 - 12 = 1, so one Next click.
        int months = (day.get(Calendar.YEAR) - caldroid(main).getYear()) * 12 + day.get(Calendar.MONTH) + 1 - caldroid(main).getMonth();
        for (; months != 0; months -= Integer.signum(months)) {
            main.findViewById(months > 0 ? R.id.btnNextMonth : R.id.btnPrevMonth).performClick();
        }
        for (int i = 0; i < 2; i++) {
            // The wait compares references. It ends once a finished load has put a new object into
            // pillsRegister.
            final Object loaded = Util.getInstance().pillsRegister;
            main.fragmentCalendar.refresh();
            waitFor(() -> Util.getInstance().pillsRegister != loaded);
        }
        GridView grid = grid(main);
        // The adapter position is used as a child index. The two agree while the grid's first cell
        // is its first child.
        return grid.getChildAt(position(grid, day));
    }
}
