/*
 * Shared setup and helpers for the picker and plug-in tests. Before each test a media provider is
 * registered, a new external storage root with a DCIM folder is made, and camera and storage are
 * granted. The helpers write dated JPEGs, open the picker from the intent ImagePicker.start
 * produces, and advance the main looper and the background executor until the work they started
 * has finished. controller holds the last picker opened so tests can drive its lifecycle.
 */
package com.daldenor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.daldenor.modals.Img;
import com.daldenor.stubs.MediaStoreStandIn;
import com.otaliastudios.cameraview.CameraDeviceStandIn;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A device with shared storage, the media store stand-in and camera and storage granted; opens the
 * picker as ImagePicker.start does.
 */
public abstract class PickerTestSupport {
    /**
     * One day in milliseconds, 86,400,000, which tests multiply to age files.
     */
    protected static final long DAY = 24 * 60 * 60 * 1000L;
    protected File dcim;
    protected ActivityController<ImagePicker> controller;

    @Before
    public void setUpDevice() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // The nanoTime suffix gives each setup its own external directory name.
        ShadowEnvironment.addExternalDir("sdcard" + System.nanoTime());
        dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * age is in milliseconds before now. The description is saved before the timestamp is set,
     * since saveAttributes rewrites the file and would leave it modified now.
     */
    protected File writeJpeg(String name, int width, int height, long age, String description) throws Exception {
        File file = new File(dcim, name);
        Files.write(file.toPath(), CameraDeviceStandIn.jpeg(width, height));
        if (description != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, description);
            exif.saveAttributes();
        }
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    /**
     * Lets start build its intent on a throwaway host activity and returns that intent, so the
     * picker opens with exactly the extras start puts in.
     */
    protected static Intent pickerIntent(Options options) {
        Activity host = Robolectric.setupActivity(Activity.class);
        ImagePicker.start(host, options);
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    protected ImagePicker openPicker(Options options) {
        // setup() takes the picker through create, start and resume until it is visible, and the
        // controller is kept for later lifecycle steps.
        controller = Robolectric.buildActivity(ImagePicker.class, pickerIntent(options)).setup();
        settle();
        return controller.get();
    }

    protected static Options eng() {
        // Request code 7; without one, start throws, as PickerTest checks.
        return Options.init().setRequestCode(7).setLanguage(Options.CurrentLanguage.ENG);
    }

    /**
     * Runs the main looper until it and the background tasks (loads, sends) are done.
     */
    protected static void settle() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Each round advances the main looper clock by 100 ms and then sleeps 30 ms to give pool
        // threads real time. It returns only after at least four rounds, once no pool thread is
        // active and the looper has nothing due. After 100 rounds it gives up without failing.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (i >= 3 && tasks.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            sleep();
        }
    }

    protected static void waitUntil(BooleanSupplier condition) {
        // Same stepping, but it stops as soon as the condition holds and fails the test if it
        // still does not hold after 100 rounds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void sleep() {
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static void tap(RecyclerView list, int position) {
        // Scrolling first binds the row, so findViewHolderForAdapterPosition finds its holder.
        list.scrollToPosition(position);
        settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    protected static List<String> urls(List<Img> items) {
        List<String> urls = new ArrayList<>();
        for (Img img : items) {
            // Header rows have an empty content URL and come out as "# " plus their date label;
            // image rows come out as their file name.
            urls.add(img.getContentUrl().isEmpty() ? "# " + img.getHeaderDate() : new File(img.getAbsolutePath()).getName());
        }
        return urls;
    }
}
