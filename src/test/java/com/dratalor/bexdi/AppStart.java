/*
 * Robolectric test, with native graphics so screenshots hold real pixels, that walks splash,
 * permissions, first-run dialog, server registration, login and home through AppDriver, against a
 * StandInServer that try-with-resources closes. Each move to a new screen waits in AppDriver.next
 * until the previous activity starts it. A picture of each screen reached is written under
 * target/screens.
 */
package com.dratalor.bexdi;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.EditText;

import com.dratalor.bexdi.activity.DratalorHome;
import com.dratalor.bexdi.activity.DratalorLogin;
import com.dratalor.bexdi.activity.DratalorRegisterServer;
import com.dratalor.bexdi.activity.DratalorSplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/**
 * The app's start, as the README runs it: the launcher's first-run path against the stand-in
 * server, writing a picture of each screen it reaches to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorSplashScreen splash = AppDriver.launch().get();
            AppDriver.screenshot(splash, "01-splash");
            // Grants each of the three permissions and presses accept; the splash receives the
            // result and then shows the first-run dialog.
            AppDriver.answerPermissions(splash, true);
            AppDriver.screenshot(AppDriver.latestDialog().getWindow().getDecorView(), "02-first-run-dialog");
            // DatePicker months count from zero, so 2 is March: 5 March 1990, female.
            AppDriver.answerFirstRunDialog(true, 1990, 2, 5);
            AppDriver.screenshot(splash, "03-splash");

            DratalorRegisterServer register = AppDriver.next(splash, DratalorRegisterServer.class);
            ((EditText) register.findViewById(R.id.editServer)).setText("127.0.0.1");
            ((EditText) register.findViewById(R.id.editPort)).setText(String.valueOf(server.port));
            register.findViewById(R.id.btnTest).performClick();
            // Waits until the connection test puts "Correcto" on the screen before moving on.
            AppDriver.waitForText(register, "Correcto");
            AppDriver.screenshot(register, "04-register-server");
            register.findViewById(R.id.btnNextServer).performClick();

            DratalorLogin login = AppDriver.next(register, DratalorLogin.class);
            ((EditText) login.findViewById(R.id.editUser)).setText(StandInServer.EMAIL);
            ((EditText) login.findViewById(R.id.editPassword)).setText(StandInServer.PASSWORD);
            AppDriver.screenshot(login, "05-login");
            // Set before the click that leads into the logged-in screens.
            AppDriver.withoutPlayServices();
            login.findViewById(R.id.btnLogin).performClick();

            DratalorHome home = AppDriver.next(login, DratalorHome.class);
            // The module menu is filled asynchronously, so the screenshot waits until it has at
            // least one child.
            AppDriver.waitFor("the modules", () -> ((android.view.ViewGroup) home.findViewById(R.id.modulseSubMenu)).getChildCount() > 0);
            AppDriver.screenshot(home, "06-home");
            ((DrawerLayout) home.findViewById(R.id.drawerLayout)).openDrawer(Gravity.START);
            // Runs the main looper one second so the drawer has opened before its picture is
            // taken.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            AppDriver.screenshot(home, "07-home-drawer");
            // Checks that the drawer header shows the expected profile name for the seeded
            // account.
            assertEquals("Ana Pérez", ((android.widget.TextView) home.findViewById(R.id.textProfileName)).getText().toString());
        }
    }
}
