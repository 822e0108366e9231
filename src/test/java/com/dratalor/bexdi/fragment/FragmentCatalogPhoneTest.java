/*
 * Drives the catalog screen of the home activity against a StandInServer, one per test, closed by
 * try-with-resources. Each test seeds extra folders through server.call, opens the catalog with
 * the catalog helper, then acts through rows, row popups, dialogs and the toolbar menu, waiting on
 * AppDriver for the asynchronous reloads. Results are checked on screen and, where the screen
 * could be stale, by asking the server directly. The root listing holds at least Manuales,
 * Fotografías and Solo lectura, with manual.pdf inside Manuales and plaza.png inside Fotografías.
 */
package com.dratalor.bexdi.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dratalor.bexdi.AppDriver;
import com.dratalor.bexdi.R;
import com.dratalor.bexdi.StandInServer;
import com.dratalor.bexdi.activity.DratalorHome;
import com.dratalor.bexdi.activity.DratalorPreview;
import com.lanvitro.core.util.KMPreferences;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentCatalogPhoneTest {
    /**
     * TemporaryFolder supplies the upload test's picked file and its download folder, and removes
     * both after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Opens the catalog from the home screen's sub-item and returns its list once the root has
     * loaded. The Manuales row is the signal that the first listing reached the adapter, so
     * callers can look rows up at once. Calling it again on the same home reloads the root.
     */
    static RecyclerView catalog(DratalorHome aHome) throws Exception {
        aHome.findViewById(R.id.subItemCatalog).performClick();
        AppDriver.idle();
        RecyclerView list = (RecyclerView) aHome.findViewById(R.id.recycleViewCatalog);
        AppDriver.waitForRow(list, "Manuales");
        return list;
    }

    @Test
    public void browsesIntoAFolderAndBack() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            // a name that holds the letters of a refusal's key
            server.call(home, "createFolderService", new JSONObject().put("folder_id", "1").put("folder", "Barcode"));
            RecyclerView list = catalog(home);
            // Folder 1 is the root here: the folder created there appears next to the others
            // before any navigation.
            AppDriver.waitForRow(list, "Barcode");
            AppDriver.row(list, "Manuales").performClick();
            AppDriver.waitForRow(list, "manual.pdf");
            // The back-folder action returns to the parent; Fotografías showing again while
            // manual.pdf is gone proves the root was relisted rather than the old rows kept.
            shadowOf(home).clickMenuItem(R.id.action_back_folder);
            AppDriver.waitForRow(list, "Fotografías");
            assertNull(AppDriver.row(list, "manual.pdf"));
        }
    }

    @Test
    public void pagesThroughAFolderOfMoreThanFortyRows() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            // 41 folders in folder 2, the one behind the Fotografías row, plus its plaza.png make
            // 42 rows, which the paginator splits into "1 de 2"; the file is expected after the
            // folders, on page 2.
            for (int i = 1; i <= 41; i++) {
                server.call(home, "createFolderService", new JSONObject().put("folder_id", "2").put("folder", String.format("Rollo %02d", i)));
            }
            RecyclerView list = catalog(home);
            AppDriver.row(list, "Fotografías").performClick();
            AppDriver.waitForRow(list, "Rollo 01");
            TextView pages = (TextView) home.findViewById(R.id.paginatorText);
            assertEquals("1 de 2", pages.getText().toString());
            home.findViewById(R.id.actionPaginatorNext).performClick();
            AppDriver.waitForRow(list, "plaza.png");
            assertEquals("2 de 2", pages.getText().toString());
            // Going back must reload page 1 rows, not just change the label.
            home.findViewById(R.id.actionPaginatorPrevious).performClick();
            AppDriver.waitForRow(list, "Rollo 01");
            assertEquals("1 de 2", pages.getText().toString());
        }
    }

    @Test
    public void createsAFolderAndCancels() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            RecyclerView list = catalog(home);
            home.findViewById(R.id.btnAddNewFolder).performClick();
            ((EditText) AppDriver.latestDialog().findViewById(R.id.editNameFolder)).setText("Planos");
            // OK sends the name to the server, and the new folder must show in the open listing
            // without a manual refresh.
            AppDriver.latestDialog().findViewById(R.id.btnDlgOk).performClick();
            AppDriver.waitForRow(list, "Planos");

            home.findViewById(R.id.btnAddNewFolder).performClick();
            ((EditText) AppDriver.latestDialog().findViewById(R.id.editNameFolder)).setText("Mapas");
            AppDriver.latestDialog().findViewById(R.id.btnDlgCancel).performClick();
            // latestDialog still refers to the naming dialog, which cancel has dismissed.
            assertFalse(AppDriver.latestDialog().isShowing());
            // The server's listing of the root proves that cancel sent nothing, which a possibly
            // stale screen could not.
            assertFalse(server.call(home, "getDirectoryService", new JSONObject().put("folder_id", "1")).toString().contains("Mapas"));
        }
    }

    @Test
    public void renamesAFolderAndAFile() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            RecyclerView list = catalog(home);
            AppDriver.pick(AppDriver.row(list, "Fotografías"), "Renombrar");
            // After the popup choice a dialog must be confirmed before the naming dialog appears,
            // prefilled with the current name.
            AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
            EditText name = (EditText) AppDriver.latestDialog().findViewById(R.id.editNameFolder);
            assertEquals("Fotografías", name.getText().toString());
            name.setText("Imágenes");
            AppDriver.latestDialog().findViewById(R.id.btnDlgOk).performClick();
            AppDriver.waitForRow(list, "Imágenes");

            AppDriver.row(list, "Manuales").performClick();
            AppDriver.pick(AppDriver.waitForRow(list, "manual.pdf"), "Renombrar");
            AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
            ((EditText) AppDriver.latestDialog().findViewById(R.id.editNameFolder)).setText("guia");
            // Only the base name was typed; the listing is expected to keep the extension and show
            // guia.pdf.
            AppDriver.latestDialog().findViewById(R.id.btnDlgOk).performClick();
            AppDriver.waitForRow(list, "guia.pdf");
        }
    }

    @Test
    public void deletesAFolderAndAFileAndShowsDetails() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            RecyclerView list = catalog(home);
            AppDriver.pick(AppDriver.row(list, "Manuales"), "Detalles");
            // The details dialog for Manuales must show its server date; the positive answer then
            // closes it.
            assertTrue(AppDriver.shows(AppDriver.latestDialog().getWindow().getDecorView(), "2026-01-12 11:00:00"));
            AppDriver.answer(DialogInterface.BUTTON_POSITIVE);

            AppDriver.row(list, "Fotografías").performClick();
            AppDriver.pick(AppDriver.waitForRow(list, "plaza.png"), "Eliminar");
            AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
            // Deletion reloads asynchronously, so the test polls until the row is absent instead
            // of asserting at once.
            AppDriver.waitFor("the file to go", () -> AppDriver.row(list, "plaza.png") == null);
            shadowOf(home).clickMenuItem(R.id.action_back_folder);
            // The same popup path removes a folder from the root listing.
            AppDriver.pick(AppDriver.waitForRow(list, "Fotografías"), "Eliminar");
            AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
            AppDriver.waitFor("the folder to go", () -> AppDriver.row(list, "Fotografías") == null);
        }
    }

    @Test
    public void uploadsAFileAndDownloadsTheSameBytes() throws Exception {
        // an image of two upload parts of 4 MB, and of several download parts
        byte[] content = new byte[8 * 1024 * 1024];
        // A fixed seed makes the 8 MB of content repeatable, so a failed byte comparison
        // reproduces.
        new Random(7).nextBytes(content);
        File picked = folder.newFile("informe.jpg");
        Files.write(picked.toPath(), content);
        File downloads = folder.newFolder("image");
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            // The download folder is set as the image path, so the jpg is expected to land there
            // through the app's own path setting.
            KMPreferences.saveStringPreference(home, "com.dratalor.bexdi.path.image", downloads.getPath());
            RecyclerView list = catalog(home);
            AppDriver.row(list, "Manuales").performClick();
            AppDriver.waitForRow(list, "manual.pdf");

            home.findViewById(R.id.btnFileUpload).performClick();
            ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
            // The upload button opens a chooser for a result; feeding back the picked file's Uri
            // plays the user's choice.
            shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            AppDriver.pick(AppDriver.waitForRow(list, "informe.jpg"), "Descargar");
            File downloaded = new File(downloads, "informe.jpg");
            // Wait for the full 8 MB length, so a partly written file is never compared.
            AppDriver.waitFor("the download", () -> downloaded.length() == content.length);
            assertArrayEquals(content, Files.readAllBytes(downloaded.toPath()));
            // Point the image path at a subfolder that does not exist; the second download is
            // expected to end in the error message.
            KMPreferences.saveStringPreference(home, "com.dratalor.bexdi.path.image", new File(downloads, "falta").getPath());
            AppDriver.pick(AppDriver.row(list, "informe.jpg"), "Descargar");
            AppDriver.waitForText(home, "Error al descargar la archivo.");

            // After folder 3 is deleted on the server, the same upload is expected to end in the
            // upload error.
            for (int i = 0; i < 2; i++) server.call(home, "deleteFolderService", new JSONObject().put("folder_id", "3"));
            home.findViewById(R.id.btnFileUpload).performClick();
            shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            AppDriver.waitForText(home, "Error no se pudo subir el archivo.");
        }
    }

    @Test
    public void aPdfRowAndThePreviewEntryOpenThePreview() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            RecyclerView list = catalog(home);
            AppDriver.row(list, "Manuales").performClick();
            AppDriver.waitForRow(list, "manual.pdf").performClick();
            // getNextStartedActivity removes the intent it returns, so the menu path below reads
            // its own intent, not the row click's.
            Intent preview = shadowOf(home).getNextStartedActivity();
            assertEquals(DratalorPreview.class.getName(), preview.getComponent().getClassName());
            // The extra carries id 1, the document behind manual.pdf.
            assertEquals("1", preview.getStringExtra("com.dratalor.bexdi.id.object.priview"));
            AppDriver.pick(AppDriver.row(list, "manual.pdf"), "Vista previa");
            assertEquals("1", shadowOf(home).getNextStartedActivity().getStringExtra("com.dratalor.bexdi.id.object.priview"));
        }
    }

    @Test
    public void switchesBetweenListAndGridAndSearches() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            RecyclerView list = catalog(home);
            // The catalog opens in grid mode; the list action swaps the layout manager, and list
            // rows show the date with its "Fecha: " label.
            assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
            shadowOf(home).clickMenuItem(R.id.action_list);
            assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
            assertTrue(AppDriver.shows(AppDriver.row(list, "Manuales"), "Fecha: 2026-01-12 11:00:00"));
            shadowOf(home).clickMenuItem(R.id.action_grid);
            assertTrue(list.getLayoutManager() instanceof GridLayoutManager);

            AppDriver.search(home, "foto");
            // "foto" narrows the root to one match, and the no-match message must stay hidden
            // while a result exists.
            AppDriver.waitFor("the search", () -> AppDriver.row(list, "Manuales") == null);
            assertEquals(1, list.getAdapter().getItemCount());
            assertFalse(AppDriver.shows(home.getWindow().getDecorView(), "No se encontró ninguna coencidencia."));
            // Cancelling the search restores the full root listing.
            shadowOf(home).clickMenuItem(R.id.action_search_cancel);
            AppDriver.waitForRow(list, "Manuales");

            AppDriver.search(home, "zzz");
            AppDriver.waitForText(home, "No se encontró ninguna coencidencia.");
            assertEquals(0, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void aFolderWithoutRightsOffersOnlyItsDetails() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            RecyclerView list = catalog(home);
            // The popup for a folder without rights must list Detalles alone, while Manuales lists
            // all three actions in this order.
            AppDriver.clickable((android.view.ViewGroup) AppDriver.row(list, "Solo lectura")).performClick();
            assertEquals(Arrays.asList("Detalles"), AppDriver.popupTitles());
            AppDriver.clickable((android.view.ViewGroup) AppDriver.row(list, "Manuales")).performClick();
            assertEquals(Arrays.asList("Detalles", "Renombrar", "Eliminar"), AppDriver.popupTitles());
        }
    }

    @Test
    public void anExpiredSessionDuringAListingLeadsToTheSessionDialog() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            RecyclerView list = catalog(home);
            // Keep the valid token so it can be restored after the unaccepted one.
            String token = KMPreferences.getStringPreference(home, "com.dratalor.bexdi.token.key", "");
            // Swapping in a token the server does not accept makes the next listing fail into the
            // session dialog.
            KMPreferences.saveStringPreference(home, "com.dratalor.bexdi.token.key", "caducado");
            AppDriver.row(list, "Manuales").performClick();
            AppDriver.waitFor("the session dialog", () -> AppDriver.shows(AppDriver.latestDialog().getWindow().getDecorView(), "Estado de la Sesión"));

            // a refused page change leaves the next folder's load to rebuild the paginator
            KMPreferences.saveStringPreference(home, "com.dratalor.bexdi.token.key", token);
            for (int i = 1; i <= 41; i++) {
                server.call(home, "createFolderService", new JSONObject().put("folder_id", "1").put("folder", String.format("Caja %02d", i)));
            }
            // 41 folders in the root plus the ones already there give two pages on reload.
            RecyclerView root = catalog(home);
            AppDriver.waitForRow(root, "Caja 01");
            TextView pages = (TextView) home.findViewById(R.id.paginatorText);
            assertEquals("1 de 2", pages.getText().toString());
            KMPreferences.saveStringPreference(home, "com.dratalor.bexdi.token.key", "caducado");
            // With the unaccepted token the page change is refused, so page 2 never loads.
            home.findViewById(R.id.actionPaginatorNext).performClick();
            AppDriver.idle();
            KMPreferences.saveStringPreference(home, "com.dratalor.bexdi.token.key", token);
            // Caja 01 is new and empty; opening it must rebuild the paginator to "1 de 1" instead
            // of keeping the root's two pages.
            AppDriver.row(root, "Caja 01").performClick();
            AppDriver.waitFor("the empty folder", () -> AppDriver.row(root, "Caja 01") == null);
            assertEquals("1 de 1", pages.getText().toString());
        }
    }
}
