/*
 * Builds three permission rows as maps and hands them to the base screen, refreshing it once all
 * are added.
 */
package com.dratalor.bexdi.util;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lanvitro.core.permission.KMActivityPermission;

import java.util.HashMap;

/**
 * The permission screen the splash starts: storage for the app's folders and files, location for
 * ServiceGPS, and the camera for the QR scan.
 */
public class PKPermission extends KMActivityPermission {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPermission(row("Almacenamiento", "Guardar los documentos descargados.", ICON_WRITE_EXTERNAL_STORAGE,
                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE));
        addPermission(row("Ubicación", "Conocer la ubicación del dispositivo.", ICON_ACCESS_FINE_LOCATION,
                MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION));
        addPermission(row("Cámara", "Leer códigos QR de los documentos.", ICON_CAMERA,
                MY_PERMISSIONS_REQUEST_CAMERA));
        // Called once, after all three rows are added.
        refresh();
    }

    /**
     * Each row is a map with the keys title, subtitle, icon, text_required, code and state; state
     * comes from checkWriteExternalPermission with the row's own request code.
     */
    private HashMap<String, Object> row(String aTitle, String aSubtitle, int aIcon, int aCode) {
        HashMap<String, Object> permission = new HashMap<>();
        permission.put("title", aTitle);
        permission.put("subtitle", aSubtitle);
        permission.put("icon", aIcon);
        permission.put("text_required", "Requerido");
        permission.put("code", aCode);
        permission.put("state", checkWriteExternalPermission(aCode));
        return permission;
    }
}
