/*
 * Walks a password reset with one button: _step picks which JSON-RPC task onSend starts, and each
 * successful reply locks the field just used, reveals the next one and advances _step. Earlier
 * fields are read again on later steps, so each request carries every value given so far. An error
 * leaves _step unchanged, so the user can correct the field and press again.
 */
package com.dratalor.bexdi.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dratalor.bexdi.R;
import com.dratalor.bexdi.theards.JsonRPCChangePassword;
import com.dratalor.bexdi.theards.JsonRPCCheckCodeResetPassword;
import com.dratalor.bexdi.theards.JsonRPCRequestChangePassword;
import com.dratalor.bexdi.util.DratalorKeys;
import com.dratalor.bexdi.util.IJsonRPCResult;
import com.lanvitro.core.activity.KMBase;
import com.lanvitro.core.util.KMIntentHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Password reset in three steps: the email asks the server for a code, the code is checked, then
 * the new password is saved and the login screen opens.
 */
public class DratalorForgetPassword extends KMBase implements IJsonRPCResult {

    /**
     * 1 sends the email, 2 checks the code, 3 saves the password; only resultJsonRPC advances it.
     */
    private int _step = 1;
    private EditText _editEmail;
    private EditText _editCode;
    private EditText _editPassword;
    private Button _btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _layout = getInflater(R.layout.lyt_forget_password, null, false);
        _layout.setBackgroundColor(Color.WHITE);
        setContentView(_layout);

        _editEmail = (EditText) _layout.findViewById(R.id.editEmail);
        _editCode = (EditText) _layout.findViewById(R.id.editCode);
        _editPassword = (EditText) _layout.findViewById(R.id.editPassword);
        _btnSend = (Button) _layout.findViewById(R.id.btnSend);
        _btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSend();
            }
        });
    }

    private void onSend() {
        String email = _editEmail.getText().toString();
        // Only the current step's field must hold text.
        if (_step == 1 && !email.isEmpty()) {
            new JsonRPCRequestChangePassword(this, "", email, DratalorKeys.getUrl(this)).execute();
        } else if (_step == 2 && !_editCode.getText().toString().isEmpty()) {
            // The email field was disabled after step 1, so it still holds the address the code
            // went to.
            new JsonRPCCheckCodeResetPassword(this, "", email, _editCode.getText().toString(), DratalorKeys.getUrl(this)).execute();
        } else if (_step == 3 && !_editPassword.getText().toString().isEmpty()) {
            // The code field was disabled after its check, so the checked code is the one sent
            // with the new password.
            new JsonRPCChangePassword(this, "", _editPassword.getText().toString(), email, _editCode.getText().toString(), DratalorKeys.getUrl(this)).execute();
        } else {
            // Reached on an empty field for the current step, and for any _step past 3.
            addActionSnackbar(_layout, "Todos los campos son requeridos...", 2000);
        }
    }

    @Override
    public void resultJsonRPC(String aResult, Integer aId) {
        // The reply text is not read; any success moves the form on.
        if (_step == 1) {
            _editEmail.setEnabled(false);
            _editCode.setVisibility(View.VISIBLE);
            addActionSnackbar(_layout, "Se envió un código a su correo electrónico.", 2000);
        } else if (_step == 2) {
            _editCode.setEnabled(false);
            _editPassword.setVisibility(View.VISIBLE);
        } else {
            KMIntentHelper.openActivity(this, DratalorLogin.class, KMIntentHelper.AnimationActivity.LEFT, true);
        }
        // Incremented in every branch, so after step 3 _step is 4 and onSend only shows the
        // snackbar.
        _step++;
    }

    @Override
    public void resultJsonRPCError(String aResult, Integer aId) {
        String message = aResult;
        try {
            // Expects {"result":{"message":"..."}}; any other text leaves message as the raw
            // error.
            message = new JSONObject(aResult).getJSONObject("result").getString("message");
        } catch (JSONException e) {
            // not a server reply: the transport error's text is shown as it is
        }
        addActionSnackbar(_layout, message, 2000);
    }
}
