/*
 * Callback contract whose single method, change, receives one Date value.
 */
package gartanor.com.noteolvides.listeners;

import java.util.Date;

public interface ChangeDatePicker {
    void change(Date current);
}
