/*
 * Callback contract with a single parameterless btnEvent method and no result.
 */
package gartanor.com.noteolvides.listeners;

public interface ButtonCloseInfoPopup {
    void btnEvent();
}
