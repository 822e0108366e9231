/*
 * Runs the sign-in screen. When the remember flag is set it pre-fills the saved credentials. It
 * sends the entered email and password as a JSON-RPC login to the endpoint from
 * DratalorKeys.getUrl, and on a reply carrying a token it stores that token with an admin flag and
 * opens DratalorHome. The login button is disabled and relabelled while a request is pending, and
 * both result callbacks turn it back on. The checkbox listener and the login click write the same
 * saved-credential preferences, and the other taps lead to the server setup, register and
 * forgot-password screens.
 */
package com.dratalor.bexdi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratalor.bexdi.R;
import com.dratalor.bexdi.theards.JsonRPCLogin;
import com.dratalor.bexdi.util.DratalorKeys;
import com.dratalor.bexdi.util.IJsonRPCResult;
import com.lanvitro.core.activity.KMBase;
import com.lanvitro.core.util.KMIntentHelper;
import com.lanvitro.core.util.KMPreferences;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DratalorLogin extends KMBase implements IJsonRPCResult {

    private DratalorLoginEvent _event;
    private Button _btnLogin;
    private Button _btnRegister;
    private TextView _txtPasswordChange;
    private CheckBox _chbRememberPassword;

    private RelativeLayout actionBackLogin;

    public final static String MIME_TYPE_PDF = "application/pdf";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _event = new DratalorLoginEvent(this);
        // _layout is inherited, and it must be assigned before setContentView and before every
        // findViewById call below, since they all search inside it.
        _layout = getInflater(R.layout.lyt_login, null, false);
        _layout.setBackgroundColor(Color.WHITE);
        setContentView(_layout);

        actionBackLogin = (RelativeLayout) _layout.findViewById(R.id.actionBackLogin);
        // The back area opens the server setup screen instead of simply finishing this one.
        actionBackLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KMIntentHelper.openActivity(DratalorLogin.this, DratalorRegisterServer.class, KMIntentHelper.AnimationActivity.LEFT, true);
            }
        });

        _btnLogin = (Button) _layout.findViewById(R.id.btnLogin);
        _btnLogin.setOnClickListener(_event);

        _btnRegister = (Button) _layout.findViewById(R.id.btnRegister);
        _btnRegister.setOnClickListener(_event);

        _txtPasswordChange = (TextView) _layout.findViewById(R.id.txtPasswordChange);
        _txtPasswordChange.setOnClickListener(_event);

        _chbRememberPassword = (CheckBox) _layout.findViewById(R.id.chbRememberPassword);
        // Position 1 is the only value MyCheckedChangeListener acts on.
        _chbRememberPassword.setOnCheckedChangeListener(new MyCheckedChangeListener(1));

        // The remember flag defaults to false, so on first launch both fields stay empty. Checking
        // the box here after the fields are filled fires the listener, which saves the same values
        // again.
        if (KMPreferences.getBooleanPreference(getBaseContext(), "com.dratalor.bexdi.remember", false)) {
            ((EditText) _layout.findViewById(R.id.editUser)).setText(KMPreferences.getStringPreference(getBaseContext(), "com.dratalor.bexdi.username.saved", ""));
            ((EditText) _layout.findViewById(R.id.editPassword)).setText(KMPreferences.getStringPreference(getBaseContext(), "com.dratalor.bexdi.password.saved", ""));
            _chbRememberPassword.setChecked(true);
        }
    }

    /**
     * Handles a login reply by parsing the "result" value as JSON in its own right. For example, a
     * result of {"token":"t1","admin":true} stores token t1 and admin true, and a result without
     * an admin key saves the flag as false. A malformed reply, or a missing result or token key,
     * throws JSONException and lands in the catch, so no home screen opens.
     */
    @Override
    public void resultJsonRPC(String aResult, Integer aId) {
        try {
            JSONObject result = new JSONObject(aResult);
            // The token and the admin flag come nested inside the "result" field
            KMPreferences.saveStringPreference(this, "com.dratalor.bexdi.token.key", new JSONObject(result.getString("result")).getString("token"));
            if (new JSONObject(result.getString("result")).has("admin"))
                KMPreferences.saveBooleanPreference(this, "com.dratalor.bexdi.is.admin", new JSONObject(result.getString("result")).getBoolean("admin"));
            else
                KMPreferences.saveBooleanPreference(this, "com.dratalor.bexdi.is.admin", false);

            // On success the button is turned back on, but it keeps its disabled background while
            // the home screen opens.
            _btnLogin.setEnabled(true);
            _btnLogin.setText("Iniciando...");
            KMIntentHelper.openActivity(DratalorLogin.this, DratalorHome.class, KMIntentHelper.AnimationActivity.LEFT, true);

        } catch (JSONException e) {
            // The catch restores the idle label and background so another attempt can be made.
            Log.e("resultJsonRPC Login", aResult + " - " + e.toString());
            addActionSnackbar(_layout, "Correo electrónico o contraseña incorrecta", 2000);

            _btnLogin.setEnabled(true);
            _btnLogin.setText("Iniciar Sesión");
            _btnLogin.setBackgroundResource(R.drawable.button_rounded);

        }
    }

    /**
     * The button is restored before any parsing, so it comes back even when aResult is not JSON.
     * The credentials snackbar appears only when aResult parses as a JSON object; otherwise the
     * reply is only logged.
     */
    @Override
    public void resultJsonRPCError(String aResult, Integer aId) {
        Log.e("resultJsonRPCError", aResult);

        _btnLogin.setEnabled(true);
        _btnLogin.setText("Iniciar Sesión");
        _btnLogin.setBackgroundResource(R.drawable.button_rounded);

        JSONObject ejson;
        try {

            ejson = new JSONObject(aResult);

            addActionSnackbar(_layout, "Correo electrónico o contraseña incorrecta", 2000);

            Log.e("resultJsonRPC Login", ejson.toString());

        } catch (JSONException e1) {
            Log.e("resultJsonRPC Login", aResult + " - " + e1.toString());
        }

    }

    /**
     * Persists or clears the remembered credentials when the checkbox toggles. The position value
     * picks the branch, and only 1 has one, so any other value does nothing.
     */
    private class MyCheckedChangeListener implements CheckBox.OnCheckedChangeListener {
        int position;

        public MyCheckedChangeListener(int pos) {
            position = pos;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (position) {
                case 1: {
                    // Checking stores a snapshot of both fields at that moment, so text typed
                    // afterwards is stored only when login is pressed.
                    if (isChecked) {
                        KMPreferences.saveBooleanPreference(getBaseContext(), "com.dratalor.bexdi.remember", isChecked);
                        KMPreferences.saveStringPreference(getBaseContext(), "com.dratalor.bexdi.password.saved", ((EditText) _layout.findViewById(R.id.editPassword)).getText().toString());
                        KMPreferences.saveStringPreference(getBaseContext(), "com.dratalor.bexdi.username.saved", ((EditText) _layout.findViewById(R.id.editUser)).getText().toString());
                        Log.e("onCheckedChanged", "Checked");
                    } else {
                        // Unchecking clears both stored strings as well as the flag, so the next
                        // launch shows empty fields.
                        KMPreferences.saveBooleanPreference(getBaseContext(), "com.dratalor.bexdi.remember", isChecked);
                        KMPreferences.saveStringPreference(getBaseContext(), "com.dratalor.bexdi.password.saved", "");
                        KMPreferences.saveStringPreference(getBaseContext(), "com.dratalor.bexdi.username.saved", "");
                        Log.e("onCheckedChanged", "unChecked");
                    }
                }
                break;
            }
        }
    }

    /**
     * Routes clicks from the login, register and forgot-password views by id. It reaches the
     * activity through a weak reference and dereferences it in each branch.
     */
    private class DratalorLoginEvent implements View.OnClickListener {
        private WeakReference<DratalorLogin> _obj;

        public DratalorLoginEvent(DratalorLogin aObj) {
            _obj = new WeakReference<>(aObj);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txtPasswordChange:
                    KMIntentHelper.openActivity(_obj.get(), DratalorForgetPassword.class, KMIntentHelper.AnimationActivity.LEFT, false);
                    break;

                case R.id.btnLogin:
                    // Both fields must be non-empty. isEmpty tests only length, so whitespace-only
                    // input passes and is sent.
                    if (!((EditText) _obj.get()._layout.findViewById(R.id.editUser)).getText().toString().isEmpty() && !((EditText) _obj.get()._layout.findViewById(R.id.editPassword)).getText().toString().isEmpty()) {
                        String email = ((EditText) _obj.get()._layout.findViewById(R.id.editUser)).getText().toString();
                        String pass = ((EditText) _obj.get()._layout.findViewById(R.id.editPassword)).getText().toString();
                        // The remembered credentials are the ones this login sends.
                        if (_obj.get()._chbRememberPassword.isChecked()) {
                            KMPreferences.saveStringPreference(_obj.get(), "com.dratalor.bexdi.password.saved", pass);
                            KMPreferences.saveStringPreference(_obj.get(), "com.dratalor.bexdi.username.saved", email);
                        }

                        // Disabling the button blocks a second request while this one is pending;
                        // resultJsonRPC and resultJsonRPCError turn it back on.
                        _obj.get()._btnLogin.setEnabled(false);
                        _obj.get()._btnLogin.setBackgroundResource(R.drawable.button_rounded_disable);
                        _obj.get()._btnLogin.setText("Validando los datos...");

                        Log.e("Login", DratalorKeys.getUrl(_obj.get()));
                        // Each press builds a new request from the activity, the typed email and
                        // password, and the same endpoint that was just logged.
                        new JsonRPCLogin(_obj.get(), email, pass, DratalorKeys.getUrl(_obj.get())).execute();

                    } else
                        addActionSnackbar(_layout, "Todos los campos son requeridos...", 2000);
                    break;

                case R.id.btnRegister:
                    KMIntentHelper.openActivity(_obj.get(), DratalorRegister.class, KMIntentHelper.AnimationActivity.LEFT, false);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Asks the PackageManager for default-category handlers of ACTION_VIEW with MIME_TYPE_PDF. It
     * returns true when the list has at least one entry and false when it is empty.
     */
    public boolean onDisplayPDF(Context paramContext) {
        Boolean response = false;

        PackageManager packageManager = paramContext.getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType(MIME_TYPE_PDF);
        if (packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            response = true;
        }
        return response;
    }
}
