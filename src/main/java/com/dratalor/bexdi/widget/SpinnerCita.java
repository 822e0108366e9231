/*
 * Swaps the inherited text box for a spinner: the box is hidden, the options come from the field's
 * JSON, and the chosen option replaces the typed value.
 */
package com.dratalor.bexdi.widget;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dratalor.bexdi.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A citation field whose value is chosen from the list in the field's "value" (a JSON array of
 * texts); getValue is the chosen entry.
 */
public class SpinnerCita extends EditTextCita {

    private Spinner spinnerValue;

    public SpinnerCita(Context context) {
        super(context);
        // The box stays in the layout but GONE, so only the label and the spinner show.
        editValue.setVisibility(View.GONE);
        spinnerValue = new Spinner(context);
        addView(spinnerValue, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onUpdateData(String aField) {
        super.onUpdateData(aField);
        ArrayList<String> options = new ArrayList<>();
        try {
            // For a field whose "value" is ["A","B"], the options become A and B in that order.
            JSONArray values = new JSONArray(new JSONObject(aField).getString("value"));
            for (int i = 0; i < values.length(); i++) {
                options.add(values.getString(i));
            }
        } catch (JSONException e) {
            // On a parse error the options gathered so far, possibly none, still go to the
            // adapter.
            e.printStackTrace();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.lyt_spinner_text_black, options);
        adapter.setDropDownViewResource(R.layout.lyt_spinner_dropdown_item);
        spinnerValue.setAdapter(adapter);
    }

    @Override
    public void onUpdateValue(String aValue) {
        for (int i = 0; i < spinnerValue.getCount(); i++) {
            // With duplicate entries the last match is selected and no match leaves the selection
            // unchanged; onUpdateData must have set the adapter first.
            if (spinnerValue.getItemAtPosition(i).equals(aValue)) spinnerValue.setSelection(i);
        }
    }

    @Override
    public String getValue() {
        Object selected = spinnerValue.getSelectedItem();
        // An empty spinner has no selected item, so "" is returned.
        return selected == null ? "" : selected.toString();
    }
}
