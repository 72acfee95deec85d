/*
 * The start, here: what a Cordova app does with this plug-in, on Robolectric in place of a device.
 * The app's activity (CordovaHostActivity, a stand-in for CordovaActivity) calls getImages as
 * cordova.exec(ok, fail, "DaldenorImageManager", "getImages", ["ENG", 12]) does; the picker opens,
 * two images are tapped and sent with Done; the plug-in's reply to the app is printed.
 * Run: mvn -B test -Dtest=GetImagesExample
 */
package com.daldenor.example;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.daldenor.ImagePicker;
import com.daldenor.stubs.CordovaHostActivity;
import com.daldenor.stubs.MediaStoreStandIn;
import com.otaliastudios.cameraview.CameraDeviceStandIn;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GetImagesExample {

    @Test
    public void getImages() throws Exception {
        // The device: two photos in shared storage, the media store, the permissions granted.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        ShadowEnvironment.addExternalDir("sdcard");
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        for (String name : new String[]{"first.jpg", "second.jpg"}) {
            Files.write(new File(dcim, name).toPath(), CameraDeviceStandIn.jpeg(640, 480));
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);

        // The app calls the plug-in; the plug-in opens the picker.
        CordovaHostActivity app = Robolectric.setupActivity(CordovaHostActivity.class);
        app.exec("getImages", "[\"ENG\", 12]");
        waitFor(() -> shadowOf(app).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();

        // The user taps the two images in the camera strip, then Done.
        ImagePicker picker = Robolectric.buildActivity(ImagePicker.class, started.intent).setup().get();
        waitFor(() -> picker.getImageManager().getCameraRecyclerView().findViewHolderForAdapterPosition(2) != null);
        RecyclerView strip = picker.getImageManager().getCameraRecyclerView();
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        picker.getViewManager().doneButtonMobileCamera.performClick();
        waitFor(picker::isFinishing);

        // Android hands the picker's result to the app's activity, which gives it to Cordova.
        shadowOf(app).callOnActivityResult(started.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        PluginResult reply = app.results.get(0);
        System.out.println("getImages -> " + PluginResult.StatusMessages[reply.getStatus()] + " " + reply.getMessage());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
