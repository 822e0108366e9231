package com.dratalor.bexdi;

import com.dratalor.bexdi.activity.DratalorRegisterServer;
import com.dratalor.bexdi.activity.DratalorSplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertNotNull;

/**
 * The app's start, as the README runs it: the launcher's first-run path, writing a picture of each
 * screen it reaches to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        DratalorSplashScreen splash = AppDriver.launch().get();
        AppDriver.screenshot(splash, "01-splash");
        AppDriver.answerPermissions(splash, true);
        AppDriver.screenshot(AppDriver.latestDialog().getWindow().getDecorView(), "02-first-run-dialog");
        AppDriver.answerFirstRunDialog(true, 1990, 2, 5);
        AppDriver.screenshot(splash, "03-splash");
        DratalorRegisterServer server = AppDriver.next(splash, DratalorRegisterServer.class);
        assertNotNull(server.findViewById(R.id.btnTest));
        AppDriver.screenshot(server, "04-register-server");
    }
}
