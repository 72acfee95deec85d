/*
 * Stand-in for Android's media store, a system service that Robolectric does not have. Registered
 * for the "media" authority (Robolectric.setupContentProvider), it answers a query of the files
 * table with a row for each image file in shared storage (the external storage directory, DCIM,
 * Pictures and the app's media folders), newest modified first, with the columns asked for.
 * Images below reads an image as the media store does, where Robolectric gives a blank bitmap;
 * robolectric.properties registers it.
 */
package com.daldenor.stubs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class MediaStoreStandIn extends ContentProvider {
    private static final String[] IMAGE_ENDINGS = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri, selection, selection arguments and sort order are all ignored here, where the
        // real media store filters and sorts by them.
        List<File> folders = new ArrayList<>(Arrays.asList(getContext().getExternalMediaDirs()));
        folders.add(Environment.getExternalStorageDirectory());
        folders.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        folders.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        Set<File> images = new TreeSet<>((a, b) -> a.lastModified() != b.lastModified()
                ? Long.compare(b.lastModified(), a.lastModified()) : a.compareTo(b));
        for (File folder : folders) {
            collectImages(folder, images);
        }

        MatrixCursor cursor = new MatrixCursor(projection);
        for (File image : images) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image.getPath(), bounds);
            cursor.newRow()
                    .add(FileColumns.DATA, image.getPath())
                    .add(FileColumns.DATE_MODIFIED, image.lastModified() / 1000)
                    .add(FileColumns.DATE_ADDED, image.lastModified() / 1000)
                    .add(FileColumns.PARENT, image.getParentFile().getPath().hashCode())
                    .add(FileColumns.DISPLAY_NAME, image.getName())
                    .add(FileColumns.TITLE, image.getName())
                    .add(FileColumns.MEDIA_TYPE, FileColumns.MEDIA_TYPE_IMAGE)
                    .add(FileColumns.WIDTH, bounds.outWidth)
                    .add(FileColumns.HEIGHT, bounds.outHeight);
        }
        return cursor;
    }

    private static void collectImages(File folder, Set<File> images) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collectImages(file, images);
            } else {
                for (String ending : IMAGE_ENDINGS) {
                    if (file.getName().toLowerCase().endsWith(ending)) {
                        images.add(file);
                        break;
                    }
                }
            }
        }
    }

    /**
     * getType, insert, delete and update do nothing in this stub, where the real media store
     * returns MIME types and adds, removes or changes rows.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Implements(MediaStore.Images.Media.class)
    public static class Images {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }
}
