/*
 * Callback contract whose single method, change, receives one boolean flag.
 */
package gartanor.com.noteolvides.listeners;

public interface CheckboxChange {
    void change(boolean check);
}
