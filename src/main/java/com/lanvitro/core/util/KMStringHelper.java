package com.lanvitro.core.util;

import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KMStringHelper {

    public static final String EMAIL_ADDRESS_PATTERN = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";
    /**
     * Each alternative needs at least three alphanumerics, e.g. "ABC" or "12-345"; the unescaped
     * '.' in the regex matches any single character.
     */
    public static final String CLINIC_HISTORY_PATTERN = "^([a-zA-Z0-9]+.?[a-zA-Z0-9]+-?[a-zA-Z0-9]+|[a-zA-Z0-9]+-?[a-zA-Z0-9]+.?[a-zA-Z0-9]+)$";

    /**
     * Obtiene una cadena del objeto.
     */
    public static String getPath(Uri uri) {
        return uri == null ? "" : uri.getPath();
    }

    /**
     * Valida si es correo electronico.
     */
    public static final boolean isValidEmail(CharSequence target) {
        // Empty or null input returns false before the platform email pattern is applied.
        return TextUtils.isEmpty(target) ? false : Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Valida si ni&uacute;mero de historia clinica del paciente es valido.
     */
    public static final boolean isValidClinicHistory(CharSequence target) {
        Pattern pattern = Pattern.compile(CLINIC_HISTORY_PATTERN);
        // A null target throws NullPointerException here.
        Matcher matcher = pattern.matcher(target);
        return matcher.matches();
    }

    /**
     * <p>Valida si es un n&uacute;mero telef&oacute;nico valido.</p>
     */
    public static final boolean isValidPhoneNumber(CharSequence target) {
        return TextUtils.isEmpty(target) ? false : Patterns.PHONE.matcher(target).matches();
    }

    /**
     * <p>Obtiene el objeto del m&oacute;dulo <i>Toolbar</i></p>
     */
    public static TextView getActionBarTextView(Toolbar toolbar) {
        TextView titleTextView = null;
        try {
            // Reads the Toolbar's private title field by reflection; null is returned when the
            // field cannot be found or read.
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            titleTextView = (TextView) f.get(toolbar);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
        return titleTextView;
    }

    /**
     * <p>Convierte la primera letra en una cadena a mayuscula</p>
     */
    public static String setFirstLetterToUpperCase(String value) {
        // An empty value throws StringIndexOutOfBoundsException. Example: "hola" gives "Hola";
        // case uses the default locale.
        String letter = value.substring(0, 1).toUpperCase();
        if (value.length() > 1) {
            letter += value.substring(1);
        }
        return letter;
    }

    /**
     * <p>Valida si es un numero movil valido.</p>
     */
    public static boolean isValidMobile(String phone) {
        boolean check;
        // A string with any letter is rejected outright; anything else passes on length alone, 6
        // to 13 characters inclusive.
        if (!Pattern.matches(".*[a-zA-Z].*", phone)) {
            if (phone.length() >= 6 && phone.length() <= 13) {
                check = true;
            } else {
                check = false;
            }
        } else {
            check = false;
        }
        return check;
    }

    /**
     * <p>Configura un formato deseado de tipo <b>AAAA-MM-DD HH:MM:SS.s</b> a una cadena de texto.</p>
     */
    public static String dateToString(String aFormat, Date aDate) {
        // An empty format selects "yyyy-MM-dd HH:mm:ss.S"; a single 'S' prints milliseconds
        // unpadded, so 7 ms shows as ".7". A new formatter per call avoids sharing
        // SimpleDateFormat's mutable state across threads.
        return aFormat.isEmpty() ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(aDate) : new SimpleDateFormat(aFormat).format(aDate);
    }

    /**
     * <p>Configura un formato deseado de tipo cadena de texto a un tipo <b>Date</b>.</p>
     */
    public static Date stringToDate(String aFormat, String aDate) throws ParseException {
        // Uses the same default pattern as dateToString when aFormat is empty, so the two
        // round-trip.
        return aFormat.isEmpty() ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").parse(aDate) : new SimpleDateFormat(aFormat).parse(aDate);
    }

}
