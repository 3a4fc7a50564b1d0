/*
 * Tests SettingsActivity's list: each row opens a dialog or flips a switch, and the choice must be
 * stored through DataController, shown in the row's subtitle and applied to the scheduled alarms.
 * Rows 0 to 8 are used as the pill, start date, take reminder switch, take time, message, buy
 * switch, days before and buy time. Picker dialogs live in dialog fragments found by tag, "date"
 * for both date and time pickers and "number" for the days-before picker. alarmsOf() reads the
 * trigger times of the alarms that go to one receiver class from the AlarmManager shadow.
 */
package gartanor.com.noteolvides;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import gartanor.com.noteolvides.classes.AlarmComprarReceiver;
import gartanor.com.noteolvides.classes.AlarmReceiver;
import gartanor.com.noteolvides.classes.Settings;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {

    @Test
    public void settingsFromMainSaveTheTakePillReminderAndRescheduleIt() throws Exception {
        offline();
        choosePill(94, 5);
        MainActivity main = start(MainActivity.class);
        // The settings button sits in the action bar's custom view; its click must start
        // SettingsActivity, which is then started from that same intent.
        main.getSupportActionBar().getCustomView().findViewById(R.id.btnSettings).performClick();
        Intent intent = started(main);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = start(SettingsActivity.class, intent);
        ListView list = list(settings);
        assertEquals("Femexin", text(list, 0, R.id.txtSubtitle));

        click(list, 3);
        TimePickerDialog time = (TimePickerDialog) dialog(settings, "date");
        Calendar shown = Calendar.getInstance();
        shown.setTime(stored().getHorario_recordatorio_tomar_pastillas());
        // The time picker must open on the hour already stored.
        assertEquals("opens on the stored time", shown.get(Calendar.HOUR_OF_DAY), shadowOf(time).getHourOfDay());
        time.updateTime(7, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("07:30", text(list, 3, R.id.txtSubtitle));
        Calendar saved = Calendar.getInstance();
        saved.setTime(stored().getHorario_recordatorio_tomar_pastillas());
        assertEquals(7, saved.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, saved.get(Calendar.MINUTE));
        List<Calendar> takeAlarms = alarmsOf(AlarmReceiver.class);
        // Many days of take alarms are expected, and each of them must now ring at 07:30.
        assertTrue(takeAlarms.size() >= 39);
        for (Calendar alarm : takeAlarms) {
            assertEquals(7, alarm.get(Calendar.HOUR_OF_DAY));
            assertEquals(30, alarm.get(Calendar.MINUTE));
        }

        ((Switch) row(list, 2).findViewById(R.id.aSwitch)).setChecked(false);
        // Switching the reminder off stores false and removes every take alarm; switching it back
        // on must schedule as many as before.
        assertFalse(stored().isRecordatorio_tomar_pastillas());
        assertTrue(alarmsOf(AlarmReceiver.class).isEmpty());
        ((Switch) row(list, 2).findViewById(R.id.aSwitch)).setChecked(true);
        assertTrue(stored().isRecordatorio_tomar_pastillas());
        assertEquals(takeAlarms.size(), alarmsOf(AlarmReceiver.class).size());
    }

    @Test
    public void startDateDaysBeforeAndTimeMoveTheBuyReminder() {
        // Pill 94 chosen today, so the start date picker opens on today's day of the month.
        choosePill(94, 0);
        SettingsActivity settings = start(SettingsActivity.class);
        ListView list = list(settings);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -5);

        click(list, 1);
        DatePickerDialog date = (DatePickerDialog) dialog(settings, "date");
        assertEquals("opens on the start date", Calendar.getInstance().get(Calendar.DAY_OF_MONTH), shadowOf(date).getDayOfMonth());
        date.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Util.getInstance().getDateFormat(start), text(list, 1, R.id.txtSubtitle));
        assertEquals(Util.getInstance().getDateFormat(start), Util.getInstance().getDateFormat(stored().getFecha_inicio()));
        // Femexin's new pack comes on day 29; the buy reminder is 2 days before, at 10:00.
        Calendar buy = (Calendar) start.clone();
        // Day 29 is 28 days after the start, and 2 days before that is 26 days after it; from a
        // start 5 days back, that is 21 days from today.
        buy.add(Calendar.DATE, 28 - 2);
        assertBuyAlarmOn(buy);

        click(list, 7);
        AlertDialog number = (AlertDialog) dialog(settings, "number");
        NumberPicker picker = (NumberPicker) ((ViewGroup) number.findViewById(android.R.id.custom)).getChildAt(0);
        // The picker's values count from 1 while the shown strings count from 0, so value v shows
        // displayedValues[v − 1]; "2" is the stored default.
        assertEquals("2", picker.getDisplayedValues()[picker.getValue() - 1]);
        picker.setValue(5);
        number.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("5", text(list, 7, R.id.txtSubtitle));
        assertEquals(5, stored().getRecordarme_dias_antes());
        // 5 days before instead of 2 brings the buy alarm 3 days earlier, still at 10:00.
        buy.add(Calendar.DATE, -3);
        assertBuyAlarmOn(buy);

        click(list, 8);
        TimePickerDialog time = (TimePickerDialog) dialog(settings, "date");
        time.updateTime(9, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("09:45", text(list, 8, R.id.txtSubtitle));
        // assertBuyAlarmOn has just shown that exactly one buy alarm exists, so get(0) is that
        // alarm.
        Calendar alarm = alarmsOf(AlarmComprarReceiver.class).get(0);
        assertEquals(9, alarm.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, alarm.get(Calendar.MINUTE));
        ((Switch) row(list, 6).findViewById(R.id.aSwitch)).setChecked(false);
        assertFalse(stored().isRecordatorio_comprar_pastillas());
    }

    @Test
    public void aRecreatedNumberPickerKeepsItsValues() {
        choosePill(94, 0);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        click(list(controller.get()), 7);
        // The pending transaction must run before recreate, so the dialog fragment exists and gets
        // restored; the new picker must show "2" again.
        controller.get().getFragmentManager().executePendingTransactions();
        SettingsActivity settings = controller.recreate().get();
        AlertDialog number = (AlertDialog) dialog(settings, "number");
        NumberPicker picker = (NumberPicker) ((ViewGroup) number.findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals("2", picker.getDisplayedValues()[picker.getValue() - 1]);
    }

    @Test
    public void messagePopupSavesOnOkAndLeavesItOnClose() {
        SettingsActivity settings = start(SettingsActivity.class);
        ListView list = list(settings);
        click(list, 4);
        // The message popup is a plain dialog rather than a fragment, so it is taken as the latest
        // shown dialog.
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.txtMsg)).setText("Otra cosa");
        // Close drops the edit: the stored message stays at its default.
        popup.findViewById(R.id.btnClose).performClick();
        assertFalse(popup.isShowing());
        assertEquals("Tomar Pastilla", stored().getMensaje());

        click(list, 4);
        popup = ShadowDialog.getLatestDialog();
        EditText txtMsg = (EditText) popup.findViewById(R.id.txtMsg);
        assertEquals("Tomar Pastilla", txtMsg.getText().toString());
        txtMsg.setText("Hora de la pastilla");
        popup.findViewById(R.id.btnOk).performClick();
        assertFalse(popup.isShowing());
        assertEquals("Hora de la pastilla", stored().getMensaje());
        assertEquals("Hora de la pastilla", text(list, 4, R.id.txtSubtitle));
    }

    @Test
    public void goToPillsOpensThePillListAtOnceAndTheChoiceShowsOnReturn() {
        SettingsActivity settings = start(SettingsActivity.class,
                new Intent(app, SettingsActivity.class).putExtra("goToPills", true));
        // The goToPills extra makes the activity start PillsActivity for a result at once, and row
        // 0 shows "Elegir" while no pill is chosen.
        ShadowActivity.IntentForResult next = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(PillsActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("Elegir", text(list(settings), 0, R.id.txtSubtitle));

        // The pill is stored here as if PillsActivity had chosen it; the OK result must refresh
        // row 0 with the new pill's name.
        choosePill(114, 0);
        shadowOf(settings).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertEquals("Ginovin", text(list(settings), 0, R.id.txtSubtitle));
    }

    private static Settings stored() {
        return DataController.getInstance().getSettings();
    }

    /** Trigger times of the scheduled alarms that go to this receiver. */
    private List<Calendar> alarmsOf(Class<?> receiver) {
        // Each trigger time becomes a Calendar in the default time zone, so tests can check its
        // hour and minute.
        List<Calendar> times = new ArrayList<>();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                Calendar time = Calendar.getInstance();
                time.setTimeInMillis(alarm.triggerAtTime);
                times.add(time);
            }
        }
        return times;
    }

    private void assertBuyAlarmOn(Calendar day) {
        List<Calendar> buyAlarms = alarmsOf(AlarmComprarReceiver.class);
        // Exactly one buy alarm is expected, at 10:00 by default, on the given day.
        assertEquals(1, buyAlarms.size());
        Calendar alarm = buyAlarms.get(0);
        assertEquals(Util.getInstance().getDateFormat(day), Util.getInstance().getDateFormat(alarm));
        assertEquals(10, alarm.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, alarm.get(Calendar.MINUTE));
    }

    private static Dialog dialog(Activity activity, String tag) {
        // Running the pending transactions first lets findFragmentByTag see the fragment that the
        // row click has just shown.
        activity.getFragmentManager().executePendingTransactions();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }
}
