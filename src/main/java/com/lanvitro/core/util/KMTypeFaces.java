/*
 * Keeps one Typeface per asset path, so each font file is read from assets only on the first
 * request in the process.
 */
package com.lanvitro.core.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads font assets once and keeps them for later calls.
 */
public class KMTypeFaces {
    private static final HashMap<String, Typeface> _cache = new HashMap<>();

    public static Typeface getTypeFace(Context aContext, String aAssetPath) {
        // The map is locked across the check and the put, so two first calls for one path never
        // both create a Typeface.
        synchronized (_cache) {
            if (!_cache.containsKey(aAssetPath)) {
                _cache.put(aAssetPath, Typeface.createFromAsset(aContext.getAssets(), aAssetPath));
            }
            return _cache.get(aAssetPath);
        }
    }
}
