/*
 * Builds the popup for a pill-taking alarm, showing the alarm time and the user's saved message.
 * Its buttons either defer the reminder or record the pill as taken. Both paths cancel the current
 * notification first and end by calling the listener's btnBottom. Settings is read once when the
 * view is built, and the confirm button changes and saves that same object.
 */
package gartanor.com.noteolvides.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import gartanor.com.noteolvides.R;
import gartanor.com.noteolvides.classes.CustomAlarm;
import gartanor.com.noteolvides.classes.PillRegister;
import gartanor.com.noteolvides.classes.Settings;
import gartanor.com.noteolvides.listeners.ButtonsPopup;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

public class PopupAlarmPill {

    ButtonsPopup listener;

    public void setListener(ButtonsPopup listener) {
        this.listener = listener;
    }

    public View getTheView(ViewGroup container){

        LayoutInflater inflater = (LayoutInflater)Util.getInstance().context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.popup_alarm_pill, container, false);

        final Settings settings = DataController.getInstance().getSettings();

        TextView txtTime = (TextView) v.findViewById(R.id.txtTime);
        TextView txtMsg = (TextView) v.findViewById(R.id.txtMsg);
        ImageView imgAlarm = (ImageView) v.findViewById(R.id.imgAlarm);
        imgAlarm.setImageResource(R.mipmap.alarma);

        // Shows the time of the custom alarm DataController finds for the current moment. When
        // there is none, it falls back to the daily reminder time in Settings.
        CustomAlarm alarm = DataController.getInstance().getCustomAlarmByDate(Calendar.getInstance());
        if (alarm != null) {
            txtTime.setText(Util.getInstance().getTimeFormat(alarm.getDate()));
        }
        else {
            txtTime.setText(Util.getInstance().getTimeFormat(settings.getHorario_recordatorio_tomar_pastillas()));
        }

        txtMsg.setText(settings.getMensaje());

        v.findViewById(R.id.btnPosponer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.getInstance().cancelNotification();
                // Deferring leaves Settings untouched here and relies on Util to reschedule the
                // reminder.
                Util.getInstance().posponerTomadaPastilla();

                if (listener != null) {
                    listener.btnBottom();
                }
            }
        });

        v.findViewById(R.id.btnTomada).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.getInstance().cancelNotification();

                // Taking the pill stores a PillRegister stamped with the current time, then clears
                // the deferred-taking flag and saves Settings.
                PillRegister pillRegister = new PillRegister();
                pillRegister.setDate(Calendar.getInstance().getTime());
                DataController.getInstance().savePillRegister(pillRegister);
                settings.setPosponer_tomar_pastilla(false);
                DataController.getInstance().saveSettings(settings);


                if (listener != null) {
                    listener.btnBottom();
                }
            }
        });

        return v;
    }
}
