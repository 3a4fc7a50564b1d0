/*
 * Callback contract whose single method, change, receives one int value.
 */
package gartanor.com.noteolvides.listeners;

public interface ChangeValuePicker {
    void change(int number);
}
