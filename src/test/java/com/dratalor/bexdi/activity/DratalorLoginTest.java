package com.dratalor.bexdi.activity;

import android.widget.EditText;

import com.dratalor.bexdi.AppDriver;
import com.dratalor.bexdi.R;
import com.dratalor.bexdi.StandInServer;
import com.lanvitro.core.util.KMPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DratalorLoginTest {

    private DratalorLogin open(StandInServer aServer) {
        aServer.register(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(DratalorLogin.class).setup().get();
    }

    @Test
    public void theSeedUserLogsInAndIsRemembered() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorLogin login = open(server);
            // The remember box is ticked before logging in, so a later login screen is expected to
            // come back prefilled.
            login.findViewById(R.id.chbRememberPassword).performClick();
            ((EditText) login.findViewById(R.id.editUser)).setText(StandInServer.EMAIL);
            ((EditText) login.findViewById(R.id.editPassword)).setText(StandInServer.PASSWORD);
            login.findViewById(R.id.btnLogin).performClick();
            // The login screen finishing is the sign that it moved on to home.
            AppDriver.waitFor("the home screen", () -> login.isFinishing());
            // A successful login stores a 32-character token.
            assertEquals(32, KMPreferences.getStringPreference(login, "com.dratalor.bexdi.token.key", "").length());
            // The default is true, so reading false proves the flag was written as false for the
            // seed user.
            assertFalse(KMPreferences.getBooleanPreference(login, "com.dratalor.bexdi.is.admin", true));

            DratalorLogin again = Robolectric.buildActivity(DratalorLogin.class).setup().get();
            assertEquals(StandInServer.EMAIL, ((EditText) again.findViewById(R.id.editUser)).getText().toString());
            assertEquals(StandInServer.PASSWORD, ((EditText) again.findViewById(R.id.editPassword)).getText().toString());
        }
    }

    @Test
    public void aWrongPasswordShowsItsSnackbar() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorLogin login = open(server);
            AppDriver.login(login, StandInServer.EMAIL, "otra");
            AppDriver.waitForText(login, "Correo electrónico o contraseña incorrecta");
            // A refused login leaves no token stored.
            assertEquals("", KMPreferences.getStringPreference(login, "com.dratalor.bexdi.token.key", ""));
        }
    }

    @Test
    public void emptyFieldsAreRefusedAndBackReturnsToTheServerScreen() throws Exception {
        // No server is registered here; the empty-field check happens before any call.
        DratalorLogin login = Robolectric.buildActivity(DratalorLogin.class).setup().get();
        login.findViewById(R.id.btnLogin).performClick();
        AppDriver.waitForText(login, "Todos los campos son requeridos...");
        login.findViewById(R.id.actionBackLogin).performClick();
        // The back action leads to the server registration screen.
        AppDriver.next(login, DratalorRegisterServer.class);
    }
}
