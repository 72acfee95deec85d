/*
 * Checks the image picker activity under Robolectric: what it shows when opened on a phone or a
 * tablet, how a captured photo is resized, tagged and listed, how the flash button and focus ring
 * react, and how the camera and location follow the activity lifecycle. Each test writes JPEGs of
 * known ages into DCIM or drives the camera, opens the picker through PickerTestSupport with the
 * intent ImagePicker.start builds, lets the looper and background work settle, then reads the
 * picker's adapters, views and camera. In the lists compared below, urls renders a header as "# "
 * plus its date label and an image as its file name.
 */
package com.daldenor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.GridLayoutManager;

import com.daldenor.managers.ViewManager;
import com.daldenor.modals.Img;
import com.daldenor.utility.Constants;
import com.otaliastudios.cameraview.CameraDeviceStandIn;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickerTest extends PickerTestSupport {

    @Test
    public void phonePickerOpensOnTheCameraWithTheNewestImages() throws Exception {
        // Ages are i × 3 days: img0 is new, img1 is 3 days old and img11 is 33 days old, so the
        // files spread over several date headers.
        for (int i = 0; i < 12; i++) {
            writeJpeg("img" + i + ".jpg", 320, 240, i * 3 * DAY, null);
        }
        // the first 9 rows at once
        ImagePicker created = Robolectric.buildActivity(ImagePicker.class, pickerIntent(eng())).create().get();
        // img0 to img8 (0 to 24 days old) sit under three headers, Recent, Last week and Last
        // month, as the list checked further down shows, hence 9 images plus 3 headers.
        assertEquals(9 + 3, created.getImageManager().getCameraImagesAdapter().getItemCount());

        // openPicker runs the full lifecycle setup and settles, so from here on all twelve images
        // are loaded.
        ImagePicker picker = openPicker(eng());
        // A phone gets two columns, portrait orientation, a back-facing picture camera with audio
        // off and a window without the full-screen flag.
        assertEquals(2, picker.getOptions().spanCount);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, picker.getRequestedOrientation());
        CameraView camera = picker.getCameraManager().getCamera();
        assertEquals(Mode.PICTURE, camera.getMode());
        assertEquals(Audio.OFF, camera.getAudio());
        assertEquals(Facing.BACK, camera.getFacing());
        assertEquals(0, picker.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // the first batch and the rest, each image once under its header
        assertEquals(Arrays.asList("# Recent", "img0.jpg", "# Last week", "img1.jpg", "img2.jpg", "# Last month",
                        "img3.jpg", "img4.jpg", "img5.jpg", "img6.jpg", "img7.jpg", "img8.jpg", "img9.jpg", "img10.jpg"),
                urls(picker.getImageManager().getCameraImagesAdapter().getItemList()).subList(0, 14));
        // The gallery holds all twelve images plus four headers: img10 at 30 days is the last one
        // under Last month, so img11 at 33 days needs a fourth header.
        assertEquals(12 + 4, picker.getImageManager().getGalleryImagesAdapter().getItemCount());

        // Nothing is selected yet, so both Done buttons are disabled, the counter is hidden, and
        // the gallery, sending and focus views are gone.
        ViewManager views = picker.getViewManager();
        assertFalse(views.doneButtonMobileCamera.isEnabled());
        assertFalse(views.doneButtonMobileGallery.isEnabled());
        assertEquals("Done", views.doneButtonMobileGallery.getText().toString());
        assertEquals(View.GONE, views.doneButtonMobileCameraCounter.getVisibility());
        assertEquals(View.GONE, views.galleryRecycleViewContainer.getVisibility());
        assertEquals(View.GONE, views.sendingImagesContainer.getVisibility());
        assertEquals(View.GONE, views.focus.getVisibility());
    }

    /**
     * Options.init() alone sets no request code, unlike eng(), which sets 7, and start is expected
     * to fail with a NullPointerException.
     */
    @Test(expected = NullPointerException.class)
    public void startWithoutRequestCodeThrows() {
        ImagePicker.start(Robolectric.setupActivity(Activity.class), Options.init());
    }

    @Test
    public void takenPhotoIsResizedWithExifSelectedAndFirstUnderToday() throws Exception {
        // At 40 days this image is older than img11 in the first test, so it falls under a
        // month-and-year header rather than Last month.
        writeJpeg("old.jpg", 320, 240, 40 * DAY, null);
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // With a one-megapixel cap, the 1600 × 1200 capture (1,920,000 pixels) comes back as 1154
        // × 865 = 998,210 pixels, keeping the 4:3 shape under the limit.
        ImagePicker picker = openPicker(eng().setMaxImageMegaPixels(1));
        CameraView camera = picker.getCameraManager().getCamera();
        // A northern latitude and a negative, western longitude, read back below as the N and W
        // reference tags and as decimal values.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(55.75);
        location.setLongitude(-37.5);
        camera.setLocation(location);

        // The shutter click starts a capture, and the camera is then handed a 1600 × 1200 JPEG as
        // the picture.
        picker.getViewManager().shutter.performClick();
        CameraDeviceStandIn.takePicture(camera, CameraDeviceStandIn.jpeg(1600, 1200), 1600, 1200);
        // The test polls until the photo is in the selection, then settles so the scan and the
        // list updates also finish.
        waitUntil(() -> picker.getSelectedImagesManager().getSelectionListSize() == 1);
        settle();

        Img photo = picker.getSelectedImagesManager().getSelectionList().get(0);
        File file = new File(photo.getAbsolutePath());
        // The photo is written under Advisor/Images in the first external media directory.
        assertEquals(new File(picker.getExternalMediaDirs()[0], "Advisor/Images"), file.getParentFile());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        assertEquals(1154, bounds.outWidth);
        assertEquals(865, bounds.outHeight);

        ExifInterface exif = new ExifInterface(file.getPath());
        assertEquals(Constants.SKYSCOUT_ADVISOR_CAPTURED_IMAGE, exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION));
        // EXIF dates have the form yyyy:MM:dd HH:mm:ss, so only today's date prefix is compared.
        assertTrue(exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL).startsWith(new SimpleDateFormat("yyyy:MM:dd", Locale.ENGLISH).format(new Date())));
        // The pixel width tag holds 1600, the captured size, not the 1154 the file was resized to.
        assertEquals("1600", exif.getAttribute(ExifInterface.TAG_PIXEL_X_DIMENSION));
        assertEquals("N", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        assertEquals("W", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        double[] latLong = exif.getLatLong();
        assertEquals(55.75, latLong[0], 0.001);
        assertEquals(-37.5, latLong[1], 0.001);
        // The saved path has been handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));

        // The month header is computed from the photo's time minus 40 days, the age old.jpg was
        // given, formatted as the full month name and the year.
        assertEquals(Arrays.asList("# Recent", file.getName(), "# " + new SimpleDateFormat("LLLL yyyy", Locale.ENGLISH).format(new Date(file.lastModified() - 40 * DAY)), "old.jpg"),
                urls(picker.getImageManager().getGalleryImagesAdapter().getItemList()));
        // The camera strip and the gallery hold the same items in the same order.
        assertEquals(urls(picker.getImageManager().getGalleryImagesAdapter().getItemList()),
                urls(picker.getImageManager().getCameraImagesAdapter().getItemList()));
        // A new photo starts selected, so the camera counter reads 1 and the camera Done button is
        // enabled.
        assertTrue(photo.getSelected());
        assertEquals("1", picker.getViewManager().doneButtonMobileCameraCounter.getText().toString());
        assertTrue(picker.getViewManager().doneButtonMobileCamera.isEnabled());

        // a second photo goes under the same header
        CameraDeviceStandIn.takePicture(camera, CameraDeviceStandIn.jpeg(320, 240), 320, 240);
        waitUntil(() -> picker.getSelectedImagesManager().getSelectionListSize() == 2);
        // The second photo is at index 1, right under Recent and ahead of the first, so the newest
        // photo comes first.
        assertEquals(new File(picker.getSelectedImagesManager().getSelectionList().get(1).getAbsolutePath()).getName(),
                urls(picker.getImageManager().getGalleryImagesAdapter().getItemList()).get(1));
        assertEquals("# Recent", urls(picker.getImageManager().getCameraImagesAdapter().getItemList()).get(0));
        // Five items: the Recent header, both photos, old.jpg's month header and old.jpg.
        assertEquals(5, picker.getImageManager().getCameraImagesAdapter().getItemCount());
        assertEquals("2", picker.getViewManager().doneButtonMobileCameraCounter.getText().toString());
    }

    @Test
    public void flashCyclesOffOnAutoWithItsIcon() {
        // With the flash feature reported, the flash button is shown, and its first child is the
        // icon.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ImagePicker picker = openPicker(eng());
        ViewManager views = picker.getViewManager();
        assertEquals(View.VISIBLE, views.flash.getVisibility());
        ImageView icon = (ImageView) views.flash.getChildAt(0);
        // From off, each click moves to the next mode, ON, AUTO and then OFF again, and the icon
        // becomes the matching ic_flash_on, ic_flash_auto or ic_flash_off drawable.
        for (String expected : new String[]{"ON", "AUTO", "OFF"}) {
            views.flash.performClick();
            settle();
            assertEquals(Flash.valueOf(expected), picker.getCameraManager().getCamera().getFlash());
            assertEquals(picker.getResources().getIdentifier("ic_flash_" + expected.toLowerCase(), "drawable", picker.getPackageName()),
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * The sw600dp qualifier gives Robolectric a tablet-sized configuration, where the picker uses
     * four columns, follows the full sensor and shows text labels on its buttons.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletPickerHasFourColumnsFullSensorAndLabelledButtons() {
        ImagePicker picker = openPicker(eng());
        assertEquals(4, picker.getOptions().spanCount);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, picker.getRequestedOrientation());
        ViewManager views = picker.getViewManager();
        assertEquals("Gallery", views.chooseFromGalleryTablet.getText().toString());
        assertEquals("Done", views.doneButtonTabletCamera.getText().toString());
        assertFalse(views.doneButtonTabletCamera.isEnabled());
        views.chooseFromGalleryTablet.performClick();
        // Once the gallery is shown, its grid uses the same four columns as the options.
        assertEquals(4, ((GridLayoutManager) picker.getImageManager().getGalleryRecyclerView().getLayoutManager()).getSpanCount());
    }

    @Test
    public void focusRingShowsAtTheTapThenHides() {
        ImagePicker picker = openPicker(eng());
        View focus = picker.getViewManager().focus;
        // With the choreographer paused, frame callbacks wait for the main looper clock, so the
        // ring's timing follows the idleFor calls below.
        ShadowChoreographer.setPaused(true);
        // A focus at (300, 400); 100 ms later the ring is visible.
        CameraDeviceStandIn.focus(picker.getCameraManager().getCamera(), 300, 400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, focus.getVisibility());
        // not laid out before the first tap, so no offset: its corner is at the tap
        assertEquals(300, focus.getX(), 0.5);
        assertEquals(400, focus.getY(), 0.5);
        // Forty steps of 50 ms give the ring two more seconds, after which it is hidden.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(View.GONE, focus.getVisibility());
    }

    @Test
    public void cameraFollowsTheLifecycleAndLocation() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        ImagePicker picker = openPicker(eng());
        CameraView camera = picker.getCameraManager().getCamera();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(10.25);
        location.setLongitude(20.5);
        LocationManager locationManager = (LocationManager) picker.getSystemService(Context.LOCATION_SERVICE);
        // With fine location granted, a location the system location manager reports reaches the
        // camera.
        shadowOf(locationManager).simulateLocation(location);
        settle();
        assertEquals(10.25, camera.getLocation().getLatitude(), 0);

        // with no camera device here, each open reports the missing camera
        int[] openings = {0};
        camera.addCameraListener(new CameraListener() {
            @Override
            public void onCameraError(@NonNull CameraException exception) {
                openings[0]++;
            }
        });
        // Pausing reports no error; only the resume, which opens the camera again, adds to the
        // count.
        controller.pause();
        settle();
        assertEquals(0, openings[0]);
        controller.resume();
        settle();
        assertTrue(openings[0] > 0);

        // After destroy the picker has no location listener left registered.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }
}
