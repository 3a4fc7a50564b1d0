/*
 * Lets the user choose a contraceptive pill from the list stored by DataController, with a final
 * "Personalizado" row that opens CustomPillActivity to add a custom one. getElementsForm builds
 * one row per entry of Util.getInstance().pills in the same order, so a row position is used
 * directly as an index into that list. Picking a pill stores its id in Settings, resets alarms and
 * closes the screen. Until a pill is chosen, Up and Back cannot leave the screen. Returning from
 * CustomPillActivity or deleting a custom pill rebuilds the rows in place.
 */
package gartanor.com.noteolvides;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.ArrayList;

import gartanor.com.noteolvides.adapters.ListViewAdapter;
import gartanor.com.noteolvides.classes.CustomCellFormData;
import gartanor.com.noteolvides.classes.Pill;
import gartanor.com.noteolvides.classes.Settings;
import gartanor.com.noteolvides.extensions.EListView;
import gartanor.com.noteolvides.listeners.DeleteItemListView;
import gartanor.com.noteolvides.listeners.EListViewClickItem;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

public class PillsActivity extends AppCompatActivity {

    ListView listView;
    ArrayList<CustomCellFormData> elements;
    ListViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pills);

        // The Up arrow is shown only when a pill is already set; 0 means none has been chosen.
        if(Util.getInstance().settings.getAnticonceptivo() != 0)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle("Ajustes");

        elements = getElementsForm();
        listView = (ListView) findViewById(R.id.listView);
        loadForm();
    }

    public void loadForm() {
        adapter = new ListViewAdapter(this, R.id.listView, elements);
        new EListView().delegate(PillsActivity.this, listView, elements, new EListViewClickItem() {
            @Override
            public void update() {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void clickItem(int position) {
                // The last row is always the "Personalizado" entry appended after the pills.
                // Request code 1 is the one onActivityResult reacts to.
                if(position == elements.size() - 1) {
                    Intent i = new Intent(PillsActivity.this, CustomPillActivity.class);
                    startActivityForResult(i, 1);
                } else {
                    // Settings are read fresh from DataController, and the row position indexes
                    // Util.getInstance().pills directly.
                    final Settings settings = DataController.getInstance().getSettings();
                    settings.setAnticonceptivo(Util.getInstance().pills.get(position).getId());

                    if(Util.getInstance().pills.get(position).getId() == Util.ID_DIVINA_CONTINUO)
                        settings.setShow_popup_descanso_divinocontinuo(true);

                    DataController.getInstance().saveSettings(settings);
                    // After the settings are saved, alarms are rescheduled and the screen closes
                    // 300 ms later on the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Util.getInstance().setAlarms(PillsActivity.this);
                            finish();
                        }
                    }, 300);
                }
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        // Any result for request 1, including a cancel, rebuilds the rows. The list is cleared and
        // refilled rather than replaced because the adapter and EListView hold this same list
        // object.
        if(requestCode == 1) {
            elements.clear();
            for(CustomCellFormData item:getElementsForm())
                elements.add(item);
            adapter.notifyDataSetChanged();

            // After 100 ms, the list scrolls back to the first row.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(0);
                }
            }, 100);
        }
    }

    public ArrayList<CustomCellFormData> getElementsForm(){
        ArrayList<CustomCellFormData> elements = new ArrayList<>();

        final Settings settings = DataController.getInstance().getSettings();
        // This call also refreshes Util.getInstance().pills as a side effect, which keeps row
        // positions and pill indexes aligned for clickItem and deleteItem.
        Util.getInstance().pills = DataController.getInstance().getPills();

        for(Pill pill:Util.getInstance().pills){
            CustomCellFormData item = new CustomCellFormData();
            item.setTitle(pill.getNombre());
            item.setSubtitle(pill.getDetalle());
            item.setChecked(false);
            item.setImageUrl(pill.getImage());

            // Only the pill whose id matches the saved choice is shown checked.
            if(settings.getAnticonceptivo() == pill.getId())
                item.setChecked(true);

            item.setType(Util.CustomCellFormDataType.pill);
            item.setLayout(R.layout.customcell_pill);
            item.setNavigable(false);
            item.setDeletable(false);

            // Only pills flagged "1" as custom get a delete action.
            if(pill.isCustom().equals("1")){
                item.setDeletable(true);
                item.setEventDeleteItemListView(new DeleteItemListView() {
                    @Override
                    public void deleteItem(int position) {
                        // If the deleted pill is the current choice, the choice moves to the pill
                        // at the next index (the one before for the last pill, none for a pill
                        // alone) and is saved before the delete. The Settings object used here is
                        // the one read when the rows were built.
                        Pill pill = Util.getInstance().pills.get(position);
                        if(pill.getId() == settings.getAnticonceptivo()){
                            int next = position + 1 < Util.getInstance().pills.size() ? position + 1 : position - 1;
                            settings.setAnticonceptivo(next >= 0 ? Util.getInstance().pills.get(next).getId() : 0);
                            DataController.getInstance().saveSettings(settings);
                        }
                        DataController.getInstance().deletePill(pill);
                        // Rows are rebuilt into the existing list so the adapter sees the change.
                        PillsActivity.this.elements.clear();
                        for(CustomCellFormData item:getElementsForm())
                            PillsActivity.this.elements.add(item);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            elements.add(item);
        }

        // This navigable row must stay last, because clickItem tells it apart only by its
        // position.
        CustomCellFormData newCustom = new CustomCellFormData();
        newCustom.setTitle("Personalizado");
        newCustom.setType(Util.CustomCellFormDataType.simple);
        newCustom.setLayout(R.layout.customcell_simple);
        newCustom.setNavigable(true);
        elements.add(newCustom);

        return elements;
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while no pill has been chosen.
        if(Util.getInstance().settings.getAnticonceptivo() != 0)
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
