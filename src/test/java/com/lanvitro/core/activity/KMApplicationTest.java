/*
 * Tests KMApplication's two layouts through small subclasses that expose the protected title
 * setter. The default layout has a collapsing toolbar with an expanded image and takes a title,
 * added content and fragments, and its back key shows a message. FirstScreen sets _typeLayout to
 * LAYOUT_FIRTS in its constructor and gets a plain action bar that takes the title.
 */
package com.lanvitro.core.activity;

import android.support.design.widget.CollapsingToolbarLayout;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dratalor.bexdi.AppDriver;
import com.lanvitro.core.widget.KMTabPage;
import com.lanvitro.framework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KMApplicationTest {

    /** A screen on the default layout, with the collapsing toolbar. */
    public static class DefaultsScreen extends KMApplication {
        /**
         * Exposes the protected setActivityTitle to the test.
         */
        void title(String aTitle) {
            setActivityTitle(aTitle);
        }
    }

    /** A screen on the plain layout. */
    public static class FirstScreen extends KMApplication {
        /**
         * Set in the constructor, so the value is already in place when Robolectric runs onCreate.
         */
        public FirstScreen() {
            _typeLayout = KMLayoutApplication.LAYOUT_FIRTS;
        }

        void title(String aTitle) {
            setActivityTitle(aTitle);
        }
    }

    @Test
    public void theDefaultLayoutCollapsesItsToolbarAndTakesContentAndFragments() throws Exception {
        DefaultsScreen screen = Robolectric.buildActivity(DefaultsScreen.class).setup().get();
        assertNotNull(screen.findViewById(R.id.imageExpanded));
        assertNotNull(screen.getSupportActionBar());
        screen.title("Colecciones");
        // On the default layout the title goes to the CollapsingToolbarLayout.
        assertEquals("Colecciones", ((CollapsingToolbarLayout) screen.findViewById(R.id.collapsingToolbarLayout)).getTitle().toString());

        TextView text = new TextView(screen);
        text.setText("Contenido");
        // Added content must appear inside the main content view, and an added fragment page must
        // show its own text.
        screen.addMainContent(text);
        assertTrue(AppDriver.shows(screen.findViewById(R.id.maincontent), "Contenido"));
        screen.addFragment(KMTabPage.newInstance(2));
        AppDriver.waitForText(screen, "Página 2");

        // A back key-up on this screen must show the text "Add Activity Class Goto Back".
        screen.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppDriver.waitForText(screen, "Add Activity Class Goto Back");
    }

    @Test
    public void theFirstLayoutHasAPlainToolbar() {
        FirstScreen screen = Robolectric.buildActivity(FirstScreen.class).setup().get();
        // The plain layout has no expanded image, and the title goes to the support action bar.
        assertNull(screen.findViewById(R.id.imageExpanded));
        screen.title("Inicio");
        assertEquals("Inicio", screen.getSupportActionBar().getTitle().toString());
    }
}
