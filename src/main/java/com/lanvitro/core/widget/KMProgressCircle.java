/*
 * ProgressBar forced into indeterminate mode in its constructor. setBarColor tints the spinning
 * drawable with one colour for every state; setIndeterminateTintList exists only from API 21.
 */
package com.lanvitro.core.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate circular progress whose bar colour can be set.
 */
public class KMProgressCircle extends ProgressBar {

    public KMProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void setBarColor(int aColor) {
        setIndeterminateTintList(ColorStateList.valueOf(aColor));
    }
}
