/*
 * Tests the day screen, DateActivity, which lists a day's pill or reminder row, its notes and its
 * events, together with the DataController day queries behind it. Data is seeded straight into
 * DataController through note() and event(). The tests then start MainActivity or DateActivity and
 * read the visible rows with titles(). Navigation is checked through next(), which takes the next
 * started activity, and through Util's selected note, event and date fields. The static helpers
 * here are also used by EventsTest and NotesTest.
 */
package gartanor.com.noteolvides;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import gartanor.com.noteolvides.classes.Event;
import gartanor.com.noteolvides.classes.Note;
import gartanor.com.noteolvides.classes.PillRegister;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

import static gartanor.com.noteolvides.CalendarTest.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tall screen makes the list lay out all its rows. titles() reads only the child views that
 * exist, so rows off screen would be missed.
 */
@Config(qualifiers = "w360dp-h800dp")
public class DateActivityTest extends AppTestCase {

    @Test
    public void tapOnDayOpensItsPillNotesAndEvents() throws Exception {
        choosePill(94, 10); // Femexin, today is pill day 11
        note("Uno", at(day(0), 8, 0));
        note("Dos", at(day(0), 9, 0));
        event("Tres", at(day(0), 10, 0), at(day(0), 11, 0));
        event("Cuatro", at(day(0), 12, 0), at(day(0), 13, 0));
        MainActivity main = start(MainActivity.class);
        GridView grid = CalendarTest.grid(main);
        // Index of today's cell, used both as the child index and as the item position for the
        // click.
        int today = CalendarTest.position(grid, day(0));
        grid.performItemClick(grid.getChildAt(today), today, today);
        // Starts DateActivity with the intent the grid click produced, once next() has checked its
        // target.
        DateActivity date = start(DateActivity.class, next(main, DateActivity.class));
        TextView txtDate = date.findViewById(R.id.txtDate);
        assertEquals(dayText(day(0)), txtDate.getText().toString());
        // The order is the pill row, the notes header and notes, then the events header and
        // events, with each group in the order it was seeded by time.
        assertEquals(Arrays.asList("Tomar la pastilla", "Notas", "Uno", "Dos", "Eventos", "Tres", "Cuatro"), titles(date));

        row(date, 0).findViewById(R.id.btn).performClick();
        assertNotNull(DataController.getInstance().getPillRegisterByDate(day(0)));
        // After the first click the button's tag is 1. A second click removes the register again.
        assertEquals(1, row(date, 0).findViewById(R.id.btn).getTag()); // ticked
        row(date, 0).findViewById(R.id.btn).performClick();
        assertNull(DataController.getInstance().getPillRegisterByDate(day(0)));
        // A real tap on the title, not on the button, reaches the row's own click handler, and
        // that handler opens CustomAlarmActivity.
        tap(date, row(date, 0).findViewById(R.id.txtTitle)); // the row itself: the day's reminder time
        next(date, CustomAlarmActivity.class);

        row(date, 1).findViewById(R.id.btnAdd).performClick();
        next(date, NoteActivity.class);
        // The add button opens NoteActivity with noteSelected null, while clicking a note row sets
        // it to that note.
        assertNull(Util.getInstance().noteSelected);
        click(date, 3);
        next(date, NoteActivity.class);
        assertEquals("Dos", Util.getInstance().noteSelected.getTitle());
        row(date, 4).findViewById(R.id.btnAdd).performClick();
        next(date, EventActivity.class);
        assertNull(Util.getInstance().eventSelected);
        click(date, 6); // past the pill row and all the notes
        next(date, EventActivity.class);
        assertEquals("Cuatro", Util.getInstance().eventSelected.getTitle());
        // The event row at position 6 is deleted before the note at position 3. Deleting in the
        // other order would move the event up one row first.
        row(date, 6).findViewById(R.id.btnDelete).performClick();
        row(date, 3).findViewById(R.id.btnDelete).performClick();
        assertEquals(Arrays.asList("Tomar la pastilla", "Notas", "Uno", "Eventos", "Tres"), titles(date));
        assertEquals("Uno", DataController.getInstance().getNotesByDate(day(0)).get(0).getTitle());
        assertEquals("Tres", DataController.getInstance().getEventsByDate(day(0)).get(0).getTitle());

        // btnNext and btnPrev move the shown day by one and update the same txtDate view in place.
        date.findViewById(R.id.btnNext).performClick();
        assertEquals(dayText(day(1)), txtDate.getText().toString());
        date.findViewById(R.id.btnPrev).performClick();
        date.findViewById(R.id.btnPrev).performClick();
        assertEquals(dayText(day(-1)), txtDate.getText().toString());
    }

    /** The buy reminder shows on its day only, the pill row not on rest days and it cannot be ticked ahead. */
    @Test
    public void reminderRowsFollowThePack() {
        choosePill(94, 10); // rest days 11 to 17 days ahead, next pack 18 days ahead
        Util.getInstance().dateSelected = day(16).getTime(); // recordarme_dias_antes (2) before the pack
        DateActivity date = start(DateActivity.class);
        // On this day the buy reminder takes the place of the pill row.
        assertEquals(Arrays.asList("Recordatorio comprar pastillas", "Notas", "Eventos"), titles(date));
        row(date, 0).findViewById(R.id.btn).performClick(); // bought: no more buy popup
        assertFalse(DataController.getInstance().getSettings().isShow_popup_comprar_pastilla());
        row(date, 0).findViewById(R.id.btn).performClick();
        assertTrue(DataController.getInstance().getSettings().isShow_popup_comprar_pastilla());
        // One day earlier falls in the rest days, so the list shows neither the reminder nor the
        // pill row.
        date.findViewById(R.id.btnPrev).performClick();
        assertEquals(Arrays.asList("Notas", "Eventos"), titles(date));
        // Six more steps back reach day 9, before the rest days, where the pill row returns.
        for (int i = 0; i < 6; i++) {
            date.findViewById(R.id.btnPrev).performClick();
        }
        assertEquals(Arrays.asList("Tomar la pastilla", "Notas", "Eventos"), titles(date));
        row(date, 0).findViewById(R.id.btn).performClick();
        // Day 9 is still in the future, so ticking it stores no register.
        assertNull(DataController.getInstance().getPillRegisterByDate(day(9)));
    }

    @Test
    public void dayQueriesKeepToTheirDay() {
        // The Calendar keeps the current time of day. at() overrides only the hour and the minute.
        Calendar day = Calendar.getInstance();
        day.set(2027, Calendar.MARCH, 10);
        PillRegister register = new PillRegister();
        // 23:59 is the latest minute of the day, so a query that spilled into the next day would
        // wrongly find this register.
        register.setDate(at(day, 23, 59));
        DataController.getInstance().savePillRegister(register);
        assertNotNull(DataController.getInstance().getPillRegisterByDate(day));
        assertNull(DataController.getInstance().getPillRegisterByDate(plus(day, 1)));
        assertNull(DataController.getInstance().getPillRegisterByDate(plus(day, -1)));

        // The event runs from 18:00 on the day to 12:00 two days later. It must appear on each of
        // the three days it touches and on neither neighbouring day.
        event("Congreso", at(day, 18, 0), at(plus(day, 2), 12, 0));
        assertTrue(DataController.getInstance().getEventsByDate(plus(day, -1)).isEmpty());
        for (int i = 0; i <= 2; i++) {
            assertEquals("Congreso", DataController.getInstance().getEventsByDate(plus(day, i)).get(0).getTitle());
        }
        assertTrue(DataController.getInstance().getEventsByDate(plus(day, 3)).isEmpty());
    }

    static void note(String title, Date date) {
        Note note = new Note();
        note.setTitle(title);
        note.setDate(date);
        DataController.getInstance().saveNote(note);
    }

    static void event(String title, Date start, Date end) {
        Event event = new Event();
        event.setTitle(title);
        event.setDateStart(start);
        event.setDateEnd(end);
        DataController.getInstance().saveEvent(event);
    }

    static Date at(Calendar day, int hour, int minute) {
        // Clones the Calendar so the caller's copy is left unchanged. Seconds and milliseconds
        // keep whatever values the source has.
        Calendar time = (Calendar) day.clone();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return time.getTime();
    }

    static Calendar plus(Calendar day, int days) {
        Calendar other = (Calendar) day.clone();
        other.add(Calendar.DATE, days);
        return other;
    }

    static String dayText(Calendar day) {
        // Uses a fixed Spanish locale and gives the day, 'de', the month name and the year,
        // matching txtDate.
        return new SimpleDateFormat("d 'de' MMMM yyyy", new Locale("es", "UY")).format(day.getTime());
    }

    static List<String> titles(Activity activity) {
        // Idles first, so list changes caused by a preceding click are laid out before the
        // children are read.
        ShadowLooper.idleMainLooper();
        ListView list = activity.findViewById(R.id.listView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString());
        }
        return titles;
    }

    /** A finger's tap on the middle of the view. */
    static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP comes 50 ms after the DOWN, well under the long-press timeout, so the touch
        // counts as a click. Idling 500 ms lets the posted click run.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    static Intent next(Activity activity, Class<? extends Activity> expected) {
        // Takes the next started activity off the queue, so each call checks a different start. It
        // fails if the target class is not the expected one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
