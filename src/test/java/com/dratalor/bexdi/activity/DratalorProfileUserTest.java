/*
 * Tests the profile screen opened from home's drawer header. It covers editing fields, choosing a
 * country from a dialog, and picking and cropping a photo. Saving is checked against the server by
 * reading the profile back through StandInServer.call with getProfileService. The same action
 * button first enables editing and then saves. Every test reaches the screen only after home has
 * stored the profile in preferences.
 */
package com.dratalor.bexdi.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dratalor.bexdi.AppDriver;
import com.dratalor.bexdi.R;
import com.dratalor.bexdi.StandInServer;
import com.lanvitro.core.util.KMPreferences;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode lets the test encode and decode real PNG and JPEG bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DratalorProfileUserTest {
    /**
     * Profile image folder; open points the profile path preference at it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Logs in, lets the home screen store the profile, and opens the profile from the drawer header. */
    private DratalorProfileUser open(StandInServer aServer) throws Exception {
        // Home is the source of the stored profile, so it must load before the profile screen
        // opens.
        DratalorHome home = AppDriver.home(aServer);
        KMPreferences.saveStringPreference(home, "com.dratalor.bexdi.path.profile", folder.getRoot().getPath());
        // A non-empty stored profile id shows home finished saving the profile.
        AppDriver.waitFor("the profile", () -> !KMPreferences.getStringPreference(home, "com.dratalor.bexdi.profile.id", "").isEmpty());
        home.findViewById(R.id.lytprofileimage).performClick();
        DratalorProfileUser profile = AppDriver.next(home, DratalorProfileUser.class);
        // The country field reading "Cuba" shows the country list has loaded and matched the
        // stored country.
        AppDriver.waitFor("the countries", () -> ((TextView) profile.findViewById(R.id.editProfileCountry)).getText().toString().equals("Cuba"));
        return profile;
    }

    /**
     * Reads the profile as the server now holds it, independent of what the screen shows.
     */
    private JSONObject storedProfile(StandInServer aServer, Activity aActivity) throws Exception {
        return ((JSONObject) aServer.call(aActivity, "getProfileService", new JSONObject())).getJSONObject("profile");
    }

    @Test
    public void editsTheProfileAndItsPhoto() throws Exception {
        // A 60 by 40 solid PNG stands as the picked photo; its width and height differ so the
        // crop's effect can be seen later.
        File picked = folder.newFile("foto.png");
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff1e88e5);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (StandInServer server = new StandInServer()) {
            DratalorProfileUser profile = open(server);
            assertEquals("Ana Pérez", ((TextView) profile.findViewById(R.id.txtProfileName)).getText().toString());
            profile.findViewById(R.id.actionEditProfileUser).performClick();
            assertTrue(profile.findViewById(R.id.editProfileName).isEnabled());

            ((EditText) profile.findViewById(R.id.editProfileName)).setText("Ana María Pérez");
            ((EditText) profile.findViewById(R.id.editProfileCity)).setText("Madrid");
            // The male button is expected to store gender "M".
            profile.findViewById(R.id.btnProfileMale).performClick();
            profile.findViewById(R.id.editProfileCountry).performClick();
            AlertDialog countries = (AlertDialog) AppDriver.latestDialog();
            // Clicks the second list entry, which the test expects to be España, stored as country
            // id "2".
            countries.getListView().performItemClick(null, 1, 1);
            AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
            assertEquals("España", ((TextView) profile.findViewById(R.id.editProfileCountry)).getText().toString());

            // Tapping the photo starts the image picker under Crop.REQUEST_PICK.
            profile.findViewById(R.id.profile_image).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
            assertEquals(Crop.REQUEST_PICK, pick.requestCode);
            // Returning the file's URI as the picked image makes the screen start the cropper
            // next.
            shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
            CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
            // Presses Done on every poll of the wait, which ends once the cropper is finishing.
            AppDriver.waitFor("the crop", () -> {
                cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
                return cropper.isFinishing();
            });
            // The cropper's result is handed back to the profile screen, which writes
            // img_profile.jpg into the folder.
            shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            File saved = new File(folder.getRoot(), "img_profile.jpg");
            assertTrue(saved.length() > 0);

            // The second click on the edit action saves the changes.
            profile.findViewById(R.id.actionEditProfileUser).performClick();
            AppDriver.waitForText(profile, "El perfil ha sido actualizado.");
            JSONObject stored = storedProfile(server, profile);
            assertEquals("Ana María Pérez", stored.getString("fullname"));
            assertEquals("Madrid", stored.getString("city"));
            assertEquals("M", stored.getString("gender"));
            assertEquals("2", stored.getString("country_id"));
            // The reply's base64 "data" field holds the uploaded photo; a square result from the
            // 60 by 40 source shows the crop was what got uploaded.
            byte[] data = android.util.Base64.decode(((JSONObject) server.call(profile, "getProfileService", new JSONObject())).getString("data"), 0);
            Bitmap uploaded = android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length);
            assertEquals(uploaded.getWidth(), uploaded.getHeight());
        }
    }

    @Test
    public void aSaveWithoutTouchingTheCountryOrTheAddressKeepsThem() throws Exception {
        try (StandInServer server = new StandInServer()) {
            // Sets the country through the server first, so the screen opens with a country other
            // than the one open waits for.
            server.call(AppDriver.home(server), "updateProfileService", new JSONObject().put("country", "MX"));
            DratalorProfileUser profile = null;
            profile = openAgain(server);
            // Two clicks: the first enables editing and the second saves with nothing changed.
            profile.findViewById(R.id.actionEditProfileUser).performClick();
            profile.findViewById(R.id.actionEditProfileUser).performClick();
            AppDriver.waitForText(profile, "El perfil ha sido actualizado.");
            // The country stays at id "3" and the address at "Calle 23", so an untouched save must
            // not clear them.
            assertEquals("3", storedProfile(server, profile).getString("country_id"));
            assertEquals("Calle 23", storedProfile(server, profile).getString("address"));
        }
    }

    private DratalorProfileUser openAgain(StandInServer aServer) throws Exception {
        DratalorHome home = AppDriver.home(aServer);
        // Waits until home has stored country "3", the value the earlier update is expected to
        // produce.
        AppDriver.waitFor("the profile", () -> KMPreferences.getStringPreference(home, "com.dratalor.bexdi.profile.country", "").equals("3"));
        home.findViewById(R.id.lytprofileimage).performClick();
        DratalorProfileUser profile = AppDriver.next(home, DratalorProfileUser.class);
        // The country field is expected to show México for that id.
        AppDriver.waitFor("the countries", () -> ((TextView) profile.findViewById(R.id.editProfileCountry)).getText().toString().equals("México"));
        return profile;
    }

    @Test
    public void anEmptyNameShowsItsSnackbarAndTheOtherActionsLeave() throws Exception {
        try (StandInServer server = new StandInServer()) {
            DratalorProfileUser profile = open(server);
            profile.findViewById(R.id.actionEditProfileUser).performClick();
            ((EditText) profile.findViewById(R.id.editProfileName)).setText("");
            profile.findViewById(R.id.actionEditProfileUser).performClick();
            AppDriver.waitForText(profile, "El nombre no puede ser vacio.");
            // Waits a second and drains the main looper, so a save started by the click would have
            // landed before the name is checked.
            Thread.sleep(1000);
            AppDriver.idle();
            // Both the stored preference and the server copy keep the old name.
            assertEquals("Ana Pérez", KMPreferences.getStringPreference(profile, "com.dratalor.bexdi.profile.fullname", ""));
            assertEquals("Ana Pérez", storedProfile(server, profile).getString("fullname"));

            // The change-password action opens the password-reset screen.
            profile.findViewById(R.id.actionProfileChangePassword).performClick();
            assertEquals(DratalorForgetPassword.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
            profile.findViewById(R.id.actionBackProfileUser).performClick();
            assertTrue(profile.isFinishing());
        }
    }
}
