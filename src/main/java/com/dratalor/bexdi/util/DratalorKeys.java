package com.dratalor.bexdi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Base64;

import com.lanvitro.core.util.KMPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;

/**
 * The server address and the app's folders, read from the preferences the screens save.
 */
public class DratalorKeys {

    /**
     * http:// or https:// (preference com.dratalor.bexdi.protocol.http, true by default) with the
     * registered server and port.
     */
    public static String getUrlBase(Context aContext) {
        String protocol = KMPreferences.getBooleanPreference(aContext, "com.dratalor.bexdi.protocol.http", true) ? "http://" : "https://";
        return protocol + KMPreferences.getStringPreference(aContext, "com.dratalor.bexdi.server.txt.register", "")
                + ":" + KMPreferences.getStringPreference(aContext, "com.dratalor.bexdi.port.txt.register", "");
    }

    /**
     * The JSON-RPC endpoint.
     */
    public static String getUrl(Context aContext) {
        return getUrlBase(aContext) + "/webservice/v/1";
    }

    /**
     * The folder the splash made for this kind of file, ending with a separator: images, audio
     * and video by extension, every other document in the pdf folder.
     */
    public static String getPathFolder(Context aContext, String aExtension) {
        String extension = aExtension.toLowerCase();
        String key = "com.dratalor.bexdi.path.pdf";
        if (extension.matches("jpg|jpeg|gif|png|svg")) {
            key = "com.dratalor.bexdi.path.image";
        } else if (extension.matches("mp3|wma")) {
            key = "com.dratalor.bexdi.path.audio";
        } else if (extension.matches("avi|mpg|mpeg|mp4")) {
            key = "com.dratalor.bexdi.path.video";
        }
        return KMPreferences.getStringPreference(aContext, key, "") + File.separator;
    }

    /**
     * For example 1536 gives "1.5 KB".
     */
    public static String readableFileSize(long aSize) {
        if (aSize <= 0) return "0 B";
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int group = Math.min((int) (Math.log10(aSize) / Math.log10(1024)), units.length - 1);
        return new DecimalFormat("#,##0.#").format(aSize / Math.pow(1024, group)) + " " + units[group];
    }

    public static CharSequence getHtml(String aHtml) {
        return Html.fromHtml(aHtml, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * The bitmap as JPEG in Base64, or "" for no bitmap.
     */
    public static String encoded64ImageStringFromBitmap(Bitmap aBitmap) {
        if (aBitmap == null) return "";
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        aBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * A refusal is an object with a "code" key, the reply itself or its "result" payload, as
     * {"code":403,"message":"..."}. Names and values that merely hold the letters are no refusal.
     */
    public static boolean isRefusal(JSONObject aReply) {
        try {
            return aReply.has("code") || new JSONObject(aReply.optString("result")).has("code");
        } catch (JSONException e) {
            return false;
        }
    }
}
