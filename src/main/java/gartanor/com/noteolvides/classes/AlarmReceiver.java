package gartanor.com.noteolvides.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

/**
 * Receives the take-pill alarms that Util schedules. It loads the settings and the pill dates
 * as ServiceAlarm.refreshAttrs does, then lets Util.runAlarm decide whether a notification is due
 * now. The other alarm receivers share this body; their classes keep their alarms apart.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Util.getInstance().context = context;
        Util.getInstance().settings = DataController.getInstance().getSettings();
        Util.getInstance().calculateDatesPill();
        Util.getInstance().runAlarm(context);
    }
}
