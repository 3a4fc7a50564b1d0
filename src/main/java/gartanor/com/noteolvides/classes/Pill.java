/*
 * Holder for one pills row. Setters store the name, detail text, the four day values, image and
 * custom flag as given. Nothing here checks that the day values fit the cycle.
 */
package gartanor.com.noteolvides.classes;

/**
 * A contraceptive pill and its cycle (table pills). Days count from 1, the package start day.
 * custom is "1" for a pill the user made, "0" for one from the catalogue.
 */
public class Pill {

    /**
     * An int id here, though the Note, Event and PillRegister holders use long.
     */
    private int id;
    /**
     * These field names match the pills table's column names one for one, except that id stands
     * for _id. Code mapping rows can therefore use the same words.
     */
    private String nombre;
    private String detalle;
    private int dias_de_toma;
    private int descanso;
    private int comienzo_de_menstruacion;
    private int comienzo_de_nuevo_paquete_dia;
    private String image;
    private String custom;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }

    public int getDias_de_toma() {
        return dias_de_toma;
    }

    public void setDias_de_toma(int dias_de_toma) {
        this.dias_de_toma = dias_de_toma;
    }

    public int getDescanso() {
        return descanso;
    }

    public void setDescanso(int descanso) {
        this.descanso = descanso;
    }

    public int getComienzo_de_menstruacion() {
        return comienzo_de_menstruacion;
    }

    public void setComienzo_de_menstruacion(int comienzo_de_menstruacion) {
        this.comienzo_de_menstruacion = comienzo_de_menstruacion;
    }

    public int getComienzo_de_nuevo_paquete_dia() {
        return comienzo_de_nuevo_paquete_dia;
    }

    public void setComienzo_de_nuevo_paquete_dia(int comienzo_de_nuevo_paquete_dia) {
        this.comienzo_de_nuevo_paquete_dia = comienzo_de_nuevo_paquete_dia;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Returns the String flag ("1" or "0" per the class comment), not a boolean. Compare it with
     * equals, because == on strings compares references.
     */
    public String isCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }
}
