/*
 * Plain data holder for one form row. The setters store text, picker settings, flags and listeners
 * without checks or copies, and the getters hand back the same references. Nothing here acts on
 * these values itself. Whatever builds or handles the row reads them, and a field that was never
 * set stays null, 0 or false.
 */
package gartanor.com.noteolvides.classes;

import java.util.Date;

import gartanor.com.noteolvides.listeners.ButtonAddHeaderList;
import gartanor.com.noteolvides.listeners.ButtonCheckPill;
import gartanor.com.noteolvides.listeners.ChangeDatePicker;
import gartanor.com.noteolvides.listeners.ChangeValuePicker;
import gartanor.com.noteolvides.listeners.CheckboxChange;
import gartanor.com.noteolvides.listeners.DeleteItemListView;
import gartanor.com.noteolvides.util.Util;

/**
 * One row of a form list: ListViewAdapter draws it with its layout and type, and EListView
 * opens the picker its type asks for. The event listeners report what the user did on the row.
 */
public class CustomCellFormData {

    private String title;
    private String subtitle;
    private String description;
    private String placeholder;
    /**
     * The value is always text, while the date is kept in its own field. Nothing here keeps the
     * two in step, so a row can hold a date and a value string that disagree.
     */
    private String value;
    private Date date;
    /**
     * The pickerType and type fields are independent: neither setter touches the other. A caller
     * has to set each one it needs.
     */
    private Util.PickerType pickerType;
    private Util.CustomCellFormDataType type;
    /**
     * The layout and icon fields are plain ints that default to 0 when unset. Nothing here checks
     * that a value refers to anything.
     */
    private int layout;
    private int icon;
    private String imageUrl;
    /**
     * All three flags start false, so a new row is not navigable, checked or deletable until its
     * setter is called.
     */
    private boolean navigable;
    private boolean checked;
    private boolean deletable;
    /**
     * Both value-picker fields stay null until set, so any code that fills a picker from them has
     * to handle a row that never got them.
     */
    private String valuePickerTitle;
    private String[] valuePickerValues;
    /**
     * Each listener stays null until its setter runs, so code reading one of them must expect null
     * on rows that don't handle that event.
     */
    private ButtonAddHeaderList eventButtonAddHeaderList;
    private ButtonCheckPill eventButtonCheckPill;
    private CheckboxChange eventCheckboxChange;
    private ChangeDatePicker eventDatePickerChange;
    private DeleteItemListView eventDeleteItemListView;
    private ChangeValuePicker eventValuePickerChange;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Util.PickerType getPickerType() {
        return pickerType;
    }

    public void setPickerType(Util.PickerType pickerType) {
        this.pickerType = pickerType;
    }

    public Util.CustomCellFormDataType getType() {
        return type;
    }

    public void setType(Util.CustomCellFormDataType type) {
        this.type = type;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isNavigable() {
        return navigable;
    }

    public void setNavigable(boolean navigable) {
        this.navigable = navigable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public String getValuePickerTitle() {
        return valuePickerTitle;
    }

    public void setValuePickerTitle(String valuePickerTitle) {
        this.valuePickerTitle = valuePickerTitle;
    }

    /**
     * Returns the stored array itself, so a caller that edits its entries changes this row's
     * choices.
     */
    public String[] getValuePickerValues() {
        return valuePickerValues;
    }

    /**
     * Keeps the caller's array rather than a copy. Later changes to that array show up in this
     * row.
     */
    public void setValuePickerValues(String[] valuePickerValues) {
        this.valuePickerValues = valuePickerValues;
    }

    public ButtonAddHeaderList getEventButtonAddHeaderList() {
        return eventButtonAddHeaderList;
    }

    public void setEventButtonAddHeaderList(ButtonAddHeaderList eventButtonAddHeaderList) {
        this.eventButtonAddHeaderList = eventButtonAddHeaderList;
    }

    public ButtonCheckPill getEventButtonCheckPill() {
        return eventButtonCheckPill;
    }

    public void setEventButtonCheckPill(ButtonCheckPill eventButtonCheckPill) {
        this.eventButtonCheckPill = eventButtonCheckPill;
    }

    public CheckboxChange getEventCheckboxChange() {
        return eventCheckboxChange;
    }

    public void setEventCheckboxChange(CheckboxChange eventCheckboxChange) {
        this.eventCheckboxChange = eventCheckboxChange;
    }

    public ChangeDatePicker getEventDatePickerChange() {
        return eventDatePickerChange;
    }

    public void setEventDatePickerChange(ChangeDatePicker eventDatePickerChange) {
        this.eventDatePickerChange = eventDatePickerChange;
    }

    public DeleteItemListView getEventDeleteItemListView() {
        return eventDeleteItemListView;
    }

    public void setEventDeleteItemListView(DeleteItemListView eventDeleteItemListView) {
        this.eventDeleteItemListView = eventDeleteItemListView;
    }

    public ChangeValuePicker getEventValuePickerChange() {
        return eventValuePickerChange;
    }

    public void setEventValuePickerChange(ChangeValuePicker eventValuePickerChange) {
        this.eventValuePickerChange = eventValuePickerChange;
    }
}
