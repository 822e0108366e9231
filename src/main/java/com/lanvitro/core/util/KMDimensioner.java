/*
 * Converts between dp and pixels with the display density, and stores the activity's
 * default-display size in pixels through KMPreferences.
 */
package com.lanvitro.core.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts between dp and px, and saves the screen size in pixels under
 * "lanvitro.framework.dimensioner.width" and "lanvitro.framework.dimensioner.height".
 */
public class KMDimensioner {

    public static int dpToPx(int aDp, Context aContext) {
        // Math.round rounds half up: density 1.5 and 3 dp give 4.5, stored as 5 px; density 2.0
        // and 10 dp give 20 px.
        return Math.round(aDp * aContext.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(int aPx, Context aContext) {
        return Math.round(aPx / aContext.getResources().getDisplayMetrics().density);
    }

    public static void DimensionerDevice(Context aContext, Activity aActivity) {
        DisplayMetrics metrics = new DisplayMetrics();
        aActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // aContext is used only for the preferences; the metrics come from aActivity. Read them
        // back with KMPreferences.getIntPreference under the same keys.
        KMPreferences.saveIntPreference(aContext, "lanvitro.framework.dimensioner.width", metrics.widthPixels);
        KMPreferences.saveIntPreference(aContext, "lanvitro.framework.dimensioner.height", metrics.heightPixels);
    }
}
