/*
 * Stand-in for a Cordova app's activity (CordovaActivity), a host program that these machines do
 * not run. Like it, it owns a CordovaInterfaceImpl, makes the plug-in and initializes it as
 * Cordova does, calls it as cordova.exec does, and hands the CordovaInterfaceImpl its activity and
 * permission results. The plug-in's replies are kept in results; there is no web view.
 */
package com.daldenor.stubs;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.daldenor.DaldenorImageManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CordovaHostActivity extends AppCompatActivity {
    public final List<PluginResult> results = new CopyOnWriteArrayList<>();
    public final CordovaInterfaceImpl cordovaInterface = new CordovaInterfaceImpl(this);
    private final DaldenorImageManager plugin = new DaldenorImageManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar);
        super.onCreate(savedInstanceState);
        plugin.privateInitialize("DaldenorImageManager", cordovaInterface, null, new CordovaPreferences());
    }

    /**
     * What cordova.exec(ok, fail, "DaldenorImageManager", action, args) does on the native side.
     */
    public void exec(String action, String rawArgs) throws JSONException {
        plugin.execute(action, rawArgs, new CallbackContext("DaldenorImageManager" + results.size(), null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                results.add(pluginResult);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
