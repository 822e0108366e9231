package com.dratalor.bexdi.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

/**
 * Resolves a picked document to its name and a readable file path.
 */
public class FileUtils {

    /**
     * A file Uri gives its own path; a content Uri is copied into the app's cache under its
     * display name. Null when the Uri can not be read.
     */
    public static Pair<String, String> getPath(Context aContext, Uri aUri) throws URISyntaxException {
        if (ContentResolver.SCHEME_FILE.equals(aUri.getScheme())) {
            File file = new File(new java.net.URI(aUri.toString()));
            return Pair.create(file.getName(), file.getAbsolutePath());
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(aUri.getScheme())) return null;

        String name = null;
        Cursor cursor = aContext.getContentResolver().query(aUri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) name = cursor.getString(0);
            cursor.close();
        }
        if (name == null) name = aUri.getLastPathSegment();
        if (name == null) return null;

        File copy = new File(aContext.getCacheDir(), name);
        try {
            InputStream in = aContext.getContentResolver().openInputStream(aUri);
            if (in == null) return null;
            OutputStream out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
            out.close();
            in.close();
        } catch (IOException e) {
            return null;
        }
        return Pair.create(name, copy.getAbsolutePath());
    }
}
