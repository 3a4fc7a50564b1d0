/*
 * Builds the popup view that announces the start of a new pill package, with a day-filled message
 * and a pill image. Both buttons first cancel the current notification. One defers the reminder
 * through Util; the other clears the deferral state in Settings. Either way, control goes back
 * through the listener's btnBottom. setTitle and setPillImage must be called before getTheView,
 * which reads the fields once.
 */
package gartanor.com.noteolvides.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import gartanor.com.noteolvides.R;
import gartanor.com.noteolvides.classes.Settings;
import gartanor.com.noteolvides.listeners.ButtonsPopup;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

public class PopupAlarmBuyPill {

    ButtonsPopup listener;
    String title;
    /**
     * setTitle replaces the {day} placeholder with its argument, so setTitle("lunes") yields "El
     * próximo lunes comienza la toma de un nuevo paquete."
     */
    String titleTemplate = "El próximo {day} comienza la toma de un nuevo paquete.";
    String pillImage;

    public void setTitle(String title) {
        this.title = titleTemplate.replace("{day}", title);
    }

    public void setPillImage(String pillImage) {
        this.pillImage = pillImage;
    }

    public void setListener(ButtonsPopup listener) {
        this.listener = listener;
    }

    public View getTheView(ViewGroup container){

        // Inflates through the context kept in Util, so that context must be set before this runs.
        LayoutInflater inflater = (LayoutInflater)Util.getInstance().context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.popup_alarm_buy_pill, container, false);

        TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        txtTitle.setText(title);

        // Universal Image Loader loads pillImage as an image URI, so the loader must already be
        // initialised.
        ImageLoader.getInstance().displayImage(pillImage, (ImageView) v.findViewById(R.id.imgPill));

        v.findViewById(R.id.btnPosponer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.getInstance().cancelNotification();
                Util.getInstance().posponerComprarPastilla();

                if (listener != null) {
                    listener.btnBottom();
                }
            }
        });

        v.findViewById(R.id.btnTomada).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.getInstance().cancelNotification();

                // Clears the deferral flag, resets its repetition count to 0 and turns off this
                // popup's flag, then saves the whole Settings object.
                Settings settings = DataController.getInstance().getSettings();
                settings.setPosponer_comprar_pastilla(false);
                settings.setPosponer_comprar_pastilla_repeticiones(0);
                settings.setShow_popup_comprar_pastilla(false);
                DataController.getInstance().saveSettings(settings);

                if (listener != null) {
                    listener.btnBottom();
                }
            }
        });

        return v;
    }
}
