/*
 * Holder for one draw's id, title, description, image and due date. Setters store values as given.
 */
package gartanor.com.noteolvides.classes;

import java.util.Date;

/**
 * A prize draw from the server; image is a URL or "".
 */
public class Surprise {

    private int id;
    private String title;
    private String description;
    private String image;
    /**
     * DBHelper creates no table for the surprises themselves, only joined_surprises with an id and
     * a date, so these fields are not part of that schema.
     */
    private Date duedate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Date getDuedate() {
        return duedate;
    }

    public void setDuedate(Date duedate) {
        this.duedate = duedate;
    }
}
