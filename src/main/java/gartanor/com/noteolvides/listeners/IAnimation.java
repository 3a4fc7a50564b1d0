/*
 * Callback contract with one no-argument method, finish, returning nothing.
 */
package gartanor.com.noteolvides.listeners;

public interface IAnimation {
    void finish();
}
