/*
 * Drives the home screen's project list through Robolectric, an AppDriver and a StandInServer.
 * Each test opens the home activity and switches to the projects section. It then acts through
 * AppDriver clicks, popup picks and dialog answers, and checks RecyclerView rows, toasts or the
 * server's own replies. The helpers need a call order: cita and tesisWithTwoCitations write
 * citations to project 1 through the server before projects() opens the list, so the first load
 * already holds them. Every test creates and closes its own server in try-with-resources.
 */
package com.dratalor.bexdi.fragment;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.dratalor.bexdi.AppDriver;
import com.dratalor.bexdi.R;
import com.dratalor.bexdi.StandInServer;
import com.dratalor.bexdi.activity.DratalorHome;
import com.dratalor.bexdi.widget.DialogCitasDetails;
import com.dratalor.bexdi.widget.EditTextCita;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentMisProyectosTest {

    /**
     * Clicks the projects menu item and then waits until a row showing "Tesis" is present, so
     * callers get a list that has already finished loading.
     */
    static RecyclerView projects(DratalorHome aHome) throws Exception {
        aHome.findViewById(R.id.subItemMisProyectos).performClick();
        AppDriver.idle();
        RecyclerView list = (RecyclerView) aHome.findViewById(R.id.recycleViewMisProyectos);
        AppDriver.waitForRow(list, "Tesis");
        return list;
    }

    /** Stores a citation of a document in project 1, as the citation dialog does. */
    static void cita(StandInServer aServer, DratalorHome aHome, String aDocument, String aAuthors) throws Exception {
        // Calls storeCitaService directly with the fields the dialog sends. The title is "Obra "
        // plus the document id, so document "1" becomes "Obra 1", which later tests look for in
        // the details dialog and in the formatted row text.
        aServer.call(aHome, "storeCitaService", new JSONObject().put("id_proyecto", "1").put("estilo", "1").put("tipo_referencia", "1")
                .put("estilo_slug", "apa").put("tipo_referencia_slug", "libro").put("identifier", aDocument).put("type_in_search", "2")
                .put("authors", aAuthors).put("title", "Obra " + aDocument).put("pubyear", "2026"));
    }

    /** Cites documents 1 (Gómez) and 2 (Pérez) in the seed project "Tesis" and opens it. */
    static RecyclerView tesisWithTwoCitations(StandInServer aServer, DratalorHome aHome) throws Exception {
        // Both citations are stored before the list opens. Clicking the "Tesis" row then makes the
        // same RecyclerView show that project's citations, which is why callers keep using the
        // returned list.
        cita(aServer, aHome, "1", "Gómez, L.");
        cita(aServer, aHome, "2", "Pérez, A.");
        RecyclerView list = projects(aHome);
        AppDriver.row(list, "Tesis").performClick();
        return list;
    }

    /**
     * Polls until the newest toast's text equals the expected one; calling equals on aText keeps a
     * null result, before any toast is shown, from throwing.
     */
    static void toast(String aText) throws Exception {
        AppDriver.waitFor("the toast " + aText, () -> aText.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void createsEditsAndDeletesProjects() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            RecyclerView list = projects(home);
            // The new project is then found by its description "Entrevistas", so rows show the
            // description as well as the name.
            home.findViewById(R.id.btnNewProject).performClick();
            ((EditText) AppDriver.latestDialog().findViewById(R.id.editNameProject)).setText("Archivo oral");
            ((EditText) AppDriver.latestDialog().findViewById(R.id.editDescriptionProject)).setText("Entrevistas");
            AppDriver.latestDialog().findViewById(R.id.btnDlgOk).performClick();
            AppDriver.waitForRow(list, "Entrevistas");

            // A cancelled dialog must close without adding a row; latestDialog here is the dialog
            // just opened.
            home.findViewById(R.id.btnNewProject).performClick();
            AppDriver.latestDialog().findViewById(R.id.btnDlgCancel).performClick();
            assertFalse(AppDriver.latestDialog().isShowing());

            // The edit dialog must open already filled with the current name before it is
            // replaced.
            AppDriver.pick(AppDriver.row(list, "Archivo oral"), "Editar");
            EditText name = (EditText) AppDriver.latestDialog().findViewById(R.id.editNameProject);
            assertEquals("Archivo oral", name.getText().toString());
            name.setText("Historia oral");
            AppDriver.latestDialog().findViewById(R.id.btnDlgOk).performClick();
            AppDriver.waitForRow(list, "Historia oral");

            // Deletion needs the positive answer in the confirmation dialog. The last check asks
            // the server directly, so the project must be gone there and not only from the list.
            AppDriver.pick(AppDriver.row(list, "Historia oral"), "Eliminar");
            AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
            AppDriver.waitFor("the project to go", () -> AppDriver.row(list, "Historia oral") == null);
            assertFalse(server.call(home, "getProjectsService", new JSONObject()).toString().contains("Historia oral"));
        }
    }

    @Test
    public void anEmptyProjectNameIsRefused() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            RecyclerView list = projects(home);
            home.findViewById(R.id.btnNewProject).performClick();
            // Confirming with empty fields must show the required-name toast and leave the list
            // with its single seed row.
            AppDriver.latestDialog().findViewById(R.id.btnDlgOk).performClick();
            toast("El nombre del proyecto es requerido.");
            assertEquals(1, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void opensAProjectGoesBackReloadsAndSearches() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            RecyclerView list = tesisWithTwoCitations(server, home);
            // A citation row shows the formatted reference: author, year in parentheses and title.
            AppDriver.waitForRow(list, "Gómez, L. (2026). Obra 1.");
            // Matching ignores case: "pérez" narrows the two citations to one, "gómez" brings
            // Gómez back, and a term with no match shows the no-match text.
            AppDriver.search(home, "pérez");
            AppDriver.waitFor("the search", () -> list.getAdapter().getItemCount() == 1);
            AppDriver.search(home, "gómez");
            AppDriver.waitForRow(list, "Gómez, L.");
            AppDriver.search(home, "nadie");
            AppDriver.waitForText(home, "No existe ninguna coencidencia.");
            // The reload button drops the filter, so both citations are listed again.
            home.findViewById(R.id.btnRecargar).performClick();
            AppDriver.waitForRow(list, "Gómez, L.");
            assertEquals(2, list.getAdapter().getItemCount());

            // The back-folder menu item returns from the citations to the project list, where the
            // "Tesis" row shows its description.
            shadowOf(home).clickMenuItem(R.id.action_back_folder);
            AppDriver.waitForRow(list, "Fuentes de la tesis");
        }
    }

    @Test
    public void theCitationMenuShowsMarksMovesEditsAndDeletes() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            RecyclerView list = tesisWithTwoCitations(server, home);

            // "Detalles" opens a DialogCitasDetails whose attribute layout shows the citation
            // title.
            AppDriver.pick(AppDriver.waitForRow(list, "Gómez, L."), "Detalles");
            AppDriver.waitFor("the details", () -> AppDriver.latestDialog() instanceof DialogCitasDetails);
            assertTrue(AppDriver.shows(AppDriver.latestDialog().findViewById(R.id.lytFrmAttributes), "Obra 1"));
            AppDriver.latestDialog().findViewById(R.id.btnDlgOk).performClick();

            AppDriver.pick(AppDriver.row(list, "Gómez, L."), "Marcar como favorito");
            // The row's popup is opened again on each poll, so the titles read reflect the latest
            // favourite state; after marking, it must offer the opposite action.
            AppDriver.waitFor("the mark", () -> {
                AppDriver.row(list, "Gómez, L.").findViewById(1).performClick();
                return AppDriver.popupTitles().contains("Desmarcar como favorito");
            });

            // With only the seed project there is nowhere to move to, so a toast refuses the move.
            AppDriver.pick(AppDriver.row(list, "Gómez, L."), "Mover a otro proyecto");
            toast("Debes tener al menos dos proyectos.");

            AppDriver.pick(AppDriver.row(list, "Pérez, A."), "Editar");
            android.app.Dialog edit = AppDriver.latestDialog();
            LinearLayout form = (LinearLayout) edit.findViewById(R.id.frmContent);
            // The edit form fills in after loading, so the test waits for a field and for the
            // visible button bar. The first field is the authors EditTextCita, and its child at
            // index 1 is the editable text.
            AppDriver.waitFor("the filled form", () -> form.getChildCount() > 0 && edit.findViewById(R.id.lytButtons).getVisibility() == View.VISIBLE);
            EditTextCita authors = (EditTextCita) form.getChildAt(0);
            assertEquals("Pérez, A.", authors.getValue());
            ((EditText) authors.getChildAt(1)).setText("Pérez, Ana");
            // Saving shows the update toast, and the row then shows the new author text.
            edit.findViewById(R.id.btnDlgOk).performClick();
            toast("La cita ha sido actualizada.");
            AppDriver.waitForRow(list, "Pérez, Ana");

            // Deleting a single citation uses the same popup-and-confirm path as deleting a
            // project.
            AppDriver.pick(AppDriver.row(list, "Pérez, Ana"), "Eliminar");
            AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
            AppDriver.waitFor("the citation to go", () -> AppDriver.row(list, "Pérez, Ana") == null);
        }
    }

    @Test
    public void movesACitationToAnotherProject() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            // The citation and a second project are created on the server first, so a move is
            // allowed. After confirming, the citation must leave "Tesis" and appear in project 2's
            // citations on the server.
            cita(server, home, "1", "Gómez, L.");
            server.call(home, "createProjectService", new JSONObject().put("nombre", "Artículo").put("descripcion", "Revista"));
            RecyclerView list = projects(home);
            AppDriver.waitForRow(list, "Artículo");
            AppDriver.row(list, "Tesis").performClick();
            AppDriver.pick(AppDriver.waitForRow(list, "Gómez, L."), "Mover a otro proyecto");
            AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
            toast("La cita se ha movido correctamente.");
            assertNull(AppDriver.row(list, "Gómez, L."));
            assertTrue(server.call(home, "getCitasByProjectService", new JSONObject().put("project_id", "2")).toString().contains("Gómez, L."));
        }
    }

    @Test
    public void deletesTheTickedCitationsAndHidesTheBarWhenNothingIsTicked() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            RecyclerView list = tesisWithTwoCitations(server, home);
            // The batch bar shows while any checkbox is ticked and hides again when the last tick
            // is removed.
            View bar = home.findViewById(R.id.lytAccionPorLotes);
            CheckBox first = (CheckBox) AppDriver.waitForRow(list, "Gómez, L.").findViewById(R.id.chboSelection);
            first.performClick();
            assertEquals(View.VISIBLE, bar.getVisibility());
            first.performClick();
            assertEquals(View.GONE, bar.getVisibility());

            ((CheckBox) AppDriver.row(list, "Gómez, L.").findViewById(R.id.chboSelection)).performClick();
            ((CheckBox) AppDriver.row(list, "Pérez, A.").findViewById(R.id.chboSelection)).performClick();
            ((Spinner) home.findViewById(R.id.spinnerLotes)).setSelection(1);
            // With both rows ticked and the spinner on position 1, applying and confirming removes
            // both citations, and with nothing left ticked the bar is hidden.
            home.findViewById(R.id.btnAplicarAccionPorLote).performClick();
            AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
            AppDriver.waitFor("the citations to go", () -> list.getAdapter().getItemCount() == 0);
            assertEquals(View.GONE, bar.getVisibility());
        }
    }
}
