/*
 * Tests PillsActivity's list of stored pills and CustomPillActivity's form for adding a pill. It
 * also checks how choosing and deleting pills updates the chosen pill in settings. Stored pills
 * come from Util.saveLocalPills, and the list ends with a "Personalizado" row that opens the form.
 * The chosen pill is read from DataController's Settings.getAnticonceptivo, where the tests expect
 * 0 once no pill is chosen. Custom pills are made either through the form, using name and pick, or
 * stored directly by chooseCustomPill. Alarm scheduling after a choice is checked through
 * Robolectric's shadow AlarmManager.
 */
package gartanor.com.noteolvides;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import gartanor.com.noteolvides.classes.Pill;
import gartanor.com.noteolvides.classes.Settings;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PillsTest extends AppTestCase {

    @Test
    public void tappingAPillSavesItSchedulesTheAlarmsAndCloses() {
        PillsActivity pills = openPills();
        ListView list = list(pills);
        List<Pill> stored = DataController.getInstance().getPills();
        // 17 stored pills plus the extra custom row make 18 adapter items.
        assertEquals(17, stored.size());
        assertEquals(18, list.getAdapter().getCount());
        for (int i = 0; i < stored.size(); i++) {
            assertEquals(stored.get(i).getNombre(), text(list, i, R.id.txtTitle));
        }
        assertEquals("Personalizado", text(list, 17, R.id.txtTitle));

        // With no pill chosen yet, back does not close the screen. After a choice it does, as the
        // end of this test shows.
        pills.onBackPressed();
        assertFalse(pills.isFinishing());

        int femexin = positionOf(stored, 94);
        click(list, femexin);
        assertEquals(94, DataController.getInstance().getSettings().getAnticonceptivo());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Right after the click the choice is saved but no alarm is scheduled yet. Both the alarms
        // and the closing of the screen wait until the looper is idled 300 ms.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        ShadowLooper.idleMainLooper(300, MILLISECONDS);
        assertTrue(pills.isFinishing());
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());

        PillsActivity again = start(PillsActivity.class);
        // A tick marks the chosen pill's row.
        assertEquals(View.VISIBLE, row(list(again), femexin).findViewById(R.id.tick).getVisibility());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void customPillIsSavedListedAndDeleted() {
        PillsActivity pills = openPills();
        ListView list = list(pills);
        CustomPillActivity custom = openCustom(pills);
        name(custom, "Mi pastilla");
        shadowOf(custom).clickMenuItem(1);
        assertTrue(custom.isFinishing());
        Pill pill = customPill("Mi pastilla");
        assertEquals("28 comprimidos", pill.getDetalle());
        // With the pickers left untouched, the pill gets 28 days of tablets, no rest, bleeding
        // from day 27 and a new pack on day 29.
        assertCycle(pill, 28, 0, 27, 29);

        // The result reloads the list, and the new custom pill is listed first.
        shadowOf(pills).receiveResult(custom.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(19, list.getAdapter().getCount());
        assertEquals("Mi pastilla", text(list, 0, R.id.txtTitle));

        row(list, 0).findViewById(R.id.btnDelete).performClick();
        assertEquals(18, list.getAdapter().getCount());
        assertNotEquals("Mi pastilla", text(list, 0, R.id.txtTitle));
        assertNull(DataController.getInstance().getPillById(pill.getId()));
        // After the delete, no pill is chosen.
        assertEquals(0, DataController.getInstance().getSettings().getAnticonceptivo());
    }

    @Test
    public void customPillCycleFollowsTabletsAndPlacebosAndNeedsAName() {
        choosePill(94, 0);
        PillsActivity pills = start(PillsActivity.class);
        CustomPillActivity custom = openCustom(pills);
        name(custom, "Veintiuno siete");
        // 21 tablets plus 7 placebos still make a 28-day pack, but bleeding starts on day 25
        // instead of 27.
        pick(custom, 1, "21");
        pick(custom, 2, "7");
        // Filling in the form does not change the chosen pill, which stays 94.
        assertEquals(94, DataController.getInstance().getSettings().getAnticonceptivo());
        shadowOf(custom).clickMenuItem(1);
        Pill pill = customPill("Veintiuno siete");
        assertEquals("28 comprimidos", pill.getDetalle());
        assertCycle(pill, 28, 0, 25, 29);

        custom = openCustom(pills);
        name(custom, "Veintiuno");
        pick(custom, 1, "21");
        // The placebo row shows 0 by default.
        assertEquals("0", text(list(custom), 2, R.id.txtSubtitle));
        shadowOf(custom).clickMenuItem(1);
        pill = customPill("Veintiuno");
        assertEquals("21 comprimidos", pill.getDetalle());
        // 21 tablets with no placebos give a 7-day rest, with the same bleeding and new-pack days
        // as 21 plus 7.
        assertCycle(pill, 21, 7, 25, 29);

        custom = openCustom(pills);
        // Saving without a name keeps the form open and stores nothing: the 17 stored pills plus
        // the two saved custom ones make 19.
        shadowOf(custom).clickMenuItem(1);
        assertFalse(custom.isFinishing());
        assertEquals(19, DataController.getInstance().getPills().size());
    }

    @Test
    public void deletingTheChosenCustomPillMovesTheChoiceToTheNextPill() {
        Util.getInstance().saveLocalPills();
        chooseCustomPill(5000, "Mía");

        PillsActivity pills = start(PillsActivity.class);
        ListView list = list(pills);
        // The expected successor is read from getPills() index 1 before the delete.
        int next = DataController.getInstance().getPills().get(1).getId();
        row(list, 0).findViewById(R.id.btnDelete).performClick();
        assertNull(DataController.getInstance().getPillById(5000));
        assertEquals(next, DataController.getInstance().getSettings().getAnticonceptivo());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tick).getVisibility());
    }

    @Test
    public void deletingTheChosenLastPillMovesTheChoiceBackAndAPillAloneLeavesNone() {
        chooseCustomPill(5001, "A");
        chooseCustomPill(5002, "B");

        PillsActivity pills = start(PillsActivity.class);
        // Row 1 is B. Deleting it moves the choice back to A. Then A, now the only pill, is
        // deleted, which leaves 0.
        row(list(pills), 1).findViewById(R.id.btnDelete).performClick();
        assertNull(DataController.getInstance().getPillById(5002));
        assertEquals(5001, DataController.getInstance().getSettings().getAnticonceptivo());

        pills = start(PillsActivity.class);
        row(list(pills), 0).findViewById(R.id.btnDelete).performClick();
        assertNull(DataController.getInstance().getPillById(5001));
        assertEquals(0, DataController.getInstance().getSettings().getAnticonceptivo());
    }

    /** Stores a 28-day custom pill and chooses it. */
    private static void chooseCustomPill(int id, String name) {
        Pill mine = new Pill();
        // custom is set to the string "1", which is the value customPill expects from isCustom().
        mine.setId(id); mine.setNombre(name); mine.setDetalle("28 comprimidos"); mine.setImage("pill_placeholder"); mine.setCustom("1");
        mine.setDias_de_toma(28); mine.setComienzo_de_menstruacion(27); mine.setComienzo_de_nuevo_paquete_dia(29);
        DataController.getInstance().savePill(mine);
        Settings settings = DataController.getInstance().getSettings();
        settings.setAnticonceptivo(id);
        DataController.getInstance().saveSettings(settings);
    }

    private PillsActivity openPills() {
        Util.getInstance().saveLocalPills();
        // Copies the stored settings into Util before the activity starts.
        Util.getInstance().settings = DataController.getInstance().getSettings();
        return start(PillsActivity.class);
    }

    /** Taps "Personalizado", the last row, and opens the form it starts. */
    private CustomPillActivity openCustom(PillsActivity pills) {
        ListView list = list(pills);
        // "Personalizado" is the last adapter item.
        click(list, list.getAdapter().getCount() - 1);
        // The form is started for a result, so its intent is read from the for-result queue.
        ShadowActivity.IntentForResult next = shadowOf(pills).getNextStartedActivityForResult();
        assertEquals(CustomPillActivity.class.getName(), next.intent.getComponent().getClassName());
        return start(CustomPillActivity.class, next.intent);
    }

    private void name(CustomPillActivity custom, String name) {
        ((EditText) row(list(custom), 0).findViewById(R.id.input)).setText(name);
    }

    /** Taps a value picker row and accepts the given value in its dialog. */
    private void pick(Activity activity, int position, String value) {
        click(list(activity), position);
        activity.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("number")).getDialog();
        NumberPicker picker = numberPicker(dialog);
        // Sets the picker to the displayed value's index plus one. This assumes the picker's
        // values start at 1.
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(value) + 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(value, text(list(activity), position, R.id.txtSubtitle));
    }

    /** The NumberPicker that NumberPickerFragment sets as the dialog's view. */
    private static NumberPicker numberPicker(AlertDialog dialog) {
        // The picker is the first child of the dialog's custom view container.
        return (NumberPicker) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
    }

    private static Pill customPill(String name) {
        for (Pill pill : DataController.getInstance().getPills()) {
            if (pill.getNombre().equals(name)) {
                assertEquals("1", pill.isCustom());
                return pill;
            }
        }
        // Fails the test when no stored pill has that name.
        throw new AssertionError("no pill " + name);
    }

    private static void assertCycle(Pill pill, int days, int rest, int bleeding, int newPackage) {
        // Compared as one list, so a failure shows all four values together.
        assertEquals(Arrays.asList(days, rest, bleeding, newPackage), Arrays.asList(pill.getDias_de_toma(),
                pill.getDescanso(), pill.getComienzo_de_menstruacion(), pill.getComienzo_de_nuevo_paquete_dia()));
    }

    private static int positionOf(List<Pill> pills, int id) {
        for (int i = 0; i < pills.size(); i++) {
            if (pills.get(i).getId() == id) {
                return i;
            }
        }
        // Returns -1 when no pill has the id.
        return -1;
    }
}
