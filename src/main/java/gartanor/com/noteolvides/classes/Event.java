/*
 * Holder for one events row: id, title, start, end and note. Setters store values as given and do
 * not check that the end comes after the start.
 */
package gartanor.com.noteolvides.classes;

import java.util.Date;

/**
 * A calendar event with start and end (table events).
 */
public class Event {

    /**
     * A long id, so it holds any SQLite row id. It stays 0 until set.
     */
    private long id;
    private String title;
    /**
     * Kept as Date objects here, while the table's datestart and dateend columns hold them as
     * text.
     */
    private Date dateStart;
    private Date dateEnd;
    private String note;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getDateStart() {
        return dateStart;
    }

    public void setDateStart(Date dateStart) {
        this.dateStart = dateStart;
    }

    public Date getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(Date dateEnd) {
        this.dateEnd = dateEnd;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
