/*
 * Shows a form for creating or editing a dated note as a ListView of three rows: title, date and
 * text. Util.getInstance().noteSelected decides between editing and creating, and
 * Util.getInstance().dateSelected, when set, supplies the default date. When OK is tapped, the
 * rows are read back by fixed index and sent to DataController as an update or a new save, and
 * then the activity finishes.
 */
package gartanor.com.noteolvides;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import gartanor.com.noteolvides.adapters.ListViewAdapter;
import gartanor.com.noteolvides.classes.CustomCellFormData;
import gartanor.com.noteolvides.classes.Note;
import gartanor.com.noteolvides.extensions.EListView;
import gartanor.com.noteolvides.listeners.ChangeDatePicker;
import gartanor.com.noteolvides.listeners.EListViewClickItem;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

public class NoteActivity extends AppCompatActivity {

    ListView listView;
    /**
     * Form rows in display order, shared with the adapter and EListView. onOptionsItemSelected
     * reads them by index: 0 title, 1 date, 2 text.
     */
    ArrayList<CustomCellFormData> elements;
    ListViewAdapter adapter;

    /**
     * Both the id and the order of the OK item; it must stay equal to the case 1 label in
     * onOptionsItemSelected.
     */
    int saveId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if(Util.getInstance().noteSelected != null)
            getSupportActionBar().setTitle("Editar Nota");
        else
            getSupportActionBar().setTitle("Nueva Nota");

        listView = (ListView) findViewById(R.id.listView);
        // The rows are built before loadForm because the adapter wraps this list.
        elements = loadElements();
        loadForm();
    }

    private ArrayList<CustomCellFormData> loadElements(){
        ArrayList<CustomCellFormData> elements = new ArrayList<>();

        String titulo = "";
        Date date = Calendar.getInstance().getTime();
        String nota = "";

        // A selected day moves the default to 20:00 on that day. For example, 12 July at 08:15
        // becomes 12 July 20:00, with seconds kept from the selected date. Without a selection,
        // the default is the current moment.
        if(Util.getInstance().dateSelected != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(Util.getInstance().dateSelected);
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 20, 0);
            date = cal.getTime();
        }

        // A note being edited replaces all defaults, including the date from the selected day.
        if(Util.getInstance().noteSelected != null) {
            titulo = Util.getInstance().noteSelected.getTitle();
            date = Util.getInstance().noteSelected.getDate();
            nota = Util.getInstance().noteSelected.getNote();
        }

        // The title row uses "Nota" as its placeholder. The rows are added in the index order the
        // save code relies on.
        CustomCellFormData title = new CustomCellFormData();
        title.setTitle("Título");
        title.setPlaceholder("Nota");
        title.setType(Util.CustomCellFormDataType.titleInput);
        title.setLayout(R.layout.customcell_titleinput);
        title.setNavigable(false);
        title.setValue(titulo);
        elements.add(title);

        CustomCellFormData fecha1 = new CustomCellFormData();
        fecha1.setTitle("Fecha");
        fecha1.setSubtitle(Util.getInstance().getDateTimeFormat(date));
        fecha1.setDate(Calendar.getInstance().getTime());
        fecha1.setType(Util.CustomCellFormDataType.datePicker);
        fecha1.setPickerType(Util.PickerType.dateTime);
        fecha1.setLayout(R.layout.customcell_simple);
        fecha1.setNavigable(false);
        fecha1.setDate(date);
        fecha1.setEventDatePickerChange(new ChangeDatePicker() {
            @Override
            public void change(Date date) {

            }
        });
        elements.add(fecha1);

        CustomCellFormData nota_ = new CustomCellFormData();
        nota_.setPlaceholder("Texto de la nota");
        nota_.setType(Util.CustomCellFormDataType.textArea);
        nota_.setLayout(R.layout.customcell_textarea);
        nota_.setValue(nota);
        nota_.setNavigable(false);
        elements.add(nota_);

        return elements;
    }

    public void loadForm() {
        // The same list goes to the adapter and to EListView, whose update() callback triggers
        // notifyDataSetChanged.
        adapter = new ListViewAdapter(this, R.id.listView, elements);
        new EListView().delegate(NoteActivity.this, listView, elements, new EListViewClickItem() {
            @Override
            public void update() {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void clickItem(int position) {

            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(1, saveId, saveId, "OK")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case 1:
                // Nothing is saved while the title is null or empty, and the form stays open. An
                // edit mutates the selected Note in place and calls updateNote; a new Note goes to
                // saveNote.
                if(elements.get(0).getValue() != null && !elements.get(0).getValue().isEmpty()) {
                    if (Util.getInstance().noteSelected != null) {
                        Util.getInstance().noteSelected.setTitle(elements.get(0).getValue());
                        Util.getInstance().noteSelected.setDate(elements.get(1).getDate());
                        Util.getInstance().noteSelected.setNote(elements.get(2).getValue());
                        DataController.getInstance().updateNote(Util.getInstance().noteSelected);
                    } else {
                        Note note = new Note();
                        note.setTitle(elements.get(0).getValue());
                        note.setDate(elements.get(1).getDate());
                        note.setNote(elements.get(2).getValue());
                        DataController.getInstance().saveNote(note);
                    }
                    finish();
                }
                break;
            // Up closes the form without saving.
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }
}
