/*
 * Shows the surprise held in Util's shared surpriseSelected field, so that field must be set
 * before this screen opens. onCreate fills the title bar, image, description and due date from it,
 * and the join button starts FormActivity. onResume then asks DataController whether a joined
 * surprise with the same id exists and, if so, swaps the join button for the success text. Because
 * onResume also runs on return from FormActivity, the screen reflects a join made there.
 */
package gartanor.com.noteolvides;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

public class SurpriseActivity extends AppCompatActivity {

    Button btnJoin;
    TextView txtSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surprise);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Util.getInstance().surpriseSelected.getTitle());
        ImageView imgSurprise = (ImageView)findViewById(R.id.imgSurprise);
        TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtSuccess = (TextView)findViewById(R.id.txtSuccess);
        TextView txtDueDate = (TextView)findViewById(R.id.txtDueDate);
        btnJoin = (Button)findViewById(R.id.btnJoin);
        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SurpriseActivity.this, FormActivity.class);
                startActivityForResult(i, 1);
            }
        });

        // The image is loaded only when the selected surprise has a non-empty image URL.
        if(!Util.getInstance().surpriseSelected.getImage().equals("")){
            ImageLoader.getInstance().displayImage(Util.getInstance().surpriseSelected.getImage(), imgSurprise);
        }
        txtTitle.setText(Util.getInstance().surpriseSelected.getDescription());
        // Shows "Válido hasta" (valid until) followed by the due date as formatted by Util.
        txtDueDate.setText("Válido hasta " + Util.getInstance().getDateFormat(Util.getInstance().surpriseSelected.getDuedate()));
        // Hidden here so that only onResume, which always runs after onCreate, decides whether it
        // is shown.
        txtSuccess.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-null lookup by the surprise id means it was already joined.
        if(DataController.getInstance().getJoinedSurpriseById(Util.getInstance().surpriseSelected.getId()) != null){
            txtSuccess.setVisibility(View.VISIBLE);
            btnJoin.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        // Returns true for every item, so all menu selections count as handled, not only the home
        // button.
        return true;
    }


}
