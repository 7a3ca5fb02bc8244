/*
 * Picks a location provider once, at construction, and keeps the last reported longitude and
 * latitude in AppConfig as decimal strings for the uploader to read. When a location permission is
 * held, the constructor seeds those values from the provider's last known fix and then registers a
 * listener for updates. stopUpdates unregisters that listener, and Tracker calls it on app exit.
 */
package com.evsania.statissdk.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.statissdk.config.AppConfig;

import java.util.List;

public class GpsManager {
    private LocationManager locationManager;
    private String provider;

    public GpsManager(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> strings = locationManager.getProviders(true);
        // Only enabled providers are listed, and GPS wins over network when both are on. With
        // neither, the coordinates are blanked to empty strings and no listener is registered.
        if (strings.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (strings.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            provider = "";
            AppConfig.longitude = provider;
            AppConfig.latitude = provider;
            return;
        }
        try {
            // Either fine or coarse permission is enough; with neither granted, nothing is read or
            // registered and the coordinates keep their prior values.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    updateLocation(location);
                }

                // Updates come at most every 3000 ms and only after at least 1 m of movement. The
                // listener field is already set here because field initializers run before the
                // constructor body.
                locationManager.requestLocationUpdates(provider, 3000, 1, listener);
            }
        } catch (Exception e) {
            Logger.error("GpsManager", e.getMessage());
        }
    }

    private LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            updateLocation(location);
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
    };

    private void updateLocation(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        Logger.debug("GpsManager", "维度：" + location.getLatitude() + "\n" + "经度：" + location.getLongitude());
        // Plain concatenation, so a longitude of 116.4 is stored as "116.4".
        AppConfig.longitude = longitude + "";
        AppConfig.latitude = latitude + "";
    }

    public void stopUpdates(){
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
    }
}
