/*
 * Shows a form for creating or editing a calendar event as a ListView of four form rows, built by
 * loadElements and drawn by ListViewAdapter. Util.getInstance().eventSelected decides between
 * editing and creating, and Util.getInstance().dateSelected, when set, supplies the default times.
 * When the OK menu item is tapped, the rows are read back by fixed index. The result goes to
 * DataController as an update or as a new save, and then the activity finishes.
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
import gartanor.com.noteolvides.classes.Event;
import gartanor.com.noteolvides.extensions.EListView;
import gartanor.com.noteolvides.listeners.ChangeDatePicker;
import gartanor.com.noteolvides.listeners.EListViewClickItem;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

public class EventActivity extends AppCompatActivity {

    ListView listView;
    /**
     * Form rows in display order. The adapter and EListView share this same list, and
     * onOptionsItemSelected reads it by index: 0 title, 1 start, 2 end, 3 note.
     */
    ArrayList<CustomCellFormData> elements;
    ListViewAdapter adapter;

    /**
     * Serves as both the id and the order of the OK menu item. onOptionsItemSelected matches it
     * with a literal case 1, so the two must change together.
     */
    int saveId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The bar title depends only on whether an event was selected before this screen opened.
        if(Util.getInstance().eventSelected != null)
            getSupportActionBar().setTitle("Editar Evento");
        else
            getSupportActionBar().setTitle("Nueva Evento");

        listView = (ListView) findViewById(R.id.listView);
        // The rows must exist before loadForm runs, because the adapter is created over this list.
        elements = loadElements();
        loadForm();
    }

    private ArrayList<CustomCellFormData> loadElements(){
        ArrayList<CustomCellFormData> elements = new ArrayList<>();

        String titulo = "";
        Date dateStart = Calendar.getInstance().getTime();
        Date dateEnd = Calendar.getInstance().getTime();
        String nota = "";

        // A selected day makes the event default to 20:00–21:00 on that day. For example, a
        // selection of 5 March at 09:30 gives a start of 5 March 20:00 and an end of 5 March
        // 21:00. Seconds and milliseconds carry over from the selected date. Without a selection,
        // both start and end are the current moment.
        if(Util.getInstance().dateSelected != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(Util.getInstance().dateSelected);
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 20, 0);
            dateStart = cal.getTime();
            cal.add(Calendar.HOUR, 1);
            dateEnd = cal.getTime();
        }

        // An event being edited overrides every default, including the times derived from the
        // selected day.
        if(Util.getInstance().eventSelected != null) {
            titulo = Util.getInstance().eventSelected.getTitle();
            dateStart = Util.getInstance().eventSelected.getDateStart();
            dateEnd = Util.getInstance().eventSelected.getDateEnd();
            nota = Util.getInstance().eventSelected.getNote();
        }

        // The order in which rows are added below is the index contract that onOptionsItemSelected
        // depends on when saving.
        CustomCellFormData titulo_ = new CustomCellFormData();
        titulo_.setTitle("Título");
        titulo_.setPlaceholder("Título del evento");
        titulo_.setType(Util.CustomCellFormDataType.titleInput);
        titulo_.setLayout(R.layout.customcell_titleinput);
        titulo_.setNavigable(false);
        titulo_.setValue(titulo);
        elements.add(titulo_);

        CustomCellFormData fecha1 = new CustomCellFormData();
        fecha1.setTitle("Empieza");
        fecha1.setSubtitle(Util.getInstance().getDateTimeFormat(dateStart));
        fecha1.setDate(Calendar.getInstance().getTime());
        fecha1.setType(Util.CustomCellFormDataType.datePicker);
        fecha1.setPickerType(Util.PickerType.dateTime);
        fecha1.setLayout(R.layout.customcell_simple);
        fecha1.setNavigable(false);
        fecha1.setDate(dateStart);
        fecha1.setEventDatePickerChange(new ChangeDatePicker() {
            @Override
            public void change(Date date) {

            }
        });
        elements.add(fecha1);

        CustomCellFormData fecha2 = new CustomCellFormData();
        fecha2.setTitle("Termina");
        fecha2.setSubtitle(Util.getInstance().getDateTimeFormat(dateEnd));
        fecha2.setDate(Calendar.getInstance().getTime());
        fecha2.setType(Util.CustomCellFormDataType.datePicker);
        fecha2.setPickerType(Util.PickerType.dateTime);
        fecha2.setLayout(R.layout.customcell_simple);
        fecha2.setNavigable(false);
        fecha2.setDate(dateEnd);
        fecha2.setEventDatePickerChange(new ChangeDatePicker() {
            @Override
            public void change(Date date) {

            }
        });
        elements.add(fecha2);

        // The note row has only a placeholder and no title.
        CustomCellFormData nota_ = new CustomCellFormData();
        nota_.setPlaceholder("Nota");
        nota_.setType(Util.CustomCellFormDataType.textArea);
        nota_.setLayout(R.layout.customcell_textarea);
        nota_.setValue(nota);
        nota_.setNavigable(false);
        elements.add(nota_);

        return elements;
    }

    public void loadForm() {
        // EListView receives the same elements list, and its update() callback is forwarded to the
        // adapter as notifyDataSetChanged so the ListView redraws from that list.
        adapter = new ListViewAdapter(this, R.id.listView, elements);
        new EListView().delegate(EventActivity.this, listView, elements, new EListViewClickItem() {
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
        // Group 1, with saveId as both item id and order, always shown in the action bar.
        menu.add(1, saveId, saveId, "OK")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case 1:
                // Saving requires a non-null, non-empty title; otherwise the tap does nothing and
                // the form stays open. An edit writes the values back into the selected Event
                // object itself before updateEvent, while a new Event is built and passed to
                // saveEvent.
                if(elements.get(0).getValue() != null && !elements.get(0).getValue().isEmpty()) {
                    if (Util.getInstance().eventSelected != null) {
                        Util.getInstance().eventSelected.setTitle(elements.get(0).getValue());
                        Util.getInstance().eventSelected.setDateStart(elements.get(1).getDate());
                        Util.getInstance().eventSelected.setDateEnd(elements.get(2).getDate());
                        Util.getInstance().eventSelected.setNote(elements.get(3).getValue());
                        DataController.getInstance().updateEvent(Util.getInstance().eventSelected);
                    } else {
                        Event event = new Event();
                        event.setTitle(elements.get(0).getValue());
                        event.setDateStart(elements.get(1).getDate());
                        event.setDateEnd(elements.get(2).getDate());
                        event.setNote(elements.get(3).getValue());
                        DataController.getInstance().saveEvent(event);
                    }
                    finish();
                }
                break;
            // The Up arrow closes the form without saving anything.
            case android.R.id.home:
                finish();
                break;
        }

        // True is returned for every item, so no selection is passed on to the superclass handler.
        return true;
    }
}
