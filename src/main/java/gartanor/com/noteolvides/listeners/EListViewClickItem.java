package gartanor.com.noteolvides.listeners;

/**
 * Expandable list callbacks: one for clicking an item, one for updating.
 */
public interface EListViewClickItem {
    void clickItem(int position);
    void update();
}
