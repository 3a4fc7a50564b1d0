/*
 * Tests the events tab of MainActivity, the add and edit form in EventActivity, and
 * DataController's month query. The tab test seeds events with DateActivityTest's helpers,
 * switches tabs with NotesTest.tab, and moves between months. The list it reads puts a header row
 * before each day's events. Edits and new events are made in a started EventActivity, and
 * MainActivity is then handed a result by hand before its list is read again. pick() fills the
 * start and end rows through a date dialog and then a time dialog, both found under the fragment
 * tag "date".
 */
package gartanor.com.noteolvides;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import gartanor.com.noteolvides.classes.Event;
import gartanor.com.noteolvides.util.DataController;

import static gartanor.com.noteolvides.CalendarTest.title;
import static gartanor.com.noteolvides.DateActivityTest.at;
import static gartanor.com.noteolvides.DateActivityTest.event;
import static gartanor.com.noteolvides.DateActivityTest.next;
import static gartanor.com.noteolvides.DateActivityTest.plus;
import static gartanor.com.noteolvides.DateActivityTest.titles;
import static gartanor.com.noteolvides.NotesTest.firstOfMonth;
import static gartanor.com.noteolvides.NotesTest.header;
import static gartanor.com.noteolvides.NotesTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w360dp-h800dp")
public class EventsTest extends AppTestCase {

    @Test
    public void eventsTabListsTheMonthByDayAndAddsEditsAndDeletesEvents() throws Exception {
        Calendar first = firstOfMonth();
        // later is day 10 of the following month, so it falls outside first's month.
        Calendar later = plus(first, 9);
        later.add(Calendar.MONTH, 1);
        event("Uno", at(first, 10, 0), at(first, 11, 0));
        event("Dos", at(plus(first, 1), 9, 0), at(plus(first, 1), 10, 0));
        event("Tres", at(later, 9, 0), at(later, 10, 0));

        MainActivity main = tab(start(MainActivity.class), R.id.menu_events);
        TextView month = main.findViewById(R.id.txtMonth);
        assertEquals(title(first), month.getText().toString());
        assertEquals(Arrays.asList(header(first), "Uno", header(plus(first, 1)), "Dos"), titles(main));
        // An event row's subtitle shows its start time.
        assertEquals("10:00", ((TextView) row(main, 1).findViewById(R.id.txtSubtitle)).getText().toString());
        main.findViewById(R.id.btnNext).performClick();
        // Compared ignoring case, since the month label's capitalisation may differ from title().
        assertTrue(title(later).equalsIgnoreCase(month.getText().toString()));
        assertEquals(Arrays.asList(header(later), "Tres"), titles(main));
        main.findViewById(R.id.btnPrev).performClick();

        // Position 3 is Dos: a header, Uno, a second header, then Dos.
        click(main, 3);
        Intent edit = next(main, EventActivity.class);
        EventActivity editing = start(EventActivity.class, edit);
        ((EditText) row(editing, 0).findViewById(R.id.input)).setText("Dos bis");
        // Menu item id 1 is the save action. Without a title, the form stays open instead of
        // finishing.
        shadowOf(editing).clickMenuItem(1);
        // The result is delivered by hand so that MainActivity reloads the month's list.
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(header(first), "Uno", header(plus(first, 1)), "Dos bis"), titles(main));

        main.findViewById(R.id.btnAdd).performClick();
        Intent add = next(main, EventActivity.class);
        EventActivity create = start(EventActivity.class, add);
        shadowOf(create).clickMenuItem(1); // no title
        assertFalse(create.isFinishing());
        ((EditText) row(create, 0).findViewById(R.id.input)).setText("Cinco");
        // Rows 1 and 2 hold the start and the end.
        pick(create, 1, plus(first, 2), 18, 30);
        pick(create, 2, plus(first, 3), 19, 45);
        shadowOf(create).clickMenuItem(1);
        assertTrue(create.isFinishing());
        Event saved = DataController.getInstance().getEventsByDate(plus(first, 2)).get(0);
        assertEquals("Cinco", saved.getTitle());
        // Compared in whole minutes, because at() keeps the current seconds while the pickers set
        // only the hour and the minute.
        assertEquals(at(plus(first, 2), 18, 30).getTime() / 60000, saved.getDateStart().getTime() / 60000);
        assertEquals(at(plus(first, 3), 19, 45).getTime() / 60000, saved.getDateEnd().getTime() / 60000);
        // A cancelled result still refreshes the list, as Cinco appearing in it shows.
        shadowOf(main).receiveResult(add, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(header(first), "Uno", header(plus(first, 1)), "Dos bis", header(plus(first, 2)), "Cinco"), titles(main));

        // Deleting Dos also removes its day header, because that day then has no events left.
        row(main, 3).findViewById(R.id.btnDelete).performClick();
        assertEquals(Arrays.asList(header(first), "Uno", header(plus(first, 2)), "Cinco"), titles(main));
        assertTrue(DataController.getInstance().getEventsByDate(plus(first, 1)).isEmpty());
    }

    @Test
    public void monthQueryKeepsToItsMonth() {
        Calendar april = Calendar.getInstance();
        april.set(2027, Calendar.APRIL, 30);
        Calendar may = plus(april, 1);
        event("Último", at(april, 22, 0), at(april, 23, 0));
        event("Primero", at(may, 0, 0), at(may, 1, 0));
        // Puente spans both months, so each month's query includes it. It is listed first, ahead
        // of the event that starts later.
        event("Puente", at(plus(april, -1), 20, 0), at(plus(may, 1), 8, 0));
        assertEquals(Arrays.asList("Puente", "Último"), names(DataController.getInstance().getEventsByMonthYear(april)));
        assertEquals(Arrays.asList("Puente", "Primero"), names(DataController.getInstance().getEventsByMonthYear(may)));
        // Thirty-one days past the May date lands in a month with no events.
        assertTrue(DataController.getInstance().getEventsByMonthYear(plus(may, 31)).isEmpty());
    }

    /** A start or end row asks for a date, then a time. */
    static void pick(Activity activity, int position, Calendar day, int hour, int minute) {
        // The date dialog is confirmed first. Idling then lets the app open the time dialog, which
        // is looked up again under the same tag.
        click(activity, position);
        DatePickerDialog date = (DatePickerDialog) picker(activity);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) picker(activity);
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static android.app.Dialog picker(Activity activity) {
        // Pending transactions must run first, or the fragment that was just shown is not yet
        // findable by its tag.
        activity.getFragmentManager().executePendingTransactions();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("date")).getDialog();
    }

    static List<String> names(List<Event> events) {
        List<String> names = new ArrayList<>();
        for (Event event : events) {
            names.add(event.getTitle());
        }
        return names;
    }
}
