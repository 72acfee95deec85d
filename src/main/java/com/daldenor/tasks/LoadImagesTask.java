/*
 * Reads image rows from a media cursor on a background thread and turns them into a list of Img
 * items, adding a date header item wherever the date text changes. The list is then handed to both
 * the gallery and camera adapters on the main thread. The cursor is opened in the constructor and
 * closed only in onPostExecute, so each task instance runs once and owns its cursor. Along the way
 * it deletes files whose EXIF description marks them as modified and skips files that are not
 * JPEG.
 */
package com.daldenor.tasks;

import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.daldenor.ImagePicker;
import com.daldenor.Options;
import com.daldenor.managers.ExifManager;
import com.daldenor.managers.ImageManager;
import com.daldenor.modals.Img;
import com.daldenor.utility.Constants;
import com.daldenor.utility.ImagesUtility;
import com.daldenor.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class LoadImagesTask extends AsyncTask<Void, Void, ArrayList<Img>> {
    private final boolean isFirstBatch;
    private final Cursor cursor;
    private final ExifManager exifManager;
    private final ImageManager imageManager;
    private final Options options;
    private final Resources resources;
    private final String packageName;

    /**
     * A first batch runs 9 iterations.
     */
    private final int FIRST_BATCH_IMAGES_COUNT = 9;

    public LoadImagesTask(ImagePicker imagePicker, boolean isFirstBatch) {
        this.isFirstBatch = isFirstBatch;
        this.exifManager = imagePicker.getExifManager();
        this.imageManager = imagePicker.getImageManager();
        this.options = imagePicker.getOptions();
        this.resources = imagePicker.getResources();
        this.packageName = imagePicker.getPackageName();
        this.cursor = Utility.getImageCursor(imagePicker);
    }

    @Override
    protected ArrayList<Img> doInBackground(Void... params) {
        return getUserImages();
    }

    @Override
    protected void onPostExecute(ArrayList<Img> imageList) {
        super.onPostExecute(imageList);

        addImagesToAdapters(imageList);
    }

    public ArrayList<Img> getUserImages() {
        // A missing cursor yields an empty list, which addImagesToAdapters still passes to both
        // adapters.
        if (cursor == null) { return new ArrayList<>(); }

        ArrayList<Img> listOfAllImages = new ArrayList<>();

        int lastPositionOfImages;
        // The first batch stops after nine rows, and rows skipped or deleted below count toward
        // those nine, so it can hold fewer than nine images.
        if (this.isFirstBatch) {
            lastPositionOfImages = FIRST_BATCH_IMAGES_COUNT;
        } else {
            // A later batch reads from the first row on, as the first batch may have deleted some
            // of its rows; the adapters skip the rows that they already list. With 100 rows and a
            // cap above 100, it reads rows 0 to 99.
            lastPositionOfImages = Math.min(cursor.getCount(), Options.MAX_IMAGE_COUNT);
        }

        String dateHeader;
        String dateHeaderOld = "";
        int itemPosition = 0;

        int dataColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
        int dateModifiedColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
        int widthColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.WIDTH);
        int heightColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.HEIGHT);
        for (int position = 0; position < lastPositionOfImages; position++) {
            // Running out of rows ends the batch early with whatever was collected.
            if (!cursor.moveToNext()) { return listOfAllImages; }
            String path = cursor.getString(dataColumn);
            File imageFile = new File(path);

            if (!ImagesUtility.isPermittedImageFormat(imageFile)) { continue; }

            // Such files are deleted from storage and left out of the list, yet the row still uses
            // up one iteration.
            if (exifManager.isImageHaveDescription(path, Constants.SKYSCOUT_ADVISOR_MODIFIED_IMAGE)) {
                if (imageFile.exists()) {
                    try {
                        Log.d("Modified image is deleted", String.valueOf(imageFile.delete()));
                    } catch (Error e) {
                        Log.e("Error in addImagesToAdapters", "Can't delete file at path: \"" + path + "\"", e);
                    }
                }
                continue;
            }

            String cursorUri = Uri.fromFile(imageFile).toString();
            int width = cursor.getInt(widthColumn);
            int height = cursor.getInt(heightColumn);

            Calendar date = Calendar.getInstance();
            // DATE_MODIFIED holds seconds, so it is scaled to milliseconds for Calendar.
            date.setTimeInMillis(cursor.getLong(dateModifiedColumn)*1000);
            dateHeader = Utility.getDateDifference(options, resources, packageName, date);

            // A header is added each time the date text differs from the previous row's, so
            // grouping depends on the cursor's order. Example: two rows under header A, then one
            // under header B, give [A, image, image, B, image]. The images get positions 1, 2 and
            // 4 because headers are counted, while header items keep position 0.
            if (!dateHeaderOld.equalsIgnoreCase(dateHeader)) {
                listOfAllImages.add(new Img(dateHeader, "", "", 0, 0));
                itemPosition += 1;
                dateHeaderOld = dateHeader;
            }

            Img image = new Img(dateHeaderOld, cursorUri, path, width, height);
            image.setPosition(itemPosition);

            listOfAllImages.add(image);
            itemPosition += 1;
        }

        return listOfAllImages;
    }

    public void addImagesToAdapters(ArrayList<Img> listOfAllImages) {
        imageManager.getGalleryImagesAdapter().addImageList(listOfAllImages);
        imageManager.getCameraImagesAdapter().addImageList(listOfAllImages);

        // Closed only after both adapters have received the list.
        if (cursor != null) {
            cursor.close();
        }
    }
}
