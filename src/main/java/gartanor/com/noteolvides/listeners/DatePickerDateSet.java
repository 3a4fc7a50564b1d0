/*
 * Callback receiving a DatePicker together with year, month and day integers.
 */
package gartanor.com.noteolvides.listeners;

import android.widget.DatePicker;

public interface DatePickerDateSet {
    void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
}
