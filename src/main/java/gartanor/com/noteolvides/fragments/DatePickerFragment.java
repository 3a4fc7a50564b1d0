/*
 * Date-picker dialog that opens on the date given through setDate, or on today when none was set,
 * and forwards the picked year, 0-based month and day unchanged to the listener given through
 * setListener.
 */
package gartanor.com.noteolvides.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

import gartanor.com.noteolvides.listeners.DatePickerDateSet;

public class DatePickerFragment extends DialogFragment {
    private DatePickerDateSet listener;
    private Date date;

    public void setListener(DatePickerDateSet listener) {
        this.listener = listener;
    }

    public void setDate(Date d){
        this.date = d;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        if(this.date != null)
            c.setTime(date);

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // With no listener set, the chosen date is dropped.
                if(listener != null)
                    listener.onDateSet(view, year, monthOfYear, dayOfMonth);
            }
        }, year, month, day);
        // Setting the first weekday needs API 21 or later; older devices keep the picker's
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            datePickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
        }
        return datePickerDialog;
    }
}
