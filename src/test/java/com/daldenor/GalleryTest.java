/*
 * Robolectric tests of the picker's gallery side, driven through the activity's own views. They
 * cover selection shared between the camera strip and the gallery grid, date headers and spans,
 * back and close, the result set on Done, which files the gallery lists or deletes, error results,
 * and the rebuild after a rotation. Tests write photos, open the picker, then read the adapters,
 * the views and the result the activity set. Positions follow the shared row list, where each date
 * header takes a position of its own, so images sit at positions such as 1 and 3.
 */
package com.daldenor;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daldenor.adapters.GalleryImagesAdapter;
import com.daldenor.managers.ImageManager;
import com.daldenor.managers.ViewManager;
import com.daldenor.utility.Constants;
import com.daldenor.utility.Utility;
import com.otaliastudios.cameraview.CameraDeviceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends PickerTestSupport {

    private static int selectionMark(RecyclerView list, int position) {
        // The id is looked up by name in the com.daldenor package.
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so only rows
        // on screen may be passed.
        View mark = list.findViewHolderForAdapterPosition(position).itemView.findViewById(
                list.getResources().getIdentifier("selection_mark", "id", "com.daldenor"));
        return mark.getVisibility();
    }

    @Test
    public void tapTogglesTheSameImageInBothListsAndTheDoneButtons() throws Exception {
        // Rows here are the Recent header at 0, a.jpg at 1, the Last week header at 2 and b.jpg at
        // 3, so positions 1 and 3 are the two images in both lists.
        writeJpeg("a.jpg", 320, 240, 0, null);
        writeJpeg("b.jpg", 320, 240, 3 * DAY, null);
        ImagePicker picker = openPicker(eng());
        ImageManager images = picker.getImageManager();
        ViewManager views = picker.getViewManager();

        tap(images.getCameraRecyclerView(), 1);
        assertEquals(View.VISIBLE, selectionMark(images.getCameraRecyclerView(), 1));
        // One selection shows on the strip's counter and in the gallery's Done text, which uses a
        // singular form for 1 and a plural form for 2.
        assertEquals("1", views.doneButtonMobileCameraCounter.getText().toString());
        assertEquals(View.VISIBLE, views.doneButtonMobileCameraCounter.getVisibility());
        assertTrue(views.doneButtonMobileCamera.isEnabled());
        assertEquals("Done: 1 photo", views.doneButtonMobileGallery.getText().toString());
        tap(images.getCameraRecyclerView(), 3);
        assertEquals("Done: 2 photos", views.doneButtonMobileGallery.getText().toString());

        views.chooseFromGalleryMobile.performClick();
        settle();
        // The gallery was never tapped, yet it marks the same positions, because both adapters
        // hold the same rows.
        assertEquals(View.VISIBLE, selectionMark(images.getGalleryRecyclerView(), 1));
        assertEquals(View.VISIBLE, selectionMark(images.getGalleryRecyclerView(), 3));
        // A second tap deselects each image. With nothing selected, the gallery's Done is disabled
        // and reads plain Done, and the strip's counter is hidden.
        tap(images.getGalleryRecyclerView(), 1);
        tap(images.getGalleryRecyclerView(), 3);
        assertEquals(0, picker.getSelectedImagesManager().getSelectionListSize());
        assertEquals(View.GONE, selectionMark(images.getGalleryRecyclerView(), 1));
        assertFalse(images.getCameraImagesAdapter().getItemList().get(3).getSelected());
        assertFalse(views.doneButtonMobileGallery.isEnabled());
        assertEquals("Done", views.doneButtonMobileGallery.getText().toString());
        assertEquals(View.GONE, views.doneButtonMobileCameraCounter.getVisibility());
    }

    @Test
    public void galleryShowsDateHeadersAndBackReturnsToTheCamera() throws Exception {
        // b.jpg and c.jpg are written 10 and 11 DAYs back, both within the 8-to-30-day Last month
        // section. The rows are Recent 0, a 1, Last month 2, b 3, c 4.
        writeJpeg("a.jpg", 320, 240, 0, null);
        writeJpeg("b.jpg", 320, 240, 10 * DAY, null);
        writeJpeg("c.jpg", 320, 240, 11 * DAY, null);
        ImagePicker picker = openPicker(eng());
        ImageManager images = picker.getImageManager();
        ViewManager views = picker.getViewManager();

        views.chooseFromGalleryMobile.performClick();
        settle();
        RecyclerView grid = images.getGalleryRecyclerView();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.VISIBLE, views.topBar.getVisibility());
        assertEquals(View.GONE, images.getCameraRecyclerView().getVisibility());
        assertEquals(View.GONE, views.no_images.getVisibility());
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        // With two spans, the header row at 2 fills the width and the image at 3 takes one cell.
        assertEquals(2, layout.getSpanCount());
        assertEquals(2, layout.getSpanSizeLookup().getSpanSize(2));
        assertEquals(1, layout.getSpanSizeLookup().getSpanSize(3));
        assertEquals("Recent", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        assertEquals("Last month", ((TextView) grid.findViewHolderForAdapterPosition(2).itemView).getText().toString());
        // the header pinned over c.jpg is its section's
        assertEquals(2, images.getGalleryImagesAdapter().getHeaderPositionForItem(4));

        // Both ways out of the gallery return to the strip. The first back press only closes the
        // gallery; the second finishes the activity.
        views.selection_back.performClick();
        assertFalse(picker.getVisibilityManager().isGalleryShow());
        assertEquals(View.VISIBLE, images.getCameraRecyclerView().getVisibility());
        views.chooseFromGalleryMobile.performClick();
        picker.onBackPressed();
        assertFalse(picker.getVisibilityManager().isGalleryShow());
        assertFalse(picker.isFinishing());
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void emptyGalleryShowsNoImages() {
        // With no photos written, the gallery shows the no_images text instead of a grid.
        ImagePicker picker = openPicker(eng());
        picker.getViewManager().chooseFromGalleryMobile.performClick();
        assertEquals(View.VISIBLE, picker.getViewManager().no_images.getVisibility());
        assertEquals("No images", picker.getViewManager().no_images.getText().toString());
    }

    @Test
    public void doneReturnsSmallImagesByUrlAndRotatedResizedCopiesOfLargeOnes() throws Exception {
        File small = writeJpeg("small.jpg", 320, 240, 0, null);
        File large = writeJpeg("large.jpg", 1600, 1200, DAY, null);
        ExifInterface exif = new ExifInterface(large.getPath());
        // EXIF orientation 6 means a 90-degree turn, so the returned copy is expected upright with
        // its sides swapped.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2020:01:02 03:04:05");
        exif.saveAttributes();
        // saveAttributes rewrites the file, so its modified time is set back again to match the
        // DAY passed to writeJpeg.
        large.setLastModified(System.currentTimeMillis() - DAY);
        // A one-megapixel cap leaves the 320×240 small.jpg within bounds and puts the 1600×1200
        // large.jpg over it.
        ImagePicker picker = openPicker(eng().setMaxImageMegaPixels(1));
        ViewManager views = picker.getViewManager();
        views.chooseFromGalleryMobile.performClick();
        settle();
        // small.jpg is newest, at 1 under Recent; large.jpg is at 3, after the second header.
        tap(picker.getImageManager().getGalleryRecyclerView(), 1);
        tap(picker.getImageManager().getGalleryRecyclerView(), 3);

        views.doneButtonMobileGallery.performClick();
        // While sending, the progress text shows, the shutter takes no taps, and a back press
        // leaves the gallery open.
        assertEquals(View.VISIBLE, views.sendingImagesContainer.getVisibility());
        assertEquals("Sending images…", views.sendingImagesText.getText().toString());
        assertFalse(views.shutter.isClickable());
        picker.onBackPressed();
        assertTrue(picker.getVisibilityManager().isGalleryShow());
        waitUntil(picker::isFinishing);

        // The small image comes back as its own file uri. The large one comes back as a new file
        // in Advisor/Images under the first external media dir.
        assertEquals(ImagePicker.RESULT_CODE_SEND_IMAGES, shadowOf(picker).getResultCode());
        List<String> paths = shadowOf(picker).getResultIntent().getStringArrayListExtra(ImagePicker.IMAGE_RESULTS);
        assertEquals(Uri.fromFile(small).toString(), paths.get(0));
        File resized = new File(Uri.parse(paths.get(1)).getPath());
        assertEquals(new File(picker.getExternalMediaDirs()[0], "Advisor/Images"), resized.getParentFile());
        android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(resized.getPath(), bounds);
        // 1600×1200 is 1.92 million pixels. Scaled by about 0.72 a side to fit within one million,
        // it becomes about 1154×866, and the turn swaps the sides to 865 wide by 1154 tall, within
        // one pixel.
        assertEquals(865, bounds.outWidth, 1);
        assertEquals(1154, bounds.outHeight, 1);
        ExifInterface copy = new ExifInterface(resized.getPath());
        // The copy is tagged as modified and keeps the original capture time. It has orientation 1
        // because its pixels are already turned, and it records its new width.
        assertEquals(Constants.SKYSCOUT_ADVISOR_MODIFIED_IMAGE, copy.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION));
        assertEquals("2020:01:02 03:04:05", copy.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
        assertEquals("1", copy.getAttribute(ExifInterface.TAG_ORIENTATION));
        assertEquals(String.valueOf(bounds.outWidth), copy.getAttribute(ExifInterface.TAG_PIXEL_X_DIMENSION));
    }

    @Test
    public void galleryListsOnlyJpegsAndDeletesModifiedCopies() throws Exception {
        // upper.JPG and long.jpeg show that the extension is matched without regard to case and
        // that the jpeg spelling counts.
        writeJpeg("upper.JPG", 320, 240, 0, null);
        writeJpeg("long.jpeg", 320, 240, DAY, null);
        writeJpeg("captured.jpg", 320, 240, 2 * DAY, Constants.SKYSCOUT_ADVISOR_CAPTURED_IMAGE);
        File modified = writeJpeg("modified.jpg", 320, 240, 3 * DAY, Constants.SKYSCOUT_ADVISOR_MODIFIED_IMAGE);
        File png = writeJpeg("picture.png", 320, 240, 4 * DAY, null);
        for (int i = 0; i < 6; i++) {
            writeJpeg("old" + i + ".jpg", 320, 240, (10 + i) * DAY, null);
        }
        ImagePicker picker = openPicker(eng());
        // the later batch lists what the first batch's deletion moved up
        List<String> listed = Arrays.asList("# Recent", "upper.JPG", "# Last week", "long.jpeg", "captured.jpg",
                "# Last month", "old0.jpg", "old1.jpg", "old2.jpg", "old3.jpg", "old4.jpg", "old5.jpg");
        assertEquals(listed, urls(picker.getImageManager().getGalleryImagesAdapter().getItemList()));
        assertEquals(listed, urls(picker.getImageManager().getCameraImagesAdapter().getItemList()));
        // The modified copy is deleted from disk and left out of the list. The png stays on disk,
        // unlisted.
        assertFalse(modified.exists());
        assertTrue(png.exists());
    }

    @Test
    public void closeEndsWithoutResult() {
        ImagePicker picker = openPicker(eng());
        // Close finishes with RESULT_CANCELED and no data, which a caller can tell apart from an
        // error or a send.
        picker.getViewManager().close.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent());
    }

    /**
     * NATIVE graphics decodes real bytes, so the three-byte picture fails to decode and the picker
     * sets RESULT_CODE_ERROR with that message.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickerErrorsSetTheErrorResultUntilASendReplacesIt() throws Exception {
        writeJpeg("a.jpg", 320, 240, 0, null);
        ImagePicker picker = openPicker(eng());
        CameraDeviceStandIn.takePicture(picker.getCameraManager().getCamera(), new byte[]{1, 2, 3}, 3, 1);
        waitUntil(() -> shadowOf(picker).getResultCode() == ImagePicker.RESULT_CODE_ERROR);
        assertEquals("Bitmap in onPictureTaken is null", shadowOf(picker).getResultIntent().getStringExtra(ImagePicker.ERROR));

        File folder = new File(picker.getExternalMediaDirs()[0], "Advisor");
        folder.getParentFile().mkdirs();
        // A one-byte file takes the Advisor folder's path, so the folder cannot be created and
        // writing the next picture fails. The failed photo is never selected.
        Files.write(folder.toPath(), new byte[1]);
        CameraDeviceStandIn.takePicture(picker.getCameraManager().getCamera(), CameraDeviceStandIn.jpeg(32, 24), 32, 24);
        waitUntil(() -> shadowOf(picker).getResultIntent().getStringExtra(ImagePicker.ERROR).contains("writeImage"));
        assertEquals(0, picker.getSelectedImagesManager().getSelectionListSize());

        // A later send replaces the error result with RESULT_CODE_SEND_IMAGES.
        tap(picker.getImageManager().getCameraRecyclerView(), 1);
        picker.getViewManager().doneButtonMobileCamera.performClick();
        waitUntil(picker::isFinishing);
        assertEquals(ImagePicker.RESULT_CODE_SEND_IMAGES, shadowOf(picker).getResultCode());
    }

    @Test
    public void rotationRebuildsTheGalleryWithOneWorkingSelectionListener() throws Exception {
        writeJpeg("a.jpg", 320, 240, 0, null);
        writeJpeg("b.jpg", 320, 240, 3 * DAY, null);
        ImagePicker picker = openPicker(eng());
        ImageManager images = picker.getImageManager();
        picker.getViewManager().chooseFromGalleryMobile.performClick();
        settle();
        GalleryImagesAdapter before = images.getGalleryImagesAdapter();
        int width = Utility.WIDTH;

        // Landscape through the controller rebuilds the gallery: a new adapter, a new
        // Utility.WIDTH, the same rows, and cells re-sized to half the new width.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        settle();
        assertNotSame(before, images.getGalleryImagesAdapter());
        assertNotEquals(width, Utility.WIDTH);
        assertEquals(urls(before.getItemList()), urls(images.getGalleryImagesAdapter().getItemList()));
        assertEquals(Utility.WIDTH / 2, images.getGalleryRecyclerView().findViewHolderForAdapterPosition(1).itemView.getLayoutParams().width);

        // One tap adds exactly one selection, so the rebuilt gallery is served by a single
        // listener. The strip then adds its own image to the same selection and still marks the
        // gallery's pick at 1.
        tap(images.getGalleryRecyclerView(), 1);
        assertEquals(1, picker.getSelectedImagesManager().getSelectionListSize());
        picker.onBackPressed();
        tap(images.getCameraRecyclerView(), 3);
        assertEquals(2, picker.getSelectedImagesManager().getSelectionListSize());
        assertEquals(View.VISIBLE, selectionMark(images.getCameraRecyclerView(), 1));
    }
}
