/*
 * loadEvents fetches the current month from DataController into `events` and builds the rows.
 * Every change (month step, delete, refresh, return from EventActivity) clears the shared
 * `elements` list and refills it in place, because the adapter and the list delegate hold that
 * same list object. Opening an event or starting a new one passes through Util.eventSelected to
 * EventActivity with request code 1.
 */
package gartanor.com.noteolvides.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import gartanor.com.noteolvides.EventActivity;
import gartanor.com.noteolvides.R;
import gartanor.com.noteolvides.adapters.ListViewAdapter;
import gartanor.com.noteolvides.classes.CustomCellFormData;
import gartanor.com.noteolvides.classes.Event;
import gartanor.com.noteolvides.extensions.EListView;
import gartanor.com.noteolvides.listeners.DeleteItemListView;
import gartanor.com.noteolvides.listeners.EListViewClickItem;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

/**
 * Lists one month of events, grouped under a header row for each start day. The `elements` rows
 * and the `events` list must come from the same loadEvents call, since row positions are mapped
 * back to event indexes.
 */
public class EventsFragment extends Fragment {
    private Context context;
    private Activity activity;
    ArrayList<Event> events;
    private ArrayList<CustomCellFormData> elements;
    private ListViewAdapter adapter;
    ListView listView;
    LinearLayout contentViewEmptyList;
    /**
     * Starts at today on each onCreateView and moves a month at a time; Calendar rolls the year,
     * so January minus one becomes December of the year before.
     */
    private Calendar actualDateMonth;
    private TextView txtMonth;

    public void setContext(Context c){
        this.context = c;
    }

    public void setActivity(Activity a){
        this.activity = a;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events, container, false);
        this.actualDateMonth = Calendar.getInstance();
        listView = (ListView) view.findViewById(R.id.listView);

        contentViewEmptyList = (LinearLayout) view.findViewById(R.id.contentViewEmptyList);
        contentViewEmptyList.setVisibility(View.INVISIBLE);

        // loadEvents toggles listView and contentViewEmptyList, so both must be looked up before
        // this call.
        elements = loadEvents();

        this.txtMonth = (TextView) view.findViewById(R.id.txtMonth);
        String month = Util.getInstance().getDateMonthFormat(this.actualDateMonth);
        this.txtMonth.setText(month.substring(0,1).toUpperCase()+month.substring(1));

        FloatingActionButton btnAdd = view.findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null selection is how EventActivity is started without an event to show.
                Util.getInstance().eventSelected = null;
                Intent i = new Intent(EventsFragment.this.context, EventActivity.class);
                startActivityForResult(i, 1);
            }
        });

        view.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actualDateMonth.add(Calendar.MONTH, -1);
                String month = Util.getInstance().getDateMonthFormat(actualDateMonth);
                txtMonth.setText(month.substring(0,1).toUpperCase()+month.substring(1));
                // Cleared and refilled rather than replaced, because the adapter created below
                // keeps a reference to this same list.
                elements.clear();
                for (CustomCellFormData el : loadEvents())
                    elements.add(el);

                // adapter is assigned further down in onCreateView, but clicks arrive only after
                // it returns, so it is set by then.
                adapter.notifyDataSetChanged();
            }
        });

        view.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actualDateMonth.add(Calendar.MONTH, 1);
                String month = Util.getInstance().getDateMonthFormat(actualDateMonth);
                txtMonth.setText(month.substring(0,1).toUpperCase()+month.substring(1));
                elements.clear();
                for (CustomCellFormData el : loadEvents())
                    elements.add(el);

                adapter.notifyDataSetChanged();
            }
        });

        adapter = new ListViewAdapter(context, R.id.listView, elements);
        EListView eListView = new EListView();
        eListView.delegate(activity, listView, elements, new EListViewClickItem() {
            @Override
            public void clickItem(int position) {
                // Turns a row position into an index in events by subtracting the headers above
                // it. For rows header, A, B, header, C, position 4 counts the headers at 0 and 3,
                // so real is 2 and events.get(2) is C.
                int real = 0, count = 0;
                for (CustomCellFormData c : elements){
                    if (count < position && c.getType() == Util.CustomCellFormDataType.titleBigHeader)
                        real++;
                    count++;
                }
                Util.getInstance().eventSelected = events.get(position - real);
                Intent i = new Intent(EventsFragment.this.context, EventActivity.class);
                startActivityForResult(i, 1);
            }

            @Override
            public void update(){
                adapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(adapter);

        return view;
    }

    /**
     * Rebuilds the current month's rows; elements and adapter exist only after onCreateView.
     */
    public void refresh(){
        this.elements.clear();
        for (CustomCellFormData el : loadEvents())
            this.elements.add(el);

        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {
        // A return from request 1 reloads the month whatever the result code is.
        if(requestCode == 1) {
            this.elements.clear();
            for (CustomCellFormData el : loadEvents())
                this.elements.add(el);

            this.adapter.notifyDataSetChanged();
        }
        // Runs for every request code and clears Util's note selection, not the event one.
        Util.getInstance().noteSelected = null;
    }

    private ArrayList<CustomCellFormData> loadEvents(){
        ArrayList<CustomCellFormData> rows = new ArrayList<CustomCellFormData>();
        // Reassigned on every call, which keeps it matched to the rows this call returns.
        this.events = DataController.getInstance().getEventsByMonthYear(this.actualDateMonth);
        if(this.events.size() > 0) {

            Calendar actualDate = Calendar.getInstance();
            Calendar tmp = Calendar.getInstance();
            tmp.setTimeInMillis(this.events.get(0).getDateStart().getTime());
            // Hour and minute are cleared so the day test below, which compares dateToString of
            // these values, treats times of one day alike.
            tmp.set(tmp.get(Calendar.YEAR), tmp.get(Calendar.MONTH), tmp.get(Calendar.DAY_OF_MONTH), 0, 0);
            // Starting actualDate at the first event's day keeps the loop from adding a second
            // header for that event.
            actualDate.setTime(tmp.getTime());
            CustomCellFormData c = new CustomCellFormData();
            c.setTitle(Util.getInstance().getDateDayMonthFormat(tmp));
            c.setType(Util.CustomCellFormDataType.titleBigHeader);
            c.setLayout(R.layout.customcell_titlebigheader);
            c.setNavigable(false);
            rows.add(c);
            for (Event r : this.events) {
                Calendar eventDate = Calendar.getInstance();
                eventDate.setTimeInMillis(r.getDateStart().getTime());
                eventDate.set(eventDate.get(Calendar.YEAR), eventDate.get(Calendar.MONTH), eventDate.get(Calendar.DAY_OF_MONTH), 0, 0);
                // A header is added each time an event's day differs from the previous event's, so
                // only consecutive same-day events share one: days 5, 5, 6 give two headers, days
                // 5, 6, 5 give three.
                if (!Util.getInstance().dateToString(eventDate).equals(Util.getInstance().dateToString(actualDate))) {
                    c = new CustomCellFormData();
                    c.setTitle(Util.getInstance().getDateDayMonthFormat(eventDate));
                    c.setType(Util.CustomCellFormDataType.titleBigHeader);
                    c.setLayout(R.layout.customcell_titlebigheader);
                    c.setNavigable(false);
                    rows.add(c);
                    actualDate.setTime(eventDate.getTime());
                }
                c = new CustomCellFormData();
                c.setTitle(r.getTitle());
                c.setSubtitle(Util.getInstance().getTimeFormat(r.getDateStart()));
                c.setType(Util.CustomCellFormDataType.iconTitleDetail);
                c.setLayout(R.layout.customcell_icontitledetail);
                c.setIcon(R.mipmap.eventos);
                c.setNavigable(true);
                // Each event row carries its own delete hook, whose position is mapped to an event
                // index the same way as in clickItem.
                c.setEventDeleteItemListView(new DeleteItemListView() {
                    @Override
                    public void deleteItem(int position) {
                        int real = 0, count = 0;
                        for (CustomCellFormData c : elements){
                            if (count < position && c.getType() == Util.CustomCellFormDataType.titleBigHeader)
                                real++;
                            count++;
                        }
                        Event e = events.get(position - real);
                        // After the delete the whole month is reloaded, so events and the rows are
                        // rebuilt together.
                        DataController.getInstance().deleteEvent(e);
                        elements.clear();
                        for (CustomCellFormData el : loadEvents())
                            elements.add(el);
                        adapter.notifyDataSetChanged();
                    }
                });
                rows.add(c);
            }
        }
        // An empty month hides the list and shows the empty view; the returned rows are then empty
        // too.
        if(this.events.size() == 0){
            this.listView.setVisibility(View.INVISIBLE);
            this.contentViewEmptyList.setVisibility(View.VISIBLE);
        } else {
            this.listView.setVisibility(View.VISIBLE);
            this.contentViewEmptyList.setVisibility(View.INVISIBLE);
        }
        return rows;
    }
}
