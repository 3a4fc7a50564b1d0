/*
 * Callback contract whose single method, deleteItem, receives an int argument, pos.
 */
package gartanor.com.noteolvides.listeners;

public interface DeleteItemListView {
    void deleteItem(int pos);
}
