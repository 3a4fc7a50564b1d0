/*
 * Central singleton that holds app-wide state (selected items, lists, a shared Context and a copy
 * of the settings) together with helpers for pill reminder alarms, notifications, date comparison
 * and formatting, resource lookup and file logging. setAlarms drives the scheduling. It cancels
 * the daily take alarms, recomputes the package and rest dates from the stored settings and chosen
 * pill, stores the settings on the singleton, then queues daily, postponed and custom take alarms
 * and the buy reminders through AlarmManager. runAlarm checks the current minute against the same
 * settings and dates, and only on a match does sendNewLocalNotification post a notification. The
 * two posponer methods save a postponement into the settings and call setAlarms again. Most
 * instance methods reach state through getInstance(), so the singleton's context and settings
 * fields must be set before they run.
 */
package gartanor.com.noteolvides.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewPropertyAnimator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import gartanor.com.noteolvides.MainActivity;
import gartanor.com.noteolvides.R;
import gartanor.com.noteolvides.SplashScreenActivity;
import gartanor.com.noteolvides.classes.AlarmComprarReceiver;
import gartanor.com.noteolvides.classes.AlarmPosponerComprarReceiver;
import gartanor.com.noteolvides.classes.AlarmPosponerReceiver;
import gartanor.com.noteolvides.classes.AlarmReceiver;
import gartanor.com.noteolvides.classes.Banner;
import gartanor.com.noteolvides.classes.CustomAlarm;
import gartanor.com.noteolvides.classes.Event;
import gartanor.com.noteolvides.classes.Melodia;
import gartanor.com.noteolvides.classes.Note;
import gartanor.com.noteolvides.classes.Pill;
import gartanor.com.noteolvides.classes.PillRegister;
import gartanor.com.noteolvides.classes.Settings;
import gartanor.com.noteolvides.classes.Surprise;
import gartanor.com.noteolvides.listeners.ChangeMonthCalendar;
import gartanor.com.noteolvides.listeners.IAnimation;
import gartanor.com.noteolvides.listeners.OpenContextMenuActivity;

public class Util {

    /**
     * Created lazily by getInstance; every later call returns this same object, and most methods
     * below read shared state through it rather than through this.
     */
    private static Util instance;

    /**
     * Shared Context used by isConnected, getRawId, getResourceId, isMyServiceRunning,
     * cancelNotification, the dp conversions and the two posponer methods; nothing in this class
     * assigns it, so it must be set on the singleton before any of those run.
     */
    public Context context;
    public Surprise surpriseSelected;
    public Date dateSelected;
    public static boolean showCalendar;
    /**
     * Holds the same value as the id of one entry written by saveLocalPills.
     */
    public static int ID_DIVINA_CONTINUO = 80;
    public Note noteSelected;
    /**
     * Filled by calculateDatesPill; runAlarm treats the days after dateNextStartRest up to and
     * including dateNextEndRest as rest days with no take reminder.
     */
    public Date dateNextEndRest;
    public Date dateNextStartRest;
    /**
     * Also set by calculateDatesPill; setComprarAlarm and runAlarm count the buy reminder back
     * from it, and setAlarms schedules nothing while it is null.
     */
    public Date dateNextPackage;
    public Date dateFirstMenstruacion;
    /**
     * Filled once by getInstance from getMelodias.
     */
    public ArrayList<Melodia> melodias;
    public ArrayList<Pill> pills;
    public ArrayList<PillRegister> pillsRegister = new ArrayList<>();
    public ArrayList<Note> notes = new ArrayList<>();
    public ArrayList<Event> events = new ArrayList<>();
    public ArrayList<Surprise> surprises;
    public Event eventSelected;
    public Pill pillSelected;
    /**
     * Settings copy stored by setAlarms; setMainAlarm, setPosponerAlarm, setPosponerComprarAlarm,
     * posponerComprarPastilla and runAlarm read hours and postpone dates from this field rather
     * than from DataController, so setAlarms must have stored it first.
     */
    public Settings settings;
    public SplashScreenActivity splashScreenActivity;
    public ChangeMonthCalendar listenerChangeMonthCalendar;
    public OpenContextMenuActivity listenerOpenContextMenuActivity;
    public Banner banner;


    /**
     * The first call builds the instance, gives pills an empty list and fills melodias with the
     * fixed melody list; later calls return the same object without touching it.
     */
    public static Util getInstance() {
        if (instance == null) {
            instance = new Util();
            instance.pills = new ArrayList<>();
            instance.melodias = instance.getMelodias();
        }
        return instance;
    }


    /**
     * Depends on the context field being set on this instance.
     */
    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo gives null and the result is false; a
        // network that is still connecting already counts as connected.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }



    //#################### ALARMAS ################
    //################# INICIO ALARMAS #############
    //#############################################
    public void setAlarms(Context context) {
        // Cancelling first removes the daily take alarms already queued, so the fresh set from
        // setMainAlarm does not sit beside stale ones; only the AlarmReceiver codes that
        // cancelAlarm walks are removed.
        cancelAlarm(context);
        Settings settings = DataController.getInstance().getSettings();
        // Recomputes the package and rest dates from the stored start date and chosen pill. If no
        // pill matches, the dates keep what an earlier call left, and on a first run they stay
        // null, so nothing below is scheduled.
        getInstance().calculateDatesPill();
        if(getInstance().dateNextPackage != null) {
            // Must come before the calls below, because setMainAlarm and setPosponerAlarm read the
            // reminder hour and postpone date from this field.
            getInstance().settings = settings;
            if (settings.isRecordatorio_tomar_pastillas()) {
                // Take reminders: daily alarms for the next 40 days, then any postponed take
                // alarm, then the custom alarms.
                setMainAlarm(context);
                setPosponerAlarm(context);
                setCustomAlarms(context);
            }
            if (settings.isRecordatorio_comprar_pastillas()) {
                // Buy reminders: the regular one counted back from dateNextPackage, then any
                // postponed one.
                setComprarAlarm(context);
                setPosponerComprarAlarm(context);
            }
        }
    }

    public void setCustomAlarms(Context context) {
        // One AlarmReceiver broadcast is queued per custom alarm returned here, at that alarm's
        // exact stored time.
        ArrayList<CustomAlarm> alarms = DataController.getInstance().getAllFutureCustomAlarm();
        int id = -80;
        for (int i = 0; i < alarms.size(); i++) {
            CustomAlarm customAlarm = alarms.get(i);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(customAlarm.getDate());
            // The code starts at -80 and takes 2*i off on each pass, giving -80, -82, -86, -92
            // and so on. These share the AlarmReceiver class with the main alarms, whose codes are
            // never negative, so none replaces another.
            id = id - i - i;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // With flags 0 an existing PendingIntent for the same code and Intent is reused, and
            // setting an alarm on it replaces the earlier trigger instead of adding another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, new Intent(context,
                    AlarmReceiver.class), 0);
            // The delay is the target minus now and is then added back to the current time, so the
            // trigger is in effect the target moment in wall-clock milliseconds.
            long timeInMilis = calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
            // Below API 19 set() is exact; from 19 the platform may batch set(), so setExact is
            // used, and from 23 setExactAndAllowWhileIdle also fires in Doze idle mode. The same
            // three-way choice repeats in every scheduling method here.
            if (Build.VERSION.SDK_INT < 19) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInMilis, pendingIntent);
            } else if (19 <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < 23) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInMilis, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= 23) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInMilis, pendingIntent);
            }
        }
    }

    /**
     * The buy reminder rings recordarme_dias_antes days before dateNextPackage, at the configured
     * buy hour and minute; seconds and milliseconds come from dateNextPackage. Example: next
     * package on day 29, 3 days before and a 09:30 setting give day 26 at 09:30.
     */
    public void setComprarAlarm(Context context) {
        Settings settings = DataController.getInstance().getSettings();
        getInstance().calculateDatesPill();
        Calendar calendarSettings = Calendar.getInstance();
        calendarSettings.setTime(settings.getHorario_recordatorio_comprar_pastillas());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getInstance().dateNextPackage.getTime());
        calendar.add(Calendar.DATE, -settings.getRecordarme_dias_antes());
        calendar.set(Calendar.HOUR_OF_DAY, calendarSettings.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendarSettings.get(Calendar.MINUTE));
        //para calcular el tiempo necesario para lanzar la siguiente alarma
        Calendar calendarSet;
        long timeInMilis;
        // A target already in the past is skipped, so after the reminder day no buy alarm is
        // queued until dateNextPackage moves on.
        if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Request code 60 with AlarmComprarReceiver, so scheduling again replaces the pending
            // buy alarm rather than adding a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    60, new Intent(context, AlarmComprarReceiver.class), 0);
            timeInMilis = calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
            if (Build.VERSION.SDK_INT < 19) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInMilis, pendingIntent);
            } else if (19 <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < 23) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInMilis, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= 23) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInMilis, pendingIntent);
            }
            calendarSet = Calendar.getInstance();
            calendarSet.setTimeInMillis(System.currentTimeMillis() + timeInMilis);
            // Records the computed trigger moment through appendLog.
            Util.getInstance().appendLog("SAMPLEDEV: alarm will run " + calendarSet.getTime());
        }
    }

    /**
     * The on/off flag is read from the stored settings, but the date comes from the singleton's
     * settings field, which setAlarms has just refreshed.
     */
    public void setPosponerComprarAlarm(Context context) {
        Settings settings = DataController.getInstance().getSettings();
        if (settings.isPosponer_comprar_pastilla()) {
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(Util.getInstance().settings.getPosponer_comprar_pastilla_date());
            // Postponed buy alarms use request code 70, and only when the stored postpone moment
            // is still in the future. It rings on the postponed day, at its hour and minute.
            if (calendar1.getTimeInMillis() > System.currentTimeMillis()) {
                Calendar calendar = (Calendar) calendar1.clone();
                // Only the seconds actually change, because minute and hour are copied from the
                // same calendar, so the alarm fires at the start of the postponed minute.
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, calendar1.get(Calendar.MINUTE));
                calendar.set(Calendar.HOUR_OF_DAY, calendar1.get(Calendar.HOUR_OF_DAY));
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                        70,
                        new Intent(context, AlarmPosponerComprarReceiver.class), 0);
                long timeInMilis = calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
                if (Build.VERSION.SDK_INT < 19) {
                    alarmManager.set(AlarmManager.RTC_WAKEUP,
                            System.currentTimeMillis() + timeInMilis, pendingIntent);
                } else if (19 <= Build.VERSION.SDK_INT &&
                        Build.VERSION.SDK_INT < 23) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                            System.currentTimeMillis() + timeInMilis, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= 23) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                            System.currentTimeMillis() + timeInMilis, pendingIntent);
                }
            }
        }
    }

    /**
     * Fires AlarmPosponerReceiver at the postponement that posponerTomadaPastilla stores, five
     * minutes after that request.
     */
    public void setPosponerAlarm(Context context) {
        Settings settings = DataController.getInstance().getSettings();
        if (settings.isPosponer_tomar_pastilla()) {
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(Util.getInstance().settings.getPosponer_tomar_pastilla_date());
            // The alarm rings on the postponed date, at its hour and minute, with no check that
            // the result is in the future. Request code 50 lets a new postponement replace the
            // earlier one.
            Calendar calendar = (Calendar) calendar1.clone();
            // Clearing the seconds puts the trigger at the start of the minute that runAlarm later
            // compares against the postpone date.
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, calendar1.get(Calendar.MINUTE));
            calendar.set(Calendar.HOUR_OF_DAY, calendar1.get(Calendar.HOUR_OF_DAY));
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    50, new Intent(context, AlarmPosponerReceiver.class), 0);
            long timeInMilis = calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
            if (Build.VERSION.SDK_INT < 19) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInMilis, pendingIntent);
            } else if (19 <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < 23) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInMilis, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= 23) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInMilis, pendingIntent);
            }
        }
    }

    /**
     * Queues the daily take reminder for the next 40 days at the configured hour and minute, with
     * seconds cleared. Rest days are not left out here; runAlarm drops them when the alarm fires.
     */
    public void setMainAlarm(Context context) {
        Calendar calendarSettings = Calendar.getInstance();
        calendarSettings.setTime(Util.getInstance().settings.getHorario_recordatorio_tomar_pastillas());
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, calendarSettings.get(Calendar.MINUTE));
        calendar.set(Calendar.HOUR_OF_DAY, calendarSettings.get(Calendar.HOUR_OF_DAY));
        // id adds i only on future days, so the codes run 0, 1, 3, 6, 10 and so on (i(i+1)/2 for
        // day i). If today's time has passed, day 0 is skipped and day 1 still gets code 1. The
        // highest code, for day 39, is 780.
        int id = 0;

        for (int i = 0; i < 40; i++) {
            // Today's slot is used only while its time is still ahead of now.
            if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                id = id + i;
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, new Intent(context,
                        AlarmReceiver.class), 0);
                long timeInMilis = calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
                if (Build.VERSION.SDK_INT < 19) {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInMilis, pendingIntent);
                } else if (19 <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < 23) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInMilis, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= 23) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInMilis, pendingIntent);
                }
            }
            // Calendar.add carries into the next month and year, so the 40 days may cross month
            // ends.
            calendar.add(Calendar.DATE, 1);
        }
    }


    /**
     * Walks the same running sum as setMainAlarm for 150 steps, codes 0, 1, 3, 6 and so on up to
     * 11175, which covers all 40 daily codes. A PendingIntent built with the same request code and
     * an equal Intent matches the queued one, and AlarmManager.cancel removes it.
     */
    public void cancelAlarm(Context context) {
        int id = 0;
        for (int i = 0; i < 150; i++) {
            id = id + i;
            Intent myIntent = new Intent(context, AlarmReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, myIntent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Reads the buy hour from this.settings, so setAlarms must have stored it beforehand; the
     * stored settings are then loaded separately for saving.
     */
    public void posponerComprarPastilla() {
        Calendar calendarSettings = Calendar.getInstance();
        calendarSettings.setTime(this.settings.getHorario_recordatorio_comprar_pastillas());
        Settings settings = DataController.getInstance().getSettings();
        Calendar calendar = Calendar.getInstance();
        // The postponement is tomorrow at the configured buy hour and minute.
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, calendarSettings.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendarSettings.get(Calendar.MINUTE));
        settings.setPosponer_comprar_pastilla(true);
        settings.setPosponer_comprar_pastilla_date(calendar.getTime());
        // The repetition count is what runAlarm subtracts from the days-before figure to word the
        // buy message.
        settings.setPosponer_comprar_pastilla_repeticiones(settings.getPosponer_comprar_pastilla_repeticiones()+1);
        DataController.getInstance().saveSettings(settings);
        // Rebuilds every alarm with the singleton's context, so setPosponerComprarAlarm queues the
        // new code-70 alarm.
        getInstance().setAlarms(context);
    }

    /**
     * Postpones the take reminder to five minutes from now. setAlarms then queues it through
     * setPosponerAlarm with request code 50.
     */
    public void posponerTomadaPastilla() {
        Settings settings = DataController.getInstance().getSettings();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 5);
        settings.setPosponer_tomar_pastilla(true);
        settings.setPosponer_tomar_pastilla_date(calendar.getTime());
        DataController.getInstance().saveSettings(settings);
        getInstance().setAlarms(context);
    }

    /**
     * Looks for a process named like this package with foreground importance; a null process list
     * counts as background.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Works out which notification, if any, belongs to the current minute. Each reminder posts
     * only when now matches its configured time to the minute, so a broadcast delivered in a later
     * minute posts nothing.
     */
    public void runAlarm(Context context) {
        Calendar calendar = Calendar.getInstance();
        Util.getInstance().appendLog("runAlarm " + calendar.getTime());
        if (Util.getInstance().settings.isRecordatorio_tomar_pastillas()) {
            // Returning here ends the whole method, so the buy check below is skipped as well
            // while no rest dates have been computed.
            if (getInstance().dateNextStartRest == null && getInstance().dateNextEndRest == null) {
                return;
            }
            Util.Comparation comparation = getInstance().compareOnlyDates(calendar.getTime(), getInstance().dateNextStartRest);
            Util.Comparation comparation2 = getInstance().compareOnlyDates(calendar.getTime(), getInstance().dateNextEndRest);
            // Take reminders are dropped on rest days, the dates after dateNextStartRest up to and
            // including dateNextEndRest. Example: starting on day 1 with 21 pill days and 7 rest
            // days gives start-rest day 21 and end-rest day 28, so days 22 to 28 are skipped.
            if (!(comparation == Util.Comparation.mayor && (comparation2 == Util.Comparation.minor ||
                    comparation2 == Util.Comparation.equal))) {
                PillRegister pillRegister = DataController.getInstance().getPillRegisterByDate(calendar);
                // A register for today means the pill is already recorded, so no take reminder is
                // posted.
                if (pillRegister == null) {
                    if (!Util.getInstance().settings.isPosponer_tomar_pastilla()) {
                        // Without a postponement, a custom alarm found for today takes the place
                        // of the usual reminder time; only hour and minute are compared with now.
                        CustomAlarm customAlarm = DataController.getInstance()
                                .getCustomAlarmByDate(calendar);
                        if (customAlarm != null) {
                            if (Util.getInstance().compareHours(calendar.getTime(), customAlarm.getDate()) == Util.Comparation.equal) {
                                Util.getInstance().sendNewLocalNotification(context, Util.getInstance()
                                        .settings.getMensaje(), Util.getInstance()
                                        .settings.getMelodia_tomar_pastillas());
                            }
                        } else {
                            if (Util.getInstance().compareHours(calendar.getTime(),
                                    Util.getInstance().settings.getHorario_recordatorio_tomar_pastillas()) ==
                                    Util.Comparation.equal) {
                                Util.getInstance().sendNewLocalNotification(context, Util.getInstance()
                                        .settings.getMensaje(), Util.getInstance()
                                        .settings.getMelodia_tomar_pastillas());
                            }
                        }
                    } else {
                        // With a postponement active, only its hour and minute are compared
                        // against now.
                        if (Util.getInstance().compareHours(calendar.getTime(),
                                Util.getInstance().settings.getPosponer_tomar_pastilla_date()) ==
                                Util.Comparation.equal) {
                            Util.getInstance().sendNewLocalNotification(context, Util.getInstance()
                                    .settings.getMensaje(), Util.getInstance()
                                    .settings.getMelodia_tomar_pastillas());
                        }
                    }
                }
            }
        }
        if (Util.getInstance().settings.isRecordatorio_comprar_pastillas()) {
            if (!Util.getInstance().settings.isPosponer_comprar_pastilla()) {
                // Rebuilds the same target that setComprarAlarm scheduled, then compares date,
                // hour and minute with now.
                Calendar calendarSettings = Calendar.getInstance();
                calendarSettings.setTime(Util.getInstance().settings.getHorario_recordatorio_comprar_pastillas());
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTimeInMillis(getInstance().dateNextPackage.getTime());
                calendar2.add(Calendar.DATE, -Util.getInstance().settings.getRecordarme_dias_antes());
                calendar2.set(Calendar.HOUR_OF_DAY, calendarSettings.get(Calendar.HOUR_OF_DAY));
                calendar2.set(Calendar.MINUTE, calendarSettings.get(Calendar.MINUTE));
                String message;
                // Days left = recordarme_dias_antes minus the postponements so far. Example: 3
                // days before and one postponement give "En 2 días"; a result of exactly 1 takes
                // the singular text.
                if (Util.getInstance().settings.getRecordarme_dias_antes() - Util.getInstance()
                        .settings.getPosponer_comprar_pastilla_repeticiones() == 1) {
                    message = "En 1 día comenzará la toma de un nuevo paquete. No te olvides de comprarlo.";
                } else {
                    message = "En " + (Util.getInstance().settings.getRecordarme_dias_antes()
                            - Util.getInstance().settings.getPosponer_comprar_pastilla_repeticiones()) +
                            " días comenzará la toma de un nuevo paquete. No te olvides de comprarlo.";
                }
                if (Util.getInstance().compareDatesAndHours(calendar.getTime(), calendar2.getTime()) ==
                        Util.Comparation.equal) {
                    Util.getInstance().sendNewLocalNotification(context, message,
                            Util.getInstance().settings.getMelodia_comprar_pastillas());
                }
            } else {
                // After a postponement, the buy notification goes out only if
                // show_popup_comprar_pastilla is set and now matches the postponed date to the
                // minute.
                if (Util.getInstance().settings.isShow_popup_comprar_pastilla()) {
                    String message;
                    Calendar calendar3 = Calendar.getInstance();
                    calendar3.setTimeInMillis(Util.getInstance().settings.getPosponer_comprar_pastilla_date().getTime());
                    if (Util.getInstance().settings.getRecordarme_dias_antes() - Util.getInstance()
                            .settings.getPosponer_comprar_pastilla_repeticiones() == 1) {
                        message = "En 1 día comenzará la toma de un nuevo paquete. No te olvides de comprarlo.";
                    } else {
                        message = "En " + (Util.getInstance().settings.getRecordarme_dias_antes()
                                - Util.getInstance().settings.getPosponer_comprar_pastilla_repeticiones()) +
                                " días comenzará la toma de un nuevo paquete. No te olvides de comprarlo.";
                    }
                    if (Util.getInstance().compareDatesAndHours(calendar.getTime(), calendar3.getTime()) ==
                            Util.Comparation.equal) {
                        Util.getInstance().sendNewLocalNotification(context, message,
                                Util.getInstance().settings.getMelodia_comprar_pastillas());
                    }
                }
            }
        }
    }

    /**
     * Posts with notification id 0, so each new reminder replaces the one shown and
     * cancelNotification removes it. Tapping opens MainActivity over its parent stack, carrying
     * the ALARM extra.
     */
    public Notification sendNewLocalNotification(Context context, String message, String melodia) {
        Util.getInstance().appendLog("sendNewLocalNotification " + Calendar.getInstance().getTime());
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("ALARM", "ALARM_TYPE");
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(intent);
        // The melody id is looked up as a raw resource name; for an unknown name getIdentifier
        // gives 0, and the URI then ends in /0.
        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/"
                + getInstance().getRawId(melodia));
        // From API 26 on, a notification has to be posted to a channel, and it plays the
        // channel's sound, which cannot change once the channel exists: each melody gets its own
        // channel, "1222" followed by the melody id, created before the builder refers to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel androidChannel;
            androidChannel = new NotificationChannel("1222" + melodia,
                    "SampleCo", NotificationManager.IMPORTANCE_DEFAULT);
            androidChannel.setSound(sound, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            // Sets whether notifications posted to this channel should display notification lights
            androidChannel.enableLights(true);
            // Sets whether notification posted to this channel should vibrate.
            androidChannel.enableVibration(true);
            // Sets the notification light color for notifications posted to this channel
            androidChannel.setLightColor(Color.RED);
            androidChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(androidChannel);
        }

// Gets a PendingIntent containing the entire back stack
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        //Construir la notificacion con los datos recibidos.
        Notification noti = new NotificationCompat.Builder(context, "1222" + melodia)
                .setContentTitle("No Te Olvides")
                .setContentText(message)
                .setTicker(message)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent).build();
        // Below API 26 the sound comes from this field rather than from a channel;
        // NotificationCompat ignores the channel id on those versions.
        noti.sound = sound;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is fixed, so only one reminder notification is ever on screen at a time.
        notificationManager.notify(0, noti);
        // The notification is posted either way. Only the return value depends on the foreground
        // check: the Notification in the background, null in the foreground.
        if (!getInstance().isAppOnForeground(context)) {
            return noti;
        }
        return null;
    }

    /**
     * Removes the id-0 notification that sendNewLocalNotification posts; it needs the context
     * field.
     */
    public void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
    }

    /**
     * minor means the first argument is earlier, mayor later, and equal the same at the precision
     * each method compares.
     */
    public enum Comparation {minor, mayor, equal}

    /**
     * Compares year, then month, then day of month, so the time of day never changes the result: a
     * late hour on one day against an early hour on the next still gives minor.
     */
    public Comparation compareOnlyDates(Date date1, Date date2) {
        Calendar calendarDate1 = Calendar.getInstance();
        calendarDate1.setTime(date1);
        calendarDate1.set(Calendar.HOUR, 0);
        calendarDate1.set(Calendar.MINUTE, 0);
        calendarDate1.set(Calendar.SECOND, 0);
        calendarDate1.set(Calendar.MILLISECOND, 0);

        Calendar calendarDate2 = Calendar.getInstance();
        calendarDate2.setTime(date2);
        calendarDate2.set(Calendar.HOUR, 0);
        calendarDate2.set(Calendar.MINUTE, 0);
        calendarDate2.set(Calendar.SECOND, 0);
        calendarDate2.set(Calendar.MILLISECOND, 0);

        if (calendarDate1.get(Calendar.YEAR) > calendarDate2.get(Calendar.YEAR)) {
            return Comparation.mayor;
        } else if (calendarDate1.get(Calendar.YEAR) < calendarDate2.get(Calendar.YEAR)) {
            return Comparation.minor;
        } else if (calendarDate1.get(Calendar.MONTH) > calendarDate2.get(Calendar.MONTH)) {
            return Comparation.mayor;
        } else if (calendarDate1.get(Calendar.MONTH) < calendarDate2.get(Calendar.MONTH)) {
            return Comparation.minor;
        } else if (calendarDate1.get(Calendar.DAY_OF_MONTH) > calendarDate2.get(Calendar.DAY_OF_MONTH)) {
            return Comparation.mayor;
        } else if (calendarDate1.get(Calendar.DAY_OF_MONTH) < calendarDate2.get(Calendar.DAY_OF_MONTH)) {
            return Comparation.minor;
        } else {
            return Comparation.equal;
        }
    }

    /**
     * Same order as compareOnlyDates, then hour of day and minute. Seconds and milliseconds are
     * ignored, so 10:15:00 and 10:15:59 on the same day compare equal.
     */
    public Comparation compareDatesAndHours(Date date1, Date date2) {
        Calendar calendarDate1 = Calendar.getInstance();
        calendarDate1.setTimeInMillis(date1.getTime());
        Calendar calendarDate2 = Calendar.getInstance();
        calendarDate2.setTimeInMillis(date2.getTime());
        if (calendarDate1.get(Calendar.YEAR) > calendarDate2.get(Calendar.YEAR)) {
            return Comparation.mayor;
        } else if (calendarDate1.get(Calendar.YEAR) < calendarDate2.get(Calendar.YEAR)) {
            return Comparation.minor;
        } else if (calendarDate1.get(Calendar.MONTH) > calendarDate2.get(Calendar.MONTH)) {
            return Comparation.mayor;
        } else if (calendarDate1.get(Calendar.MONTH) < calendarDate2.get(Calendar.MONTH)) {
            return Comparation.minor;
        } else if (calendarDate1.get(Calendar.DAY_OF_MONTH) > calendarDate2.get(Calendar.DAY_OF_MONTH)) {
            return Comparation.mayor;
        } else if (calendarDate1.get(Calendar.DAY_OF_MONTH) < calendarDate2.get(Calendar.DAY_OF_MONTH)) {
            return Comparation.minor;
        } else if (calendarDate1.get(Calendar.HOUR_OF_DAY) > calendarDate2.get(Calendar.HOUR_OF_DAY)) {
            return Comparation.mayor;
        } else if (calendarDate1.get(Calendar.HOUR_OF_DAY) < calendarDate2.get(Calendar.HOUR_OF_DAY)) {
            return Comparation.minor;
        } else if (calendarDate1.get(Calendar.MINUTE) > calendarDate2.get(Calendar.MINUTE)) {
            return Comparation.mayor;
        } else if (calendarDate1.get(Calendar.MINUTE) < calendarDate2.get(Calendar.MINUTE)) {
            return Comparation.minor;
        } else {
            return Comparation.equal;
        }

    }

    /**
     * Hour and minute only; the dates are ignored, which lets a stored time-of-day setting saved
     * with any date be matched against now.
     */
    public Comparation compareHours(Date date1, Date date2) {
        Calendar calendarDate1 = Calendar.getInstance();
        calendarDate1.setTimeInMillis(date1.getTime());
        Calendar calendarDate2 = Calendar.getInstance();
        calendarDate2.setTimeInMillis(date2.getTime());
        if (calendarDate1.get(Calendar.HOUR_OF_DAY) > calendarDate2.get(Calendar.HOUR_OF_DAY)) {
            return Comparation.mayor;
        } else if (calendarDate1.get(Calendar.HOUR_OF_DAY) < calendarDate2.get(Calendar.HOUR_OF_DAY)) {
            return Comparation.minor;
        } else if (calendarDate1.get(Calendar.MINUTE) > calendarDate2.get(Calendar.MINUTE)) {
            return Comparation.mayor;
        } else if (calendarDate1.get(Calendar.MINUTE) < calendarDate2.get(Calendar.MINUTE)) {
            return Comparation.minor;
        } else {
            return Comparation.equal;
        }

    }

    /**
     * Scans every running service reported by ActivityManager and matches on the full class name;
     * needs the context field.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts fecha_inicio as day 1, so each day number from the pill is shifted back by one.
     * Example for 21 pill days, 7 rest days and a new pack on day 29: next package at start+28,
     * rest starts at start+20, rest ends at start+27.
     */
    public void calculateDatesPill() {
        Settings settings = DataController.getInstance().getSettings();
        Pill pill = DataController.getInstance().getPillById(settings.getAnticonceptivo());

        // With no matching pill, all four date fields keep their previous values.
        if (pill != null) {
            //fecha a partir del cual se debera tomar un nuevo paquete
            Calendar c = Calendar.getInstance();
            c.setTime(settings.getFecha_inicio());
            c.add(Calendar.DATE, pill.getComienzo_de_nuevo_paquete_dia() - 1);
            dateNextPackage = c.getTime();

            //dia en que comienzan los dias de descanso
            c = Calendar.getInstance();
            c.setTime(settings.getFecha_inicio());
            c.add(Calendar.DATE, pill.getDias_de_toma() -1);
            dateNextStartRest = c.getTime();

            //dia en que terminan los dias de descanso
            c = Calendar.getInstance();
            c.setTime(settings.getFecha_inicio());
            c.add(Calendar.DATE, pill.getDias_de_toma() + pill.getDescanso() - 1);
            dateNextEndRest = c.getTime();

            //dia desde que comienza la menstruacion
            c = Calendar.getInstance();
            c.setTime(settings.getFecha_inicio());
            // A menstruation day of 0 gives an offset of -1, one day before the start date.
            c.add(Calendar.DATE, pill.getComienzo_de_menstruacion() - 1);
            dateFirstMenstruacion = c.getTime();
        }
    }

    public enum PickerType {
        date, time, dateTime, value
    }

    public enum CustomCellFormDataType {
        simple, simpleDetail, checkBox, headerList, bigTitle, buttonTitleDetail,
        iconTitleDetail, iconTitle, titleInput, textArea, datePicker, valuePicker, titleBigHeader,
        surprise, checkList, pill
    }

    // Verifica el digito verificador de una cedula
    public static boolean validateCI(String ci) {
        ci = ci.replace(".", "").replace("-", "");
        // Digitos
        if ((ci.length() != 7 && ci.length() != 8) || ci.startsWith("+")) {
            return false;
        }

        //Guarda Verificador (último digito)
        int verificador = 0;

        //Tipo de validación
        int[] serie;

        //Verificar que la cadena contenga dígitos
        try {
            // The number is parsed only to reject non-digits. A 7- or 8-digit value always fits in
            // an int. A leading "+" is turned away above, as parseInt would let it through.
            Integer.parseInt(ci);
        } catch (NumberFormatException e) {
            return false;
        }

        //Asignar el último digito
        verificador = Integer.parseInt("" + ci.charAt(ci.length() - 1));
        if (ci.length() == 7) {
            // The 7-digit weights are the 8-digit ones without the leading 2, as though the number
            // had a leading zero.
            serie = new int[]{9, 8, 7, 6, 3, 4};
        } else {
            serie = new int[]{2, 9, 8, 7, 6, 3, 4};
        }
        //Aplicar validación
        int suma = 0;
        for (int i = 0; i < ci.length() - 1; i++) {
            suma = suma + (Integer.parseInt("" + ci.charAt(i)) * serie[i]);
        }
        // check = 10 - (weighted sum mod 10), with 10 standing for 0. Example: for 1234567-2 the
        // sum is 1·2+2·9+3·8+4·7+5·6+6·3+7·4 = 148; 148 mod 10 = 8, and 10 - 8 = 2 matches the
        // last digit.
        int digito = 10 - (suma % 10);
        if (digito == 10) {
            if (verificador == 0) {
                return true;
            } else {
                return false;
            }
        } else if (digito == verificador) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Linear search over a list that getMelodias builds afresh on each call; returns null for an
     * unknown id.
     */
    public Melodia getMelodiaById(String id) {
        for (Melodia melodia : Util.getInstance().getMelodias()) {
            if (melodia.getId().equals(id)) {
                return melodia;
            }
        }
        return null;
    }

    /**
     * Resolves through the singleton's context; getIdentifier returns 0 when no raw resource has
     * that name.
     */
    public int getRawId(String fileName) {
        return Util.getInstance().context.getResources().getIdentifier(fileName, "raw",
                context.getPackageName());
    }

    /**
     * Gives 0 when the name is not found and -1 if the lookup throws.
     */
    public int getResourceId(String nombreRecurso, String tipoDeRecurso, String packageRecurso) {
        try {
            return Util.getInstance().context.getResources().getIdentifier(
                    nombreRecurso, tipoDeRecurso, packageRecurso);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * A fixed list of nine. Their ids are also used in sendNewLocalNotification as raw resource
     * names and as the suffix of channel ids.
     */
    public ArrayList<Melodia> getMelodias() {
        ArrayList<Melodia> melodias = new ArrayList<>();
        melodias.add(new Melodia("mel1", "Tiempo"));
        melodias.add(new Melodia("mel2", "Bip"));
        melodias.add(new Melodia("mel3", "Suspenso"));
        melodias.add(new Melodia("mel4", "Alarma"));
        melodias.add(new Melodia("mel5", "Horizonte"));
        melodias.add(new Melodia("mel6", "Intenso"));
        melodias.add(new Melodia("mel7", "Alegría"));
        melodias.add(new Melodia("mel8", "Guitarra"));
        melodias.add(new Melodia("mel9", "Mágico"));
        return melodias;
    }


    /**
     * The animator goes from the view's current scale to endScale. The callback fires after
     * duration milliseconds through a Handler on the calling thread's Looper, timed on its own
     * rather than on the animator ending.
     */
    public void scaleView(View v, float startScale, final float endScale, int duration,
                          final IAnimation callback) {
        ViewPropertyAnimator animator = v.animate().scaleX(endScale).scaleY(endScale);
        animator.setDuration(duration).start();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                callback.finish();
            }
        }, duration);
    }

    public static String CONTACT_MAIL = "contacto@sampleco.example";
    public static String CONTACT_FB_USER = "samplepage";
    public static String CONTACT_IN_USER = "samplepage";
    public static String CONTACT_NRO = "+10000000000";
    public static String CONTACT_FB_ID = "YOUR_FACEBOOK_PAGE_ID";
    public static String CONTACT_FB = "https://www.facebook.com/samplepage";
    public static String CONTACT_IN = "https://www.instagram.com/samplepage/";
    public static String CONTACT_WEB = "http://www.sampleco.example";
    // The system property noteolvides.services points the app at another server (the stand-in in stubs/).
    public static String SERVICES_PATH = System.getProperty("noteolvides.services", "http://api.sampleco.example/wp-content/themes/twentyseventeen/ajax/");
    /**
     * Built once when the class is initialized, from SERVICES_PATH declared just above it and so
     * already set; a later assignment to SERVICES_PATH leaves these URLs as they are.
     */
    public static String SERVICES_PATH_GET_PILLS = Util.SERVICES_PATH + "getPastillas.php";
    public static String SERVICES_PATH_GET_SORPRESAS = Util.SERVICES_PATH + "getSorpresas.php";
    public static String SERVICES_PATH_JOIN_SORPRESA = Util.SERVICES_PATH + "joinSorpresa.php";
    public static String SERVICES_PATH_GET_BANNER = Util.SERVICES_PATH + "getBanner.php";

    /**
     * densityDpi / 160 is the scale, rounded to the nearest pixel: at 480 dpi, 10 dp gives 30 px.
     */
    public static int convertDpToPixel(int dp) {
        DisplayMetrics metrics = getInstance().context.getResources().getDisplayMetrics();
        return Math.round(dp * (metrics.densityDpi / 160f));
    }

    /**
     * The inverse: at 480 dpi, 30 px gives 10 dp.
     */
    public static int convertPixelsToDp(int px) {
        DisplayMetrics metrics = getInstance().context.getResources().getDisplayMetrics();
        return Math.round(px / (metrics.densityDpi / 160f));
    }

    /**
     * Day without padding, the word "de", full month name and four-digit year, with month names
     * from the es-UY locale.
     */
    public String getDateFormat(Date date) {
        Locale locale = new Locale("es", "UY");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d 'de' MMMM yyyy", locale);
        return simpleDateFormat.format(date.getTime());
    }

    public String getTimeFormat(Date date) {
        // With "HH" the hours run from 0 to 23, so midnight is printed as 00:00. It uses the
        // device default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH':'mm");
        return simpleDateFormat.format(date.getTime());
    }

    public String getDateFormat(Calendar cal) {
        Locale locale = new Locale("es", "UY");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d 'de' MMMM yyyy", locale);
        return simpleDateFormat.format(cal.getTime());
    }

    public String getTimeFormat(Calendar cal) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH':'mm");
        return simpleDateFormat.format(cal.getTime());
    }

    /**
     * Day, "de", full month and 24-hour time after a comma, with no year.
     */
    public String getDateTimeFormat(Calendar cal) {
        Locale locale = new Locale("es", "UY");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d 'de' MMMM, HH:mm", locale);
        return simpleDateFormat.format(cal.getTime());
    }

    public String getDateTimeFormat(Date date) {
        Locale locale = new Locale("es", "UY");
        SimpleDateFormat sdf = new SimpleDateFormat("d 'de' MMMM, HH:mm", locale);
        return sdf.format(date.getTime());
    }

    /**
     * This overload uses the device default locale, so month names follow the device language; the
     * Date overload below fixes es-UY.
     */
    public String getDateDayMonthFormat(Calendar cal) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d 'de' MMMM");
        return simpleDateFormat.format(cal.getTime());
    }

    public String getDateDayMonthFormat(Date date) {
        Locale locale = new Locale("es", "UY");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d 'de' MMMM", locale);
        return simpleDateFormat.format(date.getTime());
    }

    public String getDateMonthFormat(Calendar cal) {
        Locale locale = new Locale("es", "UY");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM yyyy", locale);
        return simpleDateFormat.format(cal.getTime());
    }

    /**
     * Minute precision, the same pattern that stringToDate reads back, so seconds are lost in a
     * round trip.
     */
    public String dateToString(Date dateToConvert) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            return simpleDateFormat.format(dateToConvert);
        } catch (ParseException e) {
        }
        return "";
    }

    public String dateToString(Calendar calendar) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date date = new Date();
            date.setTime(calendar.getTimeInMillis());
            return simpleDateFormat.format(date);
        } catch (ParseException e) {
        }
        return "";
    }

    /**
     * Returns null for text that cannot be parsed. SimpleDateFormat reads a leading match and
     * ignores any text after it.
     */
    public Date stringToDate(String dateToConvert) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            return simpleDateFormat.parse(dateToConvert);
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    /**
     * Day, month and year only; the result is midnight in the default time zone.
     */
    public Date stringToDateDueDate(String dateToConvert) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        try {
            return simpleDateFormat.parse(dateToConvert);
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    /**
     * "\\A" matches only at the start of input, so the single token is the whole stream and an
     * empty stream gives "". Bytes are decoded with the platform default charset.
     */
    public String convertStreamToString(InputStream is) {
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Saves a fixed catalogue of 17 pills through DataController.savePill. In every entry pill
     * days plus rest days equal 28 and a new package starts on day 29; one entry has menstruation
     * day 0, which calculateDatesPill places a day before the start.
     */
    public void saveLocalPills() {
        DataController dataController = DataController.getInstance();
        Pill pill = new Pill();
        pill.setId(114); pill.setNombre("Ginovin");pill.setDetalle("28 comprimidos");pill.setDias_de_toma(28);pill.setDescanso(0);pill.setComienzo_de_menstruacion(27);pill.setComienzo_de_nuevo_paquete_dia(29);pill.setImage("ginovin");pill.setCustom("0");
        dataController.savePill(pill);
        pill = new Pill();
        pill.setId(112 );pill.setNombre("Duliven 28" );pill.setDetalle("28 comprimidos" );pill.setDias_de_toma(28);pill.setDescanso(0);pill.setComienzo_de_menstruacion(25);pill.setComienzo_de_nuevo_paquete_dia(29);pill.setImage("duliven");pill.setCustom("0");
        dataController.savePill(pill);
        pill = new Pill();
        pill.setId(96 );pill.setNombre("Femexin 28" );pill.setDetalle("28 comprimidos" );pill.setDias_de_toma(28);pill.setDescanso(0);pill.setComienzo_de_menstruacion(25);pill.setComienzo_de_nuevo_paquete_dia(29);pill.setImage("femexin28");pill.setCustom("0");
        dataController.savePill(pill);
        pill = new Pill();
        pill.setId(94 );pill.setNombre("Femexin" );pill.setDetalle("21 comprimidos" );pill.setDias_de_toma(21);pill.setDescanso(7);pill.setComienzo_de_menstruacion(25);pill.setComienzo_de_nuevo_paquete_dia(29);pill.setImage("femexin");pill.setCustom("0");
        dataController.savePill(pill);
        pill = new Pill();
        pill.setId(92 );pill.setNombre("Genoderm" );pill.setDetalle("21 comprimidos" );pill.setDias_de_toma(21);pill.setDescanso(7);pill.setComienzo_de_menstruacion(25);pill.setComienzo_de_nuevo_paquete_dia(29);pill.setImage("genoderm");pill.setCustom("0");
        dataController.savePill(pill);
        pill = new Pill();
        pill.setId(90 );pill.setNombre("Carmín" );pill.setDetalle("28 comprimidos" );pill.setDias_de_toma(28);pill.setDescanso(0);pill.setComienzo_de_menstruacion(0);pill.setComienzo_de_nuevo_paquete_dia(29);pill.setImage("carmin");pill.setCustom("0");
        dataController.savePill(pill);
        pill = new Pill();
        pill.setId(88 );pill.setNombre("Trievacin" );pill.setDetalle("21 comprimidos" );pill.setDias_de_toma(21);pill.setDescanso(7);pill.setComienzo_de_menstruacion(25);pill.setComienzo_de_nuevo_paquete_dia(29);pill.setImage("trievacin");pill.setCustom("0");
        dataController.savePill(pill);
        pill = new Pill();
        pill.setId(86 );pill.setNombre("Secret 28" );pill.setDetalle("28 comprimidos" );pill.setDias_de_toma(28);pill.setDescanso(0);pill.setComienzo_de_menstruacion(27);pill.setComienzo_de_nuevo_paquete_dia(29);pill.setImage("secret28");pill.setCustom("0");
        dataController.savePill(pill);
        pill = new Pill();
        pill.setId(84 );pill.setNombre("Minifem" );pill.setDetalle("21 comprimidos" );pill.setDias_de_toma(21);pill.setDescanso(7);pill.setComienzo_de_menstruacion(25);pill.setComienzo_de_nuevo_paquete_dia(29);pill.setImage("minifem");pill.setCustom("0");
        dataController.savePill(pill);
        pill = new Pill();
        pill.setId(82 );pill.setNombre("Evacin" );pill.setDetalle("21 comprimidos" );pill.setDias_de_toma(21);pill.setDescanso(7);pill.setComienzo_de_menstruacion(25);pill.setComienzo_de_nuevo_paquete_dia(29);pill.setImage("evacin");pill.setCustom("0");
        dataController.savePill(pill);
        pill = new Pill();
        pill.setId(80 );pill.setNombre("Diva Continuo" );pill.setDetalle("28 comprimidos" );pill.setDias_de_toma(28);pill.setDescanso(0);pill.setComienzo_de_menstruacion(32);pill.setComienzo_de_nuevo_paquete_dia(29);pill.setImage("divacontinuo");pill.setCustom("0");
        dataController.savePill(pill);
        pill = new Pill();
        pill.setId(78 );pill.setNombre("Diva" );pill.setDetalle("28 comprimidos" );pill.setDias_de_toma(28);pill.setDescanso(0);pill.setComienzo_de_menstruacion(27);pill.setComienzo_de_nuevo_paquete_dia(29);pill.setImage("diva");pill.setCustom("0");
        dataController.savePill(pill);
        pill = new Pill();
        pill.setId(76 );pill.setNombre("Divina 28" );pill.setDetalle("28 comprimidos" );pill.setDias_de_toma(28);pill.setDescanso(0);pill.setComienzo_de_menstruacion(25);pill.setComienzo_de_nuevo_paquete_dia(29);pill.setImage("divina28");pill.setCustom("0");
        dataController.savePill(pill);
        pill = new Pill();
        pill.setId(74 );pill.setNombre("Divina 21" );pill.setDetalle("21 comprimidos" );pill.setDias_de_toma(21);pill.setDescanso(7);pill.setComienzo_de_menstruacion(25);pill.setComienzo_de_nuevo_paquete_dia(29);pill.setImage("divina21");pill.setCustom("0");
        dataController.savePill(pill);
        pill = new Pill();
        pill.setId(71 );pill.setNombre("Florence 28" );pill.setDetalle("28 comprimidos" );pill.setDias_de_toma(28);pill.setDescanso(0);pill.setComienzo_de_menstruacion(25);pill.setComienzo_de_nuevo_paquete_dia(29);pill.setImage("florence28");pill.setCustom("0");
        dataController.savePill(pill);
        pill = new Pill();
        pill.setId(54 );pill.setNombre("Florence" );pill.setDetalle("21 comprimidos" );pill.setDias_de_toma(21);pill.setDescanso(7);pill.setComienzo_de_menstruacion(25);pill.setComienzo_de_nuevo_paquete_dia(29);pill.setImage("florence");pill.setCustom("0");
        dataController.savePill(pill);
        pill = new Pill();
        pill.setId(50 );pill.setNombre("Miranda" );pill.setDetalle("28 comprimidos" );pill.setDias_de_toma(28);pill.setDescanso(0);pill.setComienzo_de_menstruacion(27);pill.setComienzo_de_nuevo_paquete_dia(29);pill.setImage("miranda");pill.setCustom("0");
        dataController.savePill(pill);
    }

    /**
     * Prints to standard output and appends "yyyy-MM-dd HH:mm: text" to a log file in a Documents
     * folder on external storage, creating the folder when missing. Any exception, such as missing
     * storage access, is swallowed, so logging never interrupts the caller.
     */
    public static void appendLog(String text) {
        try {
            System.out.println("SAMPLEDEV: " + text);
            File carpeta = new File(Environment.getExternalStorageDirectory() + "/Documents");
            boolean isPresent = true;
            if (!carpeta.exists()) {
                isPresent = carpeta.mkdir();
            }
            if (isPresent) {
                Calendar calendarSet = Calendar.getInstance();
                File file = new File(carpeta.getAbsolutePath(), "sampleco.txt");
                FileOutputStream fOut = new FileOutputStream(file, true);
                fOut.write((getInstance().dateToString(calendarSet.getTime()) + ": " +
                        text + "\n").getBytes());
                fOut.close();
            } else {
                System.out.println("SAMPLEDEV: NO CARPETA LOG");
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
}
