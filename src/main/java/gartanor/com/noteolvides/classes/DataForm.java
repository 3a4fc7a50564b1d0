/*
 * Holds five text fields entered on a form. Each setter stores its value as given and each getter
 * returns it, and all fields stay null until set.
 */
package gartanor.com.noteolvides.classes;

/**
 * The last data entered in a surprise form, kept to prefill the next one.
 */
public class DataForm {

    private String name;
    private String lastname;
    private String email;
    /**
     * Age is text rather than a number, so it keeps exactly what the form held, including
     * non-numeric input. No parsing happens here.
     */
    private String age;
    private String document;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }
}
