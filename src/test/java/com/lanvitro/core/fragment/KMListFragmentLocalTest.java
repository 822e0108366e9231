/*
 * Checks that the local list fragment builds its runner from a class name and hands it the table,
 * column and search. It also checks that the runner runs again when the search changes or the list
 * is pulled to refresh. The runner writes the values it received, plus a run count, into a one-row
 * list. Each expected text therefore proves both what was passed and how many runs took place.
 */
package com.lanvitro.core.fragment;

import android.os.AsyncTask;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ArrayAdapter;

import com.dratalor.bexdi.AppDriver;
import com.lanvitro.core.activity.KMApplicationTest;
import com.lanvitro.core.activity.KMBase;
import com.lanvitro.core.interfaces.IRunnerListFragmentLocal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class KMListFragmentLocalTest {

    /** A runner as a caller writes one: it lists what it was asked for. */
    public static class Runner extends AsyncTask<Void, Void, String> implements IRunnerListFragmentLocal {
        /**
         * Static because the fragment creates the runner instances itself and the test never holds
         * one, so the count is the only way to see how many runs happened.
         */
        static int runs;
        private ListFragment list;
        private String search, table, column;

        @Override
        public void setListViewFragment(ListFragment mListFragment) {
            list = mListFragment;
        }

        @Override
        public void setController(KMBase aController) {
        }

        @Override
        public void setSearch(String aTextSearch) {
            search = aTextSearch;
        }

        @Override
        public void setTableName(String aTableName) {
            table = aTableName;
        }

        @Override
        public void setColumnName(String aColumnName) {
            column = aColumnName;
        }

        @Override
        protected String doInBackground(Void... params) {
            runs++;
            // On the second run, with table documentos, column titulo and search mapa, this gives
            // "documentos.titulo ~ mapa #2".
            return table + "." + column + " ~ " + search + " #" + runs;
        }

        @Override
        protected void onPostExecute(String row) {
            list.setListAdapter(new ArrayAdapter<>(list.getActivity(), android.R.layout.simple_list_item_1, Arrays.asList(row)));
        }
    }

    @Test
    public void runsTheNamedRunnerAndReloadsOnASwipe() throws Exception {
        // Reset so that the #1 to #3 expected below count from zero.
        Runner.runs = 0;
        KMApplicationTest.FirstScreen screen = Robolectric.buildActivity(KMApplicationTest.FirstScreen.class).setup().get();
        KMListFragmentLocal fragment = new KMListFragmentLocal();
        fragment.setClassNameRunner(Runner.class.getName());
        fragment.setTableName("documentos");
        fragment.setColumnName("titulo");
        screen.addFragment(fragment);
        // Nothing appears between "~ " and " #1", so before setSearch the fragment passes an empty
        // search; a null search would print "null".
        AppDriver.waitForText(screen, "documentos.titulo ~  #1");

        fragment.setSearch("mapa");
        AppDriver.waitForText(screen, "documentos.titulo ~ mapa #2");

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragment.getView();
        // The refresh listener sits in a private field with no getter, so reflection reads it, and
        // calling onRefresh plays the part of the pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppDriver.waitForText(screen, "documentos.titulo ~ mapa #3");
        assertEquals(3, Runner.runs);
    }
}
