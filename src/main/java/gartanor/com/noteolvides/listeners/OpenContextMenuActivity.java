/*
 * Callback contract whose single method, openContextMenuEvent, receives one Date.
 */
package gartanor.com.noteolvides.listeners;

import java.util.Date;

public interface OpenContextMenuActivity {
    void openContextMenuEvent(Date date);
}
