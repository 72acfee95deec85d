/*
 * Holds the picker's settings. The plugin builds them with init and chained setters, and they
 * travel to ImagePicker as a Serializable intent extra. isTablet and MAX_IMAGE_COUNT are static,
 * so they are not written into the extra and are shared across the whole process.
 */
package com.daldenor;

import android.content.pm.ActivityInfo;
import android.os.Environment;

import androidx.annotation.IntDef;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public class Options implements Serializable
{
    /**
     * Set by ImagePicker.start from a resource; being static, it is not part of the serialized
     * object.
     */
    public static boolean isTablet;

    public static final int SCREEN_ORIENTATION_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    public static final int SCREEN_ORIENTATION_FULL_SENSOR = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
    public static final int SCREEN_ORIENTATION_UNSPECIFIED = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * With SOURCE retention, this only limits the orientation values at compile and lint time.
     */
    @IntDef({SCREEN_ORIENTATION_UNSPECIFIED, SCREEN_ORIENTATION_PORTRAIT, SCREEN_ORIENTATION_FULL_SENSOR})

    @Retention(RetentionPolicy.SOURCE)
    public @interface ScreenOrientation {
    }

    /**
     * Filled in by ImagePicker.start: 4 on tablets and 2 on phones.
     */
    public int spanCount;

    public static int MAX_IMAGE_COUNT = 1000;

    private int requestCode = 0;
    private String path = Environment.DIRECTORY_DCIM;

    private CurrentLanguage language = CurrentLanguage.RUS;
    /**
     * The default of 12 is the same as the plugin's fallback when no megapixel argument is given.
     */
    private int maxImageMegaPixels = 12;

    private int screenOrientation = SCREEN_ORIENTATION_UNSPECIFIED;

    private Options() {
    }

    public enum CurrentLanguage
    {
        RUS,
        ENG
    }

    public static Options init() {
        return new Options();
    }

    public int getRequestCode() {
        // Zero stands for "not set", and this method throws NullPointerException rather than
        // return it.
        if(requestCode==0) throw new NullPointerException("requestCode in Options class is null");
        return requestCode;
    }

    public Options setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public Options setLanguage(CurrentLanguage language)
    {
        this.language = language;
        return this;
    }

    public Options setMaxImageMegaPixels(int megaPixels)
    {
        this.maxImageMegaPixels = megaPixels;
        return this;
    }

    public CurrentLanguage getLanguage()
    {
        return language;
    }

    public int getMaxImageMegaPixels()
    {
        return this.maxImageMegaPixels;
    }

    public Locale getLocale(){
        // RUS maps to the device's default locale rather than a fixed Russian one, and ENG maps to
        // English.
        return (getLanguage() == CurrentLanguage.RUS) ? Locale.getDefault() : Locale.ENGLISH;
    }

    public String getPath() {
        return path;
    }

    public Options setPath(String path) {
        this.path = path;
        return this;
    }

    @ScreenOrientation
    public int getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(@ScreenOrientation int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }
}
