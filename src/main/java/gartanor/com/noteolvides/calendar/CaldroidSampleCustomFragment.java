/*
 * A Caldroid fragment that builds a CaldroidSampleCustomAdapter for each month grid and, whenever
 * the month title is refreshed, notifies the optional month-change listener held by the Util
 * singleton.
 */
package gartanor.com.noteolvides.calendar;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import gartanor.com.noteolvides.util.Util;

public class CaldroidSampleCustomFragment extends CaldroidFragment {


    @Override
    protected void refreshMonthTitleTextView() {
        super.refreshMonthTitleTextView();

        // The listener runs after the base class has updated the title.
        if (Util.getInstance().listenerChangeMonthCalendar != null){
            Util.getInstance().listenerChangeMonthCalendar.changeMonth();
        }
    }

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        return new CaldroidSampleCustomAdapter(getActivity(), getActivity(), month,
                year, getCaldroidData(), extraData);
    }

}
