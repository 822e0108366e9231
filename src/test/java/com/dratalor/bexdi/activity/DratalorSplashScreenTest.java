/*
 * Exercises the splash screen's start-up paths through AppDriver. Permissions are answered first,
 * then the first-run dialog, and the splash then hands over to either the server-registration
 * screen or the login screen. The saved setup is read back from KMPreferences on the application
 * context, where later screens would read it. Refusing the permissions or cancelling the dialog is
 * expected to finish the splash.
 */
package com.dratalor.bexdi.activity;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.dratalor.bexdi.AppDriver;
import com.dratalor.bexdi.R;
import com.dratalor.bexdi.util.PKPermission;
import com.lanvitro.core.util.KMPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DratalorSplashScreenTest {

    @Test
    public void firstLaunchSavesTheSetupAndOpensTheServerScreen() throws Exception {
        DratalorSplashScreen splash = AppDriver.launch().get();
        AppDriver.answerPermissions(splash, true);
        // The month is passed zero-based: the 2 given here is expected back as 3 in "1990-3-5",
        // with no zero padding.
        AppDriver.answerFirstRunDialog(true, 1990, 2, 5);
        AppDriver.next(splash, DratalorRegisterServer.class);

        android.content.Context app = RuntimeEnvironment.getApplication();
        assertEquals("F", KMPreferences.getStringPreference(app, ".user.sex", ""));
        assertEquals("1990-3-5", KMPreferences.getStringPreference(app, "com.dratalor.bexdi.user.brith.date", ""));
        assertTrue(KMPreferences.getBooleanPreference(app, "com.dratalor.bexdi.server.register.init", false));
        // Each of the five media kinds must get its own folder: a path that ends in the kind's
        // name and exists as a directory once setup ends.
        for (String kind : new String[]{"pdf", "image", "audio", "video", "profile"}) {
            String path = KMPreferences.getStringPreference(app, "com.dratalor.bexdi.path." + kind, "");
            assertTrue(kind, path.endsWith(kind) && new File(path).isDirectory());
        }
        int width = KMPreferences.getIntPreference(app, "lanvitro.framework.dimensioner.width", 0);
        // The grid's cell count follows the stored screen width at one cell per 160 units, rounded
        // up: a width of 1080 gives ceil(6.75) = 7 cells.
        assertEquals((int) Math.ceil(width / 160f), KMPreferences.getIntPreference(app, "com.dratalor.bexdi.cell.count.gridlayout", 0));
        // The default of -1 makes this fail unless some orientation was saved.
        assertTrue(KMPreferences.getIntPreference(app, "com.dratalor.bexdi.screen.orientation", -1) >= 0);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aLaterLaunchWithTheServerRegisteredOpensTheLogin() throws Exception {
        DratalorSplashScreen first = AppDriver.launch().get();
        AppDriver.answerPermissions(first, true);
        AppDriver.answerFirstRunDialog(false, 1990, 2, 5);
        AppDriver.next(first, DratalorRegisterServer.class);
        // Setting the registered flag by hand makes the next launch take the branch for a server
        // that is already registered.
        KMPreferences.saveBooleanPreference(RuntimeEnvironment.getApplication(), "com.dratalor.bexdi.server.register", true);

        AppDriver.next(AppDriver.launch().get(), DratalorLogin.class);
    }

    @Test
    public void refusingThePermissionsShowsTheClosingDialog() throws Exception {
        DratalorSplashScreen splash = AppDriver.launch().get();
        AppDriver.answerPermissions(splash, false);
        AlertDialog closing = (AlertDialog) AppDriver.latestDialog();
        assertTrue(closing.isShowing());
        closing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aDeniedPermissionIsAskedForAgainFromItsRow() throws Exception {
        DratalorSplashScreen splash = AppDriver.launch().get();
        // The splash asks for permissions by starting PKPermission for a result; building that
        // activity from the same intent lets the test drive the permission list directly.
        PKPermission permission = Robolectric.buildActivity(PKPermission.class, shadowOf(splash).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView list = (RecyclerView) permission.findViewById(R.id.listRecyclerView);
        AppDriver.row(list, "").performClick();
        ShadowActivity.PermissionsRequest first = shadowOf(permission).getLastRequestedPermission();
        // Deny the request, then have the package manager report that a rationale should be shown,
        // so the second click meets a permission that was already denied.
        permission.onRequestPermissionsResult(first.requestCode, first.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(permission.getPackageManager()).setShouldShowRequestPermissionRationale(first.requestedPermissions[0], true);
        AppDriver.row(list, "").performClick();
        // assertNotSame compares identity, so a new request object proves the row asked again.
        assertNotSame(first, shadowOf(permission).getLastRequestedPermission());
    }

    @Test
    public void cancellingTheFirstRunDialogFinishesTheApp() throws Exception {
        DratalorSplashScreen splash = AppDriver.launch().get();
        AppDriver.answerPermissions(splash, true);
        ((AlertDialog) AppDriver.latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertTrue(splash.isFinishing());
        // The cancelled dialog must not have saved the init flag, which stays at its false
        // default.
        assertEquals(false, KMPreferences.getBooleanPreference(RuntimeEnvironment.getApplication(), "com.dratalor.bexdi.server.register.init", false));
    }
}
