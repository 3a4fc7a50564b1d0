/*
 * Shows a dialog with a wheel over a fixed array of numeric strings and, on accept, reports the
 * chosen entry to a listener as an int. Callers set values, title, current value and listener
 * before showing it. onSaveInstanceState and onCreateDialog carry the first three across
 * recreation.
 */
package gartanor.com.noteolvides.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;

import gartanor.com.noteolvides.listeners.NumberPickerDataSet;

public class NumberPickerFragment extends DialogFragment {

    /**
     * The preselected number. It is matched against values as text, so it is preselected only when
     * its string form appears in the array.
     */
    private int value;
    private NumberPickerDataSet listener;
    private String[] values;
    private String title;

    public void setValues(String[] values) {
        this.values = values;
    }

    public void setTitle(String title) { this.title = title; }

    public void setValue(int value) {
        this.value = value;
    }

    public void setListener(NumberPickerDataSet listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("values", values);
        outState.putInt("value", value);
        outState.putString("title", title);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog that the system recreates, after a rotation for example, gets its values back
        // from the saved state, since the setters are not called again; the listener is not.
        if (savedInstanceState != null) {
            values = savedInstanceState.getStringArray("values");
            value = savedInstanceState.getInt("value");
            title = savedInstanceState.getString("title");
        }

        final NumberPicker numberPicker = new NumberPicker(getActivity());
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setDisplayedValues( null );
        // Picker positions are 1-based: position p shows values[p - 1]. The range is set before
        // the labels, because NumberPicker rejects a displayed array shorter than its range.
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(values.length);
        numberPicker.setDisplayedValues(values);
        // With values {"1","2","3"} and value 2, indexOf gives 1, so the picker starts at position
        // 2.
        numberPicker.setValue(java.util.Arrays.asList(values).indexOf(String.valueOf(value)) + 1);

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(title);
        alert.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                if (listener != null) {
                    // Maps the position back to its string and parses it, so every entry must be
                    // an integer string. In the example above, position 2 reports 2.
                    listener.onDataSet(Integer.parseInt(values[numberPicker.getValue() - 1]));
                }
            }
        });

        // Cancel only closes the dialog; the listener is not called.
        alert.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }
        });

        alert.setView(numberPicker);

        return alert.create();
    }
}
