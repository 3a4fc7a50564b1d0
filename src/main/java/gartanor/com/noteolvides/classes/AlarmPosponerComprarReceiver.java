package gartanor.com.noteolvides.classes;

/**
 * Receives the postponed buy-pack alarm (request code 70); handled as AlarmReceiver does.
 */
public class AlarmPosponerComprarReceiver extends AlarmReceiver {
}
