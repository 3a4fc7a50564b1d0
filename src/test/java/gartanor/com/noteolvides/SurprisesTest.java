/*
 * Tests the surprises tab of MainActivity, SurpriseActivity's join button, the FormActivity entry
 * form and Util.validateCI against a stub server started once per class. The server records each
 * accepted join in the joins file as a tab-separated line that begins with the surprise id, and
 * joinLines reads those lines back. Surprises either are fetched with GetSurprises into
 * Util.getInstance().surprises before a screen needs them or are set there by hand. Form fields
 * are addressed by their row in the form's list: 0 is the name, 1 the surname, 2 the document and
 * 4 the email.
 */
package gartanor.com.noteolvides;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import gartanor.com.noteolvides.asyncs.GetSurprises;
import gartanor.com.noteolvides.classes.JoinedSurprise;
import gartanor.com.noteolvides.classes.Surprise;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;
import stubserver.ServicesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Surprises (list, detail, entry form) and the rules they rest on. */
public class SurprisesTest extends AppTestCase {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static ServicesServer server;
    private static File joins;

    @BeforeClass
    public static void startServer() throws Exception {
        // Only a path is made here, not a file; the file exists once the server writes to it,
        // which is why joinLines checks for it.
        joins = new File(tmp.getRoot(), "joins.txt");
        server = ServicesServer.start(new URL(Util.SERVICES_PATH).getPort(), joins);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private void loadSurprises() throws Exception {
        // execute runs in the background, so the wait ends only when Util's surprises list has
        // been set.
        new GetSurprises().execute();
        waitFor(() -> Util.getInstance().surprises != null);
    }

    private ListView openTab(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
        // Lets the fragment transaction for the new tab run before its list is looked up.
        idle();
        // Searched inside frameLayout so the list found belongs to the fragment now shown.
        return main.findViewById(R.id.frameLayout).findViewById(R.id.listView);
    }

    private static String rowState(ListView list, int pos) {
        // txtDueDate holds the row's state text, which is the due date, "Sorteo finalizado" or
        // "¡Ya estás participando!".
        return ((TextView) row(list, pos).findViewById(R.id.txtDueDate)).getText().toString();
    }

    private static EditText field(FormActivity form, int pos) {
        ListView list = form.findViewById(R.id.listView);
        // Position i of the form list is field i, in the same order in which fill writes its
        // values.
        return row(list, pos).findViewById(R.id.input);
    }

    private static void fill(FormActivity form, String... values) {
        for (int i = 0; i < values.length; i++) {
            field(form, i).setText(values[i]);
        }
    }

    private static void ok(FormActivity form) {
        // Menu item id 1 is the form's submit action.
        shadowOf(form).clickMenuItem(1);
    }

    private static List<String> joinLines() throws Exception {
        return joins.exists() ? Files.readAllLines(joins.toPath(), StandardCharsets.UTF_8)
                : Collections.<String>emptyList();
    }

    @Test
    public void joinSurprise() throws Exception {
        loadSurprises();
        MainActivity main = start(MainActivity.class);
        ListView list = openTab(main, R.id.menu_surprises);
        assertEquals(2, list.getAdapter().getCount());
        // Surprise 1 is due far ahead and still open; surprise 2 has already finished.
        assertEquals("Válido hasta el 31 de diciembre 2099", rowState(list, 0));
        assertEquals("Sorteo finalizado", rowState(list, 1));

        list.performItemClick(row(list, 0), 0, 0);
        Intent toSurprise = started(main);
        assertEquals(SurpriseActivity.class.getName(), toSurprise.getComponent().getClassName());
        ActivityController<SurpriseActivity> surprise = Robolectric.buildActivity(SurpriseActivity.class, toSurprise).setup();
        View btnJoin = surprise.get().findViewById(R.id.btnJoin);
        View txtSuccess = surprise.get().findViewById(R.id.txtSuccess);
        assertEquals(View.VISIBLE, btnJoin.getVisibility());
        assertEquals(View.INVISIBLE, txtSuccess.getVisibility());

        btnJoin.performClick();
        FormActivity form = start(FormActivity.class, started(surprise.get()));
        // On an empty form, the first empty field, Nombre, is the one reported.
        ok(form);
        assertEquals("Completá el campo Nombre", ShadowToast.getTextOfLatestToast());
        fill(form, "Ana", "Pérez", "12345673", "30", "ana@example.com", "Hola");
        ok(form);
        // "12345673" has the wrong check digit, so the form stays open.
        assertEquals("La cédula no es válida", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // The same digits with the correct check digit 2, written with dots and a dash, pass.
        field(form, 2).setText("1.234.567-2");
        ok(form);
        // The join is sent in the background, so the test waits until the form closes itself.
        waitFor(form::isFinishing);
        assertEquals("¡Ya estás participando!", ShadowToast.getTextOfLatestToast());
        // After surprise id 1, the server line keeps the document exactly as typed, dots and dash
        // included.
        assertEquals(Collections.singletonList("1\tAna\tPérez\t1.234.567-2\t30\tana@example.com\tHola"), joinLines());
        assertNotNull(DataController.getInstance().getJoinedSurpriseById(1));
        // The form data is also kept locally as the last entry.
        assertEquals("Ana", DataController.getInstance().lastDataForm().getName());
        assertEquals("1.234.567-2", DataController.getInstance().lastDataForm().getDocument());

        // Pausing and resuming makes SurpriseActivity check the joined state again and swap the
        // button for the success text.
        surprise.pause().resume();
        assertEquals(View.VISIBLE, txtSuccess.getVisibility());
        assertEquals(View.INVISIBLE, btnJoin.getVisibility());

        // Started with no intent, a new form is prefilled from lastDataForm.
        FormActivity next = start(FormActivity.class);
        assertEquals("Ana", field(next, 0).getText().toString());
        assertEquals("Pérez", field(next, 1).getText().toString());
        assertEquals("1.234.567-2", field(next, 2).getText().toString());
        assertEquals("30", field(next, 3).getText().toString());
        assertEquals("ana@example.com", field(next, 4).getText().toString());

        // Back on the tab, the joined surprise says so.
        openTab(main, R.id.menu_contact);
        // Leaving for another tab and coming back rebuilds the list, so it reads the joined state
        // again.
        list = openTab(main, R.id.menu_surprises);
        assertEquals("¡Ya estás participando!", rowState(list, 0));
    }

    @Test
    public void refusedJoinStoresNothing() throws Exception {
        loadSurprises();
        // Surprise 2 is the finished one, and the server refuses joins for it.
        Util.getInstance().surpriseSelected = Util.getInstance().surprises.get(1);
        assertEquals(2, Util.getInstance().surpriseSelected.getId());
        FormActivity form = start(FormActivity.class);
        fill(form, "Ana", "Pérez", "12345672", "30", "ana@example.com");
        ok(form);
        // The refusal arrives in the background, so the wait is on the toast text.
        waitFor(() -> "No se pudo registrar tu participación".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertNull(DataController.getInstance().getJoinedSurpriseById(2));
        // A refused join does not update the last entry, whose name stays empty.
        assertEquals("", DataController.getInstance().lastDataForm().getName());
        // No join line may start with surprise id 2.
        for (String line : joinLines()) {
            assertFalse(line.startsWith("2\t"));
        }
    }

    @Test
    public void surpriseListStates() {
        MainActivity main = start(MainActivity.class);
        // No surprises downloaded: the empty view.
        ListView list = openTab(main, R.id.menu_surprises);
        // With no surprises loaded, the list is hidden and the empty view is shown.
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.contentViewEmptyList).getVisibility());

        // Due today is still open, due yesterday is finished, joined wins over finished.
        Calendar day = Calendar.getInstance();
        ArrayList<Surprise> surprises = new ArrayList<>();
        surprises.add(surprise(1, day));
        day.add(Calendar.DATE, -1);
        surprises.add(surprise(2, day));
        surprises.add(surprise(3, day));
        Util.getInstance().surprises = surprises;
        JoinedSurprise joined = new JoinedSurprise();
        joined.setId(3);
        joined.setDate(day.getTime());
        // Surprise 3 is finished by its date but has been joined, so the joined state must win.
        DataController.getInstance().saveJoinedSurprise(joined);

        // Switching tabs away and back makes the list read the new data.
        openTab(main, R.id.menu_contact);
        list = openTab(main, R.id.menu_surprises);
        assertEquals(View.VISIBLE, list.getVisibility());
        // A row due today is still open, shows its date through Util.getDateFormat and keeps its
        // navigation icon.
        assertEquals("Válido hasta el " + Util.getInstance().getDateFormat(Calendar.getInstance()), rowState(list, 0));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iconNavigation).getVisibility());
        assertEquals("Sorteo finalizado", rowState(list, 1));
        // A finished row does not show the navigation icon.
        assertFalse(row(list, 1).findViewById(R.id.iconNavigation).getVisibility() == View.VISIBLE);
        assertEquals("¡Ya estás participando!", rowState(list, 2));
    }

    /**
     * Builds a surprise due at the calendar's current time; getTime returns a new Date, so moving
     * the Calendar later leaves this surprise's due date unchanged.
     */
    private static Surprise surprise(int id, Calendar due) {
        Surprise surprise = new Surprise();
        surprise.setId(id);
        surprise.setTitle("Sorteo " + id);
        surprise.setDescription("");
        surprise.setImage("");
        surprise.setDuedate(due.getTime());
        return surprise;
    }

    @Test
    public void validateCI() {
        // An eight-digit number with its correct check digit passes, with or without dots and a
        // dash.
        assertTrue(Util.validateCI("12345672"));
        assertTrue(Util.validateCI("1.234.567-2"));
        // Seven digits also pass.
        assertTrue(Util.validateCI("1234561"));
        // 5*2 = 10: the check digit is 0.
        assertTrue(Util.validateCI("50000000"));
        // Changing only the last digit makes the number fail.
        assertFalse(Util.validateCI("50000001"));
        assertFalse(Util.validateCI("12345673"));
        assertFalse(Util.validateCI("1234562"));
        // A letter or a sign makes the number fail, as do six or nine digits.
        assertFalse(Util.validateCI("1234567a"));
        assertFalse(Util.validateCI("+1234567"));
        assertFalse(Util.validateCI("123456"));
        assertFalse(Util.validateCI("123456789"));
    }
}
