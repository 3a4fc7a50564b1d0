/*
 * Callback contract whose single method, onDataSet, receives one int value.
 */
package gartanor.com.noteolvides.listeners;

public interface NumberPickerDataSet {
    void onDataSet(int valor);
}
