package gartanor.com.noteolvides.listeners;

/**
 * EListView row callbacks: one for clicking an item, one for updating.
 */
public interface EListViewClickItem {
    void clickItem(int position);
    void update();
}
