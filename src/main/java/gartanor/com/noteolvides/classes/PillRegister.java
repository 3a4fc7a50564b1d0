package gartanor.com.noteolvides.classes;

import java.util.Date;

/**
 * One day on which the pill was taken (table pills_register).
 */
public class PillRegister {

    private long id;
    private Date date;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
