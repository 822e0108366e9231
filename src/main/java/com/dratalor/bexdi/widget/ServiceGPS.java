/*
 * Registers for GPS updates when first started and removes them when destroyed; each new fix is
 * only written to the log.
 */
package com.dratalor.bexdi.widget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * Follows the device's position with the platform's LocationManager while the service runs.
 */
public class ServiceGPS extends Service implements LocationListener {

    private LocationManager _locationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start commands find the manager set and do not register a second time.
        if (_locationManager == null) {
            _locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            try {
                // 60000 ms and 10 m are the minimum time and distance between updates that the
                // platform is asked for.
                _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, this);
            } catch (SecurityException | IllegalArgumentException e) {
                // Without location permission the request throws SecurityException; it is logged
                // and the service keeps running.
                Log.e("ServiceGPS", e.toString());
            }
        }
        // START_STICKY asks the system to restart the service after killing it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (_locationManager != null) _locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.e("ServiceGPS", location.getLatitude() + "," + location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
