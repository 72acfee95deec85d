/*
 * Checks two conditions for location use: whether fine location permission is granted, and whether
 * location providers are switched on.
 */
package com.daldenor.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

public class LocationUtility {
    public static Boolean checkIsGrantedFineLocationPermission(Activity activity) {
        return activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static Boolean checkGeolocationIsEnabled(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // True only when both the GPS and the network provider are enabled; either one off gives
        // false.
        return isGpsEnabled && isNetworkEnabled;
    }
}
