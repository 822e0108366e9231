/*
 * Supplies tab pages to a ViewPager. By default it gives three pages titled "Tab1" to "Tab3" with
 * three stock icons. In the other mode the lists start empty and grow through addIconTab and
 * addTextTab.
 */
package com.lanvitro.core.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanvitro.core.widget.KMTabPage;
import com.lanvitro.framework.R;

import java.util.ArrayList;
import java.util.Arrays;

public class KMTabPagesAdapter extends FragmentPagerAdapter {
    public enum TabMode {DEFAULTS, DINAMYC}
    public enum TabStyle{TEXT,ICON_TEXT, ICON}

    private int _page_count = 3;
    private TabMode _mode = TabMode.DEFAULTS;
    private TabStyle _style = TabStyle.TEXT;

    private ArrayList<Integer> _imageResId;
    private ArrayList<String> _tabTitles;

    private Context _context;

    public KMTabPagesAdapter(FragmentManager fm, Context context) {
        super(fm);
        this._context = context;
        this._imageResId = new ArrayList<>(
                Arrays.asList(R.drawable.ic_action_action_search, R.drawable.ic_action_voice_search, R.drawable.ic_action_navigation_close));
        this._tabTitles = new ArrayList<>(Arrays.asList("Tab1", "Tab2", "Tab3"));
    }
    /**
     * Any mode but DEFAULTS clears both lists, yet _page_count keeps its old value until the first
     * add, so set the mode before adding tabs.
     */
    public void setTabPagesMode(TabMode aTabMode){
        this._mode = aTabMode;
        if(this._mode != TabMode.DEFAULTS){
            this._imageResId.clear();
            this._tabTitles.clear();
        }
    }
    public void setTabStylePages(TabStyle aTabStyle){
        this._style = aTabStyle;
    }
    /**
     * Ignored in DEFAULTS mode. The count follows whichever list grew last: after two text tabs
     * and three icon tabs it is 3, and a third text tab keeps it 3.
     */
    public void addIconTab(Integer aIdDrawable){
        if(this._mode != TabMode.DEFAULTS) {
            this._imageResId.add(aIdDrawable);
            this._page_count = this._imageResId.size();
        }
    }
    public void addTextTab(String aTextTab){
        if(this._mode != TabMode.DEFAULTS) {
            this._tabTitles.add(aTextTab);
            this._page_count = this._tabTitles.size();
        }
    }
    @Override
    public int getCount() {
        return _page_count; //number of pages
    }

    @Override
    public Fragment getItem(int position) {
        // Pages are numbered from 1 for KMTabPage.
        return KMTabPage.newInstance(position + 1);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Icon tabs without a text have no title.
        return position < _tabTitles.size() ? _tabTitles.get(position) : null;
    }

}
