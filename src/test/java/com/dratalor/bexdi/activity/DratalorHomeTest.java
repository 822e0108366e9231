package com.dratalor.bexdi.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratalor.bexdi.AppDriver;
import com.dratalor.bexdi.R;
import com.dratalor.bexdi.StandInServer;
import com.dratalor.bexdi.fragment.FragmentCatalogPhone;
import com.dratalor.bexdi.fragment.FragmentEstanteria;
import com.dratalor.bexdi.fragment.FragmentMisProyectos;
import com.dratalor.bexdi.fragment.FragmentPaperBin;
import com.dratalor.bexdi.fragment.FragmentSetting;
import com.gnzlt.AndroidVisionQRReader.QRActivity;
import com.lanvitro.core.activity.KMSearchView;
import com.lanvitro.core.util.KMPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DratalorHomeTest {
    /**
     * Temporary folder used as the profile path, so a downloaded profile image lands where the
     * test can inspect it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void openingFillsTheDrawerFromTheProfileAndTheModules() throws Exception {
        // The profile path is saved before home opens, because home writes img_profile.jpg into
        // that folder while loading the profile.
        KMPreferences.saveStringPreference(RuntimeEnvironment.getApplication(), "com.dratalor.bexdi.path.profile", folder.getRoot().getPath());
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            LinearLayout modules = (LinearLayout) home.findViewById(R.id.modulseSubMenu);
            // The module list fills asynchronously; two entries are expected from the server's
            // data.
            AppDriver.waitFor("the modules", () -> modules.getChildCount() == 2);
            assertEquals("Ana Pérez", ((TextView) home.findViewById(R.id.textProfileName)).getText().toString());
            assertTrue(AppDriver.shows(home.findViewById(R.id.profileActivated), "Investigadora"));
            // A non-empty img_profile.jpg shows the profile photo was fetched and written.
            assertTrue(new File(folder.getRoot(), "img_profile.jpg").length() > 0);

            modules.getChildAt(0).performClick();
            Intent browser = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            // Clicking the first module fires an ACTION_VIEW intent for that module's link instead
            // of an in-app screen.
            assertEquals("http://localhost/biblioteca", browser.getDataString());
        }
    }

    @Test
    public void eachDrawerEntryOpensItsScreen() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            // Pairs each drawer view id with the fragment class expected in fragment_content after
            // clicking it.
            Object[][] entries = {{R.id.subItemCatalog, FragmentCatalogPhone.class}, {R.id.subItemEstanteria, FragmentEstanteria.class},
                    {R.id.subItemMisProyectos, FragmentMisProyectos.class}, {R.id.subItemPaperbin, FragmentPaperBin.class},
                    {R.id.itemSetting, FragmentSetting.class}};
            for (Object[] entry : entries) {
                home.findViewById((Integer) entry[0]).performClick();
                // Idling lets the fragment transaction commit before the fragment manager is
                // queried.
                AppDriver.idle();
                assertEquals(entry[1], home.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getClass());
            }
            // the shelf and project screens, left at once, ask for nothing 200 ms later
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            // The drawer header starts the profile activity rather than swapping a fragment.
            home.findViewById(R.id.lytprofileimage).performClick();
            assertEquals(DratalorProfileUser.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

            // Exit asks for confirmation; the positive button of the newest dialog confirms it,
            // and the login screen must follow.
            home.findViewById(R.id.itemExit).performClick();
            ((AlertDialog) AppDriver.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppDriver.idle();
            AppDriver.next(home, DratalorLogin.class);
        }
    }

    @Test
    public void anExpiredSessionLeadsToTheLogin() throws Exception {
        try (StandInServer server = new StandInServer()) {
            server.register(RuntimeEnvironment.getApplication());
            // Home is built directly after the preferences are set, so it starts with the token
            // stored on the next line.
            AppDriver.withoutPlayServices();
            // The stored token is one the server does not accept, so home's first call is expected
            // to end with the session dialog.
            KMPreferences.saveStringPreference(RuntimeEnvironment.getApplication(), "com.dratalor.bexdi.token.key", "caducado");
            DratalorHome home = Robolectric.buildActivity(DratalorHome.class).setup().get();
            AppDriver.waitFor("the session dialog", () -> AppDriver.latestDialog() != null && AppDriver.latestDialog().isShowing());
            AlertDialog session = (AlertDialog) AppDriver.latestDialog();
            assertTrue(AppDriver.shows(session.getWindow().getDecorView(), "Estado de la Sesión"));
            // Confirming the session dialog leads to the login screen.
            session.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppDriver.idle();
            AppDriver.next(home, DratalorLogin.class);
        }
    }

    @Test
    public void theToolbarSearchReachesTheScreenAndIsKeptAsASuggestion() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            AppDriver.search(home, "manual");
            AppDriver.waitForText(home, "Manual de archivo");

            // A newly built search view showing "manual" proves the earlier query was kept as a
            // suggestion.
            KMSearchView next = Robolectric.buildActivity(KMSearchView.class).setup().get();
            assertTrue(AppDriver.shows(next.getWindow().getDecorView(), "manual"));
        }
    }

    @Test
    public void aScannedCodeOpensItsPreview() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            // The barcode action starts the scanner for a result under QR_REQUEST.
            shadowOf(home).clickMenuItem(R.id.action_barcode);
            ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(DratalorHome.QR_REQUEST, request.requestCode);
            QRActivity scanner = Robolectric.buildActivity(QRActivity.class, request.intent).setup().get();
            // The scanner's layout is reached by position: a text field at child 0 and a submit
            // button at child 1.
            LinearLayout form = (LinearLayout) ((android.view.ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
            ((EditText) form.getChildAt(0)).setText("1");
            form.getChildAt(1).performClick();
            // The scanner's result code and intent are handed back to home as if the scanner had
            // returned.
            shadowOf(home).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
            // The preview is only expected after home goes through a pause and resume cycle.
            AppDriver.pauseAndResume(home);
            Intent preview = shadowOf(home).getNextStartedActivity();
            assertEquals(DratalorPreview.class.getName(), preview.getComponent().getClassName());
            // The scanned text "1" is passed as the document id under this extra key.
            assertEquals("1", preview.getStringExtra("com.dratalor.bexdi.id.object.priview"));
        }
    }
}
