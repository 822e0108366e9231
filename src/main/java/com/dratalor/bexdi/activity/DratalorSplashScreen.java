/*
 * Runs the app's launch screen: it waits for runtime permissions, collects sex and birth date on
 * first run, and then hands off to the base splash screen. On API 23 and up, missing permissions
 * send the user to PKPermission for a result, and onActivityResult either continues or closes the
 * app. initDefaults then shows the info dialog on first run, or starts ServiceGPS and calls onNext
 * on later runs. onNext stores layout preferences, configures the splash, registers this activity
 * as callback and calls run(). The dialog, the radio buttons and onDateSet share the sexo,
 * brithdate and viewLayout fields.
 */
package com.dratalor.bexdi.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratalor.bexdi.R;
import com.dratalor.bexdi.util.PKPermission;
import com.dratalor.bexdi.widget.ServiceGPS;
import com.lanvitro.core.activity.KMSplashScreen;
import com.lanvitro.core.permission.KMActivityPermission;
import com.lanvitro.core.util.KMDimensioner;
import com.lanvitro.core.util.KMFileHelper;
import com.lanvitro.core.util.KMIntentHelper;
import com.lanvitro.core.util.KMPreferences;

import java.io.File;

/**
 * It implements the splash Callback so the base class can call onFinish, and OnDateSetListener so
 * the birth-date picker reports back to this activity.
 */
public class DratalorSplashScreen extends KMSplashScreen implements KMSplashScreen.Callback, DatePickerDialog.OnDateSetListener {


    /**
     * Starts as "M", changes with each radio click and is saved only when the info dialog is
     * accepted with a date; it keeps its value when the dialog is shown again.
     */
    String sexo = "M";
    /**
     * Stays empty until a date is picked, and an empty value makes Accept reopen the dialog; once
     * set, it holds year-month-day.
     */
    String brithdate = "";
    /**
     * Reassigned each time the info dialog is built, so onDateSet writes the chosen date into the
     * dialog that is currently shown.
     */
    LinearLayout viewLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _txtCopyRight.setText(_txtCopyRight.getText().toString() + getString(R.string.app_name));

        initPermission();

    }

    private void initPermission() {

        KMDimensioner.DimensionerDevice(getBaseContext(), DratalorSplashScreen.this);
        // Below API 23 permissions are granted at install, so setup goes straight on; otherwise
        // initDefaults is deferred to onActivityResult whenever any permission is missing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Log.e("Permission", "API 23");

            if (!KMActivityPermission.isAllCheckPermission(getBaseContext())) {
                Intent intent = new Intent(this, PKPermission.class);
                startActivityForResult(intent, KMActivityPermission.START_FOR_RESULT);

            } else {
                initDefaults();
            }

        } else {
            initDefaults();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Setup continues only for an OK result whose "result" extra is true; a false extra or any
        // cancelled result closes the app, and other results do nothing.
        if (requestCode == KMActivityPermission.START_FOR_RESULT && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getExtras().getBoolean("result")) {
                initDefaults();
            } else {
                Log.e("onActivityResult", "No ");
                onCloseApplication();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.e("onActivityResult", "Cancel");
            onCloseApplication();
        }
    }

    private void onCloseApplication() {

        // The dialog cannot be cancelled, so the only way out is Accept, which finishes the
        // activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle(getString(R.string.notifications));
        builder.setMessage(getString(R.string.notifications_msg));

        builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void initDefaults() {

        // The flag becomes true only when the info dialog is accepted with a date. Because that
        // accept path calls onNext without onSendData, ServiceGPS is started only on later
        // launches.
        if (!KMPreferences.getBooleanPreference(getBaseContext(), "com.dratalor.bexdi.server.register.init", false)) {
            onShowDialogInfo();
        } else {
            onSendData();
            onNext();
            Log.e("initDefaults", "Entro");
        }

    }


    private boolean checkIsTablet() {
        boolean istablet = false;

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // The diagonal is computed in inches from pixels per dpi; for example, 1200×1920 at 240
        // dpi gives 5×8 in and a diagonal of about 9.43, which is at least 7, so the method
        // returns true.
        float x_in = metrics.widthPixels / metrics.xdpi;
        float y_in = metrics.heightPixels / metrics.ydpi;

        double diagonal_in = Math.sqrt(Math.pow(x_in, 2) + Math.pow(y_in, 2));

        Log.e("checkIsTablet", "" + diagonal_in);
        if (diagonal_in >= 7.0) {
            istablet = true;
        }

        return istablet;
    }

    @Override
    public void onFinish() {

        // Deletes the contents of the pdf, image, audio and video folders whose paths onNext
        // registered; the profile folder is left alone, and a missing preference yields an empty
        // path.
        KMFileHelper.deleteFilesDirectory(new File(KMPreferences.getStringPreference(getBaseContext(), "com.dratalor.bexdi.path.pdf", "")));
        KMFileHelper.deleteFilesDirectory(new File(KMPreferences.getStringPreference(getBaseContext(), "com.dratalor.bexdi.path.image", "")));
        KMFileHelper.deleteFilesDirectory(new File(KMPreferences.getStringPreference(getBaseContext(), "com.dratalor.bexdi.path.audio", "")));
        KMFileHelper.deleteFilesDirectory(new File(KMPreferences.getStringPreference(getBaseContext(), "com.dratalor.bexdi.path.video", "")));

        // If the stored server-register flag is set, the app opens login; otherwise it opens
        // server registration.
        boolean stateServer = KMPreferences.getBooleanPreference(getBaseContext(), "com.dratalor.bexdi.server.register", false);
        if (stateServer) {
            KMIntentHelper.openActivity(this, DratalorLogin.class, KMIntentHelper.AnimationActivity.LEFT, true);
        } else {
            KMIntentHelper.openActivity(this, DratalorRegisterServer.class, KMIntentHelper.AnimationActivity.LEFT, true);
        }


    }

    private void onShowDialogInfo() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.MyDialogTheme);

        alertDialog.setTitle("Registre los siguientes datos");

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A fresh layout is inflated on every show, so listeners and the date text are attached to
        // this new view.
        viewLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.lyt_dlg_info, null, false);
        viewLayout.setLayoutParams(lp);

        alertDialog.setView(viewLayout);
        alertDialog.setCancelable(false);

        onRadioButtonSex(viewLayout);
        onDialogDate(viewLayout);

        alertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Accept always dismisses the dialog, so an empty date shows a toast and rebuilds
                // the dialog; the sex choice survives in the field.
                if (!brithdate.isEmpty()) {

                    KMPreferences.saveStringPreference(getBaseContext(), ".user.sex", sexo);
                    KMPreferences.saveStringPreference(getBaseContext(), "com.dratalor.bexdi.user.brith.date", brithdate);
                    // Saving this flag after the data means the next launch skips the dialog.
                    KMPreferences.saveBooleanPreference(getBaseContext(), "com.dratalor.bexdi.server.register.init", true);

                    onNext();

                } else {
                    Toast.makeText(getBaseContext(), "Fecha de nacimiento", Toast.LENGTH_LONG).show();
                    onShowDialogInfo();
                }

            }
        });

        // Cancelling saves nothing and finishes the activity.
        alertDialog.setNegativeButton("Cancelar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getBaseContext(), "Debes registrar los datos para utilizar la aplicación.", Toast.LENGTH_LONG).show();
                        dialog.cancel();
                        finish();
                    }
                });

        Dialog dlg = alertDialog.create();
        dlg.show();

    }

    /**
     * The two buttons are toggled by hand: each click checks itself, unchecks the other and
     * updates sexo.
     */
    private void onRadioButtonSex(View view) {
        RadioButton rbm = (RadioButton) view.findViewById(R.id.rbm);
        rbm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioButton) v).setChecked(true);
                ((RadioButton) view.findViewById(R.id.rbf)).setChecked(false);
                sexo = "M";
            }
        });
        RadioButton rbf = (RadioButton) view.findViewById(R.id.rbf);
        rbf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioButton) v).setChecked(true);
                ((RadioButton) view.findViewById(R.id.rbm)).setChecked(false);
                sexo = "F";
            }
        });

        // When the dialog is rebuilt after an earlier "F" choice, this restores that check; for
        // "M" the layout's own initial state is kept.
        if (!sexo.equals("M")) {
            ((RadioButton) view.findViewById(R.id.rbf)).setChecked(true);
            ((RadioButton) view.findViewById(R.id.rbm)).setChecked(false);
        }

    }

    private void onDialogDate(View view) {
        RelativeLayout rlybrithDate = (RelativeLayout) view.findViewById(R.id.rlybrithDate);
        rlybrithDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker always opens at 1 January 1980; month is zero-based, so 0 means
                // January.
                int year = 1980;
                int month = 0;
                int day = 1;
                DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), R.style.MyDialogTheme, DratalorSplashScreen.this, year, month, day);

                datePickerDialog.show();
            }
        });
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Shown as day-month-year, stored as year-month-day
        brithdate = dayOfMonth + "-" + String.valueOf(month + 1) + "-" + year;
        ((TextView) viewLayout.findViewById(R.id.brithDate)).setText(brithdate);
        brithdate = year + "-" + String.valueOf(month + 1) + "-" + dayOfMonth;
    }

    private void onSendData() {
        Log.e("onSendData", "ok");
        // Starts ServiceGPS; it is called only from initDefaults on launches after the first.
        Intent msgIntent = new Intent(this, ServiceGPS.class);
        startService(msgIntent);
    }

    private void onNext() {
        // The isTablet resource picks the layout. Tablets get portrait orientation with the cell
        // count taken from the stored height; phones get landscape with the count taken from the
        // stored width. The count is ceil(size/160), so 1080 gives 6.75, which rounds up to 7, and
        // the default of 1 gives 1.
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);

        if (tabletSize) {
            KMPreferences.saveIntPreference(this, "com.dratalor.bexdi.screen.orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            int width = KMPreferences.getIntPreference(this, "lanvitro.framework.dimensioner.height", 1);
            Log.e("cell - tablet", KMPreferences.getIntPreference(this, "lanvitro.framework.dimensioner.width", 1) + " - " + KMPreferences.getIntPreference(this, "lanvitro.framework.dimensioner.height", 1));
            Log.e("cell - tablet", "" + Math.ceil((float) width / 160));
            KMPreferences.saveIntPreference(this, "com.dratalor.bexdi.cell.count.gridlayout", (int) Math.ceil((float) width / 160));
        } else {
            KMPreferences.saveIntPreference(this, "com.dratalor.bexdi.screen.orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            int width = KMPreferences.getIntPreference(this, "lanvitro.framework.dimensioner.width", 1);
            Log.e("cell - phone", KMPreferences.getIntPreference(this, "lanvitro.framework.dimensioner.width", 1) + " - " + KMPreferences.getIntPreference(this, "lanvitro.framework.dimensioner.height", 1));
            // This log divides integers before the ceil, so for 1080 it prints 6.0 while 7 is
            // stored below.
            Log.e("cell - phone", "" + Math.ceil(width / 160));
            KMPreferences.saveIntPreference(this, "com.dratalor.bexdi.cell.count.gridlayout", (int) Math.ceil((float) width / 160));
        }
        // All splash appearance settings must be made before run() at the end.
        setTypeLayoutSplashScreen(TypeLayoutSplashScreen.TITLE_IMG_VERT);
        setAppLogo(R.drawable.ic_logo_high);
        setAppTitle("");
        setProgressColor(Color.WHITE);
        setBackgroundColor(Color.WHITE);

        _txtCopyRight.setTextColor(Color.parseColor("#1fa9d7"));

        setCopyRigth("Versión: 1.0", getString(R.string.app_name));

        _txtAppTitle.setTextColor(Color.WHITE);
        _txtAppTitle.setTextSize(30);


        // Each folder is registered under a name with a preference key; onFinish reads four of
        // these keys to clear the folders.
        addPathsFolder("pdf", "com.dratalor.bexdi.path.pdf");
        addPathsFolder("image", "com.dratalor.bexdi.path.image");
        addPathsFolder("audio", "com.dratalor.bexdi.path.audio");
        addPathsFolder("video", "com.dratalor.bexdi.path.video");
        addPathsFolder("profile", "com.dratalor.bexdi.path.profile");


        // Registers this activity so the base class calls its onFinish.
        setOnCallbackSplashScreen(this);

        KMDimensioner.DimensionerDevice(getBaseContext(), this);


        // The token key is reset to an empty string on every launch that reaches this point.
        KMPreferences.saveStringPreference(this, "com.dratalor.bexdi.token.key", "");

        KMPreferences.getBooleanPreference(getBaseContext(), "com.dratalor.bexdi.countrys.status", false);


        // Starts the base splash; it must come last because it relies on the callback, folders and
        // appearance set above.
        run();
    }

}
