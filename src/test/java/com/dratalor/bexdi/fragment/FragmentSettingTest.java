/*
 * Opens the settings section with a StandInServer and checks the repository fields: host, this
 * server's port and HTTP chosen. The connection test button must end up reading "Correcto", and
 * saving must store an edited host in preferences. The repository button is clicked once before
 * the test button is looked up and again after the host changes; only that second click is checked
 * against the stored value.
 */
package com.dratalor.bexdi.fragment;

import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dratalor.bexdi.AppDriver;
import com.dratalor.bexdi.R;
import com.dratalor.bexdi.StandInServer;
import com.dratalor.bexdi.activity.DratalorHome;
import com.lanvitro.core.util.KMPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FragmentSettingTest {

    @Test
    public void showsTestsAndSavesTheServer() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorHome home = AppDriver.home(server);
            home.findViewById(R.id.itemSetting).performClick();
            AppDriver.idle();
            EditText editServer = (EditText) home.findViewById(R.id.editServer);
            EditText editPort = (EditText) home.findViewById(R.id.editPort);
            // The host field must show the loopback address and the port field this server's port.
            assertEquals("127.0.0.1", editServer.getText().toString());
            assertEquals(String.valueOf(server.port), editPort.getText().toString());
            assertTrue(((RadioButton) home.findViewById(R.id.chbHttp)).isChecked());

            home.findViewById(R.id.btnSettinRepository).performClick();
            Button test = (Button) home.findViewById(R.id.btnTest);
            // The button's text becomes "Correcto" once the connection check completes, so the
            // test waits on the text.
            test.performClick();
            AppDriver.waitFor("Correcto", () -> test.getText().toString().equals("Correcto"));

            // After the edit, the repository button must write the new host under the server
            // preference key.
            editServer.setText("localhost");
            home.findViewById(R.id.btnSettinRepository).performClick();
            assertEquals("localhost", KMPreferences.getStringPreference(home, "com.dratalor.bexdi.server.txt.register", ""));
        }
    }
}
