package gartanor.com.noteolvides.classes;

import java.util.Date;

/**
 * A take-pill reminder time for one day only (table custom_alarms).
 */
public class CustomAlarm {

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
