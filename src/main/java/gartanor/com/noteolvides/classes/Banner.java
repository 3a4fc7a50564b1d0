package gartanor.com.noteolvides.classes;

/**
 * The banner shown under the calendar: image URL and the page it opens.
 */
public class Banner {

    private String image;
    private String link;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
