package com.lanvitro.log;

import android.util.Log;

/**
 * Log node that writes to android.util.Log.
 */
public class KMLogWrapper {

    public void println(int aPriority, String aTag, String aMessage) {
        Log.println(aPriority, aTag, aMessage == null ? "" : aMessage);
    }
}
