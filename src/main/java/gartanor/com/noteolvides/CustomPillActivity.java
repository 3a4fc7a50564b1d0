/*
 * Builds a three-row form (name, tablet count, placebo count) for defining a custom contraceptive
 * pill. When the OK menu item is tapped, it saves the result as a Pill through DataController. The
 * tablet picker's callback rewrites the placebo row's choices and the cantComprimidos/cantPlacebos
 * fields, and onOptionsItemSelected later reads those fields to fill the pill's cycle values. The
 * adapter and EListView both receive the same elements list, so positions 0, 1 and 2 are fixed by
 * the order in which getElementsForm adds the rows.
 */
package gartanor.com.noteolvides;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Random;

import gartanor.com.noteolvides.adapters.ListViewAdapter;
import gartanor.com.noteolvides.classes.CustomCellFormData;
import gartanor.com.noteolvides.classes.Pill;
import gartanor.com.noteolvides.extensions.EListView;
import gartanor.com.noteolvides.listeners.ChangeValuePicker;
import gartanor.com.noteolvides.listeners.EListViewClickItem;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

public class CustomPillActivity extends AppCompatActivity {

    ListView listView;
    ListViewAdapter adapter;
    ArrayList<CustomCellFormData> elements;

    /**
     * Current picker selections. The defaults of 24 tablets and 4 placebos match the initial
     * valuesPlacebos of {"4"} and the placebo row's subtitle cantPlacebo.
     */
    int cantComprimidos = 24;
    String[] valuesComprimidos;
    String[] valuesPlacebos;
    int cantPlacebos = 4;
    String cantPlacebo = "4";

    /**
     * Id of the OK menu item. onOptionsItemSelected matches it through the literal case 1, so the
     * two must change together.
     */
    int saveId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_pill);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Ajustes");

        valuesComprimidos = new String[3];
        valuesComprimidos[0] = "21";
        valuesComprimidos[1] = "24";
        valuesComprimidos[2] = "28";

        valuesPlacebos = new String[1];
        valuesPlacebos[0] = "4";

        // Must run after both picker arrays are filled, because getElementsForm hands
        // valuesComprimidos and valuesPlacebos to the picker rows.
        elements = getElementsForm();

        listView = (ListView) findViewById(R.id.listView);

        this.loadForm();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem save = menu.add(1, saveId, saveId, "OK");
        save.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    public void loadForm() {
        // The adapter is created before delegate so that the update callback, which reads the
        // adapter field, finds it already set.
        adapter = new ListViewAdapter(this, R.id.listView, elements);
        new EListView().delegate(this, listView, elements, new EListViewClickItem(){
            @Override
            public void clickItem(int position) {
            }

            @Override
            public void update() {
                adapter.notifyDataSetChanged();
            }
        });

        listView.setAdapter(adapter);
    }

    public ArrayList<CustomCellFormData> getElementsForm() {
        ArrayList<CustomCellFormData> elements = new ArrayList<CustomCellFormData>();

        CustomCellFormData element = new CustomCellFormData();
        element.setTitle("Nombre");
        element.setPlaceholder("Nombre de la pastilla");
        element.setType(Util.CustomCellFormDataType.titleInput);
        element.setLayout(R.layout.customcell_titleinput);
        element.setNavigable(false);
        elements.add(element);

        element = new CustomCellFormData();
        element.setTitle("Cantidad de comprimidos");
        element.setSubtitle(String.valueOf(cantComprimidos));
        element.setValuePickerValues(valuesComprimidos);
        element.setValuePickerTitle("Seleccione un número");
        element.setType(Util.CustomCellFormDataType.valuePicker);
        element.setLayout(R.layout.customcell_simple);
        element.setNavigable(false);
        element.setEventValuePickerChange(new ChangeValuePicker() {
            @Override
            public void change(int value) {
                // Each tablet count resets the placebo options and selection: 21 offers 0 or 7 and
                // selects 0, 24 offers only 4, and 28 offers only 0. Any other value leaves the
                // current placebo arrays and counts unchanged, though they are still reapplied
                // below.
                cantComprimidos = value;

                if(cantComprimidos == 21) {
                    valuesPlacebos = new String[2];
                    valuesPlacebos[0] = "0";
                    valuesPlacebos[1] = "7";

                    cantPlacebo = "0";
                    cantPlacebos = 0;
                }else if(cantComprimidos == 24) {
                    valuesPlacebos = new String[1];
                    valuesPlacebos[0] = "4";

                    cantPlacebo = "4";
                    cantPlacebos = 4;
                }else if(cantComprimidos == 28) {
                    valuesPlacebos = new String[1];
                    valuesPlacebos[0] = "0";

                    cantPlacebo = "0";
                    cantPlacebos = 0;
                }

                // Index 2 is the placebo row because it is the third cell added. The new array and
                // subtitle only appear after notifyDataSetChanged.
                elements.get(2).setValuePickerValues(valuesPlacebos);
                elements.get(2).setSubtitle(cantPlacebo);
                adapter.notifyDataSetChanged();
            }
        });
        elements.add(element);

        element = new CustomCellFormData();
        element.setTitle("Cantidad de placebos");
        element.setSubtitle(cantPlacebo);
        element.setValuePickerValues(valuesPlacebos);
        element.setValuePickerTitle("Seleccione un número");
        element.setType(Util.CustomCellFormDataType.valuePicker);
        element.setLayout(R.layout.customcell_simple);
        element.setNavigable(false);
        element.setEventValuePickerChange(new ChangeValuePicker() {
            @Override
            public void change(int value) {
                // Only the count read at save time changes here; cantPlacebo and the row's
                // subtitle are not touched.
                cantPlacebos = value;
            }
        });
        elements.add(element);

        return elements;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home: {
                finish();
                break;
            }

            case 1: {
                // Saving requires a non-empty name. With a null or empty name nothing is stored
                // and the screen stays open.
                if(elements.get(0).getValue() != null && !elements.get(0).getValue().isEmpty()) {
                    Pill pill = new Pill();
                    // Random id from 1000 to 9999, since nextInt(9000) yields 0 to 8999.
                    pill.setId(new Random().nextInt(9000) + 1000);
                    pill.setNombre(elements.get(0).getValue());
                    // The detail counts tablets plus placebos, so 21 + 7 gives "28 comprimidos"
                    // and 24 + 4 also gives "28 comprimidos".
                    pill.setDetalle((cantComprimidos + cantPlacebos) + " comprimidos");

                    //Creo datos para la pastilla
                    if(cantComprimidos == 24) {
                        pill.setDias_de_toma(28);
                        pill.setDescanso(0);
                        pill.setComienzo_de_menstruacion(27);
                        pill.setComienzo_de_nuevo_paquete_dia(29);
                    }else if(cantComprimidos == 21) {
                        // With 21 tablets, no placebos means 21 intake days and a 7-day rest,
                        // while 7 placebos means 28 intake days and no rest; both start the next
                        // pack on day 29. A placebo count other than 0 or 7 leaves these four
                        // fields unset.
                        if(cantPlacebos == 0) {
                            pill.setDias_de_toma(21);
                            pill.setDescanso(7);
                            pill.setComienzo_de_menstruacion(25);
                            pill.setComienzo_de_nuevo_paquete_dia(29);
                        }else if(cantPlacebos == 7) {
                            pill.setDias_de_toma(28);
                            pill.setDescanso(0);
                            pill.setComienzo_de_menstruacion(25);
                            pill.setComienzo_de_nuevo_paquete_dia(29);
                        }
                    }else if(cantComprimidos == 28) {
                        pill.setDias_de_toma(28);
                        pill.setDescanso(0);
                        pill.setComienzo_de_menstruacion(0);
                        pill.setComienzo_de_nuevo_paquete_dia(29);
                    }

                    // Marks the pill as user-defined with custom "1" and gives it a placeholder
                    // image name before saving.
                    pill.setImage("pill_placeholder");
                    pill.setCustom("1");
                    DataController.getInstance().savePill(pill);

                    finish();
                }
            }
        }

        return true;
    }
}
