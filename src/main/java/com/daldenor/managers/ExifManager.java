/*
 * Writes a fixed set of EXIF tags into saved image files and reads one of them back. Each of the
 * two entry points builds a tag-to-value map. setExifDataFromStorage copies the location,
 * timestamp, orientation and date tags from a source image and adds the given dimensions.
 * setExifDataFromCamera builds the location from the picture result and adds the current date and
 * the picture size. Each entry point marks the description tag with its own constant, which
 * isImageHaveDescription can test later. saveExifData writes the map into the target file, and any
 * IOException is passed to the ErrorListener and logged rather than thrown.
 */
package com.daldenor.managers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.daldenor.ImagePicker;
import com.daldenor.utility.Constants;
import com.daldenor.utility.ErrorListener;
import com.otaliastudios.cameraview.PictureResult;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class ExifManager {

    /**
     * Tag names spelled as ExifInterface expects; one map key and one file tag per field.
     */
    String orientationTag = "Orientation";
    String latitudeTag = "GPSLatitude";
    String latitudeRefTag = "GPSLatitudeRef";
    String longitudeTag = "GPSLongitude";
    String longitudeRefTag = "GPSLongitudeRef";
    String timestampTag = "GPSTimeStamp";
    String pixelXTag = "PixelXDimension";
    String pixelYTag = "PixelYDimension";
    String dateTag = "DateTimeOriginal";
    String imageDescriptionTag = "ImageDescription";
    ErrorListener errorListener;

    public ExifManager(ErrorListener errorListener){
        this.errorListener = errorListener;
    }

    /**
     * Returns true only when the description equals match exactly. A missing tag or a failure to
     * read gives false.
     */
    public Boolean isImageHaveDescription(String uri, String match) {
        try {
            ExifInterface exif = new ExifInterface(uri);
            String value = exif.getAttribute(imageDescriptionTag);
            return value != null && value.equals(match);
        } catch (IOException e) {
            String errorMessage = String.format("Error in isImageHaveDescription, creating ExifInterface from imageUri, %s", e.getMessage());
            errorListener.setErrorMessage(errorMessage);
            Log.e("ERROR", errorMessage);
        }
        return false;
    }

    /**
     * The uri string is opened as a path by ExifInterface, and the copied values are then written
     * into file. Tags missing from the source map to null, which ExifInterface.setAttribute treats
     * as removing that tag from the target.
     */
    public void setExifDataFromStorage(String uri, File file, int width, int height) {
        try{
            ExifInterface exif = new ExifInterface(uri);
            HashMap<String, String> dict = new HashMap<>();
            dict.put(latitudeTag, exif.getAttribute(latitudeTag));
            dict.put(latitudeRefTag,exif.getAttribute(latitudeRefTag));
            dict.put(longitudeTag,exif.getAttribute(longitudeTag));
            dict.put(longitudeRefTag,exif.getAttribute(longitudeRefTag));
            dict.put(timestampTag,exif.getAttribute(timestampTag));
            // Copied into the map, but saveExifData writes orientation 1 regardless of this value.
            dict.put(orientationTag,exif.getAttribute(orientationTag));
            dict.put(pixelXTag,String.valueOf(width));
            dict.put(pixelYTag,String.valueOf(height));
            dict.put(dateTag,exif.getAttribute(dateTag));
            // This description constant differs from the one setExifDataFromCamera writes, so the
            // two paths can be told apart later.
            dict.put(imageDescriptionTag,Constants.SKYSCOUT_ADVISOR_MODIFIED_IMAGE);
            saveExifData(file, dict);
        }catch (IOException e){
            String errorMessage = String.format("Error in setExifDataFromStorage, creating ExifInterface from imageUri, %s", e.getMessage());
            errorListener.setErrorMessage(errorMessage);
            Log.e("ERROR", errorMessage);
        }
    }

    /**
     * The date is taken when this method runs, in the EXIF pattern yyyy:MM:dd HH:mm:ss, formatted
     * with the locale from the picker's options.
     */
    public void setExifDataFromCamera(ImagePicker imagePicker, PictureResult result, File file) {
        HashMap<String, String> dict = getDictWithLocationExif(imagePicker, result);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", imagePicker.getOptions().getLocale());
        dict.put(dateTag,dateFormat.format(new Date()));
        dict.put(pixelXTag,String.valueOf(result.getSize().getWidth()));
        dict.put(pixelYTag,String.valueOf(result.getSize().getHeight()));
        dict.put(imageDescriptionTag,Constants.SKYSCOUT_ADVISOR_CAPTURED_IMAGE);
        saveExifData(file, dict);
    }

    /**
     * Returns an empty map unless fine location is granted and the picture carries a location. In
     * that case saveExifData gets null for all five GPS tags.
     */
    private HashMap<String, String> getDictWithLocationExif(Activity act, PictureResult result) {
        boolean accessFineLocationPermissionGranted = act.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        Location loc = result.getLocation();
        HashMap<String, String> dict = new HashMap<>();
        if (accessFineLocationPermissionGranted && loc != null) {
            // EXIF stores absolute values; the hemisphere goes into the Ref tags
            double latitude = Math.abs(loc.getLatitude());
            double longitude = Math.abs(loc.getLongitude());
            // Splits decimal degrees into degrees, minutes and a remainder. For 12.3456: degrees
            // 12, minutes floor(0.3456 × 60) = 20, and the remainder is 12.3456 − 12.3333… ≈
            // 0.0122667°.
            int latitudeDeg = (int) Math.floor(latitude);
            int latitudeMin = (int) Math.floor((latitude - Math.floor(latitude)) * 60);
            int longitudeDeg = (int) Math.floor(longitude);
            int longitudeMin = (int) Math.floor((longitude - Math.floor(longitude)) * 60);

            // Multiplying by 3,600,000 gives seconds × 1000, matching the /1000 denominator. In
            // the example, 0.0122667° becomes about 44160, read as 44.16 s. The numerator is a
            // double, so it is written with a decimal point.
            double latitudeSec = (latitude - ((double) latitudeDeg + (double) latitudeMin / 60)) * 3600000;
            double longitudeSec = (longitude - ((double) longitudeDeg + (double) longitudeMin / 60)) * 3600000;
            // The hemisphere comes from the sign that abs removed, so −33.9 gives S and 151.2
            // gives E.
            String latitudeRef = loc.getLatitude() < 0 ? "S" : "N";
            String longitudeRef = loc.getLongitude() < 0 ? "W" : "E";

            dict.put(latitudeTag, latitudeDeg + "/1," + latitudeMin + "/1," + latitudeSec + "/1000");
            dict.put(latitudeRefTag, latitudeRef);
            dict.put(longitudeTag, longitudeDeg + "/1," + longitudeMin + "/1," + longitudeSec + "/1000");
            dict.put(longitudeRefTag, longitudeRef);
            // The fix time as UTC HH:mm:ss, the form ExifInterface takes for the GPS timestamp.
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // loc.getTime() is the fix time in milliseconds since the epoch, so the stamp shows
            // when the position was measured, not when the picture was taken.
            dict.put(timestampTag, timeFormat.format(new Date(loc.getTime())));
        }
        return dict;
    }

    /**
     * Every tag is written from the map, so any tag the map lacks is passed as null. Orientation
     * is always set to 1, whatever the source image held.
     */
    private void saveExifData(File file , HashMap<String, String> dict) {
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            final String orientation = "1";
            exif.setAttribute(orientationTag,orientation);
            exif.setAttribute(latitudeTag,dict.get(latitudeTag));
            exif.setAttribute(latitudeRefTag,dict.get(latitudeRefTag));
            exif.setAttribute(longitudeTag,dict.get(longitudeTag));
            exif.setAttribute(longitudeRefTag,dict.get(longitudeRefTag));
            exif.setAttribute(timestampTag,dict.get(timestampTag));
            exif.setAttribute(pixelXTag,dict.get(pixelXTag));
            exif.setAttribute(pixelYTag,dict.get(pixelYTag));
            exif.setAttribute(dateTag,dict.get(dateTag));
            exif.setAttribute(imageDescriptionTag,dict.get(imageDescriptionTag));
            // Changes reach the file only here; an exception before this point leaves the file's
            // tags as they were.
            exif.saveAttributes();
        } catch (IOException e) {
            String errorMessage = String.format("Error in saveExifData, creating ExifInterface with imageUri, %s", e.getMessage());
            errorListener.setErrorMessage(errorMessage);
            Log.e("ERROR", errorMessage);
        }
    }
}
