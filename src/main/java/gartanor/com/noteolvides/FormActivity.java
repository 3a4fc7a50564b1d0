/*
 * Entry form for Util.getInstance().surpriseSelected: name, last name, cédula, age, email and
 * comments, prefilled from the last form sent. OK checks the fields and the cédula, then sends
 * the entry with JoinSurprise. When the server accepts it, the joined surprise and the form data
 * are stored and the screen closes. Rows are read back by index, in the order they are added.
 */
package gartanor.com.noteolvides;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import gartanor.com.noteolvides.adapters.ListViewAdapter;
import gartanor.com.noteolvides.asyncs.JoinSurprise;
import gartanor.com.noteolvides.classes.CustomCellFormData;
import gartanor.com.noteolvides.classes.DataForm;
import gartanor.com.noteolvides.classes.JoinedSurprise;
import gartanor.com.noteolvides.extensions.EListView;
import gartanor.com.noteolvides.listeners.AsyncFinish;
import gartanor.com.noteolvides.listeners.EListViewClickItem;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

public class FormActivity extends AppCompatActivity {

    ListView listView;
    ArrayList<CustomCellFormData> elements;
    ListViewAdapter adapter;

    /**
     * This is the menu item id of the OK button. It must match the `case 1` in
     * onOptionsItemSelected, or OK stops sending.
     */
    int saveId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Participar");

        elements = getElementsForm();
        listView = (ListView) findViewById(R.id.listView);
        loadForm();
    }

    public void loadForm() {
        adapter = new ListViewAdapter(this, R.id.listView, elements);
        new EListView().delegate(FormActivity.this, listView, elements, new EListViewClickItem() {
            @Override
            public void update() {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void clickItem(int position) {

            }
        });
        listView.setAdapter(adapter);
    }

    public ArrayList<CustomCellFormData> getElementsForm() {
        ArrayList<CustomCellFormData> elements = new ArrayList<>();
        // The last form that was sent successfully prefills the five text fields.
        DataForm dataForm = DataController.getInstance().lastDataForm();

        // Order matters: send reads indexes 0 to 4 as name, last name, cédula, age and email, and
        // index 5 as comments.
        elements.add(getInput("Nombre", dataForm.getName()));
        elements.add(getInput("Apellido", dataForm.getLastname()));
        elements.add(getInput("Cédula", dataForm.getDocument()));
        elements.add(getInput("Edad", dataForm.getAge()));
        elements.add(getInput("Email", dataForm.getEmail()));

        // Comments has no title, only a placeholder, and it always starts empty instead of being
        // prefilled.
        CustomCellFormData comments = new CustomCellFormData();
        comments.setPlaceholder("Comentarios");
        comments.setValue("");
        comments.setType(Util.CustomCellFormDataType.textArea);
        comments.setLayout(R.layout.customcell_textarea);
        comments.setNavigable(false);
        elements.add(comments);

        return elements;
    }

    /**
     * Builds a titled one-line input. The title doubles as the placeholder and is also the field
     * name shown in send's "Completá el campo" message.
     */
    private CustomCellFormData getInput(String title, String value) {
        CustomCellFormData element = new CustomCellFormData();
        element.setTitle(title);
        element.setPlaceholder(title);
        element.setValue(value);
        element.setType(Util.CustomCellFormDataType.titleInput);
        element.setLayout(R.layout.customcell_titleinput);
        element.setNavigable(false);
        return element;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group 1, id saveId and order saveId. The item always sits in the action bar rather than
        // in the overflow menu.
        menu.add(1, saveId, saveId, "OK")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                send();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    public void send() {
        // Name, last name, cédula, age and email are required; comments are not.
        for (int i = 0; i < 5; i++) {
            // A value made only of spaces counts as empty. The first empty field in form order is
            // reported and nothing is sent; for example, name "Ana" with last name "  " shows the
            // Apellido message.
            if (elements.get(i).getValue() == null || elements.get(i).getValue().trim().isEmpty()) {
                Toast.makeText(this, "Completá el campo " + elements.get(i).getTitle(), Toast.LENGTH_LONG).show();
                return;
            }
        }
        // The cédula is checked only once all five fields are filled, and it is checked on the raw
        // value.
        if (!Util.validateCI(elements.get(2).getValue())) {
            Toast.makeText(this, "La cédula no es válida", Toast.LENGTH_LONG).show();
            return;
        }

        // Declared final so the listener can store it as the new prefill once the server accepts
        // the entry.
        final DataForm dataForm = new DataForm();
        dataForm.setName(elements.get(0).getValue());
        dataForm.setLastname(elements.get(1).getValue());
        dataForm.setDocument(elements.get(2).getValue());
        dataForm.setAge(elements.get(3).getValue());
        dataForm.setEmail(elements.get(4).getValue());

        // A new task is built on every send, because an AsyncTask instance can be executed only
        // once.
        JoinSurprise joinSurprise = new JoinSurprise();
        joinSurprise.setListener(new AsyncFinish() {
            @Override
            public void end(boolean isOK) {
                if (isOK) {
                    // The joined surprise records the surprise's id and the time the answer
                    // arrived, not the time OK was pressed.
                    JoinedSurprise joinedSurprise = new JoinedSurprise();
                    joinedSurprise.setId(Util.getInstance().surpriseSelected.getId());
                    joinedSurprise.setDate(Calendar.getInstance().getTime());
                    DataController.getInstance().saveJoinedSurprise(joinedSurprise);
                    DataController.getInstance().saveLastDataForm(dataForm);
                    Toast.makeText(FormActivity.this, "¡Ya estás participando!", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // On failure nothing is stored and the screen stays open with its values, so
                    // the user can press OK again.
                    Toast.makeText(FormActivity.this, "No se pudo registrar tu participación", Toast.LENGTH_LONG).show();
                }
            }
        });
        // The arguments are the surprise id as a string, then the five fields in form order, then
        // the comments.
        joinSurprise.execute(String.valueOf(Util.getInstance().surpriseSelected.getId()),
                dataForm.getName(), dataForm.getLastname(), dataForm.getDocument(),
                dataForm.getAge(), dataForm.getEmail(),
                elements.get(5).getValue());
    }
}
