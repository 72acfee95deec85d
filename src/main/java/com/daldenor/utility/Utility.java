package com.daldenor.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.daldenor.ImagePicker;
import com.daldenor.Options;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

public class Utility {
    /**
     * Screen size in pixels, set by getScreenSize on create and on rotation.
     */
    public static int WIDTH;
    public static int HEIGHT;

    public static void getScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        WIDTH = metrics.widthPixels;
        HEIGHT = metrics.heightPixels;
    }

    /**
     * Opens this app's settings screen, where its permissions are granted.
     */
    public static void openSettings(Activity activity, boolean isNewActivityNeedToBeOpen) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        if (isNewActivityNeedToBeOpen) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }

    /**
     * The device's images, newest first; null when the media store gives no cursor.
     */
    public static Cursor getImageCursor(ImagePicker imagePicker) {
        return imagePicker.getContentResolver().query(Constants.IMAGE_URI, Constants.IMAGE_PROJECTION,
                Constants.IMAGE_SELECTION, null, Constants.IMAGE_ORDERBY);
    }

    /**
     * The gallery header of a date: recent for today, last week within 7 days, last month within
     * 30 days, else its month and year in the options' locale.
     */
    public static String getDateDifference(Options options, Resources resources, String packageName, Calendar date) {
        Calendar today = startOfDay(Calendar.getInstance());
        long days = Math.round((today.getTimeInMillis() - startOfDay((Calendar) date.clone()).getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
        if (days <= 0) {
            return LanguageStrings.getRecentHeaderText(options, resources, packageName);
        }
        if (days <= 7) {
            return LanguageStrings.getLastWeekHeaderText(options, resources, packageName);
        }
        if (days <= 30) {
            return LanguageStrings.getLastMonthHeaderText(options, resources, packageName);
        }
        return new SimpleDateFormat("LLLL yyyy", options.getLocale()).format(date.getTime());
    }

    /**
     * The gallery header of a yyyy-MM-dd date; a date that does not parse is reported and gives "".
     */
    public static String getGalleryHeaderDate(ErrorListener errorListener, String yyyyMMdd, Options options, Resources resources, String packageName) {
        try {
            Calendar date = Calendar.getInstance();
            date.setTime(new SimpleDateFormat("yyyy-MM-dd", options.getLocale()).parse(yyyyMMdd));
            return getDateDifference(options, resources, packageName, date);
        } catch (ParseException e) {
            String errorMessage = String.format("Error in getGalleryHeaderDate, Parse date %s, %s", yyyyMMdd, e.getMessage());
            errorListener.setErrorMessage(errorMessage);
            Log.e("ERROR", errorMessage);
        }
        return "";
    }

    public static String generateString() {
        return UUID.randomUUID().toString();
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static float convertPixelsToDp(float px, Context context) {
        return px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static int getValueInRange(int min, int max, int value) {
        return Math.max(min, Math.min(max, value));
    }

    private static Calendar startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
