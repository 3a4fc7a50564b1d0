/*
 * Tests the notes tab of MainActivity, the add and edit form in NoteActivity, deleting notes from
 * the list, and DataController's month query. The list puts a day header row before each day's
 * notes, so row positions in these tests run past the number of notes. tab, firstOfMonth and
 * header are shared with EventsTest. Edits are made in a started NoteActivity, and MainActivity is
 * then handed its result by hand before the list is read again.
 */
package gartanor.com.noteolvides;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import gartanor.com.noteolvides.classes.Note;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

import static gartanor.com.noteolvides.CalendarTest.title;
import static gartanor.com.noteolvides.DateActivityTest.at;
import static gartanor.com.noteolvides.DateActivityTest.next;
import static gartanor.com.noteolvides.DateActivityTest.note;
import static gartanor.com.noteolvides.DateActivityTest.plus;
import static gartanor.com.noteolvides.DateActivityTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w360dp-h800dp")
public class NotesTest extends AppTestCase {

    @Test
    public void notesTabListsTheMonthByDayAndAddsAndEditsNotes() throws Exception {
        // firstOfMonth keeps the current time of day, but each note's time is set by at().
        Calendar first = firstOfMonth();
        Calendar later = plus(first, 9);
        later.add(Calendar.MONTH, 1);
        note("Uno", at(first, 9, 0));
        note("Dos", at(plus(first, 1), 9, 0));
        note("Tres", at(plus(first, 1), 10, 0));
        note("Cuatro", at(later, 9, 0));

        MainActivity main = tab(start(MainActivity.class), R.id.menu_notes);
        TextView month = main.findViewById(R.id.txtMonth);
        assertEquals(title(first), month.getText().toString());
        assertEquals(Arrays.asList(header(first), "Uno", header(plus(first, 1)), "Dos", "Tres"), titles(main));
        main.findViewById(R.id.btnNext).performClick();
        assertTrue(title(later).equalsIgnoreCase(month.getText().toString()));
        assertEquals(Arrays.asList(header(later), "Cuatro"), titles(main));
        main.findViewById(R.id.btnPrev).performClick();

        // Position 3 is Dos: a header, Uno, a second header, then Dos.
        click(main, 3);
        Intent edit = next(main, NoteActivity.class);
        NoteActivity editing = start(NoteActivity.class, edit);
        ((EditText) row(editing, 0).findViewById(R.id.input)).setText("Dos bis");
        shadowOf(editing).clickMenuItem(1);
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(header(first), "Uno", header(plus(first, 1)), "Dos bis", "Tres"), titles(main));

        main.findViewById(R.id.btnAdd).performClick();
        Intent add = next(main, NoteActivity.class);
        NoteActivity create = start(NoteActivity.class, add);
        shadowOf(create).clickMenuItem(1); // no title
        assertFalse(create.isFinishing());
        ((EditText) row(create, 0).findViewById(R.id.input)).setText("Cinco");
        shadowOf(create).clickMenuItem(1);
        assertTrue(create.isFinishing());
        shadowOf(main).receiveResult(add, Activity.RESULT_CANCELED, null);
        // Only Cinco's presence in the list is checked, not its position. The month count of 4
        // (Uno, Dos bis, Tres, Cinco) shows it was saved in this month.
        assertTrue(titles(main).contains("Cinco"));
        assertEquals(4, DataController.getInstance().getNotesByMonthYear(first).size());
    }

    /** Rows count the day headers, the notes do not. */
    @Test
    public void rowsOfTheSecondDayOpenAndDeleteTheirOwnNote() throws Exception {
        choosePill(94, 3);
        Calendar first = firstOfMonth();
        note("Uno", at(first, 9, 0));
        note("Dos", at(plus(first, 1), 9, 0));
        note("Tres", at(plus(first, 1), 10, 0));
        MainActivity main = tab(start(MainActivity.class), R.id.menu_notes);
        // Position 4 is Tres, the second note under the second day's header.
        click(main, 4);
        assertEquals("Tres", Util.getInstance().noteSelected.getTitle());
        // Deleting Tres leaves that day's header and Dos.
        row(main, 4).findViewById(R.id.btnDelete).performClick();
        assertEquals(Arrays.asList(header(first), "Uno", header(plus(first, 1)), "Dos"), titles(main));
        assertEquals(Arrays.asList("Uno", "Dos"), names(DataController.getInstance().getNotesByMonthYear(first)));

        // Back on the calendar, the first day has lost its note and the second keeps one.
        row(main, 1).findViewById(R.id.btnDelete).performClick();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.menu_calendar);
        // Waits up to five seconds, in 10 ms steps, for Util's note list to hold exactly one note.
        // That list is refilled asynchronously when the calendar tab opens, so idling the looper
        // alone is not enough.
        for (int i = 0; i < 500 && Util.getInstance().notes.size() != 1; i++) {
            Thread.sleep(10);
        }
        idle();
        GridView grid = CalendarTest.grid(main);
        // The first day's note icon is hidden and the second day's is shown.
        assertEquals(View.INVISIBLE, grid.getChildAt(CalendarTest.position(grid, first)).findViewById(R.id.iconNotes).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(CalendarTest.position(grid, plus(first, 1))).findViewById(R.id.iconNotes).getVisibility());
    }

    @Test
    public void monthQueryKeepsToItsMonth() {
        Calendar april = Calendar.getInstance();
        april.set(2027, Calendar.APRIL, 30);
        // 23:59 on the month's last day and 00:00 on the next day test both edges of the month.
        note("Último", at(april, 23, 59));
        note("Primero", at(plus(april, 1), 0, 0));
        assertEquals(Arrays.asList("Último"), names(DataController.getInstance().getNotesByMonthYear(april)));
        assertEquals(Arrays.asList("Primero"), names(DataController.getInstance().getNotesByMonthYear(plus(april, 1))));
    }

    static MainActivity tab(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
        ShadowLooper.idleMainLooper();
        return main;
    }

    static Calendar firstOfMonth() {
        Calendar first = Calendar.getInstance();
        // Only the day of the month changes. The time of day stays current.
        first.set(Calendar.DATE, 1);
        return first;
    }

    /** Day headers are formatted in the device's language. */
    static String header(Calendar day) {
        // Uses the default locale and no year, unlike dayText's fixed Spanish format.
        return new SimpleDateFormat("d 'de' MMMM").format(day.getTime());
    }

    static List<String> names(List<Note> notes) {
        List<String> names = new ArrayList<>();
        for (Note note : notes) {
            names.add(note.getTitle());
        }
        return names;
    }
}
