package org.drademex.mentiroso.util.thread;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import org.drademex.mentiroso.util.GlobalBean;

/**
 * Listener HiloUbicacion registers for GPS updates. HiloUbicacion reads the last known location
 * itself, so the updates are only logged.
 */
public class MyLocationListener implements LocationListener {

    public void onLocationChanged(Location location) {
        if (location != null) {
            GlobalBean.d("Nueva ubicacion: " + location.getLatitude() + ", " + location.getLongitude());
        }
    }

    public void onProviderDisabled(String provider) {
        GlobalBean.d("Proveedor desactivado: " + provider);
    }

    public void onProviderEnabled(String provider) {
        GlobalBean.d("Proveedor activado: " + provider);
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
