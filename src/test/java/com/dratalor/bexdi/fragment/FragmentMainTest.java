/*
 * Exercises the home screen's main search against a StandInServer: the results layout and its
 * paginator, what a result opens, and the popup actions that add a result to a shelf or cite it.
 * search and result are shared with FragmentFilterSearchTest, and cite fills the citation dialog
 * field by field. Server-side effects are checked by server.call, so a test does not rest on the
 * screen alone.
 */
package com.dratalor.bexdi.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dratalor.bexdi.AppDriver;
import com.dratalor.bexdi.R;
import com.dratalor.bexdi.StandInServer;
import com.dratalor.bexdi.activity.DratalorHome;
import com.dratalor.bexdi.activity.DratalorPreview;
import com.dratalor.bexdi.widget.EditTextCita;
import com.dratalor.bexdi.widget.SpinnerCita;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentMainTest {

    /** Types the phrase into the home screen's form and presses its button. */
    static LinearLayout search(DratalorHome aHome, String aPhrase) {
        ((EditText) aHome.findViewById(R.id.editSearch)).setText(aPhrase);
        // The click starts the search without waiting, so the returned layout may still be empty;
        // callers look results up through result.
        aHome.findViewById(R.id.btnSearchFrm).performClick();
        // The results belong to whichever fragment now sits in fragment_content, so it is looked
        // up after the click rather than held.
        return (LinearLayout) aHome.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView().findViewById(R.id.maincontent);
    }

    /**
     * Returns the result view so callers can click it or open its popup.
     */
    static View result(LinearLayout aResults, String aText) throws Exception {
        return AppDriver.child(aResults, aText);
    }

    @Test
    public void searchesAndPagesThroughTheResults() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            // 21 folders in folder 3 give 20 results on page 1 and the 21st alone on page 2, so a
            // page holds 20 results here.
            for (int i = 1; i <= 21; i++) {
                server.call(home, "createFolderService", new JSONObject().put("folder_id", "3").put("folder", String.format("Acta %02d", i)));
            }
            LinearLayout results = search(home, "acta");
            result(results, "Acta 01");
            assertEquals(20, results.getChildCount());
            TextView pages = (TextView) home.findViewById(R.id.paginatorText);
            assertEquals("1 de 2", pages.getText().toString());
            home.findViewById(R.id.actionPaginatorNext).performClick();
            result(results, "Acta 21");
            assertEquals(1, results.getChildCount());
            assertEquals("2 de 2", pages.getText().toString());

            // A new search replaces the results and resets the paginator; one match gives "1 de
            // 1".
            AppDriver.search(home, "manual");
            result(results, "Manual de archivo");
            assertEquals("1 de 1", pages.getText().toString());
        }
    }

    @Test
    public void anEmptyPhraseAndANoMatchAreTold() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            // An empty phrase is answered with a prompt to type; a phrase without matches shows
            // the empty-state image instead.
            search(home, "");
            AppDriver.waitForText(home, "Escribe alguna frase...");
            search(home, "inexistente");
            AppDriver.waitFor("the empty state", () -> home.findViewById(R.id.imageEmpty).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void aFolderResultOpensTheCatalogThereAndAPdfItsPreview() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            LinearLayout results = search(home, "manual");
            // A document result opens the preview with its id, 1 for manual.pdf.
            result(results, "Manual de archivo").performClick();
            Intent preview = shadowOf(home).getNextStartedActivity();
            assertEquals(DratalorPreview.class.getName(), preview.getComponent().getClassName());
            assertEquals("1", preview.getStringExtra("com.dratalor.bexdi.id.object.priview"));

            // A folder result switches to the catalog opened inside that folder, where manual.pdf
            // lists.
            result(results, "Manuales").performClick();
            AppDriver.idle();
            AppDriver.waitForRow((android.support.v7.widget.RecyclerView) home.findViewById(R.id.recycleViewCatalog), "manual.pdf");

            // The home item brings back the search form, which must still work after the catalog
            // was shown.
            home.findViewById(R.id.itemHome).performClick();
            AppDriver.idle();
            result(search(home, "plaza"), "Plaza de la catedral");
        }
    }

    @Test
    public void addsAResultToAShelf() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            AppDriver.pick(result(search(home, "plaza"), "Plaza de la catedral"), "Estantería");
            // The shelf list loads after the choice, so the wait checks both that a dialog exists
            // and that it lists Favoritos.
            AppDriver.waitFor("the shelves", () -> AppDriver.latestDialog() != null && AppDriver.shows(AppDriver.latestDialog().getWindow().getDecorView(), "Favoritos"));
            AlertDialog shelves = (AlertDialog) AppDriver.latestDialog();
            // Position 1 is the second shelf, which the server query below expects to be shelf
            // 102.
            shelves.getListView().setItemChecked(1, true);
            AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
            AppDriver.waitFor("the toast", () -> "Se ha añadido el documento a la estantería.".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(server.call(home, "getChildrenShelfService", new JSONObject().put("resource", "102").put("page", "1").put("query", "")).toString().contains("plaza.png"));
        }
    }

    /** Fills the citation dialog shown last: the first style and reference type, the form's fields, the last edition. */
    static void cite(DratalorHome aHome, String aAuthors) throws Exception {
        android.app.Dialog dialog = AppDriver.latestDialog();
        // The dialog loads its selectors first; the form button is pressed only once the content
        // is visible and the project spinner has entries.
        AppDriver.waitFor("the selectors", () -> dialog.findViewById(R.id.lytContent).getVisibility() == View.VISIBLE
                && ((Spinner) dialog.findViewById(R.id.spinnerProject)).getCount() > 0);
        dialog.findViewById(R.id.btnCreateCitas).performClick();
        LinearLayout form = (LinearLayout) dialog.findViewById(R.id.frmContent);
        AppDriver.waitFor("the form", () -> form.getChildCount() > 0);
        // Each form child must be a SpinnerCita or an EditTextCita; any other view would fail the
        // cast below.
        for (int i = 0; i < form.getChildCount(); i++) {
            View field = form.getChildAt(i);
            if (field instanceof SpinnerCita) {
                Spinner options = first((ViewGroup) field);
                // The last option is taken in every spinner; for the edition this is "Tercera",
                // which the citation test reads back from the server.
                options.setSelection(options.getCount() - 1);
            } else if (((EditTextCita) field).getKey().equals("authors")) {
                ((EditText) ((ViewGroup) field).getChildAt(1)).setText(aAuthors);
            }
        }
        // OK sends the citation; callers wait for its toast themselves.
        dialog.findViewById(R.id.btnDlgOk).performClick();
    }

    /**
     * Returns the first direct Spinner child, or null when the field has none.
     */
    static Spinner first(ViewGroup aField) {
        for (int i = 0; i < aField.getChildCount(); i++) {
            if (aField.getChildAt(i) instanceof Spinner) return (Spinner) aField.getChildAt(i);
        }
        return null;
    }

    @Test
    public void citesAResultAndTellsWhenItIsAlreadyCited() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            LinearLayout results = search(home, "manual");
            AppDriver.pick(result(results, "Manual de archivo"), "Citas");
            cite(home, "Gómez, L.");
            AppDriver.waitFor("the toast", () -> "El documento fue citado correctamente.".equals(ShadowToast.getTextOfLatestToast()));
            String citas = server.call(home, "getCitasByProjectService", new JSONObject().put("project_id", "1")).toString();
            // Passing the listing as the message shows the server's citations if either value is
            // missing.
            assertTrue(citas, citas.contains("Gómez, L.") && citas.contains("\"edition\":\"Tercera\""));

            AppDriver.pick(result(results, "Manual de archivo"), "Citas");
            // Citing the same document again for the same project is expected to answer with the
            // already-cited toast.
            cite(home, "Gómez, L.");
            AppDriver.waitFor("the toast", () -> "El documento se encuentra citado.".equals(ShadowToast.getTextOfLatestToast()));

            // After project 1 is deleted, OK is pressed without building a form and must ask for a
            // project first.
            server.call(home, "deleteProjectService", new JSONObject().put("project_id", "1"));
            AppDriver.pick(result(results, "Manual de archivo"), "Citas");
            android.app.Dialog dialog = AppDriver.latestDialog();
            AppDriver.waitFor("the selectors", () -> dialog.findViewById(R.id.lytContent).getVisibility() == View.VISIBLE);
            dialog.findViewById(R.id.btnDlgOk).performClick();
            // The toast is read without a wait, so the click is expected to show it at once.
            assertEquals("Cree primero un proyecto.", ShadowToast.getTextOfLatestToast());
        }
    }
}
