/*
 * Holds the user's reminder preferences as plain fields with getters and setters, with no
 * validation and no defaults beyond Java's false, null and zero. ServiceAlarm reads them through
 * the instance that DataController supplies. The boolean switches choose which reminder branch
 * runs, the Date fields give trigger times, and the ints shape the purchase reminder's day offset
 * and message.
 */
package gartanor.com.noteolvides.classes;

import java.util.Date;

public class Settings {
    /**
     * Gates the whole take-pill check in ServiceAlarm.runAlarm.
     */
    private boolean recordatorio_tomar_pastillas;
    /**
     * Gates the purchase check in runAlarm.
     */
    private boolean recordatorio_comprar_pastillas;
    /**
     * When true, runAlarm ignores both the default time and any custom alarm and tests only
     * posponer_tomar_pastilla_date.
     */
    private boolean posponer_tomar_pastilla;
    /**
     * Compared with the current time through compareHours, not by date.
     */
    private Date posponer_tomar_pastilla_date;
    /**
     * Switches the purchase reminder from the rule based on the package date to
     * posponer_comprar_pastilla_date.
     */
    private boolean posponer_comprar_pastilla;
    /**
     * Compared by date and time together, and only while show_popup_comprar_pastilla is also true.
     */
    private Date posponer_comprar_pastilla_date;
    private boolean show_popup_descanso_divinocontinuo;
    /**
     * While this is false, a postponed purchase reminder never fires.
     */
    private boolean show_popup_comprar_pastilla;
    /**
     * Text of every take-pill notification; purchase notices build their own text.
     */
    private String mensaje;
    private Date fecha_inicio;
    /**
     * Melody passed with take-pill notices; melodia_comprar_pastillas plays the same role for
     * purchase notices.
     */
    private String melodia_tomar_pastillas;
    private String melodia_comprar_pastillas;
    /**
     * Default take-pill time, used when no custom alarm exists for the day, and compared through
     * compareHours.
     */
    private Date horario_recordatorio_tomar_pastillas;
    /**
     * Only HOUR_OF_DAY and MINUTE are read from this value, so its date part never matters.
     */
    private Date horario_recordatorio_comprar_pastillas;
    /**
     * Number of days before the next package on which the purchase notice is due, and the starting
     * count for the day number in its message.
     */
    private int recordarme_dias_antes;
    /**
     * Subtracted from recordarme_dias_antes to get the day count in the message; 3 and 1 yield "En
     * 2 días".
     */
    private int posponer_comprar_pastilla_repeticiones;

    private int anticonceptivo;

    public Date getPosponer_tomar_pastilla_date() {
        return posponer_tomar_pastilla_date;
    }

    public void setPosponer_tomar_pastilla_date(Date posponer_tomar_pastilla_date) {
        this.posponer_tomar_pastilla_date = posponer_tomar_pastilla_date;
    }

    public Date getPosponer_comprar_pastilla_date() {
        return posponer_comprar_pastilla_date;
    }

    public void setPosponer_comprar_pastilla_date(Date posponer_comprar_pastilla_date) {
        this.posponer_comprar_pastilla_date = posponer_comprar_pastilla_date;
    }

    public Date getHorario_recordatorio_tomar_pastillas() {
        return horario_recordatorio_tomar_pastillas;
    }

    public void setHorario_recordatorio_tomar_pastillas(Date horario_recordatorio_tomar_pastillas) {
        this.horario_recordatorio_tomar_pastillas = horario_recordatorio_tomar_pastillas;
    }

    public Date getHorario_recordatorio_comprar_pastillas() {
        return horario_recordatorio_comprar_pastillas;
    }

    public void setHorario_recordatorio_comprar_pastillas(Date horario_recordatorio_comprar_pastillas) {
        this.horario_recordatorio_comprar_pastillas = horario_recordatorio_comprar_pastillas;
    }

    public Date getFecha_inicio() {
        return fecha_inicio;
    }

    public void setFecha_inicio(Date fecha_inicio) {
        this.fecha_inicio = fecha_inicio;
    }

    public boolean isShow_popup_descanso_divinocontinuo() {
        return show_popup_descanso_divinocontinuo;
    }

    public void setShow_popup_descanso_divinocontinuo(boolean show_popup_descanso_divinocontinuo) {
        this.show_popup_descanso_divinocontinuo = show_popup_descanso_divinocontinuo;
    }

    public boolean isShow_popup_comprar_pastilla() {
        return show_popup_comprar_pastilla;
    }

    public void setShow_popup_comprar_pastilla(boolean show_popup_comprar_pastilla) {
        this.show_popup_comprar_pastilla = show_popup_comprar_pastilla;
    }

    public boolean isRecordatorio_tomar_pastillas() {
        return recordatorio_tomar_pastillas;
    }

    public void setRecordatorio_tomar_pastillas(boolean recordatorio_tomar_pastillas) {
        this.recordatorio_tomar_pastillas = recordatorio_tomar_pastillas;
    }

    public boolean isRecordatorio_comprar_pastillas() {
        return recordatorio_comprar_pastillas;
    }

    public void setRecordatorio_comprar_pastillas(boolean recordatorio_comprar_pastillas) {
        this.recordatorio_comprar_pastillas = recordatorio_comprar_pastillas;
    }

    public boolean isPosponer_tomar_pastilla() {
        return posponer_tomar_pastilla;
    }

    public void setPosponer_tomar_pastilla(boolean posponer_tomar_pastilla) {
        this.posponer_tomar_pastilla = posponer_tomar_pastilla;
    }

    public boolean isPosponer_comprar_pastilla() {
        return posponer_comprar_pastilla;
    }

    public void setPosponer_comprar_pastilla(boolean posponer_comprar_pastilla) {
        this.posponer_comprar_pastilla = posponer_comprar_pastilla;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public String getMelodia_tomar_pastillas() {
        return melodia_tomar_pastillas;
    }

    public void setMelodia_tomar_pastillas(String melodia_tomar_pastillas) {
        this.melodia_tomar_pastillas = melodia_tomar_pastillas;
    }

    public String getMelodia_comprar_pastillas() {
        return melodia_comprar_pastillas;
    }

    public void setMelodia_comprar_pastillas(String melodia_comprar_pastillas) {
        this.melodia_comprar_pastillas = melodia_comprar_pastillas;
    }

    public int getRecordarme_dias_antes() {
        return recordarme_dias_antes;
    }

    public void setRecordarme_dias_antes(int recordarme_dias_antes) {
        this.recordarme_dias_antes = recordarme_dias_antes;
    }

    public int getPosponer_comprar_pastilla_repeticiones() {
        return posponer_comprar_pastilla_repeticiones;
    }

    public void setPosponer_comprar_pastilla_repeticiones(int posponer_comprar_pastilla_repeticiones) {
        this.posponer_comprar_pastilla_repeticiones = posponer_comprar_pastilla_repeticiones;
    }

    public int getAnticonceptivo() {
        return anticonceptivo;
    }

    public void setAnticonceptivo(int anticonceptivo) {
        this.anticonceptivo = anticonceptivo;
    }
}
