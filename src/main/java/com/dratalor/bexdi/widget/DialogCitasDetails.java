/*
 * Shows a read-only dialog listing label-and-value pairs from a JSON string. The constructor sizes
 * the window and binds the OK button and the row container. onSetData then parses the "details"
 * array and adds one styled text row per entry. Each call replaces the previous rows. Only OK
 * closes the dialog.
 */
package com.dratalor.bexdi.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratalor.bexdi.R;
import com.dratalor.bexdi.util.DratalorKeys;
import com.lanvitro.core.util.KMDimensioner;
import com.lanvitro.core.util.KMPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogCitasDetails extends Dialog implements android.view.View.OnClickListener {

    String mJsonDetails = "";

    private Button btnDlgOk;
    LinearLayout lytFrmAttributes;

    /**
     * With the default preferences the window is 380 wide and 500 * 0.80 = 400 high. The layout is
     * fixed to dlg_citas_details rather than passed in.
     */
    public DialogCitasDetails(Context context) {
        super(context, R.style.MyDialogTheme);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(R.layout.dlg_citas_details);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = (int) ((float) KMPreferences.getIntPreference(
                getContext(), "lanvitro.framework.dimensioner.width", 400) * 0.950f);
        layoutParams.height = (int) ((float) KMPreferences
                .getIntPreference(getContext(),
                        "lanvitro.framework.dimensioner.height", (500)) * 0.80f);
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);

        btnDlgOk = (Button) findViewById(R.id.btnDlgOk);
        btnDlgOk.setOnClickListener(this);

        lytFrmAttributes = (LinearLayout) findViewById(R.id.lytFrmAttributes);

    }

    /**
     * OK is the only handled button and simply dismisses.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btnDlgOk:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Consuming every key release bypasses the default back-key handling, so the dialog closes
     * only through OK.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

    @SuppressLint("LongLogTag")
    public void onSetData(String aValue) {
        mJsonDetails = aValue;

        try {
            JSONObject jsonResult = new JSONObject(mJsonDetails);
            JSONArray array = new JSONArray(jsonResult.getString("details"));

            // Clearing first makes repeated calls replace the rows instead of appending to them.
            lytFrmAttributes.removeAllViews();

            for (int i = 0; i < array.length(); i++) {
                JSONObject detail = new JSONObject(array.getString(i));

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // The margins are 16dp horizontally and 8dp vertically, the padding is 8dp on all
                // sides, and each row is at least 54dp high.
                int marginh = KMDimensioner.dpToPx(16, this.getContext());
                int marginv = KMDimensioner.dpToPx(8, this.getContext());
                param.setMargins(marginh, marginv, marginh, marginv);
                param.gravity = Gravity.CENTER_VERTICAL;

                TextView txt = new TextView(this.getContext());
                txt.setPadding(marginv, marginv, marginv, marginv);
                txt.setMinHeight(KMDimensioner.dpToPx(54, this.getContext()));
                // The label is bold, followed by two line breaks and the value, and the markup
                // goes through DratalorKeys.getHtml.
                txt.setText(DratalorKeys.getHtml("<b>" +
                        detail.getString("field") +
                        "</b><br><br>" +
                        detail.getString("value")));
                txt.setTextColor(Color.BLACK);
                txt.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.colorSecondText));
                txt.setLayoutParams(param);

                lytFrmAttributes.addView(txt);
            }

        } catch (JSONException e) {
            // A parse error is only logged. If it happens before the clear, the old rows stay. If
            // it happens mid-loop, the rows added so far stay.
            Log.e("Error catch json - DialogCitasDetails", e.toString());
        }
    }

}
