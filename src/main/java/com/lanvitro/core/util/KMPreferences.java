/*
 * Static get/save pairs for strings, ints and booleans in the default shared preferences of the
 * context. Each getter returns aDefault when the key is absent. Each save commits synchronously,
 * so a get made right after it sees the new value.
 */
package com.lanvitro.core.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes values in the application's default shared preferences.
 */
public class KMPreferences {

    public static String getStringPreference(Context aContext, String aKey, String aDefault) {
        return PreferenceManager.getDefaultSharedPreferences(aContext).getString(aKey, aDefault);
    }

    public static void saveStringPreference(Context aContext, String aKey, String aValue) {
        PreferenceManager.getDefaultSharedPreferences(aContext).edit().putString(aKey, aValue).commit();
    }

    /**
     * SharedPreferences.getInt throws ClassCastException when the key holds a value of another
     * type, such as one saved with saveStringPreference.
     */
    public static int getIntPreference(Context aContext, String aKey, int aDefault) {
        return PreferenceManager.getDefaultSharedPreferences(aContext).getInt(aKey, aDefault);
    }

    public static void saveIntPreference(Context aContext, String aKey, int aValue) {
        PreferenceManager.getDefaultSharedPreferences(aContext).edit().putInt(aKey, aValue).commit();
    }

    public static boolean getBooleanPreference(Context aContext, String aKey, boolean aDefault) {
        return PreferenceManager.getDefaultSharedPreferences(aContext).getBoolean(aKey, aDefault);
    }

    public static void saveBooleanPreference(Context aContext, String aKey, boolean aValue) {
        PreferenceManager.getDefaultSharedPreferences(aContext).edit().putBoolean(aKey, aValue).commit();
    }
}
