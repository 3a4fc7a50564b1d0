/*
 * Builds a popup that writes two fields of the pill whose id Settings holds as anticonceptivo,
 * then turns this popup's flag off. Each button loads the pill and stores a descanso value and a
 * comienzo_de_nuevo_paquete_dia value. It saves the pill through updatePillOnlyDivinaContinuo,
 * clears the flag in the Settings object read when the view was built, and calls btnBottom. The
 * two buttons differ only in the numbers they store.
 */
package gartanor.com.noteolvides.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gartanor.com.noteolvides.R;
import gartanor.com.noteolvides.classes.Pill;
import gartanor.com.noteolvides.classes.Settings;
import gartanor.com.noteolvides.listeners.ButtonsPopup;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

public class PopupDescansoDivinaContinuo {

    ButtonsPopup listener;

    public void setListener(ButtonsPopup listener) {
        this.listener = listener;
    }

    public View getTheView(ViewGroup container){

        LayoutInflater inflater = (LayoutInflater)Util.getInstance().context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.popup_descanso_divinacontinuo, container, false);

        final Settings settings = DataController.getInstance().getSettings();

        View btnPosponer = v.findViewById(R.id.btnPosponer);
        btnPosponer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // btnPosponer stores descanso 4 and day 33; btnTomada below stores 0 and 29.
                Pill pill = DataController.getInstance().getPillById(settings.getAnticonceptivo());
                pill.setDescanso(4);
                pill.setComienzo_de_nuevo_paquete_dia(33);
                DataController.getInstance().updatePillOnlyDivinaContinuo(pill);

                // The flag is switched off whichever button is pressed, and only after the pill
                // update has been issued.
                settings.setShow_popup_descanso_divinocontinuo(false);
                DataController.getInstance().saveSettings(settings);

                if (listener != null) {
                    listener.btnBottom();
                }
            }
        });

        View btnTomada = v.findViewById(R.id.btnTomada);
        btnTomada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Pill pill = DataController.getInstance().getPillById(settings.getAnticonceptivo());
                pill.setDescanso(0);
                pill.setComienzo_de_nuevo_paquete_dia(29);
                DataController.getInstance().updatePillOnlyDivinaContinuo(pill);

                settings.setShow_popup_descanso_divinocontinuo(false);
                DataController.getInstance().saveSettings(settings);

                if (listener != null) {
                    listener.btnBottom();
                }
            }
        });

        return v;
    }
}
