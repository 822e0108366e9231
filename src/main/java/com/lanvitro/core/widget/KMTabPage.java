/*
 * Fragment created through newInstance, which keeps the page number in the arguments bundle so it
 * is still there when the framework recreates the fragment. onCreateView shows the number centred
 * in a TextView.
 */
package com.lanvitro.core.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A tab page that shows its page number.
 */
public class KMTabPage extends Fragment {
    private static final String ARG_PAGE = "lanvitro.framework.tab.page";

    public static KMTabPage newInstance(int aPage) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, aPage);
        KMTabPage fragment = new KMTabPage();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.CENTER);
        // Built with the plain constructor, getArguments() is null and this throws; getInt gives 0
        // if the key is missing.
        textView.setText("Página " + getArguments().getInt(ARG_PAGE));
        return textView;
    }
}
