/*
 * Covers KMBase callbacks. ActionsScreen builds on FirstScreen and registers for floating button
 * clicks in onCreate, but registers for search only in search(), right before it opens the search
 * view. Searching starts KMSearchView for a result, and the string under KEYS_FOR_RESULT comes
 * back through onQueryTextSubmit. A screen with no search callback shows a refusal text, and
 * ExitScreen, an empty KMCoreApplication, needs two back presses to finish.
 */
package com.lanvitro.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dratalor.bexdi.AppDriver;
import com.lanvitro.framework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KMBaseTest {

    /** A screen that takes the floating button's clicks and the search callbacks. */
    public static class ActionsScreen extends KMApplicationTest.FirstScreen implements KMBase.IFloatingActionButton, KMBase.ISearchView {
        /**
         * Click count from the floating button callback; one performClick must make it 1.
         */
        int clicks;
        /**
         * Last submitted query, set only by onQueryTextSubmit.
         */
        String query;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setOnClickFloatingActionButton(this);
        }

        void search() {
            // The callback is set before the view opens; the refusal test shows that opening
            // without one is refused.
            setOnSearch(this);
            openSearchView();
        }

        @Override
        public void onClickFloatinActionButton() {
            clicks++;
        }

        @Override
        public void onSearchViewShown() {
        }

        @Override
        public void onSearchViewClosed() {
        }

        @Override
        public void onQueryTextChange(String aNewText) {
        }

        @Override
        public void onQueryTextSubmit(String aQuery) {
            query = aQuery;
        }
    }

    /** A screen with the press-back-twice exit. */
    public static class ExitScreen extends KMCoreApplication {
    }

    @Test
    public void theFloatingButtonAndTheSearchReachTheScreen() {
        ActionsScreen screen = Robolectric.buildActivity(ActionsScreen.class).setup().get();
        View fab = screen.findViewById(R.id.fabBtn);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        assertEquals(1, screen.clicks);

        screen.search();
        // Robolectric records the started activity instead of running it, so the test takes the
        // intent from the shadow and answers it with RESULT_OK and the query extra.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(KMSearchView.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(KMBase.KEYS_FOR_RESULT, "mapas"));
        assertEquals("mapas", screen.query);
    }

    @Test
    public void withoutASearchCallbackTheSearchIsRefused() throws Exception {
        KMApplicationTest.FirstScreen screen = Robolectric.buildActivity(KMApplicationTest.FirstScreen.class).setup().get();
        // FirstScreen neither implements ISearchView nor registers a callback, so opening the
        // search must show the refusal text.
        screen.openSearchView();
        AppDriver.waitForText(screen, "Activity must not implement ISearch...");
    }

    @Test
    public void backTwiceExits() {
        ExitScreen screen = Robolectric.buildActivity(ExitScreen.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The same key event is sent twice: the first press only shows the toast and leaves the
        // activity running, and the second finishes it.
        screen.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals("Presione nuevamente para salir", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(screen.isFinishing());
    }
}
