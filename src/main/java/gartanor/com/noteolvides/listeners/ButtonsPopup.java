/*
 * Callback contract with two no-argument methods, btnTop and btnBottom, implemented together.
 */
package gartanor.com.noteolvides.listeners;

public interface ButtonsPopup {
    void btnTop();
    void btnBottom();
}
