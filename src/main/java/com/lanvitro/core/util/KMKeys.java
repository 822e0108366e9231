package com.lanvitro.core.util;

/**
 * Preference key names shared across the framework.
 */
public class KMKeys {

    /**
     * Utilizado para identificar el idioma activo del aplicativo
     */
    public static final String ACTIVATED_LANGUAGUE = "lanvitro.framework.activated.language";

    /**
     * Lista de idiomas soportados por el aplicativo
     */
    public static final String LANGUAGUES = "lanvitro.framework.languagues";
}
