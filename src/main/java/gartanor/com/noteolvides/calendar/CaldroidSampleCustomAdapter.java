/*
 * Draws each day cell of a Caldroid month grid for a pill-reminder calendar. getView inflates or
 * reuses a cell and resets all its markers. It then layers indicators read from the shared Util
 * singleton: note and event icons, an alarm icon, and day-number colors driven by the pill
 * register. When a contraceptive is configured, the next package date, the rest window and the
 * menstruation start date also set colors and markers. Later steps override earlier ones, so the
 * order of the checks decides what a day finally shows. CaldroidSampleCustomFragment creates one
 * adapter per displayed month.
 */
package gartanor.com.noteolvides.calendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidGridAdapter;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import gartanor.com.noteolvides.R;
import gartanor.com.noteolvides.util.Util;

public class CaldroidSampleCustomAdapter extends CaldroidGridAdapter {

    /**
     * Day-number colors; a cell's final text color is whichever of these the last matching check
     * in getView set.
     */
    int currentMonthColor = Color.rgb(51, 51, 51);
    int whiteDateColor = Color.rgb(255, 255, 255);
    int greenDateColor = Color.rgb(68, 201, 156);
    int pinkDateColor = Color.rgb(240, 139, 197);
    int violetDateColor = Color.rgb(156, 99, 187);

    private Activity activity;

    public CaldroidSampleCustomAdapter(Context context, Activity act, int month, int year,
                                       Map<String, Object> caldroidData,
                                       Map<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);
        activity = act;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View cellView = convertView;

        // For reuse
        if (convertView == null) {
            cellView = inflater.inflate(R.layout.custom_cell, null);
        }

        // datetimeList and month come from CaldroidGridAdapter; position indexes the grid, which
        // can include days from adjacent months.
        DateTime dateTime = this.datetimeList.get(position);

        TextView txtDay = (TextView) cellView.findViewById(R.id.txtDay);
        txtDay.setText("" + dateTime.getDay());

        View firstDayPackageView = cellView.findViewById(R.id.viewFirstDayPackage);
        View firstDayNextPackageView = cellView.findViewById(R.id.viewFirstDayNextPackage);
        View firstDateMestruacionView = cellView.findViewById(R.id.viewFirstDateMestruacion);
        View currentDateView = cellView.findViewById(R.id.viewCurrentDate);

        ImageView iconEventsView = (ImageView) cellView.findViewById(R.id.iconEvents);
        ImageView iconNotesView = (ImageView) cellView.findViewById(R.id.iconNotes);
        ImageView iconAlarmView = (ImageView) cellView.findViewById(R.id.iconAlarm);

        // A recycled cell keeps the previous day's state, so every marker is hidden here and
        // re-shown only when its own condition holds.
        firstDayPackageView.setVisibility(View.INVISIBLE);
        firstDayNextPackageView.setVisibility(View.INVISIBLE);
        firstDateMestruacionView.setVisibility(View.INVISIBLE);
        currentDateView.setVisibility(View.INVISIBLE);

        // Days outside the displayed month are faded to 40% opacity; the else branch restores full
        // opacity on a reused cell.
        if (dateTime.getMonth() != month){
            txtDay.setAlpha(0.4F);
            iconAlarmView.setAlpha(0.4F);
        }else{
            iconAlarmView.setAlpha(1F);
            txtDay.setAlpha(1F);
        }

        if (dateTime.equals(getToday())) {
            currentDateView.setVisibility(View.VISIBLE);
            txtDay.setTextColor(currentMonthColor);
        }

        // The date4j value is turned into a Calendar in the device's default time zone so
        // calendar.getTime() can be passed to compareOnlyDates alongside the stored dates.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTime.getMilliseconds(TimeZone.getDefault()));

        iconNotesView.setVisibility(View.INVISIBLE);
        iconEventsView.setVisibility(View.INVISIBLE);
        // Both icons go back to the layout's 4 dp margin, which a day with both icons changes.
        ((FrameLayout.LayoutParams) iconNotesView.getLayoutParams()).leftMargin = Util.convertDpToPixel(4);
        ((FrameLayout.LayoutParams) iconEventsView.getLayoutParams()).leftMargin = Util.convertDpToPixel(4);

        // Only whether some note falls on this day matters; the loop stops at the first match and
        // the index serves just as a flag.
        int indexNotes = -1;
        for (int i = 0; i < Util.getInstance().notes.size(); i++) {
            Util.Comparation result = Util.getInstance().compareOnlyDates(calendar.getTime(), Util.getInstance().notes.get(i).getDate());
            if (result == Util.Comparation.equal){
                indexNotes = i;
                break;
            }
        }

        int indexEvents = -1;

        // An event matches if this day equals its start or end day, or compares mayor to the start
        // and minor to the end, i.e. lies between them.
        for (int i = 0; i < Util.getInstance().events.size(); i++) {
            Util.Comparation resultDateStart = Util.getInstance().compareOnlyDates(calendar.getTime(), Util.getInstance().events.get(i).getDateStart());
            Util.Comparation resultDateEnd = Util.getInstance().compareOnlyDates(calendar.getTime(), Util.getInstance().events.get(i).getDateEnd());

            if (resultDateStart == Util.Comparation.equal){
                indexEvents = i;
                break;
            }else if (resultDateEnd == Util.Comparation.equal){
                indexEvents = i;
                break;
            }else if (resultDateStart == Util.Comparation.mayor && resultDateEnd == Util.Comparation.minor){
                indexEvents = i;
                break;
            }
        }

        if (indexNotes > -1){
            iconNotesView.setVisibility(View.VISIBLE);

            // With both icons shown, notes move to 15 dp and events to 27 dp so they sit side by
            // side instead of stacking at the 4 dp default.
            if (indexEvents > -1){
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iconNotesView.getLayoutParams();
                params.setMargins(Util.convertDpToPixel(15), params.topMargin, params.rightMargin, params.bottomMargin);
            }
        }

        if (indexEvents > -1){
            iconEventsView.setVisibility(View.VISIBLE);

            if (indexNotes > -1){
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iconEventsView.getLayoutParams();
                params.setMargins(Util.convertDpToPixel(27), params.topMargin, params.rightMargin, params.bottomMargin);
            }
        }

        // The alarm icon appears on cells that compare mayor or equal to the current moment; later
        // checks may hide it again.
        Util.Comparation currentComparation = Util.getInstance().compareOnlyDates(calendar.getTime(), Calendar.getInstance().getTime());

        if (currentComparation == Util.Comparation.mayor || currentComparation == Util.Comparation.equal)
            iconAlarmView.setVisibility(View.VISIBLE);
        else
            iconAlarmView.setVisibility(View.INVISIBLE);

        int indexPills = -1;
        for (int i = 0; i < Util.getInstance().pillsRegister.size(); i++) {
            Util.Comparation result = Util.getInstance().compareOnlyDates(calendar.getTime(), Util.getInstance().pillsRegister.get(i).getDate());
            if (result == Util.Comparation.equal){
                indexPills = i;
                break;
            }
        }

        // A day found in the pill register turns green and loses its alarm icon; every other day
        // starts violet, so each path sets a text color before the contraceptive checks.
        if (indexPills > -1){
            iconAlarmView.setVisibility(View.INVISIBLE);
            txtDay.setTextColor(greenDateColor);
        }else
            txtDay.setTextColor(violetDateColor);

        // A non-zero contraceptive setting enables cycle marking. Days comparing mayor to the next
        // package date go dark gray, and days comparing mayor to the rest start and minor or equal
        // to the rest end go pink. The start date and the next package date turn white and show
        // their marker, each later match overriding the earlier color.
        if (Util.getInstance().settings.getAnticonceptivo() != 0){

            Util.Comparation result = Util.getInstance().compareOnlyDates(calendar.getTime(), Util.getInstance().dateNextPackage);
            if (result == Util.Comparation.mayor){
                txtDay.setTextColor(currentMonthColor);
                iconAlarmView.setVisibility(View.INVISIBLE);
            }

            Util.Comparation resultStart = Util.getInstance().compareOnlyDates(calendar.getTime(), Util.getInstance().dateNextStartRest);
            Util.Comparation resultEnd = Util.getInstance().compareOnlyDates(calendar.getTime(), Util.getInstance().dateNextEndRest);
            if (resultStart == Util.Comparation.mayor && (resultEnd == Util.Comparation.minor || resultEnd == Util.Comparation.equal)){
                txtDay.setTextColor(pinkDateColor);
                iconAlarmView.setVisibility(View.INVISIBLE);
            }

            Util.Comparation resultPackage = Util.getInstance().compareOnlyDates(calendar.getTime(), Util.getInstance().settings.getFecha_inicio());
            if (resultPackage == Util.Comparation.equal){
                firstDayPackageView.setVisibility(View.VISIBLE);
                txtDay.setTextColor(whiteDateColor);
            }

            Util.Comparation resultNext = Util.getInstance().compareOnlyDates(calendar.getTime(), Util.getInstance().dateNextPackage);
            if (resultNext == Util.Comparation.equal){
                firstDayNextPackageView.setVisibility(View.VISIBLE);
                txtDay.setTextColor(whiteDateColor);
            }

            // The menstruation marker needs a non-zero comienzo_de_menstruacion on the selected
            // pill; for the ID_DIVINA_CONTINUO pill it also needs a non-zero descanso.
            if (Util.getInstance().pillSelected.getComienzo_de_menstruacion() != 0){
                Util.Comparation resultMestruacion = Util.getInstance().compareOnlyDates(calendar.getTime(), Util.getInstance().dateFirstMenstruacion);
                if (resultMestruacion == Util.Comparation.equal){

                    if (Util.getInstance().pillSelected.getId() == Util.getInstance().ID_DIVINA_CONTINUO){

                        if (Util.getInstance().pillSelected.getDescanso() != 0)
                            firstDateMestruacionView.setVisibility(View.VISIBLE);

                    }else
                        firstDateMestruacionView.setVisibility(View.VISIBLE);
                }
            }
        }

        // Called last so that any per-date background or text color configured through Caldroid is
        // applied over the colors set above.
        setCustomResources(dateTime, cellView, txtDay);

        return cellView;
    }

}
