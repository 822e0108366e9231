package com.dratalor.bexdi.widget;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One field of the citation form: its label over a text box. The field comes as the JSON text of
 * {"name", "label", "value"}; getKey is the name, getValue what is written in the box.
 */
public class EditTextCita extends LinearLayout {

    protected String mKey = "";
    protected TextView txtLabel;
    protected EditText editValue;

    public EditTextCita(Context context) {
        super(context);
        setOrientation(VERTICAL);
        txtLabel = new TextView(context);
        addView(txtLabel);
        editValue = new EditText(context);
        addView(editValue, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void onUpdateData(String aField) {
        try {
            JSONObject field = new JSONObject(aField);
            mKey = field.getString("name");
            txtLabel.setText(field.optString("label", mKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onUpdateValue(String aValue) {
        editValue.setText(aValue);
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return editValue.getText().toString();
    }
}
