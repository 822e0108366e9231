/*
 * Hosts a navigation drawer screen: a drawer layout with a NavigationView menu, an optional header
 * and footer, and a main content area that can hold views or a tab layout backed by a ViewPager.
 * Each menu selection leaves one item checked in _menuItem and forwards it to the
 * INavigationItemSelected callback, which an activity registers with
 * setIntefaceNavigationItemSelected. The back key closes an open search view, then an open drawer,
 * and otherwise falls through to KMCoreApplication's press-twice-to-exit. The tab helpers work
 * only after viewTabLayout has created the tab layout, and the selected tab survives recreation
 * through the saved-state bundle.
 */
package com.lanvitro.core.activity;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanvitro.framework.R;

/**
 * El diseño estan en base a Material.
 */
public class KMApplicationDrawer extends KMCoreApplication {

    /**
     * Bundle key for the selected tab position, written in onSaveInstanceState and read back in
     * onRestoreInstanceState.
     */
    public static final String POSITION_PAGES = "lanvitro.framework.position.pages";
    public static final String NAVIGATION_ITEM_SELECTED = "lanvitro.framework.navigation.item.selected";

    protected NavigationView _navigationView;
    protected DrawerLayout _drawerLayout;

    protected LinearLayout _navFooter;
    private INavigationItemSelected _mCallbacks = null;
    protected MenuItem _menuItem = null;
    /**
     * Kept in step by the drawer listener so onKeyUp knows whether back should close the drawer.
     */
    private boolean _openDrawer = false;

    /**
     * Both methods are called for every selection, first with the item and then with its id.
     */
    public interface INavigationItemSelected {
        public void onNavItemSelected(Integer aItemId);

        public void onNavItemSelected(MenuItem aMenuItem);

    }

    public KMApplicationDrawer() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _layout = getInflater(R.layout.layout_application_drawer, null, false);
        setContentView(_layout);
        initToolbarApplication(R.id.toolbar);

        _drawerLayout = (DrawerLayout) _layout.findViewById(R.id.drawerLayout);

        // Only the open and close events are used, and only to track _openDrawer.
        _drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                _openDrawer = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                _openDrawer = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        activatedSupportActionBar(true);
        initRootLayoutApplication(R.id.rootLayout);
        initMainLayoutApplication(R.id.maincontent);

        _navFooter = (LinearLayout) _layout.findViewById(R.id.nav_footer);
        // Looked up on the activity rather than on _layout; this works because _layout is already
        // the content view.
        _navigationView = (NavigationView) findViewById(R.id.navigation);

        _navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Unchecks the previous selection so only the latest item shows as checked.
                if (_menuItem != null) {
                    _menuItem.setChecked(false);
                }

                menuItem.setChecked(true);
                _menuItem = menuItem;

                // Without a registered callback the item is still checked, but the drawer stays
                // open.
                if (_mCallbacks != null) {
                    _mCallbacks.onNavItemSelected(_menuItem);
                    _mCallbacks.onNavItemSelected(_menuItem.getItemId());
                    _drawerLayout.closeDrawers();
                }

                // Returning true tells NavigationView to show the item as selected.
                return true;
            }
        });

        initAppBarLayout(R.id.appbarlayut);
        initMainLayoutApplication(R.id.maincontent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume marks the first item as current, whatever was chosen before, which is
        // unchecked. An empty menu leaves _menuItem as it was.
        if (_navigationView.getMenu() != null) {
            if (_navigationView.getMenu().size() >= 1) {
                if (_menuItem != null) _menuItem.setChecked(false);
                _navigationView.getMenu().getItem(0).setChecked(true);
                _menuItem = _navigationView.getMenu().getItem(0);
            }
        }
    }

    public void addNavigationFooterView(View aView) {
        // Does nothing if the layout has no footer; the footer is made visible only once it holds
        // a view.
        if (_navFooter != null) {
            _navFooter.addView(aView);
            _navFooter.setVisibility(View.VISIBLE);
        }
    }

    public void addMainContent(View aView) {
        if (_maincontentLY != null) {
            _maincontentLY.addView(aView);
        } else if (_maincontentRY != null) {
            _maincontentRY.addView(aView);
        } else {
            throw new NullPointerException("No instance layout main content...");
        }
    }

    public void viewTabLayout() {
        // The tab layout is inflated detached and then added through addMainContent, so the same
        // LinearLayout or RelativeLayout rule applies and the call throws when neither container
        // is present.
        View tab = getInflater(R.layout.layout_tab, null, false);
        _tabLayout = (TabLayout) tab.findViewById(R.id.tabLayout);
        _viewPager = (ViewPager) tab.findViewById(R.id.viewPager);

        addMainContent(tab);
    }

    public void addPagerAdapterTabLayout(PagerAdapter aPagerAdapter) {
        // Only _tabLayout is checked, because _viewPager comes from the same inflated view in
        // viewTabLayout.
        if (_tabLayout != null) {
            _viewPager.setAdapter(aPagerAdapter);
            // setupWithViewPager builds the tabs from the adapter's pages and keeps tab and page
            // selection in step.
            _tabLayout.setupWithViewPager(_viewPager);
        } else {
            throw new NullPointerException("TabLayout instance is null...");
        }
    }

    public void setTabLayoutMode(Integer aTabMode) {
        if (_tabLayout != null) {
            _tabLayout.setTabMode(aTabMode);
        } else {
            throw new NullPointerException("TabLayout instance is null...");
        }
    }

    public void setTabLayoutGravity(Integer aTabGravity) {
        if (_tabLayout != null) {
            _tabLayout.setTabGravity(aTabGravity);
        } else {
            throw new NullPointerException("TabLayout instance is null...");
        }
    }

    public void setAppBarLayoutHeight(Integer aPixel) {
        // The new params replace any existing ones, with a width of MATCH_PARENT and the given
        // height in pixels. They need _appbarlayut, which initAppBarLayout binds in onCreate.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                aPixel);
        _appbarlayut.setLayoutParams(params);
    }

    public void setIntefaceNavigationItemSelected(AppCompatActivity aActivity) {
        try {
            // Expects the activity itself, usually passed as this; a failed cast is rethrown with
            // a clearer message.
            _mCallbacks = (INavigationItemSelected) aActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement INavigationItemSelected...");
        }
    }

    public void addMenuNavigationView(MenuItem aMenuItem) {
        Menu menu = _navigationView.getMenu();
        // The string resource id R.string.group_01 is passed as the group id. Only the id and
        // title of aMenuItem are copied, and Menu.NONE gives no particular order.
        menu.add(R.string.group_01, aMenuItem.getItemId(), Menu.NONE, aMenuItem.getTitle());
    }

    public void onCreateNaigationViewMenu(int aIdMenuDrawer) {
        Menu menu = _navigationView.getMenu();
        // Inflation appends to the current menu, so calling it again adds the items again.
        getMenuInflater().inflate(aIdMenuDrawer, menu);
    }

    public void addNavigationHearderView(View aView) {
        if (_navigationView != null) {
            _navigationView.addHeaderView(aView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button, enabled by activatedSupportActionBar, opens the drawer from the
                // start edge and never reaches KMCoreApplication's exit handling.
                _drawerLayout.openDrawer(Gravity.START);
                value = true;
                break;
            default:
                // Other items go to KMCoreApplication, which returns true for all of them.
                value = super.onOptionsItemSelected(item);
                break;
        }

        return value;
    }

    @Override
    public void onBackPressed() {
        if (_searchView != null && _searchView.isSearchOpen()) {
            _searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (_tabLayout != null) {
            // Saved only when tabs exist.
            outState.putInt(POSITION_PAGES, _tabLayout.getSelectedTabPosition());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (_tabLayout != null && _viewPager != null) {
            // getInt gives 0 when the key is absent. Restoring runs after onCreate, so tabs
            // created there are already in place.
            _viewPager.setCurrentItem(savedInstanceState.getInt(POSITION_PAGES));
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean onKeyUp;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (_searchView != null && _searchView.isSearchOpen()) {
                    _searchView.closeSearch();
                    onKeyUp = true;
                } else if (_openDrawer) {
                    _drawerLayout.closeDrawers();
                    onKeyUp = true;
                } else {
                    // Falls through to KMCoreApplication.onKeyUp, where back starts or completes
                    // the press-twice exit.
                    onKeyUp = super.onKeyUp(keyCode, event);
                }

                break;
            default:
                onKeyUp = super.onKeyUp(keyCode, event);
                break;
        }

        return onKeyUp;
    }

}
