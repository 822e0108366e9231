/*
 * Shows a list of permission rows in a RecyclerView, lets the user request each Android runtime
 * permission one at a time, and finishes with an Intent extra "result" that is true only when
 * every row's "state" is true. Each row is a map with "code" and "state" keys, added through
 * addPermission, which also stores the matching platform permission names, comma-joined, in a
 * preference under KEY_PERMISSION. The static isAllCheckPermission later reads that preference to
 * check grants without this screen. A request starts in onShowPermission, which first records the
 * row index in mPosition. onRequestPermissionsResult then writes the outcome into that row and
 * rebuilds the adapter.
 */
package com.lanvitro.core.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.greysonparrelli.permiso.PermisoActivity;
import com.lanvitro.core.adapter.PermissionAdapter;
import com.lanvitro.core.util.KMDimensioner;
import com.lanvitro.core.util.KMDrawable;
import com.lanvitro.core.util.KMPreferences;
import com.lanvitro.framework.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KMActivityPermission extends PermisoActivity {

    public static final int START_FOR_RESULT = 2000;

    public static final int ICON_WRITE_CONTACTS = 1;
    public static final int ICON_WRITE_EXTERNAL_STORAGE = 2;
    public static final int ICON_ACCESS_FINE_LOCATION = 3;
    public static final int ICON_WRITE_CALENDAR = 4;
    public static final int ICON_CAMERA = 5;
    public static final int ICON_CALL = 6;
    public static final int ICON_SEND_SMS = 7;

    /**
     * Preference key for the comma-joined permission names; addPermission rewrites it and
     * isAllCheckPermission splits it on commas.
     */
    public static final String KEY_PERMISSION = "key.permission";


    /**
     * Each code serves both as a row's "code" value and as the request code for
     * requestPermissions, so the result callback can tell which permission answered; in every
     * switch here, MY_PERMISSIONS_REQUEST_CALL maps to READ_PHONE_STATE.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_CONTACTS = 1001;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1002;
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1003;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 1004;
    public static final int MY_PERMISSIONS_REQUEST_CALL = 1005;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_CALENDAR = 1006;
    public static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 1007;

    protected Toolbar toolbar;
    protected ActionBar mActionBar;

    protected RecyclerView listRecyclerView;
    protected PermissionAdapter mAdapter;

    protected Button btnCancel;
    protected Button btnAccept;
    /**
     * Index into mListPermission of the row whose request is pending; onRequestPermissionsResult
     * writes into this index, so onShowPermission must set it before any request is made.
     */
    int mPosition = -1;

    /**
     * Each row needs a numeric "code" and a "state" whose string form is "true" or not; the same
     * list object is handed to every PermissionAdapter, so changes made here appear after refresh.
     */
    private List<HashMap<String, Object>> mListPermission = new ArrayList<>();
    /**
     * Platform permission names in the order rows were added; a row whose code matches no case
     * gets no name here.
     */
    private List<String> mPermissionText = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lyt_permission);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();

        mActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        mActionBar.setTitle("");
        mActionBar.setDisplayHomeAsUpEnabled(true);
        // Replaces the plain indicator set above with a white-tinted copy of the same drawable.
        mActionBar.setHomeAsUpIndicator(KMDrawable.getColorChange(getBaseContext(),
                R.drawable.ic_arrow_back, Color.WHITE));

        // View elevation exists only from Lollipop, so older devices keep a flat toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(KMDimensioner.dpToPx(8, this));
        }

        listRecyclerView = (RecyclerView) findViewById(R.id.listRecyclerView);
        listRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new PermissionAdapter(getBaseContext(), mListPermission, this);
        listRecyclerView.setAdapter(mAdapter);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel still returns the all-granted flag from checkingPermission; only the
                // result code differs from Accept.
                onResult(RESULT_CANCELED);
            }
        });

        btnAccept = (Button) findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResult(Activity.RESULT_OK);
            }
        });
    }

    /**
     * Counts the rows whose "state" parses as true and compares that count to the list size; for
     * example, three rows with two granted give 2 != 3, so false. An empty list gives 0 == 0, so
     * true, and a row without "state" throws on toString.
     */
    private boolean checkingPermission() {
        boolean state = false;
        int real = 0;

        for (int i = 0; i < mListPermission.size(); i++) {
            if (Boolean.valueOf(mListPermission.get(i).get("state").toString()))
                real += 1;
        }

        if (real == mListPermission.size())
            state = true;

        return state;
    }

    /**
     * The caller picks the result code, while the extra is always recomputed from the rows at this
     * moment.
     */
    private void onResult(int aTypeResult) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", checkingPermission());
        setResult(aTypeResult, returnIntent);

        // The transition is set right after finish so that it applies to this activity's exit.
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onResult(RESULT_CANCELED);
                break;
        }
        // Returns false even after handling Up.
        return false;
    }

    /**
     * Builds a fresh adapter over the same list and reattaches it, so rows whose "state" was
     * changed in onRequestPermissionsResult are redrawn.
     */
    public void refresh() {
        mAdapter = new PermissionAdapter(getBaseContext(), mListPermission, this);
        listRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    public void onShowPermission(int aPosition, int aCode) {
        Toast.makeText(getBaseContext(), "Show Permission", Toast.LENGTH_SHORT).show();
        // Stored before the request because the result comes back in a separate callback that only
        // knows the request code.
        mPosition = aPosition;

        // A code that matches no case only shows the toast and sets mPosition; nothing is
        // requested.
        switch (aCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_CONTACTS:
                showSingleRequestPermission(this, Manifest.permission.WRITE_CONTACTS,
                        MY_PERMISSIONS_REQUEST_WRITE_CONTACTS);
                break;
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                showSingleRequestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                break;
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                showSingleRequestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION,
                        MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                break;
            case MY_PERMISSIONS_REQUEST_CAMERA:
                showSingleRequestPermission(this, Manifest.permission.CAMERA,
                        MY_PERMISSIONS_REQUEST_CAMERA);
                break;
            case MY_PERMISSIONS_REQUEST_CALL:
                showSingleRequestPermission(this, Manifest.permission.READ_PHONE_STATE,
                        MY_PERMISSIONS_REQUEST_CALL);
                break;
            case MY_PERMISSIONS_REQUEST_WRITE_CALENDAR:
                showSingleRequestPermission(this, Manifest.permission.WRITE_CALENDAR,
                        MY_PERMISSIONS_REQUEST_WRITE_CALENDAR);
                break;
            case MY_PERMISSIONS_REQUEST_SEND_SMS:
                showSingleRequestPermission(this, Manifest.permission.SEND_SMS,
                        MY_PERMISSIONS_REQUEST_SEND_SMS);
                break;
        }
    }

    /**
     * Adds the row, looks up the platform name from the row's "code" (a non-numeric code throws
     * NumberFormatException), and rewrites the preference with every name so far. Adding the same
     * code twice stores its name twice.
     */
    public void addPermission(HashMap<String, Object> aPermission) {
        mListPermission.add(aPermission);

        switch (Integer.valueOf(aPermission.get("code").toString())) {
            case MY_PERMISSIONS_REQUEST_WRITE_CONTACTS:
                mPermissionText.add(Manifest.permission.WRITE_CONTACTS);
                break;
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                mPermissionText.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                mPermissionText.add(Manifest.permission.ACCESS_FINE_LOCATION);
                break;
            case MY_PERMISSIONS_REQUEST_CAMERA:
                mPermissionText.add(Manifest.permission.CAMERA);
                break;
            case MY_PERMISSIONS_REQUEST_CALL:
                mPermissionText.add(Manifest.permission.READ_PHONE_STATE);
                break;
            case MY_PERMISSIONS_REQUEST_WRITE_CALENDAR:
                mPermissionText.add(Manifest.permission.WRITE_CALENDAR);
                break;
            case MY_PERMISSIONS_REQUEST_SEND_SMS:
                mPermissionText.add(Manifest.permission.SEND_SMS);
                break;
        }

        // For example, rows with codes 1004 then 1007 store the CAMERA and SEND_SMS permission
        // names joined by a comma.
        KMPreferences.saveStringPreference(getBaseContext(), KEY_PERMISSION, TextUtils.join(",",
                mPermissionText));
    }

    /**
     * Requests only when not yet granted, also after a denial, when a rationale is due.
     */
    public void showSingleRequestPermission(Activity aActivity, String aPermission,
                                            int aRequestID) {

        // When the permission is already granted, no request is made, so
        // onRequestPermissionsResult does not run and the row's "state" is left unchanged.
        if (ContextCompat.checkSelfPermission(aActivity, aPermission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(aActivity, new String[]{aPermission},
                    aRequestID);
        }
    }

    /**
     * Requests all listed permissions in one call under a single request code; an empty list skips
     * the call.
     */
    public void showMultipleRequestPermission(Activity aActivity, List<String> aPermission,
                                              int aRequestID) {

        if (!aPermission.isEmpty()) {
            ActivityCompat.requestPermissions(aActivity,
                    aPermission.toArray(new String[aPermission.size()]), aRequestID);
        }
    }

    /**
     * Re-checks each stored permission name against the current grant state; true only if every
     * one is granted. A missing or empty preference returns false, unlike checkingPermission,
     * which returns true for an empty list.
     */
    public static boolean isAllCheckPermission(Context aContext) {
        boolean isPermission = false;

        String mPermission = KMPreferences.getStringPreference(aContext, KEY_PERMISSION, "");

        if (!mPermission.isEmpty()) {
            int result;
            int real = 0;
            String[] mTokenPermission = mPermission.split(",");

            for (int i = 0; i < mTokenPermission.length; i++) {
                // For example, a stored value "A,B" with only A granted gives real 1 against
                // length 2, so false.
                result = ContextCompat.checkSelfPermission(aContext, mTokenPermission[i]);

                if (result == PackageManager.PERMISSION_GRANTED) {
                    real += 1;
                }
            }

            if (real == mTokenPermission.length)
                isPermission = true;
        }

        return isPermission;
    }

    /**
     * Returns true only when the permission is granted to this process at the time of the call.
     */
    public boolean isCheckPermission(Activity aActivity, String aPermission) {
        int result = ContextCompat.checkSelfPermission(aActivity, aPermission);

        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks whichever of the seven permissions the code maps to, using
     * checkCallingOrSelfPermission on the base context; a code that matches no case returns false.
     */
    public boolean checkWriteExternalPermission(int aCode) {
        String permission = "";
        int res;
        boolean state = false;

        switch (aCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_CONTACTS:
                permission = "android.permission.WRITE_CONTACTS";
                res = getBaseContext().checkCallingOrSelfPermission(permission);

                if (res == PackageManager.PERMISSION_GRANTED)
                    state = true;
                else
                    state = false;

                break;
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                permission = "android.permission.WRITE_EXTERNAL_STORAGE";
                res = getBaseContext().checkCallingOrSelfPermission(permission);

                if (res == PackageManager.PERMISSION_GRANTED)
                    state = true;
                else
                    state = false;

                break;
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                permission = "android.permission.ACCESS_FINE_LOCATION";
                res = getBaseContext().checkCallingOrSelfPermission(permission);

                if (res == PackageManager.PERMISSION_GRANTED)
                    state = true;
                else
                    state = false;

                break;
            case MY_PERMISSIONS_REQUEST_CAMERA:
                permission = "android.permission.CAMERA";
                res = getBaseContext().checkCallingOrSelfPermission(permission);

                if (res == PackageManager.PERMISSION_GRANTED)
                    state = true;
                else
                    state = false;

                break;
            case MY_PERMISSIONS_REQUEST_CALL:
                permission = "android.permission.READ_PHONE_STATE";
                res = getBaseContext().checkCallingOrSelfPermission(permission);

                if (res == PackageManager.PERMISSION_GRANTED)
                    state = true;
                else
                    state = false;

                break;
            case MY_PERMISSIONS_REQUEST_WRITE_CALENDAR:
                permission = "android.permission.WRITE_CALENDAR";
                res = getBaseContext().checkCallingOrSelfPermission(permission);

                if (res == PackageManager.PERMISSION_GRANTED)
                    state = true;
                else
                    state = false;

                break;
            case MY_PERMISSIONS_REQUEST_SEND_SMS:
                permission = "android.permission.SEND_SMS";
                res = getBaseContext().checkCallingOrSelfPermission(permission);

                if (res == PackageManager.PERMISSION_GRANTED)
                    state = true;
                else
                    state = false;

                break;
        }

        return state;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Each case updates the row at mPosition, not a row found from requestCode, so the index
        // stored by onShowPermission must still point at the row that made the request.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_CONTACTS: {
                // Only the first result is read because showSingleRequestPermission asks for one
                // permission per request; an empty array, such as when the request was
                // interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mListPermission.get(mPosition).put("state", true);
                    Log.e("value", "Permission Granted CONTACTS.");

                } else {
                    Log.e("value", "Permission Denied CONTACTS.");
                    mListPermission.get(mPosition).put("state", false);
                }

                // Called after both the granted and the denied branch, so the list always shows
                // the new state.
                refresh();

                break;
            }
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mListPermission.get(mPosition).put("state", true);
                    Log.e("value", "Permission Granted Storage.");

                } else {
                    Log.e("value", "Permission Denied Storage.");
                    mListPermission.get(mPosition).put("state", false);
                }

                refresh();

                break;
            }
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mListPermission.get(mPosition).put("state", true);
                    Log.e("value", "Permission Granted Location.");

                } else {
                    Log.e("value", "Permission Denied Location.");
                    mListPermission.get(mPosition).put("state", false);
                }

                refresh();

                break;
            }
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mListPermission.get(mPosition).put("state", true);
                    Log.e("value", "Permission Granted Call.");

                } else {
                    Log.e("value", "Permission Denied Call.");
                    mListPermission.get(mPosition).put("state", false);
                }

                // The Camera case follows the same steps: set "state", log, then refresh.
                refresh();

                break;
            }
            case MY_PERMISSIONS_REQUEST_CALL: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mListPermission.get(mPosition).put("state", true);
                    Log.e("value", "Permission Granted Call.");

                } else {
                    Log.e("value", "Permission Denied Call.");
                    mListPermission.get(mPosition).put("state", false);
                }

                refresh();

                break;
            }
            case MY_PERMISSIONS_REQUEST_WRITE_CALENDAR: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mListPermission.get(mPosition).put("state", true);
                    Log.e("value", "Permission Granted CALENDAR.");

                } else {
                    Log.e("value", "Permission Denied CALENDAR.");
                    mListPermission.get(mPosition).put("state", false);
                }

                refresh();

                break;
            }
            // Like the other cases, this one stores a Boolean object, which checkingPermission
            // reads back through toString.
            case MY_PERMISSIONS_REQUEST_SEND_SMS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mListPermission.get(mPosition).put("state", true);
                    Log.e("value", "Permission Granted SMS.");

                } else {
                    Log.e("value", "Permission Denied SMS.");

                    mListPermission.get(mPosition).put("state", false);
                }

                refresh();

                break;
            }
        }
    }
}
