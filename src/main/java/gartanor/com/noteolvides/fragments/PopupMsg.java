/*
 * Builds a popup for editing the message text kept in Settings, prefilled with its current value.
 * OK writes the edited text back, saves Settings and calls the listener's btnTop; close discards
 * the edit and calls btnBottom.
 */
package gartanor.com.noteolvides.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import gartanor.com.noteolvides.R;
import gartanor.com.noteolvides.classes.Settings;
import gartanor.com.noteolvides.listeners.ButtonsPopup;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

public class PopupMsg {

    ButtonsPopup listener;

    public void setListener(ButtonsPopup listener) {
        this.listener = listener;
    }

    public View getTheView(ViewGroup container){

        LayoutInflater inflater = (LayoutInflater)Util.getInstance().context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.popup_msg, container, false);

        // Read once when the view is built; OK saves this same object with only the message
        // replaced.
        final Settings settings = DataController.getInstance().getSettings();

        final EditText txtMsg = (EditText) v.findViewById(R.id.txtMsg);
        txtMsg.setText(settings.getMensaje());

        View btnClose = v.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listener != null) {
                    listener.btnBottom();
                }
            }
        });

        View btnOk = v.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field's text is saved as typed, including an empty string, with no check.
                settings.setMensaje(txtMsg.getText().toString());
                DataController.getInstance().saveSettings(settings);

                if (listener != null) {
                    listener.btnTop();
                }
            }
        });

        return v;
    }
}
