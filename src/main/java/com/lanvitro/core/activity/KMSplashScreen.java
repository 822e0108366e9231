/*
 * Splash activity that builds its branding layout in onCreate and then waits for the caller to
 * configure it and call run(). run() starts a worker thread that prepares storage on the first
 * launch only, which it detects by a missing root directory. That work creates the root directory,
 * records the language, creates the subfolders and saves their paths in preferences, and copies a
 * database from assets. On every launch the thread then optionally clears a directory, waits two
 * seconds and fires Callback.onFinish. The configuration setters write private fields that the
 * thread reads, so they must be called after onCreate and before run(). The callback is invoked on
 * the worker thread, not the UI thread.
 */
package com.lanvitro.core.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvitro.core.thread.KMClearDirectoryRun;
import com.lanvitro.core.thread.KMCopyDBRun;
import com.lanvitro.core.util.KMDimensioner;
import com.lanvitro.core.util.KMKeys;
import com.lanvitro.core.util.KMPreferences;
import com.lanvitro.core.util.KMTypeFaces;
import com.lanvitro.core.widget.KMProgressCircle;
import com.lanvitro.framework.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class KMSplashScreen extends KMBase {
    /**
     * Selects the view that init() inflates into _lytLogo; NONE adds nothing.
     */
    public enum TypeLayoutSplashScreen {
        NONE,
        TITLE,
        TITLE_IMG_HORIZ,
        TITLE_IMG_VERT
    }

    /**
     * Holds the activity only weakly, so the running thread does not keep a finished splash screen
     * in memory.
     */
    private static class SplashThread extends Thread {
        private final WeakReference<KMSplashScreen> obj;

        public SplashThread(KMSplashScreen aObj) {
            obj = new WeakReference<KMSplashScreen>(aObj);
        }

        @Override
        public void run() {
            File dir = new File(obj.get()._mainboard.getPath());
            // The root directory acts as a first-launch marker, so folder creation, language setup
            // and the database copy happen only when it does not yet exist.
            if (!dir.exists()) {
                dir.mkdirs();
                // By default the device language code, such as "en", is saved; after
                // setArrayLanguagueApplication the language is resolved through _mainboard against
                // the given array resource instead.
                if (obj.get()._dynamic) {
                    KMPreferences.saveStringPreference(obj.get().getBaseContext(), KMKeys.ACTIVATED_LANGUAGUE, Locale.getDefault().getLanguage());
                } else {
                    obj.get()._mainboard.saveLanguageDetectApplication(obj.get()._mainboard.getLanguague(Locale.getDefault().getLanguage(), obj.get()._idArray), obj.get()._idArray);
                }
                Log.e("PATH", dir.getPath());
                // For each pair, second is the folder name under the root and first is the
                // preference key that receives its absolute path; for example ("dbKey", "sql")
                // creates root/sql and saves that path under "dbKey".
                for (Pair<String, String> path : obj.get()._paths) {
                    File pathFile = new File(dir.getPath() + File.separator + path.second);
                    pathFile.mkdir();
                    KMPreferences.saveStringPreference(obj.get(), path.first, pathFile.getAbsolutePath());

                    // Any folder whose name contains "sql" becomes the database target, and a
                    // later matching folder replaces an earlier one.
                    if (path.second.contains("sql")) {
                        obj.get().addPathSql(pathFile.getAbsolutePath());
                    }
                }

                // The database is copied only when an AssetManager was supplied and _pathDB is
                // non-empty, either from addPathSql or from the folder loop above.
                if (obj.get()._assetManager != null && !obj.get()._pathDB.isEmpty()) {
                    new KMCopyDBRun(obj.get(), obj.get()._assetManager, obj.get()._pathDB).run();
                }
            }
            // Directory clearing runs on every launch, not only the first, whenever
            // addPathDeleteInitApp was called with a non-empty path.
            if (!obj.get()._pathDelete.isEmpty()) {
                new KMClearDirectoryRun(obj.get()._pathDelete, obj.get()._all).run();
            }

            try {
                // Keeps the splash visible for at least two seconds after the setup work before
                // finishing.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The splash may be gone by now.
            if (obj.get() != null && obj.get()._callback != null) obj.get()._callback.onFinish();
        }
    }

    protected TextView _txtCopyRight;
    protected RelativeLayout _lytLogo;
    protected KMProgressCircle _progress;
    protected TextView _txtAppTitle;   // Nombre Aplicacion
    protected ImageView _applogo;

    private Class _activityGoto = null;        // Reference Activity Goto
    private AssetManager _assetManager = null; // Reference AssetManager
    private String _pathDB = "";
    private String _pathDelete = "";
    private boolean _all = false;
    /**
     * Pairs of (preference key, folder name) read by SplashThread; the list is created at the end
     * of onCreate, so addPathsFolder works only after that.
     */
    private ArrayList<Pair<String, String>> _paths;
    private TypeLayoutSplashScreen _typelayout = TypeLayoutSplashScreen.NONE;
    /**
     * True until setArrayLanguagueApplication is called, choosing how SplashThread records the
     * application language.
     */
    private boolean _dynamic = true;
    private int _idArray = -1;
    private SplashThread _splashrun;
    private Callback _callback = null;

    public interface Callback {
        void onFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _layout = getInflater(R.layout.layout_splashscreen, null, false);
        setContentView(_layout);
        _lytLogo = (RelativeLayout) _layout.findViewById(R.id.lytLogo);
        // Progress Circle...
        _progress = (KMProgressCircle) _layout.findViewById(R.id.progressSplashScreen);
        _progress.setVisibility(View.GONE);
        // Copyright...
        _txtCopyRight = (TextView) _layout.findViewById(R.id.txtCopyRight);
        _txtCopyRight.setTypeface(KMTypeFaces.getTypeFace(getBaseContext(), "fonts/Roboto-Light.ttf"));
        // Date.toString() ends with the year, so the last space-separated token is the current
        // year.
        String[] token = new Date().toString().split(" ");
        _txtCopyRight.setText("Copyright ©, " + token[token.length - 1] + " - ");

        init();
        _splashrun = new SplashThread(this);
        _paths = new ArrayList<>();
    }

    public void setBackgroundColor(int aColor) {
        _layout.setBackgroundColor(aColor);
    }

    public void setOnCallbackSplashScreen(Callback aCallback) {
        try {
            _callback = aCallback;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement KMSplashScreen Interfaces Callback...");
        }
    }

    public void setProgressColor(int aColor) {
        _progress.setBarColor(aColor);
    }

    /**
     * Rebuilds the logo area for the new type; _lytLogo comes from onCreate, so this must be
     * called after it.
     */
    public void setTypeLayoutSplashScreen(TypeLayoutSplashScreen aTypeLayout) {
        _typelayout = aTypeLayout;
        init();
    }

    private void init() {
        // The chosen title view is centered in the parent; the title-only and horizontal variants
        // get 16 dp side, 150 dp top and 100 dp bottom margins, while the vertical variant keeps
        // only the 16 dp sides.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (_typelayout == TypeLayoutSplashScreen.TITLE) {
            View view = getInflater(R.layout.layout_title_splash, null, false);
            _txtAppTitle = (TextView) view.findViewById(R.id.txtAppTitle);
            _txtAppTitle.setTypeface(KMTypeFaces.getTypeFace(getBaseContext(), "fonts/Roboto-Bold.ttf"));
            params.setMargins(KMDimensioner.dpToPx(16, getBaseContext()), KMDimensioner.dpToPx(150, getBaseContext()), KMDimensioner.dpToPx(16, getBaseContext()), KMDimensioner.dpToPx(100, getBaseContext()));
            _lytLogo.setLayoutParams(params);
            _lytLogo.addView(view);
        } else if (_typelayout == TypeLayoutSplashScreen.TITLE_IMG_HORIZ) {
            View view = getInflater(R.layout.layout_title_image_horiz_splash, null, false);
            _txtAppTitle = (TextView) view.findViewById(R.id.txtAppTitle);
            _txtAppTitle.setTypeface(KMTypeFaces.getTypeFace(getBaseContext(), "fonts/Roboto-Bold.ttf"));
            _applogo = (ImageView) view.findViewById(R.id.applogo);
            params.setMargins(KMDimensioner.dpToPx(16, getBaseContext()), KMDimensioner.dpToPx(150, getBaseContext()), KMDimensioner.dpToPx(16, getBaseContext()), KMDimensioner.dpToPx(100, getBaseContext()));
            _lytLogo.setLayoutParams(params);
            _lytLogo.addView(view);
        } else if (_typelayout == TypeLayoutSplashScreen.TITLE_IMG_VERT) {
            View view = getInflater(R.layout.layout_title_image_vert_splash, null, false);
            _txtAppTitle = (TextView) view.findViewById(R.id.txtAppTitle);
            _txtAppTitle.setTypeface(KMTypeFaces.getTypeFace(getBaseContext(), "fonts/Roboto-Bold.ttf"));
            _applogo = (ImageView) view.findViewById(R.id.applogo);
            params.setMargins(KMDimensioner.dpToPx(16, getBaseContext()), 0, KMDimensioner.dpToPx(16, getBaseContext()), 0);
            _lytLogo.setLayoutParams(params);
            _lytLogo.addView(view);
        }
    }

    public void addPathDeleteInitApp(String aPathDelete, boolean aAll) {
        _pathDelete = aPathDelete;
        _all = aAll;
    }

    public void addAssertManager(AssetManager aAssetManager) {
        _assetManager = aAssetManager;
    }

    /**
     * Also called from SplashThread for folders named with "sql", which overwrites any value set
     * here.
     */
    public void addPathSql(String aSql) {
        _pathDB = aSql;
    }

    /**
     * The folder name is stored as second and the preference key as first, reversing the argument
     * order.
     */
    public void addPathsFolder(String aPath, String aKeySetting) {
        _paths.add(Pair.create(aKeySetting, aPath));
    }

    public void setCopyRigth(String aVersion, String aCompany) {
        String[] token = new Date().toString().split(" ");
        _txtCopyRight.setText(aVersion + "\nCopyright ©, " + token[token.length - 1] + " - " + aCompany);
    }

    /**
     * _applogo exists only after an image layout type was applied, so this does nothing for NONE
     * or TITLE.
     */
    public void setAppLogo(int aIdResource) {
        if (_applogo != null) _applogo.setImageResource(aIdResource);
    }

    public void setAppTitle(String aTitle) {
        if (_txtAppTitle != null) _txtAppTitle.setText(aTitle);
    }

    /**
     * Starts the prepared SplashThread once; a Thread cannot be started a second time.
     */
    public void run() {

        _splashrun.start();
    }

    public void setActivityGotot(Class aActivity) {
        _activityGoto = aActivity;
    }

    public void setArrayLanguagueApplication(int aIdArray) {
        _idArray = aIdArray;
        _dynamic = false;
    }


    /**
     * Logs the package name and a Base64 digest of each signing certificate, then returns the
     * digest of the last one.
     */
    public String printKeyHash(Activity context) {
        PackageInfo packageInfo;
        String key = null;
        try {
            //getting application package name, as defined in manifest
            String packageName = context.getApplicationContext().getPackageName();

            //Retriving package info
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);

            Log.e("Package Name=", context.getApplicationContext().getPackageName());

            for (Signature signature : packageInfo.signatures) {
                // "SHA" names SHA-1 in the standard Java security providers.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT adds a line break to the encoded text.
                key = new String(Base64.encode(md.digest(), Base64.DEFAULT));

                Log.e("Key Hash=", key);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("Name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }

        // Null when lookup fails or no signature is present.
        return key;
    }

}
