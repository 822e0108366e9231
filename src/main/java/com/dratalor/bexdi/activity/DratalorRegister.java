/*
 * Shows the registration form, where the back area finishes the activity and the register button
 * only shows a snackbar. Both clicks go through one listener that holds the activity in a weak
 * reference.
 */
package com.dratalor.bexdi.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dratalor.bexdi.R;
import com.lanvitro.core.activity.KMBase;

import java.lang.ref.WeakReference;

public class DratalorRegister extends KMBase {

    private DratalorRegisterEvent _event;
    private RelativeLayout _btnBack;
    private Button _btnUserRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _event = new DratalorRegisterEvent(this);
        _layout = getInflater(R.layout.lyt_register, null, false);
        _layout.setBackgroundColor(Color.WHITE);
        setContentView(_layout);

        _btnBack = (RelativeLayout) _layout.findViewById(R.id.btnBack);
        _btnBack.setOnClickListener(_event);

        _btnUserRegister = (Button) _layout.findViewById(R.id.btnUserRegister);
        _btnUserRegister.setOnClickListener(_event);

    }


    /**
     * Dispatches by view id; ids other than the two wired in onCreate fall to the default and do
     * nothing.
     */
    private class DratalorRegisterEvent implements View.OnClickListener {
        private WeakReference<DratalorRegister> _obj;

        public DratalorRegisterEvent(DratalorRegister aObj) {
            _obj = new WeakReference<>(aObj);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnBack:
                    _obj.get().finish();
                    break;
                case R.id.btnUserRegister:
                    // No data is read from the form; the button only shows a progress message.
                    _obj.get().addActionSnackbar(_obj.get()._layout, "Registrando el perfil de usuario", 2000);
                    break;

                default:
                    break;
            }
        }
    }
}
