package com.dratalor.bexdi.activity;

import android.widget.Button;
import android.widget.EditText;

import com.dratalor.bexdi.AppDriver;
import com.dratalor.bexdi.R;
import com.dratalor.bexdi.StandInServer;
import com.lanvitro.core.util.KMPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DratalorRegisterServerTest {

    /**
     * Fills both fields but presses nothing, leaving each test to choose test or next.
     */
    private DratalorRegisterServer open(String aServer, String aPort) {
        DratalorRegisterServer screen = Robolectric.buildActivity(DratalorRegisterServer.class).setup().get();
        ((EditText) screen.findViewById(R.id.editServer)).setText(aServer);
        ((EditText) screen.findViewById(R.id.editPort)).setText(aPort);
        return screen;
    }

    @Test
    public void testsTheServerThenSavesItAndOpensTheLogin() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorRegisterServer screen = open("127.0.0.1", String.valueOf(server.port));
            // HTTPS is clicked and then HTTP, so HTTP is the last choice made before testing.
            screen.findViewById(R.id.chbHttps).performClick();
            screen.findViewById(R.id.chbHttp).performClick();
            Button test = (Button) screen.findViewById(R.id.btnTest);
            test.performClick();
            // The test button's label changes to "Correcto" when the server answers, and the
            // button is then disabled.
            AppDriver.waitFor("Correcto", () -> test.getText().toString().equals("Correcto"));
            assertTrue(!test.isEnabled());

            // After a successful test, next saves the server and opens the login.
            screen.findViewById(R.id.btnNextServer).performClick();
            AppDriver.next(screen, DratalorLogin.class);
            assertEquals("127.0.0.1", KMPreferences.getStringPreference(screen, "com.dratalor.bexdi.server.txt.register", ""));
            assertEquals(String.valueOf(server.port), KMPreferences.getStringPreference(screen, "com.dratalor.bexdi.port.txt.register", ""));
            assertTrue(KMPreferences.getBooleanPreference(screen, "com.dratalor.bexdi.server.register", false));
        }
    }

    @Test
    public void aServerThatDoesNotAnswerShowsTheSnackbar() throws Exception {
        // A free port is taken and its socket closed, so nothing listens there when the screen
        // tries it.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        DratalorRegisterServer screen = open("127.0.0.1", String.valueOf(closedPort));
        screen.findViewById(R.id.btnTest).performClick();
        AppDriver.waitForText(screen, "Verifique, errores en los parámetros.");
        // A failed test leaves the button's label at "Probar".
        assertEquals("Probar", ((Button) screen.findViewById(R.id.btnTest)).getText().toString());
    }

    @Test
    public void anEmptyServerIsRefused() throws Exception {
        // The port is filled but the server is empty, which must be refused before anything is
        // saved.
        DratalorRegisterServer screen = open("", "8069");
        screen.findViewById(R.id.btnNextServer).performClick();
        AppDriver.waitForText(screen, "Todos los campos son requeridos...");
        // The registered flag stays false, so nothing was stored.
        assertEquals(false, KMPreferences.getBooleanPreference(screen, "com.dratalor.bexdi.server.register", false));
    }
}
