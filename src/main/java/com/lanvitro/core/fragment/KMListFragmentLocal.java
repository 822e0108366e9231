/*
 * Starts a background runner, named by its class, each time the list needs refreshing: when the
 * view is created, on a swipe-to-refresh gesture and whenever a new search text is set. The table
 * name, column name, controller and search text set beforehand are handed to every new runner
 * along with this fragment. The setters only store values, so the runner class and colors must be
 * set before the view is created for the first refresh to use them.
 */
package com.lanvitro.core.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;

import com.lanvitro.core.activity.KMBase;
import com.lanvitro.core.interfaces.IController;
import com.lanvitro.core.interfaces.IRunner;
import com.lanvitro.core.interfaces.IRunnerListFragmentLocal;
import com.lanvitro.core.interfaces.ISearch;
import com.lanvitro.core.widget.KMSwipeRefresh;
import com.lanvitro.framework.R;

public class KMListFragmentLocal extends KMSwipeRefresh implements IController, IRunner, ISearch {
    private static final String LOG_TAG = KMListFragmentLocal.class.getSimpleName();
    private KMBase _controller = null;
    private String _textSearch = "";

    private String _threadClass = null;

    private String _tableName = "";
    private String _columnName = "";

    private int colorRes1 = R.color.framework_accent;
    private int colorRes2 = R.color.framework_dark_primary;
    private int colorRes3 = R.color.framework_light_primary;
    private int colorRes4 = R.color.framework_primary;

    public KMListFragmentLocal() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment contribute items to the host's options menu.
        setHasOptionsMenu(true);
    }
    @Override
    public void setSearch(String aTextSearch) {
        // Storing the text and refreshing at once means each search starts a new runner with the
        // new text.
        this._textSearch = aTextSearch;
        initiateRefresh();
    }

    @Override
    public void setTableName(String aTableName) {
        this._tableName = aTableName;
    }

    @Override
    public void setColumnName(String aColumnName) {
        this._columnName = aColumnName;
    }

    @Override
    public void setController(KMBase aController) {
        this._controller = aController;
    }

    @Override
    public void setClassNameRunner(String aRunner) {
        this._threadClass = aRunner;
    }

    /**
     * Colors are applied only in onViewCreated, so calling this afterwards has no effect until the
     * view is created again.
     */
    public void setColorSchemeRefresh(int aColorRes1, int aColorRes2, int aColorRes3, int aColorRes4)
    {
        this.colorRes1 = aColorRes1;
        this.colorRes2 = aColorRes2;
        this.colorRes3 = aColorRes3;
        this.colorRes4 = aColorRes4;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView().setBackgroundColor(Color.WHITE);
        getListView().setDivider(new ColorDrawable(Color.WHITE));

        setColorScheme(colorRes1, colorRes2, colorRes3, colorRes4);
        initiateRefresh();

        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                Log.i(LOG_TAG, "onRefresh called from SwipeRefreshLayout");
                initiateRefresh();
            }
        });

    }
    /**
     * Builds a fresh runner for every refresh, since an AsyncTask instance can be executed only
     * once.
     */
    public void initiateRefresh() {
        Log.i(LOG_TAG, "initiateRefresh");
        AsyncTask runner = null;
        try {
            // The named class needs a public no-argument constructor and must extend AsyncTask. If
            // the class cannot be found or created, the stack trace is printed, runner stays null
            // and the instanceof check below skips the run.
            runner = (AsyncTask) Class.forName(_threadClass).newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Runners that don't implement IRunnerListFragmentLocal are created but never executed.
        if(runner instanceof IRunnerListFragmentLocal) {
            ((IRunnerListFragmentLocal) runner).setSearch(_textSearch);
            ((IRunnerListFragmentLocal) runner).setController(_controller);
            ((IRunnerListFragmentLocal) runner).setListViewFragment(this);
            ((IRunnerListFragmentLocal) runner).setTableName(_tableName);
            ((IRunnerListFragmentLocal) runner).setColumnName(_columnName);
            // execute is given a null array, so doInBackground receives null rather than an empty
            // array.
            Void[] params = null;
            runner.execute(params);
        }
    }

}
