/*
 * Wires a ListView of CustomCellFormData rows so that a tap acts according to the row's type.
 * Date, time and date-time rows open picker dialogs, number rows open a number picker, and pill or
 * checkList rows behave as single-choice groups. Each picker result is written back into the same
 * row object, then the row's own change callback runs, then listener.update() runs, so the caller
 * redraws from the changed list. listener.clickItem fires for every tap, before any dialog has
 * returned. The list and its rows are shared with the caller and changed in place.
 */
package gartanor.com.noteolvides.extensions;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import gartanor.com.noteolvides.classes.CustomCellFormData;
import gartanor.com.noteolvides.fragments.DatePickerFragment;
import gartanor.com.noteolvides.fragments.NumberPickerFragment;
import gartanor.com.noteolvides.fragments.TimePickerFragment;
import gartanor.com.noteolvides.listeners.DatePickerDateSet;
import gartanor.com.noteolvides.listeners.EListViewClickItem;
import gartanor.com.noteolvides.listeners.NumberPickerDataSet;
import gartanor.com.noteolvides.listeners.TimePickerDateSet;
import gartanor.com.noteolvides.util.Util;

public class EListView {
    /**
     * The click listener holds the caller's list by reference and indexes it with the adapter
     * position, so the list and the adapter must stay in the same order.
     */
    public void delegate(final Activity activity,ListView listView, final ArrayList<CustomCellFormData> list, final EListViewClickItem listener){
        listView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> a, View v, final int position, long id) {
                    switch (list.get(position).getType()) {
                        case datePicker:
                            // A datePicker row with a null pickerType opens nothing, but clickItem
                            // still fires after the switch.
                            if (list.get(position).getPickerType() != null && list.get(position).getPickerType() == Util.PickerType.date) {
                                DatePickerFragment dp = new DatePickerFragment();
                                dp.show(activity.getFragmentManager(), "date");
                                dp.setDate(list.get(position).getDate());
                                dp.setListener(new DatePickerDateSet() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        Calendar c = Calendar.getInstance();
                                        // Only year, month and day are set, so hour, minute and
                                        // seconds stay those of the moment the dialog returned;
                                        // monthOfYear is zero-based, as DatePicker reports it.
                                        c.set(year,monthOfYear,dayOfMonth);

                                        list.get(position).setSubtitle(Util.getInstance().getDateFormat(c));
                                        // getTime builds a new Date on each call, so the row and
                                        // the change callback get separate Date objects with equal
                                        // millis.
                                        list.get(position).setDate(c.getTime());
                                        if(list.get(position).getEventDatePickerChange()!=null){
                                            Date dateReturn = new Date();
                                            dateReturn.setTime(c.getTimeInMillis());
                                            list.get(position).getEventDatePickerChange().change(dateReturn);
                                        }
                                        // update runs only after both the row and the change
                                        // callback hold the new value.
                                        listener.update();

                                    }
                                });
                            }else if (list.get(position).getPickerType() != null && list.get(position).getPickerType() == Util.PickerType.time) {
                                TimePickerFragment tp = new TimePickerFragment();
                                tp.setDate(list.get(position).getDate());
                                tp.show(activity.getFragmentManager(), "date");
                                tp.setListener(new TimePickerDateSet() {
                                    @Override
                                    public void onDateSet(TimePicker view,int hourOfDay, int minute) {
                                        Calendar c = Calendar.getInstance();

                                        // Year, month and day are set to zero, which a lenient
                                        // Calendar rolls into a date long past. Only the hour and
                                        // minute carry the choice, and seconds and milliseconds
                                        // stay from the current time, so readers of this row's
                                        // Date should use its time fields only.
                                        c.set(0, 0, 0, hourOfDay, minute);

                                        list.get(position).setSubtitle(Util.getInstance().getTimeFormat(c));
                                        list.get(position).setDate(c.getTime());
                                        if(list.get(position).getEventDatePickerChange()!=null){
                                            Date dateReturn = new Date();
                                            dateReturn.setTime(c.getTimeInMillis());
                                            list.get(position).getEventDatePickerChange().change(dateReturn);
                                        }
                                        listener.update();
                                    }
                                });
                            }else if (list.get(position).getPickerType() != null && list.get(position).getPickerType() == Util.PickerType.dateTime) {
                                // Two dialogs run in sequence. The picked date waits in the final
                                // parameters until the time picker returns, and the row changes
                                // only when the time listener runs.
                                DatePickerFragment dp = new DatePickerFragment();
                                dp.show(activity.getFragmentManager(), "date");
                                dp.setDate(list.get(position).getDate());
                                dp.setListener(new DatePickerDateSet() {
                                    @Override
                                    public void onDateSet(DatePicker view, final int year, final int monthOfYear,final int dayOfMonth) {

                                        final TimePickerFragment tp = new TimePickerFragment();
                                        // The time dialog opens on the row's previous Date, not on
                                        // the day just picked.
                                        tp.setDate(list.get(position).getDate());
                                        tp.show(activity.getFragmentManager(), "date");
                                        tp.setListener(new TimePickerDateSet() {
                                            @Override
                                            public void onDateSet(TimePicker view,int hourOfDay,int minute) {
                                                Calendar c = Calendar.getInstance();

                                                // All five fields come from the two dialogs;
                                                // monthOfYear 0 means January, and seconds and
                                                // milliseconds stay from the current time.
                                                c.set(year, monthOfYear, dayOfMonth, hourOfDay, minute);

                                                Date dateReturn = new Date();
                                                dateReturn.setTime(c.getTimeInMillis());
                                                list.get(position).setSubtitle(Util.getInstance().getDateTimeFormat(c));
                                                // Each mode stores the chosen Date back on the row,
                                                // so the picker opens on it the next time.
                                                list.get(position).setDate(dateReturn);
                                                if(list.get(position).getEventDatePickerChange()!=null){
                                                    list.get(position).getEventDatePickerChange().change(dateReturn);
                                                }
                                                listener.update();
                                            }
                                        });
                                    }
                                });
                            }
                            break;
                        case valuePicker:
                            // The dialog is fully configured, values and listener included, before
                            // show is called.
                            NumberPickerFragment np = new NumberPickerFragment();
                            np.setTitle(list.get(position).getValuePickerTitle());
                            // Custom display values are passed only when the array is non-null and
                            // non-empty.
                            if(list.get(position).getValuePickerValues()!=null && list.get(position).getValuePickerValues().length>0){
                                np.setValues(list.get(position).getValuePickerValues());
                            }
                            // The current value is parsed from the subtitle, so a valuePicker
                            // row's subtitle must be plain integer text such as "21"; anything
                            // else throws NumberFormatException here.
                            np.setValue(Integer.parseInt(list.get(position).getSubtitle()));
                            np.setListener(new NumberPickerDataSet() {
                                @Override
                                public void onDataSet(int valor) {
                                    // The change callback runs before the subtitle is replaced, so
                                    // it still sees the previous value in the row.
                                    if(list.get(position).getEventValuePickerChange()!=null){
                                        list.get(position).getEventValuePickerChange().change(valor);
                                    }
                                    list.get(position).setSubtitle(String.valueOf(valor));
                                    listener.update();
                                }
                            });
                            np.show(activity.getFragmentManager(),"number");
                            break;
                        case pill:
                            // Every pill row is unchecked and then the tapped one is checked, so
                            // exactly one pill row stays checked; tapping the checked row keeps it
                            // checked, and rows of other types are untouched.
                            for (CustomCellFormData row:list) {
                                if (row.getType() == Util.CustomCellFormDataType.pill) {
                                    row.setChecked(false);
                                }
                            }
                            list.get(position).setChecked(true);
                            listener.update();
                            break;
                        case checkList:
                            // The same single-choice rule is kept separately for checkList rows,
                            // so one pill row and one checkList row can be checked at the same
                            // time.
                            for (CustomCellFormData row:list) {
                                if (row.getType() == Util.CustomCellFormDataType.checkList) {
                                    row.setChecked(false);
                                }
                            }
                            list.get(position).setChecked(true);
                            listener.update();
                            break;
                    }
                    // Runs for every row type right after the switch; because the dialogs return
                    // later, it comes before any picker result and its update call.
                    listener.clickItem(position);
                }
            }
        );
    }
}
