/*
 * Produces a downscaled, upright JPEG copy of a picked image and answers small file questions for
 * the picker. getResizedImage drives the whole path. It decodes the bitmap from the content URI
 * and reads the EXIF rotation. writeImage then makes an output file and writes the rotated, scaled
 * bitmap. Finally EXIF data is copied from the source with the new size. That size travels through
 * the static destWidth and destHeight set by getResizedBitmap, so they must be read right after
 * writeImage returns. Failures go to the picker's error listener and return null.
 */
package com.daldenor.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.daldenor.ImagePicker;
import com.daldenor.managers.ExifManager;
import com.daldenor.modals.Img;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImagesUtility {
    /**
     * Size of the last bitmap made by getResizedBitmap, after rotation and scaling; shared by
     * every caller.
     */
    private static float destWidth;
    private static float destHeight;

    public static File getOutputMediaFile(ImagePicker imagePicker) {
        File mediaStorageDir;
        // From API 29 on, the app's first external media directory is used instead of the public
        // Pictures directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mediaStorageDir = new File(imagePicker.getApplicationContext().getExternalMediaDirs()[0] + "/Advisor/Images");
        } else {
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Advisor/Images");
        }

        if (!mediaStorageDir.exists()){
            // A folder that cannot be created is reported, and null is returned instead of a file.
            if (!mediaStorageDir.mkdirs()){
                imagePicker.getErrorListener().setErrorMessage("Failed to create directory Daldenor, error in getOutputMediaFile");
                return null;
            }
        }

        String imagePath = mediaStorageDir.getPath() + File.separator + Utility.generateString() + ".jpg";

        return new File(imagePath);
    }

    public static File getResizedImage(ImagePicker imagePicker, Img imageObject) {
        ErrorListener errorListener = imagePicker.getErrorListener();

        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(imagePicker.getContentResolver(),
                    Uri.parse(imageObject.getContentUrl()));

            File resizedImage = writeImage(
                    imagePicker,
                    bitmap,
                    getRotatedAngle(imageObject.getAbsolutePath(), errorListener)
            );
            if (resizedImage == null) return null;

            ExifManager exifManager = imagePicker.getExifManager();
            // The EXIF data gets the dimensions of the bitmap just written.
            exifManager.setExifDataFromStorage(imageObject.getAbsolutePath(), resizedImage, (int) destWidth, (int) destHeight);

            return resizedImage;
        } catch (IOException e) {
            String errorMessage = String.format("Error in getResizedImage, Trying to get Bitmap with image url, %s", e.getMessage());
            errorListener.setErrorMessage(errorMessage);
            Log.e("ERROR", errorMessage);
        }

        return null;
    }

    public static File writeImage(ImagePicker imagePicker, Bitmap image, int angle) {
        File imageFile = getOutputMediaFile(imagePicker);

        if (imageFile != null) {
            Bitmap resizedBitmap = getResizedBitmap(
                    image,
                    imagePicker.getOptions().getMaxImageMegaPixels(),
                    angle
            );

            try (FileOutputStream out = new FileOutputStream(imageFile.getAbsolutePath())){
                // Written as JPEG at quality 80 of 100.
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } catch (Exception e) {
                String errorMessage = String.format("Error in writeImage, Trying to write bitmap on the file..., %s", e.getMessage());
                imagePicker.getErrorListener().setErrorMessage(errorMessage);
                Log.e("ERROR", errorMessage);
                return null;
            }
        } else {
            imagePicker.getErrorListener().setErrorMessage("Error: Failed to create file in writeImage");
        }

        // Null when no file could be made or written; the error listener already holds the message.
        return imageFile;
    }

    public static Bitmap getResizedBitmap(Bitmap bm, int sizeInMegaPixels, int angle) {
        int currWidth = bm.getWidth();
        int currHeight = bm.getHeight();
        Matrix matrix = new Matrix();

        float proportion = (float) currWidth / currHeight;

        destWidth = currWidth;
        destHeight = currHeight;

        // Only images at or above the megapixel limit shrink, and the new width keeps the aspect
        // ratio. Example: 4000×3000 with a 5 MP limit gives a proportion of 1.333, a width of
        // floor(√6,666,667) = 2581 and a height of floor(2581 / 1.333) = 1935, about 4.99 MP.
        if (sizeInMegaPixels <= ((float) currWidth * currHeight / 1000000f)) {
            destWidth = (float) Math.floor(Math.sqrt(sizeInMegaPixels * proportion * 1000000));
            destHeight = (float) Math.floor(destWidth / proportion);
        }

        // Rotation comes before scaling. The two scale factors are nearly equal because the aspect
        // ratio is kept, so scaling the turned image still gives about the intended size.
        if (angle != 0) matrix.preRotate(angle);

        if (currWidth != destWidth || currHeight != destHeight) {
            matrix.postScale(destWidth / currWidth, destHeight / currHeight);
        }

        // The filter flag smooths the scaled pixels. The size read back is the result's, which a
        // 90° turn swaps.
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, currWidth, currHeight, matrix, true);
        destWidth = resizedBitmap.getWidth();
        destHeight = resizedBitmap.getHeight();
        return resizedBitmap;
    }

    public static int getRotatedAngle(String picturePath, ErrorListener errorListener){
        int angle = 0;

        try {
            ExifInterface exif = new ExifInterface(picturePath);
            String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

            if (orientation != null) {
                // EXIF orientation 6 turns 90 degrees and 8 turns -90; any other value, or a
                // missing tag, leaves 0.
                switch(orientation){
                    case "8": {
                        angle = -90;
                        break;
                    }
                    case "6": {
                        angle = 90;
                        break;
                    }
                }
            }
        } catch (IOException e) {
            // An unreadable file is reported, and the method still returns 0.
            String errorMessage = String.format("Error in getRotatedAngle, Creating ExifInterface from imageUri, %s", e.getMessage());
            errorListener.setErrorMessage(errorMessage);
            Log.e("ERROR", errorMessage);
        }

        return angle;
    }

    public static void scanPhoto(Context context, File imageFile) {
        // Asks the media scanner to index the written file as JPEG, with no completion callback.
        MediaScannerConnection.scanFile(
                context,
                new String[] {imageFile.toString()},
                new String[] {"image/jpeg"},
                null
        );
    }

    public static Boolean isPermittedImageFormat(File imageFile) {
        final String[] permittedFormats = new String[] { "jpg", "jpeg" };

        for (String formatName : permittedFormats) {
            // The name is lower-cased and matched on the suffix alone, without a dot, so "JPG" and
            // "JPEG" endings pass and any other ending fails.
            if (imageFile.getName().toLowerCase().endsWith(formatName)) {
                return true;
            }
        }

        return false;
    }
}
