/*
 * Builds a Material-style activity around one of two inflated layouts, chosen by _typeLayout
 * before onCreate runs. It then binds the toolbar, root, main content and app bar views that the
 * KMBase helpers read. Content arrives either as views through addMainContent or as a fragment
 * that replaces the main content container. Every key-up is consumed, and the back key only shows
 * a snackbar.
 */
package com.lanvitro.core.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.lanvitro.framework.R;

/**
 * El diseño estan en base a Material.
 */
public class KMApplication extends KMBase {

    /**
     * Read once in onCreate, so a subclass must change it in its constructor, before onCreate, to
     * get the second layout.
     */
    protected KMLayoutApplication _typeLayout;
    /**
     * Bound only for the default layout and stays null with the other one.
     */
    protected ImageView _imageExpanded;

    protected enum KMLayoutApplication {
        LAYOUT_DEFAULTS,
        LAYOUT_FIRTS
    }

    public KMApplication() {
        super();

        _typeLayout = KMLayoutApplication.LAYOUT_DEFAULTS;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the default layout carries the collapsing toolbar, so setActivityTitle writes the
        // title there instead of on the action bar.
        if (_typeLayout == KMLayoutApplication.LAYOUT_DEFAULTS) {
            _layout = getInflater(R.layout.layout_aplication_defaults, null, false);
            _imageExpanded = (ImageView) _layout.findViewById(R.id.imageExpanded);
            initCollapsingToolbarLayout(R.id.collapsingToolbarLayout);
        } else {
            _layout = getInflater(R.layout.layout_aplication_firts, null, false);
        }

        setContentView(_layout);
        initToolbarApplication(R.id.toolbar);
        activatedSupportActionBar(true);
        initRootLayoutApplication(R.id.rootLayout);
        initMainLayoutApplication(R.id.maincontent);
        initAppBarLayout(R.id.appbarlayut);

        // Runs after initToolbarApplication has installed the drawer icon, so the back arrow
        // replaces it.
        setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back_inverted);
    }

    public void addMainContent(View aView) {
        // LinearLayout is tried first; a FrameLayout main content kept in _maincontentFY is not
        // used here, so that case also ends in the exception.
        if (_maincontentLY != null) {
            _maincontentLY.addView(aView);
        } else if (_maincontentRY != null) {
            _maincontentRY.addView(aView);
        } else {
            throw new NullPointerException("No instance layout main content...");
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                addActionSnackbar("Add Activity Class Goto Back", 2000);
                break;
        }

        // Returning true for every key means the superclass never sees a key-up, so back does not
        // finish the activity.
        return true;
    }

    public void addFragment(Fragment aFrangment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.maincontent, aFrangment);
        fragmentTransaction.commit();
    }
}
