/*
 * Callback contract with one no-argument method, btnEvent, returning nothing.
 */
package gartanor.com.noteolvides.listeners;

public interface ButtonAddHeaderList {
    void btnEvent();
}
