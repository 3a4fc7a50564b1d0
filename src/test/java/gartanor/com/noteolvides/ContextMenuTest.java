/*
 * Drives the calendar's long-press day menu in Robolectric and checks which items it offers and
 * where each one leads. Tests open the menu in one of two ways: longPress calls the listener that
 * Util holds for the calendar, and longTouch sends real touch events to the window. items then
 * reads the item titles from the dialog's adapter, and choose clicks an item by its title. Results
 * are read from shared singletons: Util.getInstance().dateSelected carries the chosen day to the
 * next screen, and DataController holds the stored alarms and pill registers. The helpers idle the
 * main looper after acting, so dialogs and started activities have settled before the assertions
 * run.
 */
package gartanor.com.noteolvides;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import gartanor.com.noteolvides.classes.AlarmReceiver;
import gartanor.com.noteolvides.classes.CustomAlarm;
import gartanor.com.noteolvides.fragments.TimePickerFragment;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The long-press menu on a calendar day. */
public class ContextMenuTest extends AppTestCase {

    /**
     * Item titles exactly as the menu shows them. The tests match items by these strings, so any
     * change to the app's labels has to be made here too.
     */
    private static final String CHANGE_TIME = "Cambiar hora de recordatorio";
    private static final String MARK_TAKEN = "Marcar como tomada";

    @Test
    public void longPressOnADayChangesThatDaysReminderTime() throws Exception {
        // Every test in this class chooses a pill before MainActivity starts.
        choosePill(94, 3);
        MainActivity main = start(MainActivity.class);
        Date tomorrow = day(1);

        AlertDialog menu = longPress(tomorrow);
        assertEquals(Util.getInstance().getDateFormat(tomorrow), shadowOf(menu).getTitle().toString());
        // Tomorrow's menu has no mark-taken item. In the next test, today's menu shows that item
        // second.
        assertEquals(Arrays.asList(CHANGE_TIME, "Agregar evento", "Agregar nota"), items(menu));
        choose(menu, CHANGE_TIME);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomAlarmActivity.class.getName(), next.getComponent().getClassName());
        // The chosen day reaches CustomAlarmActivity through the Util singleton, so it is checked
        // there before the screen starts.
        assertEquals(tomorrow, Util.getInstance().dateSelected);

        CustomAlarmActivity screen = start(CustomAlarmActivity.class, next);
        // The time is set twice to show that a second choice replaces the first. Afterwards the
        // row shows 09:30 and only one future alarm is stored.
        setTime(screen, 8, 15);
        setTime(screen, 9, 30);
        ListView list = screen.findViewById(R.id.listView);
        assertEquals("09:30", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtSubtitle)).getText().toString());
        ArrayList<CustomAlarm> alarms = DataController.getInstance().getAllFutureCustomAlarm();
        assertEquals(1, alarms.size());
        // at() builds tomorrow at 09:30:00.000, so the seconds and milliseconds cannot differ from
        // the stored date.
        Date expected = at(tomorrow, 9, 30);
        assertEquals(expected, alarms.get(0).getDate());
        boolean scheduled = false;
        // Any scheduled alarm passes if its PendingIntent targets AlarmReceiver and fires within
        // two seconds of the expected time. Any other alarms the app schedules are ignored.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            scheduled |= AlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())
                    && Math.abs(alarm.triggerAtTime - expected.getTime()) < 2000;
        }
        assertTrue("an alarm at the day's own time", scheduled);
    }

    @Test
    public void markTakenOnlyForTodayOrAPastDayNotYetTaken() {
        choosePill(94, 3);
        start(MainActivity.class);
        Date today = new Date();
        Date yesterday = day(-1);

        AlertDialog menu = longPress(today);
        assertEquals(Arrays.asList(CHANGE_TIME, MARK_TAKEN, "Agregar evento", "Agregar nota"), items(menu));
        choose(menu, MARK_TAKEN);
        assertNotNull(DataController.getInstance().getPillRegisterByDate(calendar(today)));
        // Once the register exists, opening the menu again for the same day no longer lists the
        // mark-taken item.
        assertTrue(!items(longPress(today)).contains(MARK_TAKEN));

        // Yesterday starts with no register, which shows that a past day still offers the item
        // until it is marked.
        assertNull(DataController.getInstance().getPillRegisterByDate(calendar(yesterday)));
        choose(longPress(yesterday), MARK_TAKEN);
        assertNotNull(DataController.getInstance().getPillRegisterByDate(calendar(yesterday)));
        assertTrue(!items(longPress(yesterday)).contains(MARK_TAKEN));
    }

    @Test
    public void addEventAndAddNoteOpenTheirScreensOnThatDay() {
        choosePill(94, 3);
        MainActivity main = start(MainActivity.class);
        Date day = day(5);

        choose(longPress(day), "Agregar evento");
        assertEquals(EventActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(day, Util.getInstance().dateSelected);

        // dateSelected is cleared between the two choices. This proves the note item sets the day
        // itself rather than reusing the value the event item left behind.
        Util.getInstance().dateSelected = null;
        choose(longPress(day), "Agregar nota");
        assertEquals(NoteActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(day, Util.getInstance().dateSelected);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aLongTouchOpensTheMenuOnADayAndNowhereElse() {
        choosePill(94, 3);
        MainActivity main = start(MainActivity.class);
        // A long touch on the month title must open no dialog, so the latest alert dialog stays
        // null.
        longTouch(main, main.findViewById(R.id.txtCurrentMonth));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        GridView grid = CalendarTest.grid(main);
        // CalendarTest.position gives the index of today's cell, and that cell's child view is the
        // one touched.
        longTouch(main, grid.getChildAt(CalendarTest.position(grid, Calendar.getInstance())));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Util.getInstance().getDateFormat(new Date()), shadowOf(menu).getTitle().toString());
        assertTrue(items(menu).contains(MARK_TAKEN));
    }

    /** A finger held on the middle of the view for a second and a half. */
    private void longTouch(MainActivity main, View view) {
        // Finds the view's centre in window coordinates and sends ACTION_DOWN there. It then
        // advances the main looper 1.5 s, past the long-press timeout, and sends ACTION_UP at the
        // same point and with the same down time.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The calendar's long press on a day, which opens MainActivity's context menu. */
    private AlertDialog longPress(Date date) {
        // Skips the grid and calls the listener that the calendar fires on a long press. This lets
        // a test open the menu for any date, including days not shown on screen.
        Util.getInstance().listenerOpenContextMenuActivity.openContextMenuEvent(date);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private List<String> items(AlertDialog menu) {
        // Titles come from the adapter rather than from child views, so items that are not laid
        // out are still listed.
        Adapter adapter = menu.getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getItem(i).toString());
        }
        return titles;
    }

    private void choose(AlertDialog menu, String title) {
        // Items are found by title, so the tests do not depend on item order. A title that is
        // missing gives index -1.
        shadowOf(menu).clickOnItem(items(menu).indexOf(title));
        idle();
    }

    private void setTime(CustomAlarmActivity screen, int hour, int minute) {
        ListView list = screen.findViewById(R.id.listView);
        // Clicking the first row opens a TimePickerFragment. Pending transactions must run before
        // findFragmentByTag can find it under the tag "date".
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        screen.getFragmentManager().executePendingTransactions();
        TimePickerDialog picker = (TimePickerDialog) ((TimePickerFragment) screen.getFragmentManager().findFragmentByTag("date")).getDialog();
        // Sets the picker and presses its positive button, as a user would. Idling afterwards lets
        // the screen save the time and refresh its row.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        screen.getFragmentManager().executePendingTransactions();
    }

    /**
     * Moves now by whole days and keeps the current time of day. Negative values go back.
     */
    private static Date day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return c.getTime();
    }

    private static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    /**
     * Example: at(tomorrow, 9, 30) gives tomorrow at 09:30:00.000 in the default time zone. The
     * zeroed seconds and milliseconds let it equal a stored date exactly.
     */
    private static Date at(Date day, int hour, int minute) {
        Calendar c = calendar(day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
