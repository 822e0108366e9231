/*
 * Drives the filter panel of the home screen and then the main search, checking that each filter
 * setting narrows the next search or leaves it alone. openFilter waits until the catalog chips are
 * filled before any control is touched, and pickDate sets a date field through its picker dialog.
 * The search and the result lookup come from FragmentMainTest, so results are read from the same
 * results layout.
 */
package com.dratalor.bexdi.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.dratalor.bexdi.AppDriver;
import com.dratalor.bexdi.R;
import com.dratalor.bexdi.StandInServer;
import com.dratalor.bexdi.activity.DratalorHome;
import com.dratalor.bexdi.widget.DialogCitas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentFilterSearchTest {

    /**
     * The catalog chips arrive from the server after the panel opens; waiting for a first child
     * keeps tests from clicking an empty container.
     */
    static void openFilter(DratalorHome aHome) throws Exception {
        shadowOf(aHome).clickMenuItem(R.id.action_filter);
        AppDriver.idle();
        ViewGroup catalogs = (ViewGroup) aHome.findViewById(R.id.hashtagContainerCatalog);
        AppDriver.waitFor("the catalogs", () -> catalogs.getChildCount() > 0);
    }

    /**
     * aMonth is zero-based, as DatePickerDialog.updateDate takes it: 0 is January and 11 is
     * December. The positive button applies the date to the field, and idle lets the field update
     * before the next step.
     */
    static void pickDate(DratalorHome aHome, int aField, int aYear, int aMonth, int aDay) {
        aHome.findViewById(aField).performClick();
        DatePickerDialog picker = (DatePickerDialog) AppDriver.latestDialog();
        picker.updateDate(aYear, aMonth, aDay);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    @Test
    public void listsCatalogsAndPhotographersAndNarrowsTheNextSearch() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            openFilter(home);
            assertTrue(AppDriver.shows(home.findViewById(R.id.hashtagContainerPhotographer), "Luis Gómez"));
            home.findViewById(R.id.actionCatalog).performClick();
            ViewGroup catalogs = (ViewGroup) home.findViewById(R.id.hashtagContainerCatalog);
            // Looks the chip up by its view id 2 inside the catalog container.
            catalogs.findViewById(2).performClick();
            home.findViewById(R.id.actionDate).performClick();
            home.findViewById(R.id.radiobutton6).performClick();
            // Months 0 and 11 set a range from 1 January to 31 December 2025.
            pickDate(home, R.id.editDateFrom, 2025, 0, 1);
            pickDate(home, R.id.editDateTo, 2025, 11, 31);
            home.findViewById(R.id.btnOkFilter).performClick();
            AppDriver.idle();

            LinearLayout results = FragmentMainTest.search(home, "a");
            FragmentMainTest.result(results, "Plaza de la catedral");
            // With the chip and the 2025 range applied, "a" must bring back Plaza de la catedral
            // alone.
            assertEquals(1, results.getChildCount());
        }
    }

    @Test
    public void theDiscovererShowsCardsAndNarrowsFieldByField() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            openFilter(home);
            home.findViewById(R.id.tabMobile6).performClick();
            // The discoverer tab builds its rows at runtime; the test fills the first row,
            // choosing its field through the row's filter dialog.
            LinearLayout row = (LinearLayout) ((ViewGroup) home.findViewById(R.id.lytDynamicFrm)).getChildAt(0);
            row.findViewById(R.id.rlyFilter).performClick();
            ((RadioGroup) AppDriver.latestDialog().findViewById(R.id.myRadioGroupFilter)).check(R.id.rbAsunto);
            AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
            ((EditText) row.findViewById(R.id.txtPhraseSearch)).setText("fotograf");
            // The phrase applies to the subject field chosen above, so Manual de archivo is
            // expected to drop out.
            home.findViewById(R.id.btnOkFilter).performClick();
            AppDriver.idle();

            LinearLayout cards = FragmentMainTest.search(home, "a");
            View card = FragmentMainTest.result(cards, "Plaza de la catedral");
            assertEquals(1, cards.getChildCount());
            assertFalse(AppDriver.shows(cards, "Manual de archivo"));

            // The link button starts a view intent with document 2's address.
            card.findViewById(R.id.btnLinkQuote).performClick();
            Intent link = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("http://localhost/documento/2", link.getDataString());
            card.findViewById(R.id.btnQuote).performClick();
            // The quote button opens the citation dialog for the card.
            assertTrue(AppDriver.latestDialog() instanceof DialogCitas);
        }
    }

    @Test
    public void aRangeNoLongerShownOrLeftWithoutItsEndNarrowsNothing() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            openFilter(home);
            home.findViewById(R.id.tabMobile6).performClick();
            pickDate(home, R.id.editDateFrom, 2026, 0, 1);
            pickDate(home, R.id.editDateTo, 2026, 11, 31);
            // Switching to tab 1 hides the range set on tab 6; a hidden range is expected to
            // narrow nothing, so both documents still match "de".
            home.findViewById(R.id.tabMobile1).performClick();
            home.findViewById(R.id.btnOkFilter).performClick();
            AppDriver.idle();
            LinearLayout results = FragmentMainTest.search(home, "de");
            FragmentMainTest.result(results, "Manual de archivo");
            FragmentMainTest.result(results, "Plaza de la catedral");

            openFilter(home);
            home.findViewById(R.id.actionDate).performClick();
            home.findViewById(R.id.radiobutton6).performClick();
            pickDate(home, R.id.editDateFrom, 2026, 0, 1);
            // The To date lies a year before the From date, 2025-01-01 against 2026-01-01, and the
            // search is expected to stay unnarrowed.
            pickDate(home, R.id.editDateTo, 2025, 0, 1);
            home.findViewById(R.id.btnOkFilter).performClick();
            AppDriver.idle();
            results = FragmentMainTest.search(home, "de");
            FragmentMainTest.result(results, "Manual de archivo");
            FragmentMainTest.result(results, "Plaza de la catedral");
        }
    }

    @Test
    public void theSimpleDiscovererMatchesThePhraseInTheMetadata() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            openFilter(home);
            home.findViewById(R.id.tabMobile6).performClick();
            // Applying the discoverer with no field filled still changes the match:
            // "procedimientos" is expected to find Manual de archivo alone.
            home.findViewById(R.id.btnOkFilter).performClick();
            AppDriver.idle();
            LinearLayout cards = FragmentMainTest.search(home, "procedimientos");
            FragmentMainTest.result(cards, "Manual de archivo");
            assertEquals(1, cards.getChildCount());
        }
    }
}
