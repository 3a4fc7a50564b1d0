package gartanor.com.noteolvides.listeners;

/**
 * Callback run when background work ends, with a flag saying whether it succeeded.
 */
public interface AsyncFinish {
    void end(boolean isOK);
}
