/*
 * Info panel with a close button. getTheView inflates the layout with Util's shared context,
 * outside the fragment lifecycle, and routes close taps to the listener; onCreateView inflates the
 * same layout without wiring the button.
 */
package gartanor.com.noteolvides.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gartanor.com.noteolvides.R;
import gartanor.com.noteolvides.listeners.ButtonCloseInfoPopup;
import gartanor.com.noteolvides.util.Util;

public class InfoFragment extends Fragment {
    private ButtonCloseInfoPopup listener;

    public ButtonCloseInfoPopup getListener() {
        return listener;
    }

    public void setListener(ButtonCloseInfoPopup listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The container only supplies layout parameters; the view is returned unattached for the
     * caller to add.
     */
    public View getTheView(ViewGroup container) {
        LayoutInflater inflater = (LayoutInflater) Util.getInstance().context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_info, container, false);

        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener set, taps on close do nothing.
                if(listener != null)
                    listener.btnEvent();
            }
        });
        return view;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info, container, false);
    }
}
