/*
 * Bridges JavaScript calls to native Android code for a Cordova app and answers each call through
 * its CallbackContext. execute handles three actions: openSettings and checkGeolocationIsEnabled
 * run at once on the calling thread, and getImages moves to the thread pool. getImages turns its
 * arguments into an Options object, makes this plugin the receiver of activity results, then
 * either asks for missing permissions or starts ImagePicker straight away. The answer comes back
 * later through onRequestPermissionResult, which starts the picker or reports an error, and then
 * through onActivityResult. The callbackContext and options fields are shared by these steps, so a
 * second getImages call before the first one finishes replaces both.
 */
package com.daldenor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.daldenor.utility.LocationUtility;
import com.daldenor.utility.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaldenorImageManager extends CordovaPlugin {
    /**
     * Passed to the picker through Options and checked again in onActivityResult. It must not be
     * zero, because Options.getRequestCode throws on zero.
     */
    private final int requestCodePicker = 100;

    private Options options;

    private CallbackContext callbackContext;

    /**
     * Identifies this plugin's permission prompt, so onRequestPermissionResult ignores answers
     * that carry any other code.
     */
    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 9921;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        switch (action)
        {
            case "openSettings":
            {
                 // The first argument is passed on as is. This branch sends nothing back on the
                 // callback.
                 boolean isNewActivityNeedToBeOpen = args.getBoolean(0);
                 Utility.openSettings(cordova.getActivity(), isNewActivityNeedToBeOpen);
                 break;
            }
            case "checkGeolocationIsEnabled":
            {
                Boolean isGeolocationEnable = LocationUtility.checkGeolocationIsEnabled(cordova.getActivity());
                Boolean isLocationPermissionGranted = LocationUtility.checkIsGrantedFineLocationPermission(cordova.getActivity());
                // Sends true only when location services are on and fine location permission is
                // granted. For example, services on with the permission denied gives false.
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, isGeolocationEnable && isLocationPermissionGranted));
                break;
            }
            case "getImages": {
                // Stored so that the later permission and activity callbacks answer this
                // JavaScript call rather than an earlier one.
                this.callbackContext = callbackContext;
                // execute returns straight away, and the picking work runs on a pool thread.
                cordova.getThreadPool().execute(() -> getImages(args));
                break;
            }
        }
        return true;
    }

    private void getImages(JSONArray args) {
        try {
            // Only the exact string "RUS" selects RUS; any other value, such as "rus" or "ENG",
            // selects ENG.
            Options.CurrentLanguage currentLanguage = args.getString(0).equals("RUS") ? Options.CurrentLanguage.RUS : Options.CurrentLanguage.ENG;
            // The megapixel limit is read only when there are exactly two arguments. With one or
            // three arguments, the limit falls back to 12.
            int megaPixels = args.length() == 2 ? args.getInt(1) : 12;
            options = Options.init().setRequestCode(requestCodePicker).setMaxImageMegaPixels(megaPixels).setLanguage(currentLanguage);
            // This must run before the picker starts, or the picker's result would not reach
            // onActivityResult.
            cordova.setActivityResultCallback(this);
            checkForCameraWritePermissions();
        }catch (JSONException e)
        {
            String message = e.getMessage();
            // Reached when an argument is missing or has the wrong type; the JavaScript caller
            // receives an ERROR status.
            sendErrorMessage(String.format("Error in getImages, Get parameters from Advisor (LocalString, MegaPixels), %s", message));
            Log.e("ERROR", message);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match. A send-images result that carries any other request code falls
        // through to sendNoResult.
        if(resultCode == ImagePicker.RESULT_CODE_SEND_IMAGES && requestCode == requestCodePicker){
            JSONObject result = new JSONObject();
            try{
                ArrayList<String> imagePaths = data.getStringArrayListExtra(ImagePicker.IMAGE_RESULTS);
                // requireNonNull throws NullPointerException when the paths extra is missing. The
                // JSONException catch does not handle that exception.
                for(int i=0; i<Objects.requireNonNull(imagePaths).size(); i++){
                    // Each path becomes a key whose value is its index, so ["a","b"] becomes
                    // {"a":0,"b":1}. A repeated path keeps only its last index.
                    result.put(imagePaths.get(i), i);
                }
            }catch (JSONException e) {
                String message = e.getMessage();
                sendErrorMessage(String.format("Error in onActivityResult, Parse images before send, %s", message));
                Log.e("ERROR", message);
            }
            sendImages(result);
        }
        else if(resultCode == ImagePicker.RESULT_CODE_ERROR){
            String errorMessage = data.getStringExtra(ImagePicker.ERROR);
            sendErrorMessage(errorMessage);
        }
        else {
            // Covers the picker closing without a result, such as the close button or back from
            // the camera view, which leaves the default cancelled result.
            sendNoResult();
        }
    }

    public void sendImages(JSONObject result){
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
        // Keeps the JavaScript callback registered after success. The error and no-result replies
        // do not set this flag.
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }

    public void sendErrorMessage(String errorMessage) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, errorMessage);
        callbackContext.sendPluginResult(pluginResult);
    }

    public void sendNoResult(){
        PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
        callbackContext.sendPluginResult(pluginResult);
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            // An empty grantResults array, such as an interrupted prompt, goes straight to the
            // error reply.
            if (grantResults.length != 0) {
                // Both permissions are checked again on the activity instead of reading
                // grantResults. Location is not needed here, so refusing only location still
                // starts the picker.
                boolean writeAccepted = cordova.getActivity().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == (PackageManager.PERMISSION_GRANTED);
                boolean cameraAccepted = cordova.getActivity().checkSelfPermission("android.permission.CAMERA") == (PackageManager.PERMISSION_GRANTED);
                if (writeAccepted && cameraAccepted) {
                    ImagePicker.start(cordova.getActivity(), options);
                    return;
                }
            }
            // A denied or dismissed prompt ends the getImages call with an error.
            sendErrorMessage("Error in onRequestPermissionResult, Camera or storage permission is not granted");
        }
    }

    /**
     * Adds the permission to the list when it is not granted. It returns true only when the
     * permission is missing and no rationale should be shown, but the callers here ignore that
     * value.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        final Activity activity = this.cordova.getActivity();
        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            return !activity.shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }

    private void checkForCameraWritePermissions() {
        List<String> permissions = new ArrayList<>();
        addPermission(permissions, "android.permission.CAMERA");
        addPermission(permissions, "android.permission.WRITE_EXTERNAL_STORAGE");
        // Location is asked for in the same prompt as camera and storage.
        addPermission(permissions, "android.permission.ACCESS_FINE_LOCATION");

        String[] permissionsArray = new String[permissions.size()];
        permissionsArray = permissions.toArray(permissionsArray);
        // When nothing is missing, the picker starts at once without showing a prompt.
        if (permissionsArray.length > 0) {
            this.cordova.requestPermissions(this, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, permissionsArray);
        } else {
            ImagePicker.start(this.cordova.getActivity(), options);
        }
    }
}
