/*
 * Checks under Robolectric that the registration screen's register button shows its progress
 * message and that its back button finishes the activity.
 */
package com.dratalor.bexdi.activity;

import com.dratalor.bexdi.AppDriver;
import com.dratalor.bexdi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DratalorRegisterTest {

    @Test
    public void theButtonShowsItsSnackbarAndBackCloses() throws Exception {
        DratalorRegister screen = Robolectric.buildActivity(DratalorRegister.class).setup().get();
        screen.findViewById(R.id.btnUserRegister).performClick();
        AppDriver.waitForText(screen, "Registrando el perfil de usuario");
        screen.findViewById(R.id.btnBack).performClick();
        // isFinishing is true once finish() has run, so back must end the activity itself.
        assertTrue(screen.isFinishing());
    }
}
