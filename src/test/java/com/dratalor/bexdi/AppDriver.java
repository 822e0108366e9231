package com.dratalor.bexdi;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dratalor.bexdi.activity.DratalorSplashScreen;
import com.dratalor.bexdi.util.PKPermission;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a person would: the launcher, its permission screen and first-run dialog, and
 * the screens that follow.
 */
public class AppDriver {

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(String aWhat, java.util.concurrent.Callable<Boolean> aCondition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (aCondition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + aWhat);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ActivityController<DratalorSplashScreen> launch() {
        return Robolectric.buildActivity(DratalorSplashScreen.class).setup();
    }

    /**
     * Opens the permission screen the splash asked for, requests each permission from its row,
     * answers the requests, and presses a button; the result goes back to the splash.
     */
    public static void answerPermissions(DratalorSplashScreen aSplash, boolean aGrant) {
        Intent request = shadowOf(aSplash).getNextStartedActivityForResult().intent;
        PKPermission permission = Robolectric.buildActivity(PKPermission.class, request).setup().get();
        RecyclerView list = (RecyclerView) permission.findViewById(R.id.listRecyclerView);
        String[] names = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};
        int[] codes = {PKPermission.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, PKPermission.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION, PKPermission.MY_PERMISSIONS_REQUEST_CAMERA};
        for (int i = 0; i < names.length; i++) {
            layOut(list);
            list.getChildAt(i).performClick();
            if (aGrant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names[i]);
            permission.onRequestPermissionsResult(codes[i], new String[]{names[i]},
                    new int[]{aGrant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        }
        permission.findViewById(aGrant ? R.id.btnAccept : R.id.btnCancel).performClick();
        shadowOf(aSplash).receiveResult(request, shadowOf(permission).getResultCode(), shadowOf(permission).getResultIntent());
    }

    /** Answers the first-run dialog with a sex and a birth date. */
    public static void answerFirstRunDialog(boolean aFemale, int aYear, int aMonth, int aDay) {
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        if (aFemale) info.findViewById(R.id.rbf).performClick();
        info.findViewById(R.id.rlybrithDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(aYear, aMonth, aDay);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** This host has no Google Play services: the ad-id service the Facebook SDK asks for can not be bound. */
    public static void withoutPlayServices() {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** Types the credentials into the login screen and presses its button. */
    public static void login(com.dratalor.bexdi.activity.DratalorLogin aLogin, String aEmail, String aPassword) {
        ((android.widget.EditText) aLogin.findViewById(R.id.editUser)).setText(aEmail);
        ((android.widget.EditText) aLogin.findViewById(R.id.editPassword)).setText(aPassword);
        aLogin.findViewById(R.id.btnLogin).performClick();
    }

    /** Logs the seed user in through the login screen and opens the home screen it leads to. */
    public static com.dratalor.bexdi.activity.DratalorHome home(StandInServer aServer) throws Exception {
        aServer.register(RuntimeEnvironment.getApplication());
        withoutPlayServices();
        com.dratalor.bexdi.activity.DratalorLogin login = Robolectric.buildActivity(com.dratalor.bexdi.activity.DratalorLogin.class).setup().get();
        login(login, StandInServer.EMAIL, StandInServer.PASSWORD);
        return next(login, com.dratalor.bexdi.activity.DratalorHome.class);
    }

    /** Waits for the activity to start another one and builds that one from its intent. */
    public static <T extends Activity> T next(Activity aFrom, Class<T> aClass) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(aClass.getSimpleName(), () -> {
            Intent intent = shadowOf(aFrom).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && aClass.getName().equals(intent.getComponent().getClassName())) started[0] = intent;
            return started[0] != null;
        });
        ActivityController<T> controller = Robolectric.buildActivity(aClass, started[0]).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    private static final java.util.Map<Activity, ActivityController<?>> controllers = new java.util.WeakHashMap<>();

    /** Pauses and resumes an activity that next() started, as coming back from another screen does. */
    public static void pauseAndResume(Activity aActivity) {
        controllers.get(aActivity).pause().resume();
    }

    /** Searches from the toolbar: the search screen's text comes back to the home screen. */
    public static void search(com.dratalor.bexdi.activity.DratalorHome aHome, String aText) throws Exception {
        shadowOf(aHome).clickMenuItem(R.id.action_search);
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(aHome).getNextStartedActivityForResult();
        com.lanvitro.core.activity.KMSearchView search = Robolectric.buildActivity(com.lanvitro.core.activity.KMSearchView.class, request.intent).setup().get();
        android.widget.EditText field = (android.widget.EditText) search.findViewById(R.id.search_view).findFocus();
        field.setText(aText);
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitFor("the search screen to close", search::isFinishing);
        shadowOf(aHome).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle();
    }

    /** Whether a shown view of the window holds the text, as a snackbar or a label does. */
    public static boolean shows(View aRoot, String aText) {
        if (aRoot.getVisibility() != View.VISIBLE) return false;
        if (aRoot instanceof android.widget.TextView && ((android.widget.TextView) aRoot).getText().toString().contains(aText)) return true;
        if (aRoot instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) aRoot;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), aText)) return true;
            }
        }
        return false;
    }

    public static void waitForText(Activity aActivity, String aText) throws Exception {
        waitFor("\"" + aText + "\"", () -> shows(aActivity.getWindow().getDecorView(), aText));
    }

    /** Lays the list out on a phone-sized area and returns its shown row that holds the text, or null. */
    public static View row(RecyclerView aList, String aText) {
        layOut(aList);
        for (int i = 0; i < aList.getChildCount(); i++) {
            if (shows(aList.getChildAt(i), aText)) return aList.getChildAt(i);
        }
        return null;
    }

    private static void layOut(RecyclerView aList) {
        idle();
        aList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        aList.layout(0, 0, 480, 4000);
    }

    public static View waitForRow(RecyclerView aList, String aText) throws Exception {
        waitFor("the row " + aText, () -> row(aList, aText) != null);
        return row(aList, aText);
    }

    /** Waits for the shown child of the group that holds the text, and returns it. */
    public static View child(android.view.ViewGroup aGroup, String aText) throws Exception {
        waitFor("the entry " + aText, () -> shows(aGroup, aText));
        for (int i = 0; i < aGroup.getChildCount(); i++) {
            if (shows(aGroup.getChildAt(i), aText)) return aGroup.getChildAt(i);
        }
        return null;
    }

    /** The list of the popup menu shown last. */
    public static android.widget.ListView popup() {
        idle();
        java.util.List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        View top = windows.get(windows.size() - 1);
        return first(top, android.widget.ListView.class);
    }

    private static <T extends View> T first(View aRoot, Class<T> aClass) {
        if (aClass.isInstance(aRoot)) return aClass.cast(aRoot);
        if (aRoot instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) aRoot).getChildCount(); i++) {
                T found = first(((android.view.ViewGroup) aRoot).getChildAt(i), aClass);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row's menu button: the adapters give it the row's position as its id, so it is found as the row's clickable child. */
    public static View clickable(android.view.ViewGroup aRow) {
        for (int i = 0; i < aRow.getChildCount(); i++) {
            View child = aRow.getChildAt(i);
            if (child.hasOnClickListeners()) return child;
            if (child instanceof android.view.ViewGroup && clickable((android.view.ViewGroup) child) != null) return clickable((android.view.ViewGroup) child);
        }
        return null;
    }

    /** The titles of the popup menu's shown entries. */
    public static java.util.List<String> popupTitles() {
        android.widget.ListView list = popup();
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(list.getAdapter().getItem(i).toString());
        return titles;
    }

    /** Opens the row's menu and picks the entry with the title. */
    public static void pick(View aRow, String aTitle) {
        View button = aRow.findViewById(R.id.btnMenuContextual);
        (button != null ? button : clickable((android.view.ViewGroup) aRow)).performClick();
        android.widget.ListView list = popup();
        int position = popupTitles().indexOf(aTitle);
        if (position < 0) throw new AssertionError(aTitle + " is not in " + popupTitles());
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Presses a button of the dialog shown last. */
    public static void answer(int aButton) {
        ((AlertDialog) latestDialog()).getButton(aButton).performClick();
        idle();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Writes the window's picture to target/screens/NAME.png. */
    public static void screenshot(Activity aActivity, String aName) throws IOException {
        screenshot(aActivity.getWindow().getDecorView(), aName);
    }

    public static void screenshot(View aView, String aName) throws IOException {
        if (aView.getWidth() == 0) {
            aView.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            aView.layout(0, 0, aView.getMeasuredWidth(), aView.getMeasuredHeight());
        }
        int width = aView.getWidth();
        int height = aView.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        aView.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, aName + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
