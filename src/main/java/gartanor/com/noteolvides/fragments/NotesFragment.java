/*
 * Shows the notes of one calendar month as a list grouped by day, with a header row for each date
 * and note rows beneath it. The month starts at the current one and moves with the prev/next
 * buttons. Each move, a return from NoteActivity, a delete or refresh() rebuilds the rows through
 * loadNotes and refills the single elements list in place, so the adapter and EListView keep
 * seeing it. Tapping or deleting a row maps its row position back to the notes list by discounting
 * the header rows before it.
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

import gartanor.com.noteolvides.NoteActivity;
import gartanor.com.noteolvides.R;
import gartanor.com.noteolvides.adapters.ListViewAdapter;
import gartanor.com.noteolvides.classes.CustomCellFormData;
import gartanor.com.noteolvides.classes.Note;
import gartanor.com.noteolvides.extensions.EListView;
import gartanor.com.noteolvides.listeners.DeleteItemListView;
import gartanor.com.noteolvides.listeners.EListViewClickItem;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

public class NotesFragment extends Fragment {

    /**
     * Set from outside through setActivity and setContext, and used for the adapter, EListView and
     * the intents, so both must be set before onCreateView runs.
     */
    private Activity activity;
    private Context context;
    private ListViewAdapter adapter;
    /**
     * Row data shared with the adapter and EListView. After onCreateView it is only cleared and
     * refilled, never replaced, so both keep pointing at the current rows.
     */
    private ArrayList<CustomCellFormData> elements;
    ListView listView;
    /**
     * Notes of the shown month in the order DataController returns them. Each note row in elements
     * matches the note at the same position once header rows are skipped. Every loadNotes call
     * reassigns it.
     */
    ArrayList<Note> notes;
    /**
     * Month being shown. The prev/next handlers change it in place, and loadNotes queries with it.
     */
    private Calendar actualDateMonth;
    private TextView txtMonth;
    LinearLayout contentViewEmptyList;

    public void setContext(Context context){
        this.context = context;
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_notes, container, false);
        actualDateMonth = Calendar.getInstance();

        listView = (ListView) v.findViewById(R.id.listView);
        contentViewEmptyList = (LinearLayout) v.findViewById(R.id.contentViewEmptyList);
        contentViewEmptyList.setVisibility(View.INVISIBLE);
        // Must come after listView and contentViewEmptyList are found, because loadNotes sets
        // their visibility.
        elements = loadNotes();

        txtMonth = (TextView) v.findViewById(R.id.txtMonth);
        String month = Util.getInstance().getDateMonthFormat(actualDateMonth);
        // The first letter of the month label is upper-cased, here and in the prev/next handlers.
        txtMonth.setText(month.substring(0, 1).toUpperCase() + month.substring(1));

        FloatingActionButton btnAdd = (FloatingActionButton) v.findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the shared selection before opening NoteActivity. Request code 1 makes
                // onActivityResult reload the list on return.
                Util.getInstance().noteSelected = null;
                Intent intent = new Intent(context, NoteActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        View btnPrev = v.findViewById(R.id.btnPrev);
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calendar.add carries across years, so one month back from January gives December
                // of the previous year.
                actualDateMonth.add(Calendar.MONTH, -1);
                String month = Util.getInstance().getDateMonthFormat(actualDateMonth);
                txtMonth.setText(month.substring(0,1).toUpperCase()+month.substring(1));

                // Refilled in place rather than replaced, so the adapter and EListView keep
                // holding the same list object.
                elements.clear();
                for (CustomCellFormData element: loadNotes()) {
                    elements.add(element);
                }

                adapter.notifyDataSetChanged();
            }
        });

        View btnNext = v.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actualDateMonth.add(Calendar.MONTH, 1);
                String month = Util.getInstance().getDateMonthFormat(actualDateMonth);
                txtMonth.setText(month.substring(0,1).toUpperCase()+month.substring(1));

                elements.clear();
                for (CustomCellFormData element: loadNotes()) {
                    elements.add(element);
                }

                adapter.notifyDataSetChanged();
            }
        });

        adapter = new ListViewAdapter(context, R.id.listView, elements);

        new EListView().delegate(activity, listView, elements, new EListViewClickItem() {
            @Override
            public void clickItem(int index) {
                // Converts a row index to a notes index by subtracting the header rows before it.
                // For rows [header, note0, note1, header, note2], tapping index 4 counts headers
                // at 0 and 3, so k is 2 and notes.get(2) is opened.
                int j = 0;
                int k = 0;
                for (CustomCellFormData element : elements) {
                    if (j < index && element.getType() == Util.CustomCellFormDataType.titleBigHeader) {
                        k++;
                    }

                    j++;
                }

                Util.getInstance().noteSelected = notes.get(index - k);
                Intent intent = new Intent(context, NoteActivity.class);
                startActivityForResult(intent, 1);
            }

            @Override
            public void update() {
                adapter.notifyDataSetChanged();
            }
        });

        listView.setAdapter(adapter);

        return v;
    }

    public void refresh(){

        elements.clear();
        for (CustomCellFormData element: loadNotes()) {
            elements.add(element);
        }

        adapter.notifyDataSetChanged();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Reloads for request code 1 whatever the result code, so a cancelled edit also rebuilds
        // the list. The selection is cleared in every case.
        if (requestCode == 1) {
            elements.clear();
            for (CustomCellFormData element: loadNotes()) {
                elements.add(element);
            }

            adapter.notifyDataSetChanged();
        }

        Util.getInstance().noteSelected = null;
    }

    private ArrayList<CustomCellFormData> loadNotes() {

        ArrayList<CustomCellFormData> elements = new ArrayList<>();
        // Replaces the notes field, so the row-to-note mapping used by taps and deletes always
        // refers to the most recent load.
        notes = DataController.getInstance().getNotesByMonthYear(actualDateMonth);

        if (notes.size() > 0) {
            // The first note's day, set to 00:00, opens the first header. From then on,
            // dateCompare tracks the day of the latest header.
            Calendar dateCompare = Calendar.getInstance();
            dateCompare.setTimeInMillis(notes.get(0).getDate().getTime());
            dateCompare.set(dateCompare.get(Calendar.YEAR), dateCompare.get(Calendar.MONTH), dateCompare.get(Calendar.DAY_OF_MONTH), 0, 0);

            CustomCellFormData cell = new CustomCellFormData();
            cell.setTitle(Util.getInstance().getDateDayMonthFormat(dateCompare));
            cell.setType(Util.CustomCellFormDataType.titleBigHeader);
            cell.setLayout(R.layout.customcell_titlebigheader);
            cell.setNavigable(false);
            elements.add(cell);

            for (Note note: notes) {

                // Days are compared as dateToString strings. A new header starts only when a
                // note's day differs from the previous header's day, so each day gets a single
                // header only if the notes arrive grouped by day.
                Calendar date = Calendar.getInstance();
                date.setTimeInMillis(note.getDate().getTime());
                date.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), 0, 0);

                // es una fecha diferente, entonces agrego un nuevo header
                if (!Util.getInstance().dateToString(date).equals(Util.getInstance().dateToString(dateCompare))) {
                    cell = new CustomCellFormData();
                    cell.setTitle(Util.getInstance().getDateDayMonthFormat(date));
                    cell.setType(Util.CustomCellFormDataType.titleBigHeader);
                    cell.setLayout(R.layout.customcell_titlebigheader);
                    cell.setNavigable(false);
                    elements.add(cell);
                    dateCompare.setTime(date.getTime());
                }

                cell = new CustomCellFormData();
                cell.setTitle(note.getTitle());
                cell.setType(Util.CustomCellFormDataType.iconTitle);
                cell.setLayout(R.layout.customcell_icontitle);
                cell.setIcon(R.mipmap.notas);
                cell.setNavigable(true);

                // Each note row carries its own delete callback, which receives the row position
                // in the list.
                cell.setEventDeleteItemListView(new DeleteItemListView() {
                    @Override
                    public void deleteItem(int position) {
                        // Uses the same header-skipping mapping as clickItem. It reads the
                        // fragment's elements field, because the local elements variable here is
                        // the list still being built.
                        int j = 0;
                        int k = 0;
                        for (CustomCellFormData element : NotesFragment.this.elements) {
                            if (j < position && element.getType() == Util.CustomCellFormDataType.titleBigHeader) {
                                k++;
                            }

                            j++;
                        }

                        Note note = notes.get(position - k);
                        // After the delete, the month is reloaded and the shared list refilled.
                        // This also updates notes for the next mapping.
                        DataController.getInstance().deleteNote(note);

                        NotesFragment.this.elements.clear();
                        for (CustomCellFormData element: loadNotes()) {
                            NotesFragment.this.elements.add(element);
                        }

                        adapter.notifyDataSetChanged();
                    }
                });

                elements.add(cell);
            }
        }

        // An empty month hides the list and shows the empty-state layout instead; any note shows
        // the list again.
        if (notes.size() == 0) {
            listView.setVisibility(View.INVISIBLE);
            contentViewEmptyList.setVisibility(View.VISIBLE);
        }
        else {
            listView.setVisibility(View.VISIBLE);
            contentViewEmptyList.setVisibility(View.INVISIBLE);
        }

        return elements;
    }
}
