/*
 * Configures the server the app talks to. The radio group stores whether plain HTTP is used. Test
 * builds the webservice URL from the host and port fields and sends a JSON-RPC connection check
 * with the saved token, and a reply whose result reads true locks Test with a success label. Next
 * saves the host, port and a registered flag, starts ServiceGPS and opens the login screen,
 * without requiring a passed test first.
 */
package com.dratalor.bexdi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.dratalor.bexdi.R;
import com.dratalor.bexdi.theards.JsonRPCCheckConnection;
import com.dratalor.bexdi.util.IJsonRPCResult;
import com.dratalor.bexdi.widget.ServiceGPS;
import com.lanvitro.core.activity.KMBase;
import com.lanvitro.core.util.KMIntentHelper;
import com.lanvitro.core.util.KMPreferences;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DratalorRegisterServer extends KMBase implements IJsonRPCResult {

    private DratalorRegisterServerEvent _event;
    private Button _btnTest;
    private Button _btnNextServer;
    private RadioGroup _radiogroupHttp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _event = new DratalorRegisterServerEvent(this);
        _layout = getInflater(R.layout.lyt_registerserver, null, false);
        _layout.setBackgroundColor(Color.WHITE);
        setContentView(_layout);

        _btnTest = (Button) _layout.findViewById(R.id.btnTest);
        _btnTest.setOnClickListener(_event);

        _btnNextServer = (Button) _layout.findViewById(R.id.btnNextServer);
        _btnNextServer.setOnClickListener(_event);

        _radiogroupHttp = (RadioGroup) _layout.findViewById(R.id.radiogroupHttp);
        _radiogroupHttp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two known radio ids write the preference, with true meaning http and
                // false https; any other id leaves it unchanged.
                if (checkedId == R.id.chbHttp) {
                    KMPreferences.saveBooleanPreference(getBaseContext(), "com.dratalor.bexdi.protocol.http", true);
                } else if (checkedId == R.id.chbHttps) {
                    KMPreferences.saveBooleanPreference(getBaseContext(), "com.dratalor.bexdi.protocol.http", false);
                }
            }
        });
    }

    /**
     * A reply counts as success only when the result value's text equals "true". A different value
     * such as "false" shows the parameters snackbar, and a missing result key or a malformed reply
     * throws and shows the same snackbar. Success disables Test so the check cannot be run again.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void resultJsonRPC(String aResult, Integer aId) {
        JSONObject jresult = null;
        try {
            jresult = new JSONObject(aResult);

            if (jresult.getString("result").toString().equals("true")) {
                _btnTest.setEnabled(false);
                _btnTest.setBackgroundResource(R.drawable.button_rounded_disable);
                _btnTest.setText("Correcto");
            }else{
                addActionSnackbar(_layout, "Verifique, errores en los parámetros.", 2000);
            }

            Log.e("RegisterServer - resultJsonRPC", jresult.getString("result").toString());

        } catch (JSONException e) {
            e.printStackTrace();
            addActionSnackbar(_layout, "Verifique, errores en los parámetros.", 2000);
        }
    }

    /**
     * Any failed request gives the same parameters message as a bad reply.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void resultJsonRPCError(String aResult, Integer aId) {
        Log.e("RegisterServer -  resultJsonRPCError", aResult);
        addActionSnackbar(_layout, "Verifique, errores en los parámetros.", 2000);
    }

    private class DratalorRegisterServerEvent implements View.OnClickListener {
        private WeakReference<DratalorRegisterServer> _obj;

        public DratalorRegisterServerEvent(DratalorRegisterServer aObj) {
            _obj = new WeakReference<>(aObj);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnTest:
                    String serverTest = ((EditText) _obj.get().findViewById(R.id.editServer)).getText().toString();
                    String portTest = ((EditText) _obj.get().findViewById(R.id.editPort)).getText().toString();

                    // The URL is scheme, host, port and a fixed path, e.g. host srv and port 8080
                    // yield srv:8080/webservice/v/1 after the scheme. The protocol preference
                    // defaults to true, so http is used until https has been chosen.
                    String url = "http://" + serverTest + ":" + portTest + "/webservice/v/1";

                    if (!KMPreferences.getBooleanPreference(_obj.get(), "com.dratalor.bexdi.protocol.http", true))
                        url = "https://" + serverTest + ":" + portTest + "/webservice/v/1";

                    // The token is read from preferences, where an earlier login saved it, and is
                    // sent along with the URL.
                    new JsonRPCCheckConnection(_obj.get(), KMPreferences.getStringPreference(_obj.get().getBaseContext(),"com.dratalor.bexdi.token.key", ""),url).execute();
                    break;

                case R.id.btnNextServer:
                    String server = ((EditText) _obj.get().findViewById(R.id.editServer)).getText().toString();
                    String port = ((EditText) _obj.get().findViewById(R.id.editPort)).getText().toString();

                    // Only the host is required; an empty port is saved as it is.
                    if (server.isEmpty()) {
                        _obj.get().addActionSnackbar(_obj.get()._layout, "Todos los campos son requeridos...", 2000);
                    } else {
                        // The registered flag and the host and port strings are saved before
                        // ServiceGPS starts and the login screen opens.
                        KMPreferences.saveBooleanPreference(_obj.get(), "com.dratalor.bexdi.server.register", true);
                        KMPreferences.saveStringPreference(_obj.get(), "com.dratalor.bexdi.server.txt.register", server);
                        KMPreferences.saveStringPreference(_obj.get(), "com.dratalor.bexdi.port.txt.register", port);

                        Intent msgIntent = new Intent(_obj.get(), ServiceGPS.class);
                        startService(msgIntent);

                        KMIntentHelper.openActivity(_obj.get(), DratalorLogin.class, KMIntentHelper.AnimationActivity.LEFT, true);
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
