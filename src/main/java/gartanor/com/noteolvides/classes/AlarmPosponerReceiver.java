package gartanor.com.noteolvides.classes;

/**
 * Receives the postponed take-pill alarm (request code 50); handled as AlarmReceiver does.
 */
public class AlarmPosponerReceiver extends AlarmReceiver {
}
