/*
 * Tests the reminder alarms and the receivers they fire. MainActivity must start ServiceAlarm,
 * which schedules the take and buy alarms; AlarmReceiver and AlarmComprarReceiver must post a
 * notification with the expected text, sound and channel, or none when the pill is taken, in rest
 * days, when turned off, or when another time replaces the daily one. The receivers match the
 * reminder against the current minute, so each test body runs inside inOneMinute and stores its
 * notifications in posted, and the assertions run only after that. fire() clears earlier
 * notifications, sends the broadcast straight to a receiver, idles the looper and returns the
 * first notification, or null.
 */
package gartanor.com.noteolvides;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.Date;

import gartanor.com.noteolvides.classes.AlarmComprarReceiver;
import gartanor.com.noteolvides.classes.AlarmReceiver;
import gartanor.com.noteolvides.classes.CustomAlarm;
import gartanor.com.noteolvides.classes.PillRegister;
import gartanor.com.noteolvides.classes.ServiceAlarm;
import gartanor.com.noteolvides.classes.Settings;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scheduled reminders fire their receivers, which post the notification. */
public class RemindersTest extends AppTestCase {

    /**
     * Shared ending of the buy reminder text, after the count of days left.
     */
    private static final String BUY = " comenzará la toma de un nuevo paquete. No te olvides de comprarlo.";
    /**
     * Filled inside the steps and checked afterwards; a rerun in the next minute overwrites every
     * slot it reaches, and four slots cover the most fire calls in one test.
     */
    private final Notification[] posted = new Notification[4];

    @Test
    public void theReminderAtItsMinutePostsTheChosenMessageAndMelody() {
        // One-element array, so the lambda can hand the fired alarm out.
        final ScheduledAlarm[] first = new ScheduledAlarm[1];
        // Set inside the steps, so the expected trigger time comes from the run that finishes
        // within one minute.
        final Calendar time = Calendar.getInstance();
        inOneMinute(() -> {
            time.setTime(new Date());
            Settings settings = choosePill(94, 3);
            settings.setHorario_recordatorio_tomar_pastillas(time.getTime());
            settings.setMensaje("Hora de la pastilla");
            settings.setMelodia_tomar_pastillas("mel4");
            save(settings);
            start(MainActivity.class);
            // MainActivity is expected to have started ServiceAlarm; the service is built from
            // that intent and given onStartCommand with flags 0 and start id 1.
            Intent service = shadowOf(app).getNextStartedService();
            assertEquals(ServiceAlarm.class.getName(), service.getComponent().getClassName());
            Robolectric.buildService(ServiceAlarm.class, service).create().startCommand(0, 1);
            assertTrue(scheduled(AlarmComprarReceiver.class));
            // The earliest scheduled alarm is fired by hand; it must be the take-pill alarm for
            // AlarmReceiver.
            first[0] = alarms().peekNextScheduledAlarm();
            alarms().fireAlarm(first[0]);
            idle();
            posted[0] = shadowOf(notifications()).getNotification(0);
        });
        assertEquals(AlarmReceiver.class.getName(), receiver(first[0]));
        // The reminder time was the current moment, so today's slot has passed and the alarm must
        // fall at the same time one day later.
        time.add(Calendar.DATE, 1);
        assertEquals("today's time has passed", Util.getInstance().dateToString(time), Util.getInstance().dateToString(new Date(first[0].triggerAtTime)));
        assertEquals("Hora de la pastilla", text(posted[0]));
        // The melody name mel4 is expected to become an android.resource URI for R.raw.mel4.
        assertEquals(Uri.parse("android.resource://gartanor.com.noteolvides/" + R.raw.mel4), posted[0].sound);
        NotificationChannel channel = notifications().getNotificationChannel(posted[0].getChannelId());
        // On Android 8 and later the channel's sound plays, so the channel must carry the same URI
        // and an importance of at least the default.
        assertEquals("Android 8+ plays the channel's sound", posted[0].sound, channel.getSound());
        assertTrue(channel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT);
    }

    @Test
    public void noReminderOnATakenDayInTheRestDaysOrWhenTurnedOff() {
        inOneMinute(() -> {
            // Pill 94 on day 3, reminded right now, with the default message.
            remindNow(94, 3);
            posted[0] = fire(AlarmReceiver.class);
            PillRegister taken = new PillRegister();
            taken.setDate(new Date());
            // Once today's register is stored, the same broadcast must post nothing.
            DataController.getInstance().savePillRegister(taken);
            posted[1] = fire(AlarmReceiver.class);
            // Today's register is removed, so it cannot hide the reminders in the steps that
            // follow.
            DataController.getInstance().deletePillRegister(DataController.getInstance().getPillRegisterByDate(Calendar.getInstance()));

            // Day 23 of pill 94 is expected to fall in the rest days, when no reminder posts.
            remindNow(94, 23);
            posted[2] = fire(AlarmReceiver.class);

            Settings settings = remindNow(94, 3);
            settings.setRecordatorio_tomar_pastillas(false);
            save(settings);
            posted[3] = fire(AlarmReceiver.class);
        });
        assertEquals("Tomar Pastilla", text(posted[0]));
        assertNull("taken today", posted[1]);
        assertNull("rest day", posted[2]);
        assertNull("reminder off", posted[3]);
        // The last step left the reminder off, so setAlarms must schedule no AlarmReceiver alarm.
        Util.getInstance().setAlarms(app);
        assertFalse(scheduled(AlarmReceiver.class));
    }

    @Test
    public void aCustomAlarmForTodayOrAPostponementReplacesTheDailyTime() {
        inOneMinute(() -> {
            Calendar other = Calendar.getInstance();
            // Two hours on, wrapping past midnight with % 24, e.g. 23 becomes 1; only the hour
            // changes, so the result may fall earlier today.
            other.set(Calendar.HOUR_OF_DAY, (other.get(Calendar.HOUR_OF_DAY) + 2) % 24);
            Settings settings = remindNow(94, 3);
            settings.setHorario_recordatorio_tomar_pastillas(other.getTime());
            save(settings);
            CustomAlarm custom = new CustomAlarm();
            custom.setDate(new Date());
            // A custom alarm for now is expected to ring even though the daily time is two hours
            // away.
            DataController.getInstance().saveCustomAlarm(custom);
            posted[0] = fire(AlarmReceiver.class);

            remindNow(94, 3);
            DataController.getInstance().deleteCustomAlarm(DataController.getInstance().getCustomAlarmByDate(Calendar.getInstance()));
            // The daily time is now, but today's custom alarm is at the other hour, so nothing may
            // post.
            custom.setDate(other.getTime());
            DataController.getInstance().saveCustomAlarm(custom);
            posted[1] = fire(AlarmReceiver.class);
            DataController.getInstance().deleteCustomAlarm(DataController.getInstance().getCustomAlarmByDate(Calendar.getInstance()));

            settings = remindNow(94, 3);
            settings.setPosponer_tomar_pastilla(true);
            settings.setPosponer_tomar_pastilla_date(new Date());
            settings.setHorario_recordatorio_tomar_pastillas(other.getTime());
            // Postponed to now while the daily time is elsewhere: the reminder posts.
            posted[2] = fire(AlarmReceiver.class, settings);

            // Postponed to the other hour while the daily time is now: nothing posts.
            settings.setPosponer_tomar_pastilla_date(other.getTime());
            settings.setHorario_recordatorio_tomar_pastillas(new Date());
            posted[3] = fire(AlarmReceiver.class, settings);
        });
        assertNotNull("custom alarm now", posted[0]);
        assertNull("daily time now, custom alarm at another time", posted[1]);
        assertNotNull("postponed to now", posted[2]);
        assertNull("daily time now, postponed to another time", posted[3]);
    }

    @Test
    public void theBuyReminderSaysHowManyDaysAreLeft() {
        inOneMinute(() -> {
            // Pill 114 chosen 26 days back, with the default of 2 days before, must say two days
            // are left.
            Settings settings = choosePill(114, 26);
            settings.setHorario_recordatorio_comprar_pastillas(new Date());
            settings.setMelodia_comprar_pastillas("mel5");
            posted[0] = fire(AlarmComprarReceiver.class, settings);

            // Day 27 with 1 day before must say one day is left.
            settings = choosePill(114, 27);
            settings.setRecordarme_dias_antes(1);
            posted[1] = fire(AlarmComprarReceiver.class, settings);

            // Day 20, 2 days before, postponed once: the text is expected to read one day left, 2
            // − 1, even though the pack started only 20 days ago.
            settings = choosePill(114, 20);
            settings.setRecordarme_dias_antes(2);
            settings.setPosponer_comprar_pastilla(true);
            settings.setPosponer_comprar_pastilla_date(new Date());
            settings.setPosponer_comprar_pastilla_repeticiones(1);
            posted[2] = fire(AlarmComprarReceiver.class, settings);
        });
        assertEquals("En 2 días" + BUY, text(posted[0]));
        assertEquals(Uri.parse("android.resource://gartanor.com.noteolvides/" + R.raw.mel5), posted[0].sound);
        assertEquals("En 1 día" + BUY, text(posted[1]));
        assertEquals("2 days before, postponed once", "En 1 día" + BUY, text(posted[2]));
    }

    /**
     * The reminders match the current minute: the steps run again, from the settings of a fresh
     * install, when the clock moved on to the next minute meanwhile.
     */
    private void inOneMinute(Runnable steps) {
        // At most two runs; if the clock also turns during the second run, the loop ends without a
        // further check.
        for (int run = 0; run < 2; run++) {
            long minute = System.currentTimeMillis() / 60000;
            // Clearing the "settings" preferences makes each run start from a fresh install's
            // settings, whatever the earlier run saved.
            app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().clear().commit();
            steps.run();
            // Whole minutes since the epoch; the same value before and after means every step ran
            // within one minute.
            if (System.currentTimeMillis() / 60000 == minute) {
                return;
            }
        }
    }

    private Settings remindNow(int pill, int daysAgo) {
        Settings settings = choosePill(pill, daysAgo);
        settings.setHorario_recordatorio_tomar_pastillas(new Date());
        return save(settings);
    }

    private static Settings save(Settings settings) {
        DataController.getInstance().saveSettings(settings);
        return settings;
    }

    private Notification fire(Class<?> receiver, Settings settings) {
        save(settings);
        return fire(receiver);
    }

    /** Delivers the alarm's broadcast to its receiver; the notification it posted, or null. */
    private Notification fire(Class<?> receiver) {
        // After cancelAll, notification 0 can only come from this broadcast, and it is null when
        // the receiver posts nothing.
        notifications().cancelAll();
        // An explicit intent reaches the receiver straight away, without going through the
        // AlarmManager.
        app.sendBroadcast(new Intent(app, receiver));
        idle();
        return shadowOf(notifications()).getNotification(0);
    }

    private boolean scheduled(Class<?> receiver) {
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (receiver.getName().equals(receiver(alarm))) {
                return true;
            }
        }
        return false;
    }

    private static String receiver(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
    }

    private static String text(Notification notification) {
        // The notification's body text, where the reminder message and the days-left text are
        // expected.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
