/*
 * Shows a 24-hour time picker opened at a stored date's time, or at the current time, and hands
 * the picked hour and minute to a registered callback. The date is read only when the dialog is
 * built, while the listener is read only when a time is picked.
 */
package gartanor.com.noteolvides.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import gartanor.com.noteolvides.listeners.TimePickerDateSet;

public class TimePickerFragment extends DialogFragment {

    private TimePickerDateSet listener;
    private Date date;

    public void setListener(TimePickerDateSet selected) {
        listener = selected;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        if (date != null) {
            c.setTime(date);
        }
        // HOUR_OF_DAY runs from 0 to 23 to match the 24-hour mode set by the last constructor
        // argument, so 2:30 PM gives 14.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        return new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if(listener != null){
                    listener.onDateSet(view, hourOfDay, minute);
                }
            }
        }, hour, minute, true);
    }

}
