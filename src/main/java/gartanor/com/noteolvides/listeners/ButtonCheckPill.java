/*
 * Callback contract whose single method, btnEvent, receives one boolean flag.
 */
package gartanor.com.noteolvides.listeners;

public interface ButtonCheckPill {
    void btnEvent(boolean check);
}
