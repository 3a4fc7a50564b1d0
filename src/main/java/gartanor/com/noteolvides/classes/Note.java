/*
 * Holder for one notes row. Setters store the id, title, date and text as given, and each is 0 or
 * null until set.
 */
package gartanor.com.noteolvides.classes;

import java.util.Date;

/**
 * A dated note (table notes).
 */
public class Note {

    private long id;
    private String title;
    /**
     * A Date in memory; the notes table keeps it in a TEXT date column.
     */
    private Date date;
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

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
