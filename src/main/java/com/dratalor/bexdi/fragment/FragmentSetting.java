/*
 * Lets the user enter a server address, port and protocol, stores them in preferences, and tests
 * the connection with a JsonRPCCheckConnection task that reports back through this fragment's
 * IJsonRPCResult callbacks. onCreateView restores the stored values into the form and wires three
 * listeners. The repository header toggles the server panel and saves the fields. The radio group
 * saves the protocol. The test button builds the service URL and starts the check. The test
 * button's look is shared state: resultJsonRPC disables it to show success, and the repository
 * header enables it again.
 */
package com.dratalor.bexdi.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dratalor.bexdi.R;
import com.dratalor.bexdi.theards.JsonRPCCheckConnection;
import com.dratalor.bexdi.util.IJsonRPCResult;
import com.lanvitro.core.util.KMDrawable;
import com.lanvitro.core.util.KMPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment Settings
 */
public class FragmentSetting extends Fragment implements IJsonRPCResult{

    //region - repository
    private LinearLayout _btnSettinRepository;
    //endregion

    //region - protocol
    private RadioGroup _radiogroupHttp;
    //endregion

    //region - controls
    private Button        btnTest;
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container, because the fragment system adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.lyt_fragment_setting, container, false);

        _btnSettinRepository = (LinearLayout)view.findViewById(R.id.btnSettinRepository);
        // Each tap first re-arms the test button, so after a successful test has disabled it,
        // opening or closing the panel allows another test.
        _btnSettinRepository.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btnTest.setEnabled(true);
                btnTest.setBackgroundResource(R.drawable.button_rounded);
                btnTest.setText("Probar");
                btnTest.setTextColor(Color.WHITE);

                View lay = getView().findViewById(R.id.lytFrmSettingServer);
                // The panel's visibility is the toggle state. GONE means collapsed, so a tap
                // expands it and shows an up arrow, a primary-colored icon and a bold label; the
                // else branch reverses all three.
                if (lay .getVisibility() == View.GONE) {
                    lay .setVisibility(View.VISIBLE);
                    ((ImageView)getView().findViewById(R.id.imgDownRepository)).setImageResource(R.drawable.ic_up);
                    ((ImageView)getView().findViewById(R.id.iconSettingServer)).setImageDrawable(KMDrawable.getColorChange(getActivity(), R.drawable.ic_server, getResources().getColor(R.color.colorPrimary)));
                    ((TextView) getView().findViewById(R.id.txtItemServer)).setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    lay .setVisibility(View.GONE);
                    ((ImageView)getView().findViewById(R.id.imgDownRepository)).setImageResource(R.drawable.ic_down);
                    ((ImageView)getView().findViewById(R.id.iconSettingServer)).setImageDrawable(KMDrawable.getColorChange(getActivity(), R.drawable.ic_server, getResources().getColor(R.color.colorSecondText)));
                    ((TextView) getView().findViewById(R.id.txtItemServer)).setTypeface(Typeface.DEFAULT);


                }


                // The fields are saved on every header tap, whether it expands or collapses the
                // panel, but only when they are non-empty, so clearing a field never erases the
                // stored value.
                if(!((EditText)view.findViewById(R.id.editServer)).getText().toString().isEmpty())
                KMPreferences.saveStringPreference(getActivity(), "com.dratalor.bexdi.server.txt.register", ((EditText) view.findViewById(R.id.editServer)).getText().toString());
                if (!((EditText) view.findViewById(R.id.editPort)).getText().toString().isEmpty())
                KMPreferences.saveStringPreference(getActivity(), "com.dratalor.bexdi.port.txt.register", ((EditText) view.findViewById(R.id.editPort)).getText().toString());

            }
        });

        // Restores the saved values, or empty text when nothing has been stored yet.
        String txtServer = KMPreferences.getStringPreference(getActivity(),"com.dratalor.bexdi.server.txt.register","");
        ((EditText)view.findViewById(R.id.editServer)).setText(txtServer);
        String txtport = KMPreferences.getStringPreference(getActivity(),"com.dratalor.bexdi.port.txt.register","");
        ((EditText)view.findViewById(R.id.editPort)).setText(txtport);


        _radiogroupHttp = (RadioGroup)view.findViewById(R.id.radiogroupHttp);
        // Only the protocol choice is saved here; when the test button builds the URL it reads
        // this preference, not the radio state.
        _radiogroupHttp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.chbHttp) {
                    KMPreferences.saveBooleanPreference(getActivity(), "com.dratalor.bexdi.protocol.http", true);
                } else if (checkedId == R.id.chbHttps) {
                    KMPreferences.saveBooleanPreference(getActivity(), "com.dratalor.bexdi.protocol.http", false);
                }
            }
        });

        // An unset preference means HTTP. The listener is already attached, so checking a button
        // here writes the same value back to preferences.
        boolean http = KMPreferences.getBooleanPreference(getActivity(), "com.dratalor.bexdi.protocol.http", true);
        if (http) {
            ((RadioButton)view.findViewById(R.id.chbHttp)).setChecked(true);
            ((RadioButton)view.findViewById(R.id.chbHttps)).setChecked(false);
        } else {
            ((RadioButton)view.findViewById(R.id.chbHttp)).setChecked(false);
            ((RadioButton)view.findViewById(R.id.chbHttps)).setChecked(true);
        }




        btnTest = (Button) view.findViewById(R.id.btnTest);
        btnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String server = ((EditText)getView().findViewById(R.id.editServer)).getText().toString();
                String port = ((EditText)getView().findViewById(R.id.editPort)).getText().toString();
                String urlrpc = "http://"+server+":"+port+"/webservice/v/1";

                // Only a stored false switches the URL to HTTPS; the host, port and path stay the
                // same.
                boolean http = KMPreferences.getBooleanPreference(getActivity(), "com.dratalor.bexdi.protocol.http", true);
                if (!http)
                    urlrpc = "https://"+server+":"+port+"/webservice/v/1";

                // The task later calls resultJsonRPC or resultJsonRPCError on this fragment from
                // its onPostExecute.
                JsonRPCCheckConnection jsonRPCCheckConnection = new JsonRPCCheckConnection(FragmentSetting.this, KMPreferences.getStringPreference(getActivity().getBaseContext(), "com.dratalor.bexdi.token.key", ""), urlrpc);
                jsonRPCCheckConnection.execute();
            }
        });

        return view;
    }

    @Override
    @SuppressLint("LongLogTag")
    public void resultJsonRPC(String aResult, Integer aId) {
        try {
            // Malformed text or a missing "result" key throws a JSONException, which is only
            // printed, so the button keeps its state.
            JSONObject jresult = new JSONObject(aResult);

            // getString coerces the value to text, so both a boolean true and the string "true"
            // count as success; any other value shows the error snackbar.
            if(jresult.getString("result").toString().equals("true")) {

                // The disabled button marks the test as passed; only a tap on the repository
                // header enables it again.
                btnTest.setEnabled(false);
                btnTest.setBackgroundResource(R.drawable.button_rounded_disable);
                btnTest.setText("Correcto");
                btnTest.setTextColor(Color.WHITE);

            } else {
                Snackbar.make(getView(), "Verifique, errores en los par\u00e1metros.", Snackbar.LENGTH_SHORT).show();
            }

            Log.e("RegisterServer - resultJsonRPC", jresult.getString("result").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("LongLogTag")
    public void resultJsonRPCError(String aResult, Integer aId) {
        // Errors are only logged; the button and the panel keep their state.
        Log.e("RegisterServer -  resultJsonRPCError", aResult);
    }
}
