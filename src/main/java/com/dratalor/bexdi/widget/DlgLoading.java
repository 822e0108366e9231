package com.dratalor.bexdi.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.dratalor.bexdi.R;

/**
 * Loading dialog with a spinner and a message; it can not be cancelled by the user.
 */
public class DlgLoading extends Dialog {

    private TextView txtMessage;

    public DlgLoading(Context context, int aIdLayout) {
        super(context, R.style.MyDialogTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(aIdLayout);
        txtMessage = (TextView) findViewById(R.id.txtMessage);
    }

    public void setTextMessage(String aMessage) {
        txtMessage.setText(aMessage);
    }
}
