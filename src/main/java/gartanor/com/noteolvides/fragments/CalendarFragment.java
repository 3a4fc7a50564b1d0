/*
 * Hosts a month calendar grid in a child fragment and keeps a Spanish month-and-year title,
 * prev/next buttons and an optional banner in step with it. onCreateView builds the grid,
 * registers its callbacks and commits it into the content container, whose height a one-shot
 * layout listener then sets. When the grid's views are first created, and whenever the
 * month-change hook installed in Util fires, the title is rebuilt and a background thread reloads
 * notes, events and pill records around that month into Util's shared fields. Date taps and long
 * presses hand the date on through Util.
 */
package gartanor.com.noteolvides.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import gartanor.com.noteolvides.DateActivity;
import gartanor.com.noteolvides.R;
import gartanor.com.noteolvides.WebViewActivity;
import gartanor.com.noteolvides.calendar.CaldroidSampleCustomFragment;
import gartanor.com.noteolvides.listeners.ChangeMonthCalendar;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

public class CalendarFragment extends Fragment {
    /**
     * Created anew on every onCreateView, and every callback reaches it through
     * CalendarFragment.this, so it always means the grid of the latest view.
     */
    private CaldroidFragment caldroidFragment;
    private Context context;
    private LinearLayout contentCalendar;
    public ImageView imgBanner;
    /**
     * The banner click below starts the web view screen with this context, not with the fragment's
     * host.
     */
    public void setContext(Context c){
        this.context = c;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        this.caldroidFragment = new CaldroidSampleCustomFragment();
        final TextView txtCurrentMonth = (TextView) view.findViewById(R.id.txtCurrentMonth);
        contentCalendar = (LinearLayout) view.findViewById(R.id.content);
        // The listener field is built by its initializer when the fragment is constructed, so it
        // already exists here; it runs on the container's first global layout.
        contentCalendar.getViewTreeObserver().addOnGlobalLayoutListener(calendarLayoutListener);
        Util.getInstance().calculateDatesPill();
        // Replaces any month-change hook set before in the shared Util singleton; whoever calls it
        // gets the title refresh and data reload below.
        Util.getInstance().listenerChangeMonthCalendar = new ChangeMonthCalendar() {
            @Override
            public void changeMonth() {
                Locale esp = new Locale("es", "UY");
                SimpleDateFormat df = new SimpleDateFormat("MMMM", esp);
                Calendar currentDate = Calendar.getInstance();
                // Grid months are treated as 1-based and Calendar months as 0-based, hence the
                // minus one, and the day is pinned to the 1st: year 2024, month 3 gives 1 March
                // 2024.
                currentDate.set(CalendarFragment.this.caldroidFragment.getYear(), CalendarFragment.this.caldroidFragment.getMonth() - 1, 1);
                String month = df.format(currentDate.getTime());
                // The Spanish month name comes out lowercase, so only its first letter is raised:
                // "marzo" becomes "Marzo 2024".
                txtCurrentMonth.setText(month.substring(0,1).toUpperCase()+month.substring(1) + " " + CalendarFragment.this.caldroidFragment.getYear());

                // Loading runs off the UI thread and only reassigns Util's shared lists; nothing
                // waits for it, so code reading them straight away still sees the previous lists.
                new Thread(new Runnable() {
                    public void run() {
                        Util.getInstance().notes = DataController.getInstance().getNotesByAroundMonthYear(currentDate);
                        Util.getInstance().events = DataController.getInstance().getEventsByAroundMonthYear(currentDate);
                        Util.getInstance().pillsRegister = DataController.getInstance().getPillRegisterByAroundMonthYear(currentDate);
                    }
                }).start();
            }
        };
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date dateSelected, View view) {
                // Taps are ignored while Util.showCalendar is false; otherwise the date is left in
                // Util, since the intent to DateActivity carries no extras.
                if(Util.showCalendar) {
                    Util.getInstance().dateSelected = dateSelected;
                    Intent i = new Intent(getActivity(), DateActivity.class);
                    startActivityForResult(i, 1);
                }
            }

            @Override
            public void onLongClickDate(Date date, View view) {
                // With no long-press hook registered in Util, the long press does nothing.
                if (Util.getInstance().listenerOpenContextMenuActivity != null)
                    Util.getInstance().listenerOpenContextMenuActivity.openContextMenuEvent(date);
            }

            @Override
            public void onCaldroidViewCreated() {
                Locale esp = new Locale("es", "UY");
                SimpleDateFormat df = new SimpleDateFormat("MMMM", esp);
                Calendar currentDate = Calendar.getInstance();
                currentDate.set(CalendarFragment.this.caldroidFragment.getYear(), CalendarFragment.this.caldroidFragment.getMonth() - 1, 1);
                String month = df.format(currentDate.getTime());
                txtCurrentMonth.setText(month.substring(0,1).toUpperCase()+month.substring(1) + " " + CalendarFragment.this.caldroidFragment.getYear());

                new Thread(new Runnable() {
                    public void run() {
                        Util.getInstance().notes = DataController.getInstance().getNotesByAroundMonthYear(currentDate);
                        Util.getInstance().events = DataController.getInstance().getEventsByAroundMonthYear(currentDate);
                        Util.getInstance().pillsRegister = DataController.getInstance().getPillRegisterByAroundMonthYear(currentDate);
                    }
                }).start();

                CalendarFragment.this.caldroidFragment.getLeftArrowButton().setVisibility(View.GONE);
                CalendarFragment.this.caldroidFragment.getRightArrowButton().setVisibility(View.GONE);
                CalendarFragment.this.caldroidFragment.getMonthTitleTextView().setVisibility(View.GONE);
                CalendarFragment.this.caldroidFragment.getWeekdayGridView().setVisibility(View.GONE);
            }

        };
        this.caldroidFragment.setCaldroidListener(listener);

        // Only moves the grid and rewrites the title; no data reload happens in this handler.
        view.findViewById(R.id.btnNextMonth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarFragment.this.caldroidFragment.nextMonth();

                Locale esp = new Locale("es", "UY");
                SimpleDateFormat df = new SimpleDateFormat("MMMM", esp);
                Calendar currentDate = Calendar.getInstance();
                currentDate.set(CalendarFragment.this.caldroidFragment.getYear(), CalendarFragment.this.caldroidFragment.getMonth() - 1, 1);

                String month = df.format(currentDate.getTime());
                txtCurrentMonth.setText(month.substring(0,1).toUpperCase()+month.substring(1) + " " + CalendarFragment.this.caldroidFragment.getYear());
            }
        });

        view.findViewById(R.id.btnPrevMonth).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CalendarFragment.this.caldroidFragment.prevMonth();

                Locale esp = new Locale("es", "UY");
                SimpleDateFormat df = new SimpleDateFormat("MMMM", esp);
                Calendar currentDate = Calendar.getInstance();
                currentDate.set(CalendarFragment.this.caldroidFragment.getYear(), CalendarFragment.this.caldroidFragment.getMonth() - 1, 1);
                String month = df.format(currentDate.getTime());
                txtCurrentMonth.setText(month.substring(0,1).toUpperCase()+month.substring(1) + " " + CalendarFragment.this.caldroidFragment.getYear());
            }
        });

        // Setup arguments
        Bundle args = new Bundle();

        // Dark theme and weeks starting on Monday; the arguments are set before the transaction
        // below commits the grid.
        args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidDefaultDark);
        args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);

        this.caldroidFragment.setArguments(args);
        FragmentTransaction t = getFragmentManager().beginTransaction();
        // The grid goes into the same content container that calendarLayoutListener resizes.
        t.replace(R.id.content, this.caldroidFragment);
        t.commit();

        // With no banner in Util, imgBanner stays null and the banner view keeps its layout
        // defaults.
        if(Util.getInstance().banner != null){
            imgBanner = (ImageView) view.findViewById(R.id.imgBanner);
            ImageLoader.getInstance().displayImage(Util.getInstance().banner.getImage(), imgBanner);

            // Without a link the image is shown but tapping it does nothing.
            if(Util.getInstance().banner.getLink() != null) {
                imgBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, WebViewActivity.class);
                        Bundle b = new Bundle();
                        b.putString("url", Util.getInstance().banner.getLink());
                        i.putExtras(b);
                        startActivity(i);
                    }}
                );
            }
        }


        return view;
    }

    /**
     * Redraws the current grid; caldroidFragment exists only after onCreateView has run.
     */
    public void refresh(){
        this.caldroidFragment.refreshView();
    }

    private ViewTreeObserver.OnGlobalLayoutListener calendarLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener(){
        @Override
        public void onGlobalLayout() {
            // Removing itself first makes the resize run once; otherwise the requestLayout below
            // could fire it again.
            contentCalendar.getViewTreeObserver().removeOnGlobalLayoutListener(calendarLayoutListener);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)contentCalendar.getLayoutParams();

            // The container takes exactly the height of its first child.
            params.height = contentCalendar.getChildAt(0).getHeight();

            contentCalendar.setLayoutParams(params);
            contentCalendar.requestLayout();
        }
    };
}
