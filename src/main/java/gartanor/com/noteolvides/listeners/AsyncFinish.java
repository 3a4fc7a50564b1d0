package gartanor.com.noteolvides.listeners;

/**
 * Callback run when background work ends, with a flag saying whether it finished.
 */
public interface AsyncFinish {
    void end(boolean hasFinishOrNot);
}
