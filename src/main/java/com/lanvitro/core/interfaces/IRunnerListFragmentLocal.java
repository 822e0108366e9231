/*
 * Combines the controller and search setters with one taking the ListFragment that started the
 * runner.
 */
package com.lanvitro.core.interfaces;

import android.support.v4.app.ListFragment;

public interface IRunnerListFragmentLocal extends IController, ISearch {
    void setListViewFragment(ListFragment mListFragment) ;
}
