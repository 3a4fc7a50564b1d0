/*
 * Lists the melodies in Util.getInstance().melodias, plays the tapped one as a preview and saves
 * it immediately. The melodiaToSave extra chooses which of two Settings fields is written. Rows
 * follow the order of melodias, so a row position is used as an index into it. At most one
 * MediaPlayer is held in mp, and it is released before a new one is created or when the screen
 * closes, by Up or by Back.
 */
package gartanor.com.noteolvides;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.ArrayList;

import gartanor.com.noteolvides.adapters.ListViewAdapter;
import gartanor.com.noteolvides.classes.CustomCellFormData;
import gartanor.com.noteolvides.classes.Melodia;
import gartanor.com.noteolvides.classes.Settings;
import gartanor.com.noteolvides.extensions.EListView;
import gartanor.com.noteolvides.listeners.EListViewClickItem;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

public class SoundsActivity extends AppCompatActivity {

    ListView listView;
    ArrayList<CustomCellFormData> elements;
    ListViewAdapter adapter;

    MediaPlayer mp;

    /**
     * 0 targets the take-pills melody and 1 the buy-pills melody; any other value neither checks a
     * row nor saves.
     */
    int melodiaToSave = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sounds);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle("Ajustes");

        // The starting intent must carry extras. When the key is absent, getInt returns 0, which
        // selects the take-pills melody.
        melodiaToSave = getIntent().getExtras().getInt("melodiaToSave");

        elements = getElementsForm();
        listView = (ListView) findViewById(R.id.listView);
        loadForm();
    }

    public void loadForm() {
        adapter = new ListViewAdapter(this, R.id.listView, elements);
        new EListView().delegate(SoundsActivity.this, listView, elements, new EListViewClickItem() {
            @Override
            public void update() {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void clickItem(int position) {
                // The previous preview is stopped and released so two melodies never play at once.
                if(mp != null) {
                    mp.stop();
                    mp.release();
                }
                // The melody id is turned into a raw resource id for playback.
                mp = MediaPlayer.create(SoundsActivity.this, Util.getInstance().getRawId(Util.getInstance().melodias.get(position).getId()));
                mp.setLooping(false);
                mp.start();

                // The choice is saved on every tap; there is no separate confirm step.
                Settings settings = DataController.getInstance().getSettings();

                if(melodiaToSave == 0)
                    settings.setMelodia_tomar_pastillas(Util.getInstance().melodias.get(position).getId());
                else if(melodiaToSave == 1)
                    settings.setMelodia_comprar_pastillas(Util.getInstance().melodias.get(position).getId());

                DataController.getInstance().saveSettings(settings);
            }
        });
        listView.setAdapter(adapter);
    }

    public ArrayList<CustomCellFormData> getElementsForm(){
        ArrayList<CustomCellFormData> elements = new ArrayList<>();

        Settings settings = DataController.getInstance().getSettings();

        for(Melodia melodia:Util.getInstance().melodias){
            CustomCellFormData item = new CustomCellFormData();
            item.setTitle(melodia.getName());
            item.setChecked(false);

            if(melodiaToSave == 0) {
                // The checked row is the melody whose id equals the one currently stored for the
                // selected field.
                if(settings.getMelodia_tomar_pastillas().equals(melodia.getId()))
                    item.setChecked(true);
            } else if(melodiaToSave == 1) {
                if(settings.getMelodia_comprar_pastillas().equals(melodia.getId()))
                    item.setChecked(true);
            }

            item.setType(Util.CustomCellFormDataType.checkList);
            item.setLayout(R.layout.customcell_checklist);
            item.setNavigable(false);

            elements.add(item);
        }

        return elements;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The player is released before finishing so playback stops with the screen.
            if(mp != null) {
                mp.stop();
                mp.release();
            }
            finish();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving by Back stops the preview too. After Up it is released already, and a second
        // release does nothing.
        if(mp != null) {
            mp.release();
        }
    }
}
