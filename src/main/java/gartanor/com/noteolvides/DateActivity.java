/*
 * Shows one day's agenda for Util's dateSelected: an optional take-pill row, an optional buy-pills
 * reminder row, then a Notas header with that day's notes and an Eventos header with that day's
 * events. The adapter and EListView hold the same elements list object, so every refresh clears
 * it, refills it from getElementsForm and calls notifyDataSetChanged instead of replacing it.
 * getElementsForm also reloads notes and events and records firstNoteIndex and firstEventIndex,
 * which the click and delete callbacks use to turn a list position into a note or event. Child
 * screens are started with request code 1, and onActivityResult rebuilds the list on return.
 */
package gartanor.com.noteolvides;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import gartanor.com.noteolvides.adapters.ListViewAdapter;
import gartanor.com.noteolvides.classes.CustomAlarm;
import gartanor.com.noteolvides.classes.CustomCellFormData;
import gartanor.com.noteolvides.classes.Event;
import gartanor.com.noteolvides.classes.Note;
import gartanor.com.noteolvides.classes.PillRegister;
import gartanor.com.noteolvides.classes.Settings;
import gartanor.com.noteolvides.extensions.EListView;
import gartanor.com.noteolvides.listeners.ButtonAddHeaderList;
import gartanor.com.noteolvides.listeners.ButtonCheckPill;
import gartanor.com.noteolvides.listeners.DeleteItemListView;
import gartanor.com.noteolvides.listeners.EListViewClickItem;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

public class DateActivity extends AppCompatActivity {

    ListView listView;
    ListViewAdapter adapter;
    ArrayList<CustomCellFormData> elements;
    /**
     * Notes and events for the shown date. They are replaced on every getElementsForm call, and
     * the cells built from them follow their list order.
     */
    private ArrayList<Note> notes;
    private ArrayList<Event> events;

    TextView txtDate;

    /**
     * List positions of the first note cell and the first event cell. They shift with how many
     * reminder rows and notes come before them.
     */
    private int firstNoteIndex = 0;
    private int firstEventIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_date);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtDate = (TextView) findViewById(R.id.txtDate);
        txtDate.setText(Util.getInstance().getDateFormat(Util.getInstance().dateSelected));

        findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Moves dateSelected back one day and stores it in Util so getElementsForm reads
                // the new date, then refreshes the title and rows in place.
                Calendar date = Calendar.getInstance();
                date.setTime(Util.getInstance().dateSelected);
                date.add(Calendar.DATE, -1);

                Util.getInstance().dateSelected = date.getTime();
                txtDate.setText(Util.getInstance().getDateFormat(date));

                elements.clear();
                for(CustomCellFormData element: getElementsForm()) {
                    elements.add(element);
                }
                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same steps as the previous-day button, but one day forward.
                Calendar date = Calendar.getInstance();
                date.setTime(Util.getInstance().dateSelected);
                date.add(Calendar.DATE, 1);

                Util.getInstance().dateSelected = date.getTime();
                txtDate.setText(Util.getInstance().getDateFormat(date));

                elements.clear();
                for(CustomCellFormData element: getElementsForm()) {
                    elements.add(element);
                }
                adapter.notifyDataSetChanged();
            }
        });

        elements = getElementsForm();

        listView = (ListView) findViewById(R.id.listView);

        this.loadForm();
    }

    public void loadForm() {
        adapter = new ListViewAdapter(this, R.id.listView, elements);
        EListView eListView = new EListView();
        eListView.delegate(this, listView, elements, new EListViewClickItem(){
            @Override
            public void clickItem(int position) {
                // Note and event cells map back to their items by offset. For example, with rows
                // [pill, Notas, note, note, Eventos, event], firstNoteIndex is 2, so position 3
                // picks notes.get(1); firstEventIndex is 5, so position 5 picks events.get(0). The
                // chosen item reaches the child screen through Util, not through the intent.
                if(elements.get(position).getType() == Util.CustomCellFormDataType.iconTitle) {
                    Util.getInstance().noteSelected = notes.get(position - firstNoteIndex);
                    Intent intent = new Intent(DateActivity.this, NoteActivity.class);
                    startActivityForResult(intent, 1);
                }else if (elements.get(position).getType() == Util.CustomCellFormDataType.iconTitleDetail) {
                    Util.getInstance().eventSelected = events.get(position - firstEventIndex);
                    Intent intent = new Intent(DateActivity.this, EventActivity.class);
                    startActivityForResult(intent, 1);
                }

                // Only the take-pill row can be navigable at position 0, because the buy-reminder
                // and header rows are built non-navigable. So the alarm screen opens only from the
                // pill row, on a date rated mayor against today or on today with no register.
                if(position == 0 && elements.get(0).isNavigable()) {
                    Intent intent = new Intent(DateActivity.this, CustomAlarmActivity.class);
                    startActivityForResult(intent, 1);
                }
            }

            @Override
            public void update() {
                adapter.notifyDataSetChanged();
            }
        });

        listView.setAdapter(adapter);
    }

    public ArrayList<CustomCellFormData> getElementsForm() {
        ArrayList<CustomCellFormData> elements = new ArrayList<CustomCellFormData>();

        Settings settings = DataController.getInstance().getSettings();

        Calendar dateSelected = Calendar.getInstance();
        dateSelected.setTime(Util.getInstance().dateSelected);

        PillRegister pillRegister = DataController.getInstance().getPillRegisterByDate(dateSelected);
        notes = DataController.getInstance().getNotesByDate(dateSelected);
        events = DataController.getInstance().getEventsByDate(dateSelected);

        CustomCellFormData element = null;
        if(settings.isRecordatorio_tomar_pastillas()) {
            element = new CustomCellFormData();
            element.setTitle("Tomar la pastilla");

            CustomAlarm customAlarm = DataController.getInstance().getCustomAlarmByDate(dateSelected);
            if(customAlarm == null) {
                element.setSubtitle(Util.getInstance().getTimeFormat(settings.getHorario_recordatorio_tomar_pastillas()) + "hs, Todos los días");
            }else{
                element.setSubtitle(Util.getInstance().getTimeFormat(customAlarm.getDate()) + "hs");
            }

            element.setType(Util.CustomCellFormDataType.buttonTitleDetail);
            element.setLayout(R.layout.customcell_buttontitledetail);
            element.setIcon(R.mipmap.circulo);
            element.setNavigable(false);

            // The checks below overwrite the icon in order: a clock for a date rated mayor against
            // today, a circle for today without a register, and finally the green tick whenever a
            // register exists for the date.
            Util.Comparation comparation = Util.getInstance().compareOnlyDates(dateSelected.getTime(), Calendar.getInstance().getTime());

            if(comparation == Util.Comparation.mayor) {
                element.setNavigable(true);
                element.setIcon(R.mipmap.reloj);
            }

            if(comparation == Util.Comparation.equal && pillRegister == null) {
                element.setNavigable(true);
                element.setIcon(R.mipmap.circulo);
            }

            //Si esta tomada
            if(pillRegister != null) {
                element.setIcon(R.mipmap.tick_verde);
            }

            // The check button is wired only for today and for dates rated minor; a mayor date
            // gets no check handler. Checking saves a new register for the date, and unchecking
            // loads and deletes the register found for it. Either way the list is rebuilt, so the
            // icon and navigability are recomputed.
            if(comparation == Util.Comparation.minor ||
                    comparation == Util.Comparation.equal) {

                element.setEventButtonCheckPill(new ButtonCheckPill() {
                    @Override
                    public void btnEvent(boolean isChecked) {
                        if(isChecked) {
                            PillRegister pillRegister = new PillRegister();
                            pillRegister.setDate(dateSelected.getTime());
                            DataController.getInstance().savePillRegister(pillRegister);
                        }else{
                            PillRegister pillRegister = DataController.getInstance().getPillRegisterByDate(dateSelected);
                            DataController.getInstance().deletePillRegister(pillRegister);
                        }

                        DateActivity.this.elements.clear();
                        for(CustomCellFormData element: getElementsForm()) {
                            DateActivity.this.elements.add(element);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            // The pill row is left out when dateSelected is rated mayor than dateNextStartRest and
            // also minor than or equal to dateNextEndRest.
            if(!(Util.getInstance().compareOnlyDates(Util.getInstance().dateSelected, Util.getInstance().dateNextStartRest) == Util.Comparation.mayor &&
                    (Util.getInstance().compareOnlyDates(Util.getInstance().dateSelected, Util.getInstance().dateNextEndRest) == Util.Comparation.minor ||
                            Util.getInstance().compareOnlyDates(Util.getInstance().dateSelected, Util.getInstance().dateNextEndRest) == Util.Comparation.equal))) {
                elements.add(element);
            }
        }

        if(settings.isRecordatorio_comprar_pastillas()) {
            // The buy reminder appears on only one day: recordarme_dias_antes days before
            // dateNextPackage. For example, with a 3-day setting and the next pack due on the
            // 10th, it shows on the 7th.
            Calendar dateReminderShop = Calendar.getInstance();
            dateReminderShop.setTime(Util.getInstance().dateNextPackage);
            dateReminderShop.add(Calendar.DATE, -settings.getRecordarme_dias_antes());

            if(Util.getInstance().compareOnlyDates(dateSelected.getTime(), dateReminderShop.getTime()) == Util.Comparation.equal) {
                element = new CustomCellFormData();
                element.setTitle("Recordatorio comprar pastillas");
                element.setSubtitle(Util.getInstance().getTimeFormat(settings.getHorario_recordatorio_comprar_pastillas()) + "hs");

                element.setType(Util.CustomCellFormDataType.buttonTitleDetail);
                element.setLayout(R.layout.customcell_buttontitledetail);
                element.setIcon(R.mipmap.circulo);

                // A green tick here means the show_popup_comprar_pastilla flag is off.
                if(!settings.isShow_popup_comprar_pastilla()) {
                    element.setIcon(R.mipmap.tick_verde);
                }

                element.setNavigable(false);

                element.setEventButtonCheckPill(new ButtonCheckPill() {
                    @Override
                    public void btnEvent(boolean isChecked) {
                        // The button flips the stored show_popup_comprar_pastilla flag regardless
                        // of isChecked, saves settings and rebuilds the list so the icon follows
                        // the flag.
                        settings.setShow_popup_comprar_pastilla(!settings.isShow_popup_comprar_pastilla());
                        DataController.getInstance().saveSettings(settings);

                        DateActivity.this.elements.clear();
                        for(CustomCellFormData element: getElementsForm()) {
                            DateActivity.this.elements.add(element);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });

                elements.add(element);
            }
        }

        element = new CustomCellFormData();
        element.setTitle("Notas");
        element.setType(Util.CustomCellFormDataType.headerList);
        element.setLayout(R.layout.customcell_headerlist);
        element.setNavigable(false);

        element.setEventButtonAddHeaderList(new ButtonAddHeaderList() {
            @Override
            public void btnEvent() {
                // Clearing noteSelected means NoteActivity receives no note from this screen. The
                // Eventos header does the same with eventSelected.
                Util.getInstance().noteSelected = null;
                Intent intent = new Intent(DateActivity.this, NoteActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        elements.add(element);

        //Creo los datos dinamicos para las notes
        firstNoteIndex = elements.size();
        for(Note note: notes) {
            element = new CustomCellFormData();
            element.setTitle(note.getTitle());

            element.setType(Util.CustomCellFormDataType.iconTitle);
            element.setLayout(R.layout.customcell_icontitle);
            element.setIcon(R.mipmap.notas);
            element.setNavigable(true);

            element.setEventDeleteItemListView(new DeleteItemListView() {
                @Override
                public void deleteItem(int position) {
                    // The position is offset by firstNoteIndex from the latest rebuild. The note
                    // is then deleted and the list rebuilt, so the positions of all later cells
                    // are recomputed.
                    Note note = notes.get(position - firstNoteIndex);

                    DataController.getInstance().deleteNote(note);

                    DateActivity.this.elements.clear();
                    for(CustomCellFormData element: getElementsForm()) {
                        DateActivity.this.elements.add(element);
                    }
                    adapter.notifyDataSetChanged();
                }
            });

            elements.add(element);
        }

        element = new CustomCellFormData();
        element.setTitle("Eventos");
        element.setType(Util.CustomCellFormDataType.headerList);
        element.setLayout(R.layout.customcell_headerlist);
        element.setNavigable(false);

        element.setEventButtonAddHeaderList(new ButtonAddHeaderList() {
            @Override
            public void btnEvent() {
                Util.getInstance().eventSelected = null;
                Intent intent = new Intent(DateActivity.this, EventActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        elements.add(element);

        //Creo los datos dinamicos para los eventos
        firstEventIndex = elements.size();
        for(Event event: events) {
            element = new CustomCellFormData();
            element.setTitle(event.getTitle());
            // Event cells show their start time as a subtitle, and their iconTitleDetail type is
            // what clickItem uses to tell them from notes.
            element.setSubtitle(Util.getInstance().getTimeFormat(event.getDateStart()));

            element.setType(Util.CustomCellFormDataType.iconTitleDetail);
            element.setLayout(R.layout.customcell_icontitledetail);
            element.setIcon(R.mipmap.eventos);
            element.setNavigable(true);

            element.setEventDeleteItemListView(new DeleteItemListView() {
                @Override
                public void deleteItem(int position) {
                    Event event = events.get(position - firstEventIndex);

                    DataController.getInstance().deleteEvent(event);

                    DateActivity.this.elements.clear();
                    for(CustomCellFormData element: getElementsForm()) {
                        DateActivity.this.elements.add(element);
                    }
                    adapter.notifyDataSetChanged();
                }
            });

            elements.add(element);
        }

        return elements;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every child screen here is started with code 1, so any return rebuilds the list whatever
        // the result code. The shared selections in Util are cleared for every request code.
        if(requestCode == 1) {
            elements.clear();
            for(CustomCellFormData element: getElementsForm()) {
                elements.add(element);
            }
            adapter.notifyDataSetChanged();
        }

        Util.getInstance().noteSelected = null;
        Util.getInstance().eventSelected = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Going up clears the selected date in Util, returns result 1 to the caller and
            // finishes. Every menu item is reported as handled.
            Util.getInstance().dateSelected = null;
            setResult(1);
            finish();
        }

        return true;
    }
}
