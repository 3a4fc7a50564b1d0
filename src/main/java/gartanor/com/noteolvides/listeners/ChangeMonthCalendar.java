/*
 * Callback contract with one no-argument method, changeMonth, returning nothing.
 */
package gartanor.com.noteolvides.listeners;

public interface ChangeMonthCalendar {
    void changeMonth();
}
