/*
 * Tests the popups MainActivity shows over the calendar, and how the start date moves when a new
 * package begins, under Robolectric. Each test stores Settings through DataController, starts or
 * resumes the activity, takes the showing dialog with popup() and presses a button with click(),
 * which idles the main looper and checks that the popup closed. Results are read back from
 * DataController's stored settings, pills and pill registers, and from the AlarmManager shadow,
 * where alarm() finds a scheduled alarm by its request code. Robolectric collects shown dialogs
 * across the test, so popup() only trusts the latest one while it is showing.
 */
package gartanor.com.noteolvides;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import gartanor.com.noteolvides.classes.AlarmPosponerReceiver;
import gartanor.com.noteolvides.classes.Pill;
import gartanor.com.noteolvides.classes.PillRegister;
import gartanor.com.noteolvides.classes.Settings;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The popups on the calendar, and a new package on resume. */
public class PopupsTest extends AppTestCase {

    @Test
    public void takePillPopupTomadaRegistersToday() {
        // Pill 94, chosen three days back, with today's reminder time at 00:00, a time that has
        // already passed when the activity starts.
        Settings settings = choosePill(94, 3);
        settings.setHorario_recordatorio_tomar_pastillas(midnight(0));
        settings.setMensaje("Hora de la pastilla");
        save(settings);
        start(MainActivity.class);

        Dialog popup = popup();
        assertEquals("Hora de la pastilla", ((TextView) popup.findViewById(R.id.txtMsg)).getText().toString());
        // Tomada is expected to store a register for today's date and to leave no postponement
        // behind.
        click(popup, R.id.btnTomada);
        assertNotNull(DataController.getInstance().getPillRegisterByDate(Calendar.getInstance()));
        assertFalse(settings().isPosponer_tomar_pastilla());
    }

    @Test
    public void takePillPopupPosponerMovesTheReminderFiveMinutesOn() {
        Settings settings = choosePill(94, 3);
        settings.setHorario_recordatorio_tomar_pastillas(midnight(0));
        save(settings);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        // Reading the clock on both sides of the click covers a minute change during it: the
        // stored time must be five minutes past one of the two readings.
        Calendar before = Calendar.getInstance();
        click(popup(), R.id.btnPosponer);
        Calendar after = Calendar.getInstance();
        settings = settings();
        assertTrue(settings.isPosponer_tomar_pastilla());
        before.add(Calendar.MINUTE, 5);
        after.add(Calendar.MINUTE, 5);
        String postponed = Util.getInstance().dateToString(settings.getPosponer_tomar_pastilla_date());
        assertTrue(postponed, postponed.equals(Util.getInstance().dateToString(before)) || postponed.equals(Util.getInstance().dateToString(after)));
        // Request code 50 marks the postponed take-pill alarm, which must go to
        // AlarmPosponerReceiver.
        ScheduledAlarm alarm = alarm(50);
        assertEquals(AlarmPosponerReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Only the text after the first 11 characters of each formatted date is compared, so the
        // alarm's date part is not checked here.
        assertEquals(postponed.substring(11), Util.getInstance().dateToString(new Date(alarm.triggerAtTime)).substring(11));

        // Resuming before the postponed time must not open the popup again.
        main.pause().resume();
        assertNull("still postponed", popup());
        // One minute in the past makes the postponement due, so the next resume shows the popup
        // and clears the flag.
        settings.setPosponer_tomar_pastilla_date(new Date(System.currentTimeMillis() - 60000));
        save(settings);
        main.pause().resume();
        assertNotNull("the postponed time has come", popup());
        assertFalse(settings().isPosponer_tomar_pastilla());

        // Postponed at 23:55, the reminder rings at midnight, on the next day.
        settings.setPosponer_tomar_pastilla(true);
        settings.setPosponer_tomar_pastilla_date(midnight(1));
        save(settings);
        // setAlarms schedules again from the stored settings, so alarm 50 is looked up afresh
        // rather than reusing the earlier ScheduledAlarm.
        Util.getInstance().setAlarms(app);
        assertEquals(Util.getInstance().dateToString(midnight(1)), Util.getInstance().dateToString(new Date(alarm(50).triggerAtTime)));
    }

    @Test
    public void buyPopupPosponerMovesItToTomorrowAndDoneHidesIt() {
        // The expected title names the weekday two days from today, formatted in Spanish (Uruguay)
        // as the popup shows it; with pill 114 chosen 26 days back, 26 + 2 = 28 days after the
        // start.
        String weekday = new SimpleDateFormat("EEEE", new Locale("es", "UY")).format(midnight(2));
        Settings settings = choosePill(114, 26);
        settings.setHorario_recordatorio_comprar_pastillas(midnight(0));
        settings.setHorario_recordatorio_tomar_pastillas(midnight(0));
        // Starting from one repetition, one Posponer click is expected to raise the count to 2.
        settings.setPosponer_comprar_pastilla_repeticiones(1);
        save(settings);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        // The pill is not taken yet, so the take-pill popup opens over the buy popup.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // The first dialog shown is the buy popup, since the take-pill popup opened after it.
        Dialog popup = ShadowDialog.getShownDialogs().get(0);
        assertEquals("El próximo " + weekday + " comienza la toma de un nuevo paquete.",
                ((TextView) popup.findViewById(R.id.txtTitle)).getText().toString());
        click(popup, R.id.btnPosponer);
        settings = settings();
        assertTrue(settings.isPosponer_comprar_pastilla());
        String postponed = Util.getInstance().dateToString(settings.getPosponer_comprar_pastilla_date());
        assertEquals(Util.getInstance().dateToString(midnight(1)), postponed);
        assertEquals(2, settings.getPosponer_comprar_pastilla_repeticiones());
        // Request code 70 marks the buy alarm; it must trigger at the stored postponed time.
        assertEquals(postponed, Util.getInstance().dateToString(new Date(alarm(70).triggerAtTime)));

        // With today's pill taken, the take-pill popup has no reason to come back, and the next
        // resumes are expected to show only the buy popup.
        takenToday();
        main.pause().resume();
        assertNull("still postponed", popup());
        settings.setPosponer_comprar_pastilla_date(new Date(System.currentTimeMillis() - 60000));
        save(settings);
        main.pause().resume();
        // Tomada on the buy popup hides it, ends the postponement and sets the repetition count
        // back to 0.
        click(popup(), R.id.btnTomada);
        settings = settings();
        assertFalse(settings.isShow_popup_comprar_pastilla());
        assertFalse(settings.isPosponer_comprar_pastilla());
        assertEquals(0, settings.getPosponer_comprar_pastilla_repeticiones());
    }

    @Test
    public void divaContinuoRestChoiceTheDayBeforeTheNextPackage() {
        // Day 27 of the Util.ID_DIVINA_CONTINUO pack, with the buy popup off and today's pill
        // taken, so the popup expected on start is the rest-days choice.
        Settings settings = choosePill(Util.ID_DIVINA_CONTINUO, 27);
        settings.setShow_popup_comprar_pastilla(false);
        save(settings);
        takenToday();
        start(MainActivity.class);
        // Posponer takes the rest: the pill gets 4 rest days and its next package moves from day
        // 29 to 29 + 4 = 33.
        click(popup(), R.id.btnPosponer);
        Pill pill = DataController.getInstance().getPillById(Util.ID_DIVINA_CONTINUO);
        assertEquals(4, pill.getDescanso());
        assertEquals(33, pill.getComienzo_de_nuevo_paquete_dia());
        assertFalse(settings().isShow_popup_descanso_divinocontinuo());

        // The next pack's eve, 4 rest days later.
        settings = choosePill(Util.ID_DIVINA_CONTINUO, 31);
        settings.setShow_popup_descanso_divinocontinuo(true);
        save(settings);
        start(MainActivity.class);
        // Tomada skips the rest: 0 rest days, and the next package is back on day 29.
        click(popup(), R.id.btnTomada);
        pill = DataController.getInstance().getPillById(Util.ID_DIVINA_CONTINUO);
        assertEquals(0, pill.getDescanso());
        assertEquals(29, pill.getComienzo_de_nuevo_paquete_dia());
        assertFalse(settings().isShow_popup_descanso_divinocontinuo());
    }

    @Test
    public void aNewPackageMovesTheStartDateAndShowsThePackagePopupsAgain() {
        // Day 28 of pill 94, with both package popups off, so the test can see that a new package
        // turns them back on.
        Settings settings = choosePill(94, 28);
        settings.setShow_popup_comprar_pastilla(false);
        settings.setShow_popup_descanso_divinocontinuo(false);
        save(settings);
        // The next package's date is read before the activity starts, since starting it moves the
        // stored start date.
        String nextPackage = Util.getInstance().dateToString(Util.getInstance().dateNextPackage);
        start(MainActivity.class);

        settings = settings();
        assertEquals(nextPackage, Util.getInstance().dateToString(settings.getFecha_inicio()));
        assertTrue(settings.isShow_popup_comprar_pastilla());
        assertTrue(settings.isShow_popup_descanso_divinocontinuo());
    }

    @Test
    public void theStartDateMovesOnlyOnceTheNextPackageDayHasCome() {
        // Chosen 27 days back, so today is day 28 and the start date must stay where it is.
        String started = Util.getInstance().dateToString(choosePill(94, 27).getFecha_inicio());
        start(MainActivity.class);
        assertEquals("day 28", started, Util.getInstance().dateToString(settings().getFecha_inicio()));

        // Chosen 30 days back, two days past day 29, so the start date must jump to the next
        // package's date.
        choosePill(94, 30);
        String nextPackage = Util.getInstance().dateToString(Util.getInstance().dateNextPackage);
        start(MainActivity.class);
        assertEquals("two days late", nextPackage, Util.getInstance().dateToString(settings().getFecha_inicio()));
    }

    /** The scheduled alarm with this request code. */
    private ScheduledAlarm alarm(int requestCode) {
        // The loop keeps the last match, so with several alarms under one request code the one
        // scheduled last wins.
        ScheduledAlarm alarm = null;
        for (ScheduledAlarm scheduled : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(scheduled.operation).getRequestCode() == requestCode) {
                alarm = scheduled;
            }
        }
        assertNotNull(alarm);
        return alarm;
    }

    /** The popup on show, or null. */
    private Dialog popup() {
        // The latest dialog may already be dismissed, so a dialog that is no longer showing counts
        // as no popup.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void click(Dialog popup, int button) {
        popup.findViewById(button).performClick();
        // Idling runs the work the click posted, so its saves are done before the test reads the
        // settings.
        idle();
        assertFalse("the popup closes", popup.isShowing());
    }

    private static Settings settings() {
        return DataController.getInstance().getSettings();
    }

    /**
     * Returns its argument so a call can save and pass on the same object.
     */
    private static Settings save(Settings settings) {
        DataController.getInstance().saveSettings(settings);
        return settings;
    }

    private void takenToday() {
        PillRegister register = new PillRegister();
        register.setDate(new Date());
        DataController.getInstance().savePillRegister(register);
    }

    /** 00:00 of the day this many days from today. */
    private static Date midnight(int days) {
        // Seconds and milliseconds keep the current values; comparisons go through dateToString.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        return c.getTime();
    }
}
