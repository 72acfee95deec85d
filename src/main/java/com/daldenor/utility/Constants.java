/*
 * Holds the MediaStore query parts used to list images and the two EXIF description texts that the
 * picker writes or checks.
 */
package com.daldenor.utility;

import android.net.Uri;
import android.provider.MediaStore;

public class Constants {
    public static String[] IMAGE_PROJECTION = {
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.PARENT,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.HEIGHT
    };
    /**
     * Restricts the external files table to rows whose media type is image.
     */
    public static String IMAGE_SELECTION = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    public static Uri IMAGE_URI = MediaStore.Files.getContentUri("external");
    /**
     * Sorts by modification time, newest first.
     */
    public static String IMAGE_ORDERBY = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";

    public static String SKYSCOUT_ADVISOR_CAPTURED_IMAGE = "Image captured in SkyScout Advisor";
    /**
     * LoadImagesTask deletes any listed file whose EXIF description matches this text.
     */
    public static String SKYSCOUT_ADVISOR_MODIFIED_IMAGE = "Image modified by SkyScout Advisor";
}
