/*
 * Drives the DaldenorImageManager Cordova plug-in through CordovaHostActivity, which calls execute
 * as cordova.exec would and keeps each PluginResult in results. getImages and finish make the
 * round trip. The plug-in starts the picker for a result with request code 100, and the test opens
 * that intent as an ImagePicker and acts in it. The picker's result code and data then go back to
 * the host, which passes them to the CordovaInterfaceImpl. prompt and answer play the user's side
 * of a permission request, and the last two tests check checkGeolocationIsEnabled and
 * openSettings.
 */
package com.daldenor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import com.daldenor.stubs.CordovaHostActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PluginTest extends PickerTestSupport {

    /**
     * Set by each test or by getImages; finish, prompt and answer all read it.
     */
    private CordovaHostActivity host;

    private ImagePicker getImages() throws Exception {
        host = Robolectric.setupActivity(CordovaHostActivity.class);
        // The arguments are the language and a second value, 12. The picker may not be started yet
        // when exec returns, so the test polls for it.
        host.exec("getImages", "[\"ENG\", 12]");
        waitUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // 100 is the request code the plug-in starts the picker with; finish hands the result back
        // under it.
        assertEquals(100, started.requestCode);
        controller = Robolectric.buildActivity(ImagePicker.class, started.intent).setup();
        settle();
        return controller.get();
    }

    /**
     * The picker ends and hands its result to the host, as Android does.
     */
    private PluginResult finish(ImagePicker picker) {
        waitUntil(picker::isFinishing);
        // The result code and data are read from the picker's shadow, where setResult left them.
        // The plug-in's reply is the last entry in results.
        shadowOf(host).callOnActivityResult(100, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return host.results.get(host.results.size() - 1);
    }

    @Test
    public void getImagesReturnsThePickedImagesAsPathIndexPairs() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // a.jpg is new, so in the camera strip it sits at position 1, right after the Recent
        // header at 0.
        File image = writeJpeg("a.jpg", 320, 240, 0, null);
        ImagePicker picker = getImages();
        assertEquals(Options.CurrentLanguage.ENG, picker.getOptions().getLanguage());
        tap(picker.getImageManager().getCameraRecyclerView(), 1);
        picker.getViewManager().doneButtonMobileCamera.performClick();
        PluginResult result = finish(picker);
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertTrue(result.getKeepCallback());
        assertEquals(0, new JSONObject(result.getMessage()).getInt(Uri.fromFile(image).toString()));
    }

    @Test
    public void badArgumentsCloseAndPickerErrorsReachTheApp() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        host = Robolectric.setupActivity(CordovaHostActivity.class);
        // An empty argument array gives an ERROR result whose message names getImages.
        host.exec("getImages", "[]");
        waitUntil(() -> !host.results.isEmpty());
        assertEquals(PluginResult.Status.ERROR.ordinal(), host.results.get(0).getStatus());
        assertTrue(host.results.get(0).getMessage().contains("Error in getImages"));

        ImagePicker picker = getImages();
        // Closing with no error set gives NO_RESULT.
        picker.getViewManager().close.performClick();
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), finish(picker).getStatus());

        picker = getImages();
        // A message set on the picker's error listener before closing comes back as an ERROR whose
        // message is that text as a JSON string, quotes included.
        picker.getErrorListener().setErrorMessage("Error in saveExifData, test");
        picker.getViewManager().close.performClick();
        PluginResult error = finish(picker);
        assertEquals(PluginResult.Status.ERROR.ordinal(), error.getStatus());
        assertEquals("\"Error in saveExifData, test\"", error.getMessage());
    }

    private Intent startedPicker() {
        // Drains the host's queue of started activities until an ImagePicker intent turns up. Any
        // other activity is skipped and consumed, and null means no picker was started.
        for (Intent started; (started = shadowOf(host).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && ImagePicker.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    /**
     * Waits for the plug-in's permission prompt without running the main looper, where
     * Robolectric would answer the prompt itself.
     */
    private ShadowActivity.PermissionsRequest prompt(int previousRequestCode) throws InterruptedException {
        // Polls every 20 ms for up to 250 tries, 5 seconds. The Cordova thread pool must be idle,
        // and the latest request's code must differ from previousRequestCode so an earlier prompt
        // is not taken twice; -1 accepts any.
        for (int i = 0; i < 250; i++) {
            ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
            boolean asked = ((ThreadPoolExecutor) host.cordovaInterface.getThreadPool()).getActiveCount() == 0;
            if (asked && request != null && request.requestCode != previousRequestCode) {
                return request;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no permission prompt");
    }

    /**
     * The user's answer, handed to the activity as Android does.
     */
    private void answer(ShadowActivity.PermissionsRequest request, int... results) {
        // The two extras and the "@android:requestPermissions:" target are what Activity reads to
        // route a result to onRequestPermissionsResult, which the host passes on to the
        // CordovaInterfaceImpl.
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(host).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
    }

    @Test
    public void missingPermissionsAreAskedAndThePickerOpensWithCameraAndStorage() throws Exception {
        // Storage is already granted by setUpDevice, so only camera and fine location are asked
        // for, in that order.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        host = Robolectric.setupActivity(CordovaHostActivity.class);
        host.exec("getImages", "[\"RUS\"]");
        ShadowActivity.PermissionsRequest request = prompt(-1);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        assertNull(startedPicker());

        // Denying both starts no picker and sends an ERROR.
        answer(request, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        assertNull(startedPicker());
        assertEquals(PluginResult.Status.ERROR.ordinal(), host.results.get(0).getStatus());

        host.exec("getImages", "[\"RUS\"]");
        ShadowActivity.PermissionsRequest second = prompt(request.requestCode);
        // answer only delivers the callback and does not change what the app reports as granted,
        // so camera is granted here as well.
        grant(Manifest.permission.CAMERA);
        answer(second, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        // Camera granted with location denied is enough to start the picker, and the language
        // reaches it in the "options" extra.
        Intent started = startedPicker();
        assertEquals(Options.CurrentLanguage.RUS, ((Options) started.getSerializableExtra("options")).getLanguage());
    }

    @Test
    public void checkGeolocationIsEnabledNeedsBothProvidersAndFineLocation() throws Exception {
        host = Robolectric.setupActivity(CordovaHostActivity.class);
        LocationManager locationManager = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are on but fine location is not granted, so the first call gives "false".
        // Granting it gives "true", and with the network provider then off it is "false" again.
        // Results are indexed in call order.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        host.exec("checkGeolocationIsEnabled", "[]");
        assertEquals("false", host.results.get(0).getMessage());
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        host.exec("checkGeolocationIsEnabled", "[]");
        assertEquals("true", host.results.get(1).getMessage());
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        host.exec("checkGeolocationIsEnabled", "[]");
        assertEquals("false", host.results.get(2).getMessage());
    }

    @Test
    public void openSettingsOpensThisAppsSettings() throws Exception {
        host = Robolectric.setupActivity(CordovaHostActivity.class);
        // true adds FLAG_ACTIVITY_NEW_TASK to the details-settings intent for this package; false
        // leaves that flag off.
        host.exec("openSettings", "[true]");
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + host.getPackageName()), settings.getData());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        host.exec("openSettings", "[false]");
        assertFalse((shadowOf(host).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
