/*
 * Sets up the activity's CameraView for still pictures and keeps it supplied with the device
 * location. The constructor finds the view by the resource name camera_view and chooses the
 * Camera2 engine, picture mode with audio off, a picture-size filter, the activity as lifecycle
 * owner and the back camera. It then requests location updates, if a location permission is held.
 * The class is its own LocationListener, so each new fix from GPS or the network replaces the
 * camera's location through setLocation.
 */
package com.daldenor.managers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.daldenor.ImagePicker;
import com.daldenor.utility.Utility;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Engine;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.size.AspectRatio;
import com.otaliastudios.cameraview.size.SizeSelector;
import com.otaliastudios.cameraview.size.SizeSelectors;

public class CameraManager implements LocationListener {

    private final CameraView camera;

    public CameraManager(ImagePicker act) {
        // The id is resolved by name at runtime. getIdentifier returns 0 when the layout defines
        // no id with that name.
        camera = act.findViewById(act.getResources().getIdentifier("camera_view", "id", act.getPackageName()));
        camera.setEngine(Engine.CAMERA2);
        camera.setMode(Mode.PICTURE);
        camera.setAudio(Audio.OFF);
        camera.setPictureSize(getPictureSize());
        // Binding the camera to the activity's lifecycle lets the camera open and close with the
        // activity, so this class never opens or closes it directly.
        camera.setLifecycleOwner(act);
        camera.setFacing(Facing.BACK);
        setCameraLocation(act);
    }

    public CameraView getCamera() {
        return camera;
    }

    private void setCameraLocation(ImagePicker act) {
        LocationManager locationManager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
        boolean accessFineLocationPermissionDenied = ActivityCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        boolean accessCoarseLocationPermissionDenied = ActivityCompat.checkSelfPermission(act, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;

        // Without either location permission, no updates are requested and the camera's location
        // is never set here.
        if (accessFineLocationPermissionDenied && accessCoarseLocationPermissionDenied) {
            return;
        }
        // Requests updates every 1000 ms or 5 m from network, and from GPS when fine permission
        // is granted; they arrive through onLocationChanged.
        if (!accessFineLocationPermissionDenied) {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 1000, 5, this);
        }

        locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, 1000, 5, this);

        // Seeds the camera with a last known fix straight away, trying GPS first when fine
        // permission is held and then the network provider. loc can still be null if neither
        // provider has a fix.
        Location loc = accessFineLocationPermissionDenied ? null : locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (loc == null) {
            loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        camera.setLocation(loc);
    }

    private SizeSelector getPictureSize() {
        SizeSelector minSizeSelector = SizeSelectors.and(SizeSelectors.minWidth(Utility.WIDTH), SizeSelectors.minHeight(Utility.HEIGHT)); // Sizes of at least WIDTH x HEIGHT
        // A tolerance of 0 means the ratio must match exactly, so a 3:4 size is rejected however
        // large it is.
        SizeSelector ratioSelector12 = SizeSelectors.aspectRatio(AspectRatio.of(1, 2), 0);
        SizeSelector ratioSelector916 = SizeSelectors.aspectRatio(AspectRatio.of(9, 16), 0);
        SizeSelector ratioSelector23 = SizeSelectors.aspectRatio(AspectRatio.of(2, 3), 0);
        return SizeSelectors.or(    //A 1:2, 9:16 or 2:3 ratio combined with the minimum width and height
                SizeSelectors.and(ratioSelector12, minSizeSelector),
                SizeSelectors.and(ratioSelector916, minSizeSelector),
                SizeSelectors.and(ratioSelector23, minSizeSelector));
    }

    @Override
    public void onLocationChanged(Location loc) {
        // Each update overwrites the previous location, so the camera always holds the latest fix
        // from either provider.
        camera.setLocation(loc);
    }

    /**
     * LocationListener requires these callbacks, and provider or status changes need no action
     * here.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

}
