/*
 * Checks the shelf screen against a StandInServer. The shelf helper opens the shelves sub-item,
 * picks a shelf by name and returns the same RecyclerView, which then lists that shelf's
 * documents. Tests add documents through addDocumentToFolderService, where shelf 101 is the one
 * shown as Lecturas, then check rows, search, deletion and the preview intent.
 */
package com.dratalor.bexdi.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dratalor.bexdi.AppDriver;
import com.dratalor.bexdi.R;
import com.dratalor.bexdi.StandInServer;
import com.dratalor.bexdi.activity.DratalorHome;
import com.dratalor.bexdi.activity.DratalorPreview;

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
public class FragmentEstanteriaTest {

    /**
     * Returns right after the click; callers wait for a document row themselves, since the shelf's
     * contents load after the shelf list.
     */
    static RecyclerView shelf(DratalorHome aHome, String aShelf) throws Exception {
        aHome.findViewById(R.id.subItemEstanteria).performClick();
        AppDriver.idle();
        RecyclerView list = (RecyclerView) aHome.findViewById(R.id.recycleViewEstanteria);
        AppDriver.waitForRow(list, aShelf).performClick();
        return list;
    }

    @Test
    public void listsAShelfAndPreviewsItsDocument() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            RecyclerView list = shelf(home, "Lecturas");
            AppDriver.waitForRow(list, "manual.pdf");
            assertTrue(AppDriver.shows(AppDriver.row(list, "manual.pdf"), "Fecha: 2026-02-01 08:30:00"));
            // Only the label is checked for the size, so the test does not depend on a stored byte
            // count.
            assertTrue(AppDriver.shows(AppDriver.row(list, "manual.pdf"), "Tamaño: "));

            AppDriver.row(list, "manual.pdf").performClick();
            Intent preview = shadowOf(home).getNextStartedActivity();
            assertEquals(DratalorPreview.class.getName(), preview.getComponent().getClassName());
            assertEquals("1", preview.getStringExtra("com.dratalor.bexdi.id.object.priview"));
        }
    }

    @Test
    public void searchesTheShelfByTitle() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            // Document 2 is plaza.png, as the preview id in the deletion test shows; adding it
            // gives the shelf two rows to search between.
            server.call(home, "addDocumentToFolderService", new JSONObject().put("document_id", "2").put("folder_id", "101"));
            RecyclerView list = shelf(home, "Lecturas");
            AppDriver.waitForRow(list, "plaza.png");
            AppDriver.search(home, "plaza");
            // manual.pdf disappearing marks the filtered listing, and exactly one row must remain.
            AppDriver.waitFor("the search", () -> AppDriver.row(list, "manual.pdf") == null);
            assertEquals(1, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void deletingADocumentLeavesTheRowBelowActingOnItsOwnDocument() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            server.call(home, "addDocumentToFolderService", new JSONObject().put("document_id", "2").put("folder_id", "101"));
            RecyclerView list = shelf(home, "Lecturas");
            AppDriver.pick(AppDriver.waitForRow(list, "manual.pdf"), "Eliminar");
            // The toast marks the end of the deletion; the server query below proves the shelf
            // itself lost the document, not just the screen.
            AppDriver.waitFor("the toast", () -> "El documento a sido eliminado.".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(AppDriver.row(list, "manual.pdf"));
            assertFalse(server.call(home, "getChildrenShelfService", new JSONObject().put("resource", "101").put("page", "1").put("query", "")).toString().contains("manual.pdf"));

            // After the removal plaza.png moves up into the deleted row's position; its preview
            // must still open document 2, not the removed one.
            AppDriver.pick(AppDriver.row(list, "plaza.png"), "Vista previa");
            assertEquals("2", shadowOf(home).getNextStartedActivity().getStringExtra("com.dratalor.bexdi.id.object.priview"));
        }
    }
}
