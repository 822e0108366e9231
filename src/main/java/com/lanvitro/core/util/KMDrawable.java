package com.lanvitro.core.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Drawable helpers.
 */
public class KMDrawable {

    /**
     * A copy of the drawable tinted with aColor; the shared resource itself is left as it is.
     */
    public static Drawable getColorChange(Context aContext, int aDrawable, int aColor) {
        Drawable drawable = ContextCompat.getDrawable(aContext, aDrawable).mutate();
        drawable.setColorFilter(aColor, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
