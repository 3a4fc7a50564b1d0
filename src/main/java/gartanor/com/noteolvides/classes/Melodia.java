package gartanor.com.noteolvides.classes;

/**
 * A reminder melody: id is the name of its raw sound (mel1 ... mel9), name is what the user sees.
 */
public class Melodia {

    private String id;
    private String name;

    public Melodia(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
