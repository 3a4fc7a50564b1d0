package gartanor.com.noteolvides.classes;

/**
 * Receives the buy-pack alarm (request code 60); handled as AlarmReceiver does.
 */
public class AlarmComprarReceiver extends AlarmReceiver {
}
