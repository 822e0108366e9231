/*
 * ListFragment that wraps the view the base class builds in a SwipeRefreshLayout and returns that
 * layout, filling its parent. Both setters act on the layout, which exists only once onCreateView
 * has run. Calling them earlier meets a null _swipeRefreshLayout and throws NullPointerException.
 */
package com.lanvitro.core.widget;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ListFragment whose list sits inside a SwipeRefreshLayout, so a swipe down asks for a reload.
 */
public class KMSwipeRefresh extends ListFragment {
    private SwipeRefreshLayout _swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View listFragmentView = super.onCreateView(inflater, container, savedInstanceState);
        // container is null when the fragment has no parent view, so the activity supplies the
        // context.
        _swipeRefreshLayout = new SwipeRefreshLayout(container != null ? container.getContext() : getActivity());
        _swipeRefreshLayout.addView(listFragmentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _swipeRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return _swipeRefreshLayout;
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener aListener) {
        _swipeRefreshLayout.setOnRefreshListener(aListener);
    }

    /**
     * Each argument is a colour resource id, not a colour value, since setColorSchemeResources
     * resolves them.
     */
    public void setColorScheme(int aColorRes1, int aColorRes2, int aColorRes3, int aColorRes4) {
        _swipeRefreshLayout.setColorSchemeResources(aColorRes1, aColorRes2, aColorRes3, aColorRes4);
    }
}
