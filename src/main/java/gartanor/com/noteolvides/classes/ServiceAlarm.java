/*
 * Checks, at the moment it runs, whether a pill-taking or pill-buying reminder is due, and builds
 * a notification through Util when one is. Settings and the computed rest and package dates live
 * on the shared Util singleton. On each start command, refreshAttrs fills them from
 * DataController, and then setAlarms is called. runAlarm reads that shared state and compares the
 * current time against the configured time, a per-day custom alarm or a postponed time. It then
 * promotes the last notification it built to the foreground.
 */
package gartanor.com.noteolvides.classes;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.Calendar;

import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

public class ServiceAlarm extends Service {

    /**
     * Rebuilds the shared state that runAlarm depends on. calculateDatesPill is called last, so
     * the context and the settings it may read are already in place on the Util singleton;
     * runAlarm run without this sees stale or missing settings.
     */
    public void refreshAttrs() {
        Util.getInstance().context = this;
        Util.getInstance().settings = DataController.getInstance().getSettings();
        Util.getInstance().calculateDatesPill();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reloads the settings first so setAlarms works from the current preferences.
        refreshAttrs();
        Util.getInstance().setAlarms(this);
        // START_STICKY asks Android to recreate the service after its process is killed and to
        // call onStartCommand again, so settings are reloaded and alarms set again; the intent may
        // then be null, which this method never reads.
        return Service.START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    public void runAlarm() {

        // A single timestamp is used for every comparison below, so all checks in one run agree on
        // the current moment.
        Calendar dateNow = Calendar.getInstance();
        Notification notification = null;

        if (Util.getInstance().settings.isRecordatorio_tomar_pastillas()) {

            // With no rest dates known, nothing is checked at all; this return also skips the
            // purchase reminder further down.
            if (Util.getInstance().dateNextStartRest == null && Util.getInstance().dateNextEndRest == null) {
                return;
            }

            Util.Comparation comparisonStart = Util.getInstance().compareOnlyDates(dateNow.getTime(), Util.getInstance().dateNextStartRest);
            Util.Comparation comparisonEnd = Util.getInstance().compareOnlyDates(dateNow.getTime(), Util.getInstance().dateNextEndRest);

            // Only the calendar date is compared here, not the time. A day judged mayor against
            // the rest start and minor or equal against the rest end counts as rest and only logs.
            // Every other outcome goes on to the reminder checks.
            if (comparisonStart == Util.Comparation.mayor && (comparisonEnd == Util.Comparation.minor || comparisonEnd == Util.Comparation.equal)) {
                //este periodo es para el descanso, no hago nada.
                Util.getInstance().appendLog("INNVENIO: Descanso");
            } else {
                PillRegister pillRegisterLoad = DataController.getInstance().getPillRegisterByDate(dateNow);

                if (pillRegisterLoad == null) {//verifico que no haya tomado pastilla en ese dia
                    // Without a postponement, a custom alarm for today replaces the default daily
                    // time; with one, only the postponed time is tested, whatever the other two
                    // hold.
                    if (!Util.getInstance().settings.isPosponer_tomar_pastilla()) {
                        CustomAlarm customAlarm = DataController.getInstance().getCustomAlarmByDate(dateNow);
                        if (customAlarm != null) {
                            Util.getInstance().appendLog("INNVENIO: customAlarm != null");
                            // A notice is built only on an equal result, so it appears just when
                            // runAlarm runs at the matching time; a run earlier or later builds
                            // nothing.
                            Util.Comparation comparison = Util.getInstance().compareHours(dateNow.getTime(), customAlarm.getDate());
                            if (comparison == Util.Comparation.equal) {
                                // All three take-pill paths use the user's own message and the
                                // take-pill melody; only the trigger time differs between them.
                                notification = Util.getInstance().sendNewLocalNotification(this, Util.getInstance().settings.getMensaje(), Util.getInstance().settings.getMelodia_tomar_pastillas());
                            }

                        } else {
                            Util.getInstance().appendLog("INNVENIO: customAlarm == null");
                            Util.getInstance().appendLog("INNVENIO: " + dateNow.getTime());
                            Util.getInstance().appendLog("INNVENIO: " + Util.getInstance().settings.getHorario_recordatorio_tomar_pastillas());
                            Util.Comparation comparison = Util.getInstance().compareHours(dateNow.getTime(), Util.getInstance().settings.getHorario_recordatorio_tomar_pastillas());
                            if (comparison == Util.Comparation.equal) {
                                notification = Util.getInstance().sendNewLocalNotification(this, Util.getInstance().settings.getMensaje(), Util.getInstance().settings.getMelodia_tomar_pastillas());
                            }
                        }
                    } else {
                        Util.Comparation comparison = Util.getInstance().compareHours(dateNow.getTime(), Util.getInstance().settings.getPosponer_tomar_pastilla_date());
                        if (comparison == Util.Comparation.equal) {
                            notification = Util.getInstance().sendNewLocalNotification(this, Util.getInstance().settings.getMensaje(), Util.getInstance().settings.getMelodia_tomar_pastillas());
                        }
                    }
                }
            }
        }
        if (Util.getInstance().settings.isRecordatorio_comprar_pastillas()) {
            if (!Util.getInstance().settings.isPosponer_comprar_pastilla()) {
                //formato del horario
                Calendar formatHour = Calendar.getInstance();
                // Only the hour and minute of the stored time are used; its date part is ignored.
                formatHour.setTime(Util.getInstance().settings.getHorario_recordatorio_comprar_pastillas());
                Calendar dateNotification = Calendar.getInstance();
                dateNotification.setTimeInMillis(Util.getInstance().dateNextPackage.getTime());
                // Example: a next package on the 10th, recordarme_dias_antes 2 and a stored time
                // of 20:30 give the 8th at 20:30, with seconds and milliseconds left from
                // dateNextPackage.
                dateNotification.add(Calendar.DAY_OF_MONTH, -Util.getInstance().settings.getRecordarme_dias_antes());
                dateNotification.set(Calendar.HOUR_OF_DAY, formatHour.get(Calendar.HOUR_OF_DAY));
                dateNotification.set(Calendar.MINUTE, formatHour.get(Calendar.MINUTE));

                String msg;
                // Days shown to the user are recordarme_dias_antes minus
                // posponer_comprar_pastilla_repeticiones; 3 and 2 give the singular "En 1 día",
                // while 3 and 0 give "En 3 días".
                if ((Util.getInstance().settings.getRecordarme_dias_antes() - Util.getInstance().settings.getPosponer_comprar_pastilla_repeticiones()) == 1) {
                    msg = "En 1 día comenzará la toma de un nuevo paquete. No te olvides de comprarlo.";
                } else {
                    msg = "En " + (Util.getInstance().settings.getRecordarme_dias_antes() - Util.getInstance().settings.getPosponer_comprar_pastilla_repeticiones()) + " días comenzará la toma de un nuevo paquete. No te olvides de comprarlo.";
                }
                // Date and time are compared together, so this fires only on the computed day at
                // the computed time.
                Util.Comparation comparison = Util.getInstance().compareDatesAndHours(dateNow.getTime(), dateNotification.getTime());
                if (comparison == Util.Comparation.equal) {
                    notification = Util.getInstance().sendNewLocalNotification(this, msg, Util.getInstance().settings.getMelodia_comprar_pastillas());
                }
            } else {
                // A postponed purchase reminder fires only while show_popup_comprar_pastilla is
                // set, and at the stored postponed moment rather than at one derived from the
                // package date.
                if (Util.getInstance().settings.isShow_popup_comprar_pastilla()) {
                    Calendar dateNotification = Calendar.getInstance();
                    dateNotification.setTimeInMillis(Util.getInstance().settings.getPosponer_comprar_pastilla_date().getTime());

                    String msg;
                    if ((Util.getInstance().settings.getRecordarme_dias_antes() - Util.getInstance().settings.getPosponer_comprar_pastilla_repeticiones()) == 1) {
                        msg = "En 1 día comenzará la toma de un nuevo paquete. No te olvides de comprarlo.";
                    } else {
                        msg = "En " + (Util.getInstance().settings.getRecordarme_dias_antes() - Util.getInstance().settings.getPosponer_comprar_pastilla_repeticiones()) + " días comenzará la toma de un nuevo paquete. No te olvides de comprarlo.";
                    }
                    Util.Comparation comparison = Util.getInstance().compareDatesAndHours(dateNow.getTime(), dateNotification.getTime());
                    if (comparison == Util.Comparation.equal) {
                        notification = Util.getInstance().sendNewLocalNotification(this, msg, Util.getInstance().settings.getMelodia_comprar_pastillas());
                    }
                }
            }
        }

        // notification holds whichever notice was built last, so a purchase notice replaces a
        // take-pill one from the same run; when none was built, startForeground is not called.
        if (notification != null) {
            startForeground(0, notification);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses any bind request.
        return null;
    }
}
