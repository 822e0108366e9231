package com.gnzlt.AndroidVisionQRReader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the AndroidVisionQRReader camera scanner, which no package registry serves: a plain
 * screen with a text field in place of the camera, whose button hands the text back as the
 * activity's result under EXTRA_QR_RESULT, as the scanner hands back what it read.
 */
public class QRActivity extends Activity {
    public static final String EXTRA_QR_RESULT = "EXTRA_QR_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText editCode = new EditText(this);
        editCode.setHint("Código QR");
        layout.addView(editCode);
        Button btnRead = new Button(this);
        btnRead.setText("Leer");
        btnRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(EXTRA_QR_RESULT, editCode.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        layout.addView(btnRead);
        setContentView(layout);
    }
}
