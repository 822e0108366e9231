/*
 * Drives the search screen under Robolectric. The first test seeds stored suggestions and checks
 * that typing narrows them. It then checks that submitting returns the query as an OK result
 * without adding a duplicate to the store. The second test checks that pressing back cancels.
 */
package com.lanvitro.core.activity;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dratalor.bexdi.AppDriver;
import com.lanvitro.core.util.KMPreferences;
import com.lanvitro.framework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KMSearchViewTest {

    @Test
    public void earlierQueriesAreSuggestedAndASubmitIsKeptOnce() throws Exception {
        // Suggestions are kept as one semicolon-separated string, seeded before the activity is
        // built so the screen lists them on start.
        KMPreferences.saveStringPreference(RuntimeEnvironment.getApplication(), KMSearchView.KEY_SEARCH_SUGGESTIONS, "mapas;actas");
        KMSearchView search = Robolectric.buildActivity(KMSearchView.class).setup().get();
        AppDriver.waitForText(search, "mapas");
        EditText field = (EditText) search.findViewById(R.id.search_view).findFocus();
        field.setText("act");
        // With "act" typed, "mapas" no longer matches and must disappear, while "actas" stays
        // visible.
        AppDriver.waitFor("the narrowed suggestions", () -> !AppDriver.shows(search.getWindow().getDecorView(), "mapas"));
        assertTrue(AppDriver.shows(search.getWindow().getDecorView(), "actas"));

        field.setText("actas");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.waitFor("the submit", search::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("actas", shadowOf(search).getResultIntent().getStringExtra(KMBase.KEYS_FOR_RESULT));
        // "actas" was already stored, so submitting it leaves the stored string unchanged instead
        // of appending it a second time.
        assertEquals("mapas;actas", KMPreferences.getStringPreference(search, KMSearchView.KEY_SEARCH_SUGGESTIONS, ""));
    }

    @Test
    public void backCancels() {
        KMSearchView search = Robolectric.buildActivity(KMSearchView.class).setup().get();
        search.onBackPressed();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
    }
}
