package com.dratalor.bexdi.activity;

import android.view.View;
import android.widget.EditText;

import com.dratalor.bexdi.AppDriver;
import com.dratalor.bexdi.R;
import com.dratalor.bexdi.StandInServer;
import com.dratalor.bexdi.rpc.JSONRPCClient;
import com.dratalor.bexdi.rpc.JSONRPCParams;
import com.dratalor.bexdi.util.DratalorKeys;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DratalorForgetPasswordTest {

    private DratalorForgetPassword open(StandInServer aServer) {
        aServer.register(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(DratalorForgetPassword.class).setup().get();
    }

    /**
     * Every step of the flow is submitted through btnSend; only the field being filled changes.
     */
    private void send(DratalorForgetPassword aScreen, int aField, String aText) {
        ((EditText) aScreen.findViewById(aField)).setText(aText);
        aScreen.findViewById(R.id.btnSend).performClick();
    }

    @Test
    public void resetsThePasswordWithTheMailedCode() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorForgetPassword screen = open(server);
            send(screen, R.id.editEmail, StandInServer.EMAIL);
            AppDriver.waitFor("the code field", () -> screen.findViewById(R.id.editCode).getVisibility() == View.VISIBLE);
            // The code is read from the server's captured output after the code field appears, so
            // the mail line has been written by then.
            send(screen, R.id.editCode, server.mailedCode(StandInServer.EMAIL));
            AppDriver.waitFor("the password field", () -> screen.findViewById(R.id.editPassword).getVisibility() == View.VISIBLE);
            send(screen, R.id.editPassword, "nueva-clave");
            AppDriver.next(screen, DratalorLogin.class);

            // The login parameters travel as one JSON string under key "0", the same shape
            // StandInServer.call builds; a token in the result proves the new password took
            // effect.
            JSONObject login = new JSONObject().put("0", new JSONObject().put("email", StandInServer.EMAIL).put("password", "nueva-clave").toString());
            JSONObject reply = JSONRPCClient.create(DratalorKeys.getUrl(screen), JSONRPCParams.Versions.VERSION_2).callJSONObject("loginService", login);
            assertTrue(reply.getJSONObject("result").has("token"));
        }
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorForgetPassword screen = open(server);
            send(screen, R.id.editEmail, StandInServer.EMAIL);
            AppDriver.waitFor("the code field", () -> screen.findViewById(R.id.editCode).getVisibility() == View.VISIBLE);
            // Sends "000000" unless that is the mailed code, in which case "111111", so the sent
            // code never matches.
            send(screen, R.id.editCode, "000000".equals(server.mailedCode(StandInServer.EMAIL)) ? "111111" : "000000");
            AppDriver.waitForText(screen, "El código no es válido.");
            // The password field must stay hidden after a refused code.
            assertEquals(View.GONE, screen.findViewById(R.id.editPassword).getVisibility());
        }
    }

    @Test
    public void anUnknownEmailIsRefused() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorForgetPassword screen = open(server);
            send(screen, R.id.editEmail, "nadie@bexdi.test");
            AppDriver.waitForText(screen, "El correo electrónico no está registrado.");
            // An unknown address never reveals the code field.
            assertEquals(View.GONE, screen.findViewById(R.id.editCode).getVisibility());
        }
    }
}
