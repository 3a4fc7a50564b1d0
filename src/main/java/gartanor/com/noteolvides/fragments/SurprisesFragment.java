/*
 * Lists the surprises held in Util's shared surprises list, one row each. Each row says whether
 * the user already joined, can still join until the due date, or the draw is over. Only rows still
 * open are navigable; tapping one stores that surprise as Util's selection and opens
 * SurpriseActivity. loadSurprises builds the rows and switches between the list and the
 * empty-state layout; refresh() rebuilds them with a new adapter.
 */
package gartanor.com.noteolvides.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;

import gartanor.com.noteolvides.R;
import gartanor.com.noteolvides.SurpriseActivity;
import gartanor.com.noteolvides.adapters.ListViewAdapter;
import gartanor.com.noteolvides.classes.CustomCellFormData;
import gartanor.com.noteolvides.classes.Surprise;
import gartanor.com.noteolvides.extensions.EListView;
import gartanor.com.noteolvides.listeners.EListViewClickItem;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

public class SurprisesFragment extends Fragment {

    private Activity activity;
    private Context context;
    private ListViewAdapter adapter;
    /**
     * Rows in the same order as Util's surprises list, with no header rows, so a row index is also
     * that surprise's index.
     */
    private ArrayList<CustomCellFormData> elements;
    ListView listView;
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

        View v = inflater.inflate(R.layout.fragment_surprises, container, false);

        contentViewEmptyList = (LinearLayout) v.findViewById(R.id.contentViewEmptyList);
        contentViewEmptyList.setVisibility(View.INVISIBLE);

        listView = (ListView) v.findViewById(R.id.listView);
        // Must come after listView and contentViewEmptyList are found, because loadSurprises sets
        // their visibility.
        elements = loadSurprises();

        adapter = new ListViewAdapter(context, R.id.listView, elements);

        new EListView().delegate(activity, listView, elements, new EListViewClickItem() {
            @Override
            public void clickItem(int index) {

                // Skips an empty list. The index is used directly on Util's surprises, since rows
                // map to them one to one.
                if (elements.size() > 0) {
                    Util.getInstance().surpriseSelected = Util.getInstance().surprises.get(index);
                    Intent intent = new Intent(context, SurpriseActivity.class);
                    startActivityForResult(intent, 1);
                }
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

        // Builds a fresh list and a fresh adapter instead of refilling, and sets that adapter on
        // listView each time.
        elements = loadSurprises();
        adapter = new ListViewAdapter(context, R.id.listView, elements);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private ArrayList<CustomCellFormData> loadSurprises() {

        ArrayList<CustomCellFormData> elements = new ArrayList<>();

        // A null list is treated as nothing to show and returns an empty row list at once; an
        // empty list is handled further down.
        if (Util.getInstance().surprises == null) {
            listView.setVisibility(View.INVISIBLE);
            contentViewEmptyList.setVisibility(View.VISIBLE);
            return elements;
        }

        if (Util.getInstance().surprises.size() > 0) {

            for (Surprise surprise: Util.getInstance().surprises) {

                CustomCellFormData element = new CustomCellFormData();
                element.setTitle(surprise.getTitle());
                element.setSubtitle(surprise.getDescription());
                // Rows start non-navigable; only an open surprise is made navigable below.
                element.setNavigable(false);

                // A surprise the user already joined says so and stays non-navigable, whatever its
                // due date.
                if (DataController.getInstance().getJoinedSurpriseById(surprise.getId()) != null) {
                    element.setDescription("¡Ya estás participando!");
                }
                else {

                    // Compares only the calendar dates of today and the due date. Minor or equal
                    // keeps the row open, so a surprise due today can still be opened; any other
                    // result marks it finished.
                    Util.Comparation dateComparation = Util.getInstance().compareOnlyDates(Calendar.getInstance().getTime(), surprise.getDuedate());

                    if (dateComparation == Util.Comparation.minor || dateComparation == Util.Comparation.equal) {
                        element.setDescription("Válido hasta el " + Util.getInstance().getDateFormat(surprise.getDuedate()));
                        element.setNavigable(true);
                    }
                    else {
                        element.setDescription("Sorteo finalizado");
                    }
                }

                element.setType(Util.CustomCellFormDataType.surprise);
                element.setLayout(R.layout.customcell_surprise);
                element.setImageUrl(surprise.getImage());

                elements.add(element);
            }
        }

        // Shows the empty-state layout when the list is empty, otherwise the list.
        if (Util.getInstance().surprises.size() == 0) {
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
