/*
 * Exercises the framework's utility classes under Robolectric. It covers copying bundled SQL
 * assets, clearing directories, and opening and finishing activities. It also covers checking
 * whether intents can be handled, validating and formatting strings, dates, times and distances,
 * and choosing and storing languages. Finally, it reads GPS and network state from shadowed system
 * services. Each test first sets up file or shadow state, then asserts on the helpers' return
 * values or stored preferences.
 */
package com.lanvitro.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.Toolbar;

import com.dratalor.bexdi.R;
import com.lanvitro.core.activity.KMApplicationTest;
import com.lanvitro.core.activity.KMSearchView;
import com.lanvitro.core.thread.KMClearDirectoryRun;
import com.lanvitro.core.thread.KMCopyDBRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KMUtilTest {
    /**
     * Gives each test a fresh directory that JUnit deletes afterwards, so the copy and clear runs
     * stay inside it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void copiesTheSqlAssetsAndClearsDirectories() throws Exception {
        KMApplicationTest.FirstScreen screen = Robolectric.buildActivity(KMApplicationTest.FirstScreen.class).setup().get();
        // The runnable is called directly with run(), so it completes on the test thread before
        // framework.sql is read back.
        new KMCopyDBRun(screen, context.getAssets(), folder.getRoot().getPath()).run();
        assertTrue(new String(Files.readAllBytes(new File(folder.getRoot(), "framework.sql").toPath()), "UTF-8").startsWith("-- Base de datos"));

        File root = folder.newFolder("temporal");
        new File(root, "a/b").mkdirs();
        Files.write(new File(root, "a/b/c.txt").toPath(), new byte[]{1});
        new KMClearDirectoryRun(root.getPath(), false).run();
        assertTrue(root.isDirectory());
        assertEquals(0, root.list().length);
        // A subfolder is added so the second clear has content to remove before true deletes the
        // root itself.
        new File(root, "d").mkdir();
        new KMClearDirectoryRun(root.getPath(), true).run();
        assertFalse(root.exists());
    }

    @Test
    public void opensActivitiesAndTellsWhatCanBeOpened() {
        Activity from = Robolectric.buildActivity(KMApplicationTest.FirstScreen.class).setup().get();
        assertFalse(KMIntentHelper.isAvailable(context, "com.dratalor.bexdi.NINGUNA"));
        assertFalse(KMIntentHelper.isAvailable(context, Intent.ACTION_VIEW, Uri.parse("bexdi://nada")));
        assertTrue(KMIntentHelper.isAvailable(context, new Intent(context, KMSearchView.class)));

        KMIntentHelper.openActivity(from, KMSearchView.class, KMIntentHelper.AnimationActivity.FADE, false);
        // With false, the target is started from the caller, seen through the shadow's next
        // started activity, and the caller keeps running.
        assertEquals(KMSearchView.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertFalse(from.isFinishing());
        // Passing an activity instance instead of a class starts that instance's class, and true
        // also finishes the caller.
        KMIntentHelper.openActivity(from, from, KMIntentHelper.AnimationActivity.LEFT, true);
        assertEquals(from.getClass().getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertTrue(from.isFinishing());

        Activity other = Robolectric.buildActivity(KMApplicationTest.FirstScreen.class).setup().get();
        KMIntentHelper.backActivity(other, KMSearchView.class, KMIntentHelper.AnimationActivity.RIGHT);
        assertTrue(other.isFinishing());
    }

    @Test
    public void checksAndFormatsTexts() throws Exception {
        assertTrue(KMStringHelper.isValidEmail("ana@bexdi.test"));
        assertFalse(KMStringHelper.isValidEmail("ana@"));
        assertFalse(KMStringHelper.isValidEmail(""));
        assertTrue(KMStringHelper.isValidClinicHistory("12-345"));
        assertFalse(KMStringHelper.isValidClinicHistory("1"));
        assertTrue(KMStringHelper.isValidPhoneNumber("+53 7 555 0101"));
        assertFalse(KMStringHelper.isValidPhoneNumber(""));
        assertTrue(KMStringHelper.isValidMobile("5550101"));
        assertFalse(KMStringHelper.isValidMobile("telefono"));
        // A digits-only number passes, while letters or a five-digit number fail.
        assertFalse(KMStringHelper.isValidMobile("12345"));
        assertEquals("Hola", KMStringHelper.setFirstLetterToUpperCase("hola"));
        assertEquals("/a/b.pdf", KMStringHelper.getPath(Uri.parse("file:///a/b.pdf")));
        assertEquals("", KMStringHelper.getPath(null));
        Date date = new Date(1767225600007L);
        // Formatting and parsing with the empty pattern must give back a Date equal to the
        // millisecond, so that pattern keeps the full time.
        assertEquals(date, KMStringHelper.stringToDate("", KMStringHelper.dateToString("", date)));
        assertEquals("17/12/2026", KMStringHelper.dateToString("dd/MM/yyyy", KMStringHelper.stringToDate("yyyy-MM-dd", "2026-12-17")));

        Toolbar toolbar = new Toolbar(Robolectric.buildActivity(KMApplicationTest.FirstScreen.class).setup().get());
        toolbar.setTitle("Bexdi");
        // The helper finds the TextView inside the Toolbar that shows its title, so its text
        // equals the title just set.
        assertEquals("Bexdi", KMStringHelper.getActionBarTextView(toolbar).getText().toString());
        assertEquals("098f6bcd4621d373cade4e832627b4f6", KMMainBoard.getInstance(context).getCipher("test"));
    }

    @Test
    public void formatsTimesDistancesAndLanguages() {
        // 3725 seconds is 3600 + 2*60 + 5. The value 3600 keeps its zero minutes and seconds,
        // while 5 drops the empty hour and minute parts.
        assertEquals("1h 2m 5s", KMMainBoard.formatTime(3725));
        assertEquals("1h 0m 0s", KMMainBoard.formatTime(3600));
        assertEquals("5s", KMMainBoard.formatTime(5));
        assertEquals("999m", KMMainBoard.formatDistance(999));
        // 999 stays in metres, while 1500 is shown as 1.5 with a km suffix.
        assertEquals("1.5km", KMMainBoard.formatDistance(1500));

        KMMainBoard board = KMMainBoard.getInstance(context);
        assertEquals("en", board.getLanguague("en", R.array.languages));
        // A code such as "fr" that the array does not accept falls back to "es".
        assertEquals("es", board.getLanguague("fr", R.array.languages));
        board.saveLanguageDetectApplication("es", R.array.languages);
        // Saving stores the language list as one comma-separated string and the chosen code as the
        // active language.
        assertEquals("es,en", KMPreferences.getStringPreference(board.getContext(), KMKeys.LANGUAGUES, ""));
        assertEquals("es", KMPreferences.getStringPreference(board.getContext(), KMKeys.ACTIVATED_LANGUAGUE, ""));
    }

    @Test
    public void readsTheLocationAndNetworkState() {
        LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(KMSensor.hasGpsModule(context));
        assertTrue(KMSensor.hasNetworkModule(context));
        assertTrue(KMSensor.isGPSActivated(context));
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(KMSensor.isGPSActivated(context));

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        assertTrue(KMSensor.isInternetAvailable(context));
        // With only a connected Wi-Fi network set as active, the mobile-data check also reports
        // true.
        assertTrue(KMSensor.isDataMobileConnected(context));
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, down);
        // Once per-type info is set, the disconnected mobile entry decides, so an active Wi-Fi
        // network alone no longer counts as mobile data.
        assertFalse("Wi-Fi with mobile data off", KMSensor.isDataMobileConnected(context));
        shadowOf(connectivity).setActiveNetworkInfo(down);
        assertFalse(KMSensor.isInternetAvailable(context));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A null active network is reported as no internet rather than causing an error.
        assertFalse(KMSensor.isInternetAvailable(context));
        assertNotNull(connectivity);
    }
}
