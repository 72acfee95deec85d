/*
 * Looks up the picker screen's views by resource name at construction and exposes them as public
 * fields, which ListenerManager reads directly. It also keeps the flash mode's drawable id and
 * drives two pieces of UI state: the sending overlay and the done buttons. The done buttons follow
 * the selection size: updateDoneButtonCounter switches between the disabled set for zero and the
 * active set otherwise, and each path styles only the tablet pair or the mobile pair depending on
 * Options.isTablet. Resource ids, drawables and colours are resolved by name through getIdentifier
 * against the app's package.
 */
package com.daldenor.managers;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.daldenor.ImagePicker;
import com.daldenor.Options;
import com.daldenor.utility.LanguageStrings;
import com.daldenor.utility.StatusBarUtility;

/**
 * This class manages all the views for ImagePicker class and adjust them
 */
public class ViewManager {

    /**
     * Filled once by the constructor; tablet and mobile buttons are looked up on every device, and
     * the methods here touch only the set matching Options.isTablet.
     */
    public View topBarDelimiter, topBar, chooseFromGalleryMobile, bottomButtons, status_bar_bg;
    public ImageView focus, doneButtonMobileCameraImage, shutter, close;
    public FrameLayout flash;
    public Button doneButtonTabletGallery, doneButtonTabletCamera, selection_back,
            doneButtonMobileGallery, chooseFromGalleryTablet;
    public FrameLayout doneButtonMobileCamera;
    public TextView no_images, doneButtonMobileCameraCounter;
    public CoordinatorLayout galleryRecycleViewContainer;
    /**
     * Drawable id of the icon for the current flash mode; it also stands for the mode, since the
     * flash listener picks the next mode by comparing it with the ids of ic_flash_auto and
     * ic_flash_off.
     */
    public int flashDrawable;
    public FrameLayout sendingImagesContainer;
    public TextView sendingImagesText;
    public ProgressBar sendingImagesProgressBar;
    /**
     * Kept for the name-based resource lookups done after construction.
     */
    private final String packageName;
    private final Resources resources;
    private final Options options;

    /**
     * Class constructor that initialise various fields
     *
     * @param imagePicker for using ImagePicker methods
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public ViewManager(ImagePicker imagePicker) {
        this.packageName = imagePicker.getPackageName();
        this.resources = imagePicker.getResources();
        this.options = imagePicker.getOptions();

        // getIdentifier returns 0 for a name it cannot find, so a renamed id or drawable is not
        // caught at compile time.
        int sendingImagesContainerId = resources.getIdentifier("sending_images_container", "id", packageName);
        int sendingImagesTextId = resources.getIdentifier("sending_images_text", "id", packageName);
        int sendingImagesSpinnerId = resources.getIdentifier("sending_images_spinner", "id", packageName);
        int closeId = resources.getIdentifier("close", "id", packageName);
        int focusId = resources.getIdentifier("focus_aim", "id", packageName);
        int flashId = resources.getIdentifier("flash", "id", packageName);
        int shutterId = resources.getIdentifier("shutter", "id", packageName);
        int topBarDelimiterId = resources.getIdentifier("topBarDelimiter", "id", packageName);
        int topBarId = resources.getIdentifier("topbar", "id", packageName);
        int noImagesId = resources.getIdentifier("no_images", "id", packageName);
        int selectionBackId = resources.getIdentifier("selection_back", "id", packageName);
        int doneButtonTabletCameraId = resources.getIdentifier("doneButtonTabletCamera", "id", packageName);
        int doneButtonTabletGalleryId = resources.getIdentifier("doneButtonTabletGallery", "id", packageName);
        int doneButtonMobileGalleryId = resources.getIdentifier("doneButtonMobileGallery", "id", packageName);
        int doneButtonMobileCameraId = resources.getIdentifier("doneButtonMobileCamera", "id", packageName);
        int doneButtonMobileCameraImageId = resources.getIdentifier("doneButtonMobileCameraImage", "id", packageName);
        int doneButtonMobileCameraCounterId = resources.getIdentifier("doneButtonMobileCameraCounter", "id", packageName);
        int bottomButtonsId = resources.getIdentifier("bottomButtons", "id", packageName);
        int chooseFromGalleryMobileId = resources.getIdentifier("chooseFromGalleryMobile", "id", packageName);
        int chooseFromGalleryTabletId = resources.getIdentifier("chooseFromGalleryTablet", "id", packageName);
        int statusBarBgId = resources.getIdentifier("status_bar_bg", "id", packageName);
        int galleryRecycleViewContainerId = resources.getIdentifier("galleryRecycleViewContainer", "id", packageName);
        int flashOffDrawableId = resources.getIdentifier("ic_flash_off", "drawable", packageName);

        // The generic findViewById result is cast to each field's type, so a view of a different
        // class in the layout fails here with a ClassCastException.
        sendingImagesContainer = imagePicker.findViewById(sendingImagesContainerId);
        sendingImagesText = imagePicker.findViewById(sendingImagesTextId);
        sendingImagesProgressBar = imagePicker.findViewById(sendingImagesSpinnerId);
        close = imagePicker.findViewById(closeId);
        focus = imagePicker.findViewById(focusId);
        flash = imagePicker.findViewById(flashId);
        shutter = imagePicker.findViewById(shutterId);
        topBarDelimiter = imagePicker.findViewById(topBarDelimiterId);
        topBar = imagePicker.findViewById(topBarId);
        no_images = imagePicker.findViewById(noImagesId);
        selection_back = imagePicker.findViewById(selectionBackId);
        doneButtonTabletCamera = imagePicker.findViewById(doneButtonTabletCameraId);
        doneButtonTabletGallery = imagePicker.findViewById(doneButtonTabletGalleryId);
        doneButtonMobileGallery = imagePicker.findViewById(doneButtonMobileGalleryId);
        doneButtonMobileCamera = imagePicker.findViewById(doneButtonMobileCameraId);
        doneButtonMobileCameraImage = imagePicker.findViewById(doneButtonMobileCameraImageId);
        doneButtonMobileCameraCounter = imagePicker.findViewById(doneButtonMobileCameraCounterId);
        bottomButtons = imagePicker.findViewById(bottomButtonsId);
        chooseFromGalleryMobile = imagePicker.findViewById(chooseFromGalleryMobileId);
        chooseFromGalleryTablet = imagePicker.findViewById(chooseFromGalleryTabletId);
        status_bar_bg = imagePicker.findViewById(statusBarBgId);

        // Only the tablet gallery button gets its label from LanguageStrings here.
        if (Options.isTablet) {
            chooseFromGalleryTablet.setText(LanguageStrings.getGalleryButtonText(options, resources, packageName));
        }
        galleryRecycleViewContainer = imagePicker.findViewById(galleryRecycleViewContainerId);
        // The gallery container is forced to fill its parent both ways; the same params object is
        // then handed to StatusBarUtility together with the status bar background view.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        galleryRecycleViewContainer.setLayoutParams(params);
        StatusBarUtility.hideShowStatusBar(params, imagePicker, status_bar_bg);

        // Starts in the off mode, so the first tap on the flash button moves to on.
        flashDrawable = flashOffDrawableId;
    }

    /**
     * Method shows the sending images overlay with its text and spinner
     */
    public void prepareSendingImagesScreen(Options options) {
        // The label uses the options argument rather than the stored field.
        sendingImagesText.setText(LanguageStrings.getSendingImagesText(options, resources, packageName));

        int whiteIntColor = resources.getIdentifier("WhiteColor", "color", packageName);
        int blueIntColor = resources.getIdentifier("Blue", "color", packageName);
        int blackoutIntColor = resources.getIdentifier("BlackoutSendingImagesColor", "color", packageName);

        // Colours are resolved by name on each call; the spinner's indeterminate drawable is
        // tinted with SRC_IN so it keeps its shape but takes the blue.
        sendingImagesContainer.setBackgroundColor(resources.getColor(blackoutIntColor));
        sendingImagesText.setTextColor(resources.getColor(whiteIntColor));

        sendingImagesProgressBar.getIndeterminateDrawable().setColorFilter(
                resources.getColor(blueIntColor), PorterDuff.Mode.SRC_IN);

        // The overlay is made visible only after its text and colours are set.
        sendingImagesContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Method for disable all activity listeners and icons when Done button from app is pressed
     */
    public void turnOffInteractionWithViews() {
        // setClickable(false) stops touch clicks on views that were given click listeners; the
        // shutter's touch listener is also removed so a press no longer runs its scale animation.
        close.setClickable(false);
        focus.setClickable(false);
        shutter.setClickable(false);
        shutter.setOnTouchListener(null);
        flash.setClickable(false);

        selection_back.setClickable(false);

        // Only the current device type's buttons are switched off, matching the ones
        // ListenerManager gave listeners.
        if (Options.isTablet) {
            chooseFromGalleryTablet.setClickable(false);
            doneButtonTabletCamera.setClickable(false);
            doneButtonTabletGallery.setClickable(false);
        } else {
            doneButtonMobileGallery.setClickable(false);
            doneButtonMobileCamera.setClickable(false);
            doneButtonMobileCameraImage.setClickable(false);
            doneButtonMobileCameraCounter.setClickable(false);
            chooseFromGalleryMobile.setClickable(false);
        }
    }

    /**
     * This method changes state of Done button in camera and gallery
     * and animates counter, that Done button on phone has
     *
     * @param selectedImagesManager just passing it to next methods to update UI
     */
    public void prepareDoneButton(SelectedImagesManager selectedImagesManager) {

        // On phones a non-empty selection pops the counter in with a 300 ms scale from 0 to full
        // size around its centre, and fillAfter holds the final scale; an empty selection hides
        // it. Tablets skip both and only get the update below.
        if (selectedImagesManager.getSelectionListSize() > 0 && !Options.isTablet) {
            doneButtonMobileCameraCounter.setVisibility(View.VISIBLE);

            Animation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            animation.setFillAfter(true);
            animation.setDuration(300);
            doneButtonMobileCameraCounter.startAnimation(animation);
        } else if (selectedImagesManager.getSelectionListSize() == 0 && !Options.isTablet) {
            doneButtonMobileCameraCounter.setVisibility(View.GONE);
        }

        // Runs on every device; it also sets the counter text and button styles, and hides the
        // counter again for an empty list.
        updateDoneButtonCounter(selectedImagesManager);
    }

    /**
     * Update UI with current counter value for each doneButton device has
     *
     * @param selectedImagesManager using to update UI only if necessary
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public void updateDoneButtonCounter(SelectedImagesManager selectedImagesManager) {
        // The selection size picks the state: 0 gives the disabled set and any other count the
        // active set labelled with it, so 3 selected shows 3 on the mobile counter.
        int value = selectedImagesManager.getSelectionListSize();

        if (value == 0) {
            setDisabledDoneButtons(value);
        } else {
            setActiveDoneButtons(value);
        }
    }

    /**
     * Disable all done buttons, including Done button in camera for mobile devices
     * This buttons react to counter value
     *
     * @param value value of counter in done button
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public void setDisabledDoneButtons(int value) {

        // updateDoneButtonCounter always passes 0 here; the value only feeds the text buttons'
        // labels.
        if (Options.isTablet) {
            setDisabledDoneButton(doneButtonTabletGallery, value);
            setDisabledDoneButton(doneButtonTabletCamera, value);
        } else {
            setDisabledDoneButton(doneButtonMobileGallery, value);

            // Different for camera button
            int drawable = resources.getIdentifier("ic_done_gray", "drawable", packageName);
            int doneButtonDrawable = resources.getIdentifier("done_button_drawable_light", "drawable", packageName);

            // The mobile camera done button is a FrameLayout holding an image, not a Button, so it
            // is greyed by swapping its icon and background instead of text.
            doneButtonMobileCameraImage.setImageResource(drawable);
            doneButtonMobileCamera.setBackgroundResource(doneButtonDrawable);
            doneButtonMobileCamera.setEnabled(false);

            // clearAnimation drops the scale kept by fillAfter before the counter is hidden.
            doneButtonMobileCameraCounter.clearAnimation();
            doneButtonMobileCameraCounter.setVisibility(View.GONE);
        }
    }

    /**
     * This method will show counter of done button.
     * This method should be called only on mobile device
     */
    public void showDoneButtonCounter() {
        // Same 300 ms centred scale-in as prepareDoneButton, but with no check of device type or
        // selection size.
        doneButtonMobileCameraCounter.setVisibility(View.VISIBLE);

        Animation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        animation.setFillAfter(true);
        animation.setDuration(300);
        doneButtonMobileCameraCounter.startAnimation(animation);
    }

    /**
     * This method can be used for all disabled buttons with no exceptions
     *
     * @param button   object to modify
     * @param quantity number of selected images
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public void setDisabledDoneButton(Button button, int quantity) {
        // The label still shows the quantity through LanguageStrings even though the button is
        // disabled.
        String doneButtonText = LanguageStrings.getDoneButtonText(options, quantity, resources, packageName);
        button.setText(doneButtonText);
        button.setEnabled(false);

        // A light rounded background and grey text give the disabled look.
        int drawable = resources.getIdentifier("rounded_corners_light", "drawable", packageName);
        int lightGrayColor = resources.getIdentifier("B_Gray", "color", packageName);

        button.setBackgroundResource(drawable);
        button.setTextColor(resources.getColor(lightGrayColor));
    }

    /**
     * Enabling all done buttons, including Done button in camera for mobile devices
     * This buttons react to counter value
     *
     * @param quantity number of selected images
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public void setActiveDoneButtons(int quantity) {
        // Tablets update both text buttons; phones go to setActiveAllMobileButtons, which also
        // styles the image-only camera button.
        if (Options.isTablet) {
            setActiveDoneButton(doneButtonTabletGallery, quantity);
            setActiveDoneButton(doneButtonTabletCamera, quantity);
        } else {
            setActiveAllMobileButtons(quantity);
        }
    }

    /**
     * Activating doneButton (works for Any device). Sets correct label
     *
     * @param button   to modify
     * @param quantity to show how many photos user selected
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public void setActiveDoneButton(Button button, int quantity) {
        String doneButtonText = LanguageStrings.getDoneButtonText(options, quantity, resources, packageName);

        // A green rounded background with white text gives the active look; enabling the button
        // lets its click listener fire again.
        int drawable = resources.getIdentifier("rounded_corners_green", "drawable", packageName);
        int whiteColor = resources.getIdentifier("WhiteColor", "color", packageName);

        button.setBackgroundResource(drawable);
        button.setEnabled(true);
        button.setText(doneButtonText);
        button.setTextColor(resources.getColor(whiteColor));
    }

    /**
     * Activates all done buttons on mobile devices: the gallery done button,
     * and the camera done button with its counter and drawables.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public void setActiveAllMobileButtons(int quantity) {
        setActiveDoneButton(doneButtonMobileGallery, quantity);

        // Unlike prepareDoneButton and showDoneButtonCounter, the counter is shown here without
        // the scale-in; its text is the plain count, so 5 shows as 5.
        doneButtonMobileCameraCounter.setVisibility(View.VISIBLE);
        doneButtonMobileCamera.setEnabled(true);
        doneButtonMobileCameraCounter.setText(String.valueOf(quantity));

        int tickDrawable = resources.getIdentifier("ic_done_white", "drawable", packageName);
        int drawable = resources.getIdentifier("done_button_drawable_green", "drawable", packageName);

        doneButtonMobileCameraImage.setImageResource(tickDrawable);
        doneButtonMobileCamera.setBackgroundResource(drawable);
    }
}
