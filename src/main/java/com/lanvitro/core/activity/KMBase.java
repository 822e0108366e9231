/*
 * Base activity that the other activities build on. onCreate creates a shared event listener, gets
 * the KMMainBoard instance and installs logging. Subclasses then inflate a layout into _layout and
 * call the init helpers to bind the toolbar, root, main content, collapsing toolbar and app bar
 * fields. The title, snackbar and content helpers read those fields, so they depend on the init
 * calls having found the views. Floating action button clicks and search events reach the hosting
 * activity through IFloatingActionButton and ISearchView, which are registered by casting the
 * activity passed to setOnClickFloatingActionButton or setOnSearch. Any touch hides the soft
 * keyboard, and a search started with openSearchView returns its query through onActivityResult.
 */
package com.lanvitro.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvitro.core.util.KMMainBoard;
import com.lanvitro.core.widget.KMMaterialSearchView;
import com.lanvitro.framework.R;
import com.lanvitro.log.KMLog;
import com.lanvitro.log.KMLogWrapper;

import java.lang.ref.WeakReference;

/**
 * Clase base para derivar las demás clases de este Framework.
 */
public class KMBase extends AppCompatActivity {

    /**
     * Intent extra key under which onActivityResult reads the query returned by the search
     * activity.
     */
    public static final String KEYS_FOR_RESULT = "lanvitro.framework.for.result";
    /**
     * Request code for the search activity; onActivityResult acts only on results that carry it.
     */
    private static final int FOR_RESULT = 1;

    /**
     * Eventos de búsqueda para las interface.
     */
    public interface ISearchView {
        public void onSearchViewShown();

        public void onSearchViewClosed();

        public void onQueryTextChange(String aNewText);

        public void onQueryTextSubmit(String aQuery);
    }

    /**
     * Click sobre el Floating Action Button para las interface.
     */
    public interface IFloatingActionButton {
        public void onClickFloatinActionButton();
    }

    protected View _layout;
    /**
     * A single listener instance is shared by floating action button clicks and search events.
     */
    protected LanviTroBaseEvent event;
    protected Toolbar _toolbar;
    protected ActionBar _actionBar;
    protected CollapsingToolbarLayout _collapsingToolbarLayout;
    protected CoordinatorLayout _rootLayout;
    protected LinearLayout _maincontentLY;
    protected RelativeLayout _maincontentRY;
    protected FrameLayout _maincontentFY;
    protected KMMainBoard _mainboard;

    protected IFloatingActionButton _mCallbacksFAB = null;
    protected ISearchView _mCallbacksSearch = null;

    protected FloatingActionButton _fabBtn = null;
    protected KMMaterialSearchView _searchView = null;
    protected TabLayout _tabLayout = null;
    protected ViewPager _viewPager = null;

    /**
     * Set by initAppBarLayout; KMApplicationDrawer resizes it.
     */
    protected AppBarLayout _appbarlayut = null;

    public KMBase() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener holds this activity weakly; see LanviTroBaseEvent.
        event = new LanviTroBaseEvent(this);

        _mainboard = KMMainBoard.getInstance(getApplicationContext());

        // Subclasses call super.onCreate first and set these fields afterwards, so this reset
        // always runs before they are bound.
        _layout = null;
        _toolbar = null;
        _rootLayout = null;
        _maincontentLY = null;
        _maincontentRY = null;
        _actionBar = null;
        _collapsingToolbarLayout = null;

        initializeLogging();
    }

    public void initializeLogging() {
        KMLogWrapper logWrapper = new KMLogWrapper();
        // Installs a new KMLogWrapper as the KMLog node each time an activity is created.
        KMLog.setLogNode(logWrapper);
        KMLog.i(KMBase.class.getName(), "Ready");
    }

    protected void setActivityTitle(String aTitle) {
        // Without a collapsing toolbar this needs _actionBar, so initToolbarApplication must have
        // run first.
        if (_collapsingToolbarLayout != null) {
            _collapsingToolbarLayout.setTitle(aTitle);
        } else {
            _actionBar.setDisplayShowTitleEnabled(true);
            _actionBar.setTitle(aTitle);
        }
    }

    protected void initToolbarApplication(Integer aLayoutId) {
        if (_layout != null) {
            _toolbar = (Toolbar) _layout.findViewById(aLayoutId);
            // The found Toolbar becomes the support action bar, and _actionBar is read back from
            // it. The drawer icon is set as the default up indicator, which subclasses may
            // overwrite afterwards.
            setSupportActionBar(_toolbar);
            _actionBar = getSupportActionBar();

            setHomeAsUpIndicator(R.drawable.ic_menu_drawer);
        }
    }

    protected void setHomeAsUpIndicator(Integer aResourceId) {
        // Ignored until an action bar exists.
        if (_actionBar != null) {
            _actionBar.setHomeAsUpIndicator(aResourceId);
        }
    }

    protected void initRootLayoutApplication(Integer aLayoutId) {
        if (_layout != null) {
            _rootLayout = (CoordinatorLayout) _layout.findViewById(aLayoutId);
        }
    }

    protected void initCollapsingToolbarLayout(Integer aLayoutId) {
        if (_layout != null) {
            _collapsingToolbarLayout = (CollapsingToolbarLayout) _layout.findViewById(aLayoutId);
        }
    }


    /**
     * Sets only the field that matches the container's class. A missing id or any other view type
     * leaves all three fields untouched, and fields set by earlier calls are not cleared.
     */
    protected void initMainLayoutApplication(Integer aLayoutId) {
        if (_layout != null) {
            if (_layout.findViewById(aLayoutId) instanceof RelativeLayout) {
                _maincontentRY = (RelativeLayout) _layout.findViewById(aLayoutId);
            } else if (_layout.findViewById(aLayoutId) instanceof LinearLayout) {
                _maincontentLY = (LinearLayout) _layout.findViewById(aLayoutId);
            } else if (_layout.findViewById(aLayoutId) instanceof FrameLayout) {
                _maincontentFY = (FrameLayout) _layout.findViewById(aLayoutId);
            }
        }
    }

    protected void initAppBarLayout(Integer aLayoutId) {
        if (_layout != null) {
            _appbarlayut = (AppBarLayout) _layout.findViewById(aLayoutId);
        }
    }

    public KMMainBoard getMainboard() {
        return _mainboard;
    }

    protected void addLayout(View aView) {
        // Appends to the root of _layout only when it is one of these three types; any other root
        // is ignored.
        if (_layout != null) {
            if (_layout instanceof RelativeLayout) {
                ((RelativeLayout) _layout).addView(aView);
            } else if (_layout instanceof LinearLayout) {
                ((LinearLayout) _layout).addView(aView);
            } else if (_layout instanceof FrameLayout) {
                ((FrameLayout) _layout).addView(aView);
            }
        }
    }

    protected View getInflater(int aLayout, ViewGroup root, boolean attachToRoot) {
        // With a null root and attachToRoot false, the view comes back detached, and the layout_
        // attributes of its root element have no parent to apply to.
        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        return inflater.inflate(aLayout, root, attachToRoot);
    }

    protected void addActionSnackbar(View view, CharSequence text, int duration) {
        Snackbar.make(view, text, duration).show();
    }

    protected void addActionSnackbar(View view, CharSequence text, int duration, CharSequence titleAction, View.OnClickListener onClick) {
        Snackbar.make(view, text, duration).setAction(titleAction, onClick).show();
    }

    protected void addActionSnackbar(CharSequence text, int duration, CharSequence titleAction, View.OnClickListener onClick) {
        // Anchors on the CoordinatorLayout root when one was bound, and on the whole _layout
        // otherwise.
        if (_rootLayout != null) {
            Snackbar.make(_rootLayout, text, duration).setAction(titleAction, onClick).show();
        } else {
            Snackbar.make(_layout, text, duration).setAction(titleAction, onClick).show();
        }
    }

    protected void addActionSnackbar(CharSequence text, int duration) {
        if (_rootLayout != null) {
            Snackbar.make(_rootLayout, text, duration).show();
        } else {
            Snackbar.make(_layout, text, duration).show();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger-down, if the input method is accepting text, the keyboard is hidden for
        // the focused view. The event is still dispatched normally, so taps are never consumed
        // here.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean showingKeyboard = imm.isAcceptingText();
                if (showingKeyboard) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (getCurrentFocus() != null) {
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                }
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void hiddenKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    protected void activatedSupportActionBar(boolean aValue) {
        // getSupportActionBar is used directly, so call this after initToolbarApplication.
        // Enabling home makes the up button deliver android.R.id.home to onOptionsItemSelected.
        getSupportActionBar().setHomeButtonEnabled(aValue);
        getSupportActionBar().setDisplayHomeAsUpEnabled(aValue);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    protected void openSearchView() {
        // The search activity is started only when an ISearchView callback has been registered
        // through setOnSearch; otherwise a snackbar is shown.
        if (_mCallbacksSearch != null) {
            Intent intent = new Intent(this, KMSearchView.class);
            startActivityForResult(intent, FOR_RESULT);
        } else {
            addActionSnackbar("Activity must not implement ISearch...", 2000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are dropped, and for the search request only RESULT_OK forwards the
        // query. getStringExtra yields null when the extra is absent, and that null is passed to
        // onQueryTextSubmit.
        if (Activity.RESULT_CANCELED != resultCode) {
            switch (requestCode) {
                case FOR_RESULT:
                    if (resultCode == RESULT_OK) {
                        String result = data.getStringExtra(KEYS_FOR_RESULT);
                        _mCallbacksSearch.onQueryTextSubmit(result);
                    }

                    break;
            }
        }
    }

    public void setOnClickFloatingActionButton(AppCompatActivity aActivity) {
        try {
            // Expects the activity itself; a failed cast is rethrown with a clearer message.
            _mCallbacksFAB = (IFloatingActionButton) aActivity;
            createFloatinActionButton();
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement IFloatingActionButton...");
        }
    }

    private void createFloatinActionButton() {
        // _layout must contain a FloatingActionButton with the id fabBtn; it is routed through the
        // shared listener and made visible.
        _fabBtn = (FloatingActionButton) _layout.findViewById(R.id.fabBtn);
        _fabBtn.setOnClickListener(event);
        _fabBtn.setVisibility(View.VISIBLE);
    }

    public void setOnSearch(AppCompatActivity aActivity) {

        try {
            // Only stores the callback; the search activity result and the shared listener forward
            // to it.
            _mCallbacksSearch = (ISearchView) aActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement ISearch...");
        }
    }

    /**
     * Passes view and search events on to the callbacks of the activity it was built for. It holds
     * that activity through a WeakReference, so the listener itself does not keep the activity
     * alive.
     */
    protected class LanviTroBaseEvent implements View.OnClickListener, KMMaterialSearchView.OnQueryTextListener,
            KMMaterialSearchView.SearchViewListener {

        private WeakReference<KMBase> obj;

        public LanviTroBaseEvent(KMBase aObj) {
            obj = new WeakReference<KMBase>(aObj);
        }

        @Override
        public void onClick(View v) {
            // Forwards only clicks on the fabBtn view, and only when a callback is registered.
            if (v.getId() == R.id.fabBtn && obj.get()._mCallbacksFAB != null) {
                obj.get()._mCallbacksFAB.onClickFloatinActionButton();
            }
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            Log.e("onQueryTextSubmit", query);

            // Each search method logs its value and then forwards it only when an ISearchView is
            // registered.
            if (obj.get()._mCallbacksSearch != null) {
                obj.get()._mCallbacksSearch.onQueryTextSubmit(query);
            }

            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            Log.e("onQueryTextChange", newText);

            if (obj.get()._mCallbacksSearch != null) {
                obj.get()._mCallbacksSearch.onQueryTextChange(newText);
            }

            return false;
        }

        @Override
        public void onSearchViewShown() {
            Log.e("onSearchViewShown", "onSearchViewShown");

            if (obj.get()._mCallbacksSearch != null) {
                obj.get()._mCallbacksSearch.onSearchViewShown();
            }
        }

        @Override
        public void onSearchViewClosed() {
            Log.e("onSearchViewClosed", "onSearchViewClosed");

            if (obj.get()._mCallbacksSearch != null) {
                obj.get()._mCallbacksSearch.onSearchViewClosed();
            }
        }
    }
}
