package com.dratalor.bexdi.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file system path behind a Uri, where the platform gives one.
 */
public class RealPathUtils {

    /**
     * The path of a file Uri, or the media store's data column of a content Uri; otherwise null.
     */
    public static String getPath(Context aContext, Uri aUri) {
        if (ContentResolver.SCHEME_FILE.equals(aUri.getScheme())) return aUri.getPath();
        String path = null;
        try {
            Cursor cursor = aContext.getContentResolver().query(aUri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) path = cursor.getString(0);
                cursor.close();
            }
        } catch (RuntimeException e) {
            path = null;
        }
        return path;
    }
}
