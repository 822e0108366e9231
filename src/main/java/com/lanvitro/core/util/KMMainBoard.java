package com.lanvitro.core.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Process-wide singleton holding the Context and helpers built on it.
 */
public class KMMainBoard {

    /**
     * <p>Variable compartida para el framework LanviTro.</p>
     */
    private static KMMainBoard _theInstance = null;
    /**
     * <p>Instancia de objecto para adquirir las caracteristicas de la aplicaci&oacute;n.</p>
     */
    private Context _context = null;

    /**
     * <p>Constructor privado de la clase.</p>
     *
     * @param context Contexto que contiene la información de la aplicación.
     */
    private KMMainBoard(Context context) {
        _context = context;
    }

    /**
     * <p>Obtiene la instancia única de la clase.</p>
     */
    public static KMMainBoard getInstance(Context context) {
        // Only the first Context passed is stored; later calls ignore their argument and return
        // the same instance.
        if (_theInstance == null) {
            _theInstance = new KMMainBoard(context);
        }
        return _theInstance;
    }

    /**
     * <p>Obtiene el contexto de la aplicación.</p>
     */
    public Context getContext() {
        return _context;
    }

    /**
     * <p>Crea un cifrado md5 de una cadena de texto.</p>
     */
    public String getCipher(String aText) {
        return KMHash.md5(aText);
    }

    /**
     * <p>Obtiene las dimensiones del dispositivo.</p>
     */
    public int[] getDeviceDimensions() {
        // Both values default to 0, so {0, 0} comes back until the dimensions have been saved
        // under these keys.
        int width = KMPreferences.getIntPreference(_context, "lanvitro.framework.dimensioner.width", 0);
        int height = KMPreferences.getIntPreference(_context, "lanvitro.framework.dimensioner.height", 0);
        return new int[]{width, height};
    }

    /**
     * <p>Obtiene la ruta de instalación del dispositivo.</p>
     */
    public String getPath() {
        // Builds <external storage>/android/data/<package name>.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "android/data" + File.separator + _context.getPackageName();
    }

    /**
     * <p>Obtiene el idioma activo del dispositivo.</p>
     */
    public String getLanguague(String aLanguaguePhone, int arrayId) {
        String[] langs = _context.getResources().getStringArray(arrayId);

        // A language the app lacks falls back to the first one it has.
        String lang = langs.length > 0 ? langs[0] : aLanguaguePhone;

        for (int i = 0; i < langs.length; i++) {
            // The comparison is exact and case-sensitive: "es" matches an entry "es" but not "ES"
            // or "es_CO".
            if (langs[i].equals(aLanguaguePhone)) {
                lang = aLanguaguePhone;
                break;
            }
        }
        return lang;
    }

    /**
     * <p>Configura los diferentes estados de los idiomas del dispositivo en el que se esta ejecutando la aplicación.</p>
     */
    public void saveLanguageDetectApplication(String aLanguaguePhone, int arrayId) {
        String[] langs = _context.getResources().getStringArray(arrayId);

        String _langs = "";
        // Joins the array with commas and no spaces, e.g. {"es", "en"} gives "es,en"; an empty
        // array gives "".
        for (int i = 0; i < langs.length; i++) {
            if (_langs.isEmpty()) {
                _langs = langs[i];
            } else {
                _langs = _langs + "," + langs[i];
            }
        }
        KMPreferences.saveStringPreference(_context, KMKeys.LANGUAGUES, _langs);
        KMPreferences.saveStringPreference(_context, KMKeys.ACTIVATED_LANGUAGUE,
                getLanguague(aLanguaguePhone, arrayId));
    }


    /**
     * Example: 3725 gives "1h 2m 5s" and 65 gives "1m 5s"; minutes are printed, even as 0,
     * whenever hours are present, so 3600 gives "1h 0m 0s".
     */
    public static String formatTime(int timeInSec) {
        StringBuilder builder = new StringBuilder();
        int hours = timeInSec / 3600;
        int minutes = (timeInSec - hours * 3600) / 60;
        int seconds = timeInSec - hours * 3600 - minutes * 60;

        builder.insert(0, seconds + "s");
        if (minutes > 0 || hours > 0)
            builder.insert(0, minutes + "m ");
        if (hours > 0)
            builder.insert(0, hours + "h ");
        return builder.toString();
    }

    public static String formatDistance(int distInMeters) {

        // Float division: 1500 gives "1.5km" and 2000 gives "2.0km"; below 1000 the whole meters
        // are printed, e.g. "999m".
        return distInMeters < 1000 ? distInMeters + "m" : distInMeters / 1000f + "km";
    }

}
