/*
 * Callback receiving a TimePicker, hour and minute, and TimePickerFragment invokes it.
 */
package gartanor.com.noteolvides.listeners;

import android.widget.TimePicker;

public interface TimePickerDateSet {
    void onDateSet(TimePicker view, int hourOfDay, int minute);
}
