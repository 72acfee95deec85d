/*
 * Switches the activity window between a hidden, translucent status bar and a shown one. It also
 * sets the bar colour per screen, black for the gallery and transparent for the camera, as
 * VisibilityManager calls them. hideShowStatusBar applies the tablet or phone choice and, on
 * phones, pushes content below the status bar.
 */
package com.daldenor.utility;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.daldenor.Options;

public class StatusBarUtility {
    public static void setupStatusBarHidden(Activity activity) {
        Window window = activity.getWindow();
        // Lets content lay out under the system bars and hides navigation until the user swipes,
        // then hides the status bar as well.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);

        hideStatusBar(activity);
    }
    public static void showStatusBar(Activity activity) {
        // Clears exactly the two flags that hideStatusBar adds, so these two methods undo each
        // other.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static void hideStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static void setGalleryStatusBar(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.BLACK);
    }
    public static void setCameraStatusBar(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
    public static int getStatusBarSizePort(Activity activity) {
        int statusBarHeight = 0;
        // Reads the platform's status bar height dimension, which stays 0 if the name is not
        // found.
        int id = activity.getBaseContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(id);
        }

        return statusBarHeight;
    }

    public static void hideShowStatusBar(FrameLayout.LayoutParams frameLayoutParams, Activity activity, View cornerView) {
        if (Options.isTablet) {
            hideStatusBar(activity);
        } else {
            // Height and upward shift are both 24 pixels, so the view moves fully above its layout
            // position.
            cornerView.getLayoutParams().height = 24;
            cornerView.setTranslationY(-24);
            cornerView.requestLayout();

            StatusBarUtility.showStatusBar(activity);

            int topMarginPx = StatusBarUtility.getStatusBarSizePort(activity);
            // Only the passed params object changes. Its top margin equals the status bar height,
            // which is 0 when that height cannot be read.
            frameLayoutParams.setMargins(0, topMarginPx, 0, 0);
        }
    }
}
