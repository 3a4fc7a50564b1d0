/*
 * Changes the take-pill reminder time for one day only, Util.getInstance().dateSelected. The
 * chosen time is stored at once as that day's CustomAlarm, replacing an earlier one, and the
 * alarms are rescheduled.
 */
package gartanor.com.noteolvides;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import gartanor.com.noteolvides.adapters.ListViewAdapter;
import gartanor.com.noteolvides.classes.CustomAlarm;
import gartanor.com.noteolvides.classes.CustomCellFormData;
import gartanor.com.noteolvides.extensions.EListView;
import gartanor.com.noteolvides.listeners.ChangeDatePicker;
import gartanor.com.noteolvides.listeners.EListViewClickItem;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

/**
 * One day's reminder screen; its only row is the take-pill time for
 * Util.getInstance().dateSelected, and all its work happens in that row's picker callback.
 */
public class CustomAlarmActivity extends AppCompatActivity {

    ListView listView;
    /**
     * The single form row; loadForm hands this same list to both the adapter and EListView, and
     * the picker callback writes into its first entry.
     */
    ArrayList<CustomCellFormData> elements;
    ListViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_alarm);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Recordatorio");
        // The subtitle names the day being edited, so the user can tell that this time applies to
        // that date only.
        getSupportActionBar().setSubtitle(Util.getInstance().getDateFormat(Util.getInstance().dateSelected));

        // The list must exist before loadForm runs, because the adapter and EListView are both
        // built around it.
        elements = getElementsForm();
        listView = (ListView) findViewById(R.id.listView);
        loadForm();
    }

    public void loadForm() {
        adapter = new ListViewAdapter(this, R.id.listView, elements);
        // EListView gets the same list as the adapter, and its update() callback redraws the
        // adapter. No click action is needed, because the time changes through the row's own
        // picker callback.
        new EListView().delegate(CustomAlarmActivity.this, listView, elements, new EListViewClickItem() {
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

    public ArrayList<CustomCellFormData> getElementsForm() {
        ArrayList<CustomCellFormData> elements = new ArrayList<>();

        Calendar day = Calendar.getInstance();
        // The custom alarm lookup below is keyed by this Calendar, which carries the selected day.
        day.setTime(Util.getInstance().dateSelected);

        // The day's own time if it has one, else the daily reminder time.
        CustomAlarm customAlarm = DataController.getInstance().getCustomAlarmByDate(day);
        Date time = DataController.getInstance().getSettings().getHorario_recordatorio_tomar_pastillas();
        if (customAlarm != null) {
            time = customAlarm.getDate();
        }

        CustomCellFormData element = new CustomCellFormData();
        element.setTitle("Hora de tomar la pastilla");
        element.setSubtitle(Util.getInstance().getTimeFormat(time));
        element.setDate(time);
        // A datePicker cell in time mode edits only a time of day. Setting the row's date lets the
        // picker open at the current reminder time.
        element.setType(Util.CustomCellFormDataType.datePicker);
        element.setPickerType(Util.PickerType.time);
        element.setLayout(R.layout.customcell_simple);
        element.setNavigable(false);
        element.setEventDatePickerChange(new ChangeDatePicker() {
            @Override
            public void change(Date date) {
                // The picker gives only the hour and minute; the day is the selected one.
                Calendar hour = Calendar.getInstance();
                hour.setTime(date);
                Calendar alarm = Calendar.getInstance();
                alarm.setTime(Util.getInstance().dateSelected);
                alarm.set(Calendar.HOUR_OF_DAY, hour.get(Calendar.HOUR_OF_DAY));
                alarm.set(Calendar.MINUTE, hour.get(Calendar.MINUTE));
                // Only hour, minute and second are replaced, and the other fields keep
                // dateSelected's values. For example, selected day 14 March 00:00 and picked 21:30
                // give 14 March 21:30:00.
                alarm.set(Calendar.SECOND, 0);

                // The lookup uses the new alarm's own day. Deleting any match before saving makes
                // the new time replace the earlier one rather than adding a second alarm for that
                // day.
                CustomAlarm oldAlarm = DataController.getInstance().getCustomAlarmByDate(alarm);
                if (oldAlarm != null) {
                    DataController.getInstance().deleteCustomAlarm(oldAlarm);
                }
                CustomAlarm customAlarm = new CustomAlarm();
                customAlarm.setDate(alarm.getTime());
                DataController.getInstance().saveCustomAlarm(customAlarm);
                // Keeps the row's date in step with the stored time, so the picker reopens at the
                // new value.
                elements.get(0).setDate(alarm.getTime());

                // This runs after the save, so the alarms are rebuilt with this day's new time in
                // place.
                Util.getInstance().setAlarms(CustomAlarmActivity.this);
            }
        });
        elements.add(element);

        return elements;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up arrow closes the screen, but true is returned for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
