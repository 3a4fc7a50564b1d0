/*
 * Settings screen: the pill, the package start date and the two reminders (take the pill, buy
 * the next pack), each with its time and melody, and the tutorial. Every change is stored at
 * once and the alarms are rescheduled. The rows sit at fixed positions, which clickItem uses:
 * 0 pill, 1 start date, 2-5 take-pill reminder, 6-9 buy reminder, 10 tutorial. With the extra
 * goToPills set, the pill list opens at once.
 */
package gartanor.com.noteolvides;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;

import gartanor.com.noteolvides.adapters.ListViewAdapter;
import gartanor.com.noteolvides.classes.CustomCellFormData;
import gartanor.com.noteolvides.classes.Pill;
import gartanor.com.noteolvides.classes.Settings;
import gartanor.com.noteolvides.extensions.EListView;
import gartanor.com.noteolvides.fragments.PopupMsg;
import gartanor.com.noteolvides.listeners.ButtonsPopup;
import gartanor.com.noteolvides.listeners.ChangeDatePicker;
import gartanor.com.noteolvides.listeners.ChangeValuePicker;
import gartanor.com.noteolvides.listeners.CheckboxChange;
import gartanor.com.noteolvides.listeners.EListViewClickItem;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

public class SettingsActivity extends AppCompatActivity {

    ListView listView;
    /**
     * Only refresh refills this list, and it does so in place, because the adapter and EListView
     * keep a reference to this same object.
     */
    ArrayList<CustomCellFormData> elements;
    ListViewAdapter adapter;
    /**
     * Kept as a field so the popup's button callbacks can dismiss the dialog.
     */
    AlertDialog popup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Ajustes");

        elements = getElementsForm();
        listView = (ListView) findViewById(R.id.listView);
        loadForm();

        // getExtras is null when the intent carries no extras, so it is checked before the flag is
        // read. The pill list returns through onActivityResult, which refreshes the rows.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("goToPills")) {
            startActivityForResult(new Intent(SettingsActivity.this, PillsActivity.class), 1);
        }
    }

    public void loadForm() {
        adapter = new ListViewAdapter(this, R.id.listView, elements);
        new EListView().delegate(SettingsActivity.this, listView, elements, new EListViewClickItem() {
            @Override
            public void update() {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void clickItem(int position) {
                // Positions follow the order in which getElementsForm adds rows. Rows with no case
                // here change through their own picker or checkbox callbacks.
                if (position == 0) {
                    startActivityForResult(new Intent(SettingsActivity.this, PillsActivity.class), 1);
                } else if (position == 4) {
                    showPopupMsg();
                } else if (position == 5 || position == 9) {
                    Intent intent = new Intent(SettingsActivity.this, SoundsActivity.class);
                    // melodiaToSave tells SoundsActivity which melody to set: 0 for the take-pill
                    // reminder (row 5), 1 for the buy reminder (row 9).
                    intent.putExtra("melodiaToSave", position == 5 ? 0 : 1);
                    startActivityForResult(intent, 1);
                } else if (position == 10) {
                    Intent intent = new Intent(SettingsActivity.this, TutorialActivity.class);
                    // Started without a result, so coming back from the tutorial does not refresh
                    // the rows.
                    intent.putExtra("from", "settings");
                    startActivity(intent);
                }
            }
        });
        listView.setAdapter(adapter);
    }

    public void showPopupMsg() {
        PopupMsg popupMsg = new PopupMsg();
        View view = popupMsg.getTheView(listView);
        popup = new AlertDialog.Builder(SettingsActivity.this).create();
        // A transparent window background lets only PopupMsg's own view show, without the dialog's
        // frame colour.
        popup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setView(view);
        popupMsg.setListener(new ButtonsPopup() {
            @Override
            public void btnTop() {
                // OK: PopupMsg has stored the new message.
                popup.dismiss();
                refresh();
            }

            @Override
            public void btnBottom() {
                // Cancel closes the popup without refreshing.
                popup.dismiss();
            }
        });
        popup.show();
    }

    /**
     * Stores the changed settings, reschedules the alarms and shows the new values.
     */
    public void save(Settings settings) {
        // The order is store, then reschedule, then redraw. Each row callback first changes the
        // shared Settings object and then calls this method.
        DataController.getInstance().saveSettings(settings);
        Util.getInstance().setAlarms(SettingsActivity.this);
        refresh();
    }

    public void refresh() {
        // Clears and refills in place instead of assigning a new list, so the adapter and
        // EListView, which hold this instance, see the new rows.
        elements.clear();
        for (CustomCellFormData element : getElementsForm()) {
            elements.add(element);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes on every return, whatever the request or result code, because the pill, the
        // message or a melody may have changed.
        refresh();
    }

    public ArrayList<CustomCellFormData> getElementsForm() {
        ArrayList<CustomCellFormData> elements = new ArrayList<>();
        // One Settings object is read per build and shared by all row callbacks. Each save
        // therefore writes the fields edited through other rows as well.
        final Settings settings = DataController.getInstance().getSettings();

        // No chosen or known pill gives null, and the row then invites the user to choose one.
        Pill pill = DataController.getInstance().getPillById(settings.getAnticonceptivo());
        CustomCellFormData element = new CustomCellFormData();
        element.setTitle("Pastilla");
        element.setSubtitle(pill != null ? pill.getNombre() : "Elegir");
        element.setType(Util.CustomCellFormDataType.simple);
        element.setLayout(R.layout.customcell_simple);
        element.setNavigable(true);
        elements.add(element);

        element = new CustomCellFormData();
        element.setTitle("Comienzo del paquete");
        element.setSubtitle(Util.getInstance().getDateFormat(settings.getFecha_inicio()));
        element.setDate(settings.getFecha_inicio());
        element.setType(Util.CustomCellFormDataType.datePicker);
        element.setPickerType(Util.PickerType.date);
        element.setLayout(R.layout.customcell_simple);
        element.setNavigable(false);
        element.setEventDatePickerChange(new ChangeDatePicker() {
            @Override
            public void change(Date date) {
                settings.setFecha_inicio(date);
                save(settings);
            }
        });
        elements.add(element);

        element = new CustomCellFormData();
        element.setTitle("Recordatorio tomar pastilla");
        // The checkbox rows change through setEventCheckboxChange rather than through clickItem.
        element.setChecked(settings.isRecordatorio_tomar_pastillas());
        element.setType(Util.CustomCellFormDataType.checkBox);
        element.setLayout(R.layout.customcell_checkbox);
        element.setNavigable(false);
        element.setEventCheckboxChange(new CheckboxChange() {
            @Override
            public void change(boolean check) {
                settings.setRecordatorio_tomar_pastillas(check);
                save(settings);
            }
        });
        elements.add(element);

        element = new CustomCellFormData();
        element.setTitle("Hora");
        element.setSubtitle(Util.getInstance().getTimeFormat(settings.getHorario_recordatorio_tomar_pastillas()));
        element.setDate(settings.getHorario_recordatorio_tomar_pastillas());
        element.setType(Util.CustomCellFormDataType.datePicker);
        element.setPickerType(Util.PickerType.time);
        element.setLayout(R.layout.customcell_simple);
        element.setNavigable(false);
        element.setEventDatePickerChange(new ChangeDatePicker() {
            @Override
            public void change(Date date) {
                settings.setHorario_recordatorio_tomar_pastillas(date);
                save(settings);
            }
        });
        elements.add(element);

        element = new CustomCellFormData();
        element.setTitle("Mensaje");
        element.setSubtitle(settings.getMensaje());
        element.setType(Util.CustomCellFormDataType.simple);
        element.setLayout(R.layout.customcell_simple);
        element.setNavigable(true);
        elements.add(element);

        element = new CustomCellFormData();
        element.setTitle("Melodía");
        element.setSubtitle(Util.getInstance().getMelodiaById(settings.getMelodia_tomar_pastillas()).getName());
        element.setType(Util.CustomCellFormDataType.simple);
        element.setLayout(R.layout.customcell_simple);
        element.setNavigable(true);
        elements.add(element);

        element = new CustomCellFormData();
        element.setTitle("Recordatorio comprar pastillas");
        element.setChecked(settings.isRecordatorio_comprar_pastillas());
        element.setType(Util.CustomCellFormDataType.checkBox);
        element.setLayout(R.layout.customcell_checkbox);
        element.setNavigable(false);
        element.setEventCheckboxChange(new CheckboxChange() {
            @Override
            public void change(boolean check) {
                settings.setRecordatorio_comprar_pastillas(check);
                save(settings);
            }
        });
        elements.add(element);

        element = new CustomCellFormData();
        element.setTitle("Días antes del nuevo paquete");
        element.setSubtitle(String.valueOf(settings.getRecordarme_dias_antes()));
        element.setValuePickerTitle("Seleccione un número");
        // The offered values are 1 to 7 days. Whatever number the picker passes to change is
        // stored as is.
        element.setValuePickerValues(new String[]{"1", "2", "3", "4", "5", "6", "7"});
        element.setType(Util.CustomCellFormDataType.valuePicker);
        element.setLayout(R.layout.customcell_simple);
        element.setNavigable(false);
        element.setEventValuePickerChange(new ChangeValuePicker() {
            @Override
            public void change(int number) {
                settings.setRecordarme_dias_antes(number);
                save(settings);
            }
        });
        elements.add(element);

        element = new CustomCellFormData();
        element.setTitle("Hora");
        element.setSubtitle(Util.getInstance().getTimeFormat(settings.getHorario_recordatorio_comprar_pastillas()));
        element.setDate(settings.getHorario_recordatorio_comprar_pastillas());
        element.setType(Util.CustomCellFormDataType.datePicker);
        element.setPickerType(Util.PickerType.time);
        element.setLayout(R.layout.customcell_simple);
        element.setNavigable(false);
        element.setEventDatePickerChange(new ChangeDatePicker() {
            @Override
            public void change(Date date) {
                settings.setHorario_recordatorio_comprar_pastillas(date);
                save(settings);
            }
        });
        elements.add(element);

        element = new CustomCellFormData();
        element.setTitle("Melodía");
        element.setSubtitle(Util.getInstance().getMelodiaById(settings.getMelodia_comprar_pastillas()).getName());
        element.setType(Util.CustomCellFormDataType.simple);
        element.setLayout(R.layout.customcell_simple);
        element.setNavigable(true);
        elements.add(element);

        element = new CustomCellFormData();
        // The tutorial row must stay last, at position 10, which clickItem uses to open
        // TutorialActivity.
        element.setTitle("Tutorial");
        element.setType(Util.CustomCellFormDataType.simple);
        element.setLayout(R.layout.customcell_simple);
        element.setNavigable(true);
        elements.add(element);

        return elements;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up arrow acts, but true is returned for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
