package com.lanvitro.core.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Static checks for location providers and network connectivity.
 */
public class KMSensor {
    /**
     * <p>Indica si el equipo tiene disponibilidad de GPS.</p>
     *
     * @param context contexto donde se va a verificar el GPS
     */
    public static boolean hasGpsModule(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getAllProviders lists known providers whether enabled or not, so this reports hardware
        // presence, not whether GPS is switched on.
        for (String provider : locationManager.getAllProviders()) {
            if (provider.equals(LocationManager.GPS_PROVIDER)) {
                return true;
            }
        }
        return false;
    }

    /**
     * <p>Indica si el dispositivo dispone de un modoem de transmision de red.</p>
     */
    public static boolean hasNetworkModule(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getAllProviders()) {
            if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                return true;
            }
        }
        return false;
    }

    /**
     * <p>Permite verificar si un dispositivo tiene acceso a Internet.</p>
     */
    public static boolean isInternetAvailable(Context aContext) {
        ConnectivityManager conectivityManager = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network.
        if (networkInfo != null) {
            // Only Wi-Fi and mobile are accepted; an active network of any other type returns
            // false.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                return networkInfo.isConnected();
            else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) return networkInfo.isConnected();
        }
        return false;
    }

    /**
     * <p>Permite verificar si un dispositivo tiene datos m&oacute;viles activos.</p>
     */
    public static boolean isDataMobileConnected(Context aContext) {
        ConnectivityManager connectivity = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                // Returns true when a mobile network is in CONNECTED state.
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getType() == ConnectivityManager.TYPE_MOBILE && info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;

    }

    /**
     * <p>Permite verificar si el gps esta activo en el dispositivo.</p>
     */
    public static boolean isGPSActivated(Context aContext) {
        // Reports whether the GPS provider is enabled in settings; see hasGpsModule for presence
        // only.
        LocationManager service = (LocationManager) aContext.getSystemService(Context.LOCATION_SERVICE);
        return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
