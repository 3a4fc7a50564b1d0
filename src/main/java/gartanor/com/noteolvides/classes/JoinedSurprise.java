/*
 * Holds one joined surprise's id and date. Setters store them as given, and they stay 0 and null
 * until set.
 */
package gartanor.com.noteolvides.classes;

import java.util.Date;

/**
 * A surprise the user has joined (table joined_surprises).
 */
public class JoinedSurprise {

    private int id;
    private Date date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
