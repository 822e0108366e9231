/*
 * Checks the paper bin against the catalog and the server. Items deleted elsewhere show up in the
 * bin, where they can be inspected, restored or deleted for good. The bin pages items by forty in
 * both grid and list layouts and can be searched. Each test deletes first, through the catalog UI
 * or direct server calls, and only then opens the bin. The bin helper returns the container, and
 * items are found by their text through AppDriver.child.
 */
package com.dratalor.bexdi.fragment;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratalor.bexdi.AppDriver;
import com.dratalor.bexdi.R;
import com.dratalor.bexdi.StandInServer;
import com.dratalor.bexdi.activity.DratalorHome;
import com.lanvitro.core.util.KMPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentPaperBinTest {

    /**
     * Opens the bin section and returns the container whose direct children are the bin items,
     * which is why tests count its children.
     */
    static ViewGroup bin(DratalorHome aHome) {
        aHome.findViewById(R.id.subItemPaperbin).performClick();
        AppDriver.idle();
        return (ViewGroup) aHome.findViewById(R.id.glyCatalog);
    }

    @Test
    public void whatTheCatalogDeletesIsRestoredFromTheBin() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            RecyclerView catalog = FragmentCatalogPhoneTest.catalog(home);
            // Deleting "Manuales" from the catalog gives the bin something to show.
            AppDriver.pick(AppDriver.row(catalog, "Manuales"), "Eliminar");
            AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
            AppDriver.waitFor("the folder to go", () -> AppDriver.row(catalog, "Manuales") == null);

            ViewGroup bin = bin(home);
            // Tapping a bin item opens a dialog with its creation data, and the positive answer
            // closes it.
            AppDriver.child(bin, "Manuales").performClick();
            assertTrue(AppDriver.shows(AppDriver.latestDialog().getWindow().getDecorView(), "Fecha creación: 2026-01-12 11:00:00"));
            AppDriver.answer(DialogInterface.BUTTON_POSITIVE);

            // Restoring the only item empties the bin, which then shows the empty image. The
            // catalog is opened at the end with the same helper used at the start.
            AppDriver.pick(AppDriver.child(bin, "Manuales"), "Restaurar");
            AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
            AppDriver.waitFor("the bin to empty", () -> home.findViewById(R.id.imageEmpty).getVisibility() == View.VISIBLE);
            FragmentCatalogPhoneTest.catalog(home);
        }
    }

    @Test
    public void deletesForGoodAndShowsTheEmptyBin() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            // Document 2 is deleted through the server before the bin opens, so "plaza.png" is in
            // the bin. Deleting it there must also drop it from the server's listing of folder 2.
            server.call(home, "deleteFileService", new JSONObject().put("document_id", "2"));
            ViewGroup bin = bin(home);
            AppDriver.pick(AppDriver.child(bin, "plaza.png"), "Eliminar");
            AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
            AppDriver.waitFor("the empty bin", () -> home.findViewById(R.id.imageEmpty).getVisibility() == View.VISIBLE);
            assertFalse(server.call(home, "getDirectoryService", new JSONObject().put("folder_id", "2")).toString().contains("plaza.png"));
        }
    }

    @Test
    public void pagesByFortyInTheGridAndTheListAndSearches() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            // The grid cell count is stored before the bin opens; the assertion below expects grid
            // cells, detected by their title view.
            KMPreferences.saveIntPreference(home, "com.dratalor.bexdi.cell.count.gridlayout", 2);
            // Forty-one folders are created and deleted, one more than a page, so page two holds
            // one item; %02d gives names from "Caja 01" to "Caja 41".
            for (int i = 1; i <= 41; i++) {
                Object folder = ((JSONObject) server.call(home, "createFolderService", new JSONObject().put("folder_id", "1").put("folder", String.format("Caja %02d", i)))).get("folder_id");
                server.call(home, "deleteFolderService", new JSONObject().put("folder_id", folder.toString()));
            }
            ViewGroup bin = bin(home);
            AppDriver.child(bin, "Caja 01");
            assertTrue("the grid, as the stored layout says", bin.getChildAt(0).findViewById(R.id.title) != null);
            // 41 items at 40 per page: 40 children on page one, "1 de 2" in the paginator, and 1
            // child on page two.
            assertEquals(40, bin.getChildCount());
            TextView pages = (TextView) home.findViewById(R.id.paginatorText);
            assertEquals("1 de 2", pages.getText().toString());
            home.findViewById(R.id.actionPaginatorNext).performClick();
            AppDriver.child(bin, "Caja 41");
            assertEquals(1, bin.getChildCount());

            // Layout switches are checked through the stored boolean: list stores false and grid
            // stores true. Each getter default is the opposite value, so a missing key fails.
            shadowOf(home).clickMenuItem(R.id.action_list);
            assertEquals(false, KMPreferences.getBooleanPreference(home, "com.dratalor.bexdi.order.layout", true));
            shadowOf(home).clickMenuItem(R.id.action_grid);
            assertTrue(KMPreferences.getBooleanPreference(home, "com.dratalor.bexdi.order.layout", false));

            home.findViewById(R.id.actionPaginatorPrevious).performClick();
            AppDriver.child(bin, "Caja 01");
            // A search narrows the page to one match and cancelling brings back forty. After a
            // second search, the next button still reaches "Caja 41".
            AppDriver.search(home, "caja 02");
            assertEquals(1, bin.getChildCount());
            shadowOf(home).clickMenuItem(R.id.action_search_cancel);
            assertEquals(40, bin.getChildCount());
            AppDriver.search(home, "caja 03");
            home.findViewById(R.id.actionPaginatorNext).performClick();
            AppDriver.child(bin, "Caja 41");
        }
    }
}
