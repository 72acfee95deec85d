/*
 * Switches the picker between gallery mode and camera mode by toggling views held by the picker's
 * view manager and image manager. manipulateVisibility is the entry point. It records the mode and
 * applies one of two view sets, which put the same seven views into opposite states. In gallery
 * mode it also updates the empty-state text. Then, on phones only, it swaps the done buttons and
 * the status bar colour.
 */
package com.daldenor.managers;

import android.view.View;

import com.daldenor.ImagePicker;
import com.daldenor.Options;
import com.daldenor.utility.LanguageStrings;
import com.daldenor.utility.StatusBarUtility;

public class VisibilityManager {
    public void manipulateVisibility(boolean isGalleryView, ImagePicker imagePicker) {
        this.setGalleryShow(isGalleryView);

        if (isGalleryView) {
            showAllGalleryScreenViews(imagePicker);
            showHideNoImagesText(imagePicker);
        } else {
            showAllCameraScreenViews(imagePicker);
        }

        // Runs in both modes after the shared view set, so on phones the done buttons and status
        // bar always follow the mode just applied.
        showMobileScreenViews(isGalleryView, imagePicker);
    }

    /**
     * The view manager prepares the sending screen first. The camera view set is applied after
     * that, which hides the gallery list and its container.
     */
    public void showSendingImagesScreen(ImagePicker imagePicker) {
        imagePicker.getViewManager().prepareSendingImagesScreen(imagePicker.getOptions());
        showAllCameraScreenViews(imagePicker);
    }

    public void showAllGalleryScreenViews(ImagePicker imagePicker) {
        imagePicker.getImageManager().getCameraRecyclerView().setVisibility(View.GONE);
        imagePicker.getViewManager().shutter.setVisibility(View.GONE);
        imagePicker.getViewManager().bottomButtons.setVisibility(View.GONE);
        imagePicker.getImageManager().getGalleryRecyclerView().setVisibility(View.VISIBLE);
        imagePicker.getViewManager().topBar.setVisibility(View.VISIBLE);
        imagePicker.getViewManager().topBarDelimiter.setVisibility(View.VISIBLE);
        imagePicker.getViewManager().galleryRecycleViewContainer.setVisibility(View.VISIBLE);
    }

    public void showAllCameraScreenViews(ImagePicker imagePicker) {
        imagePicker.getImageManager().getCameraRecyclerView().setVisibility(View.VISIBLE);
        imagePicker.getImageManager().getGalleryRecyclerView().setVisibility(View.GONE);
        imagePicker.getViewManager().shutter.setVisibility(View.VISIBLE);
        imagePicker.getViewManager().bottomButtons.setVisibility(View.VISIBLE);
        imagePicker.getViewManager().topBarDelimiter.setVisibility(View.GONE);
        imagePicker.getViewManager().topBar.setVisibility(View.GONE);
        imagePicker.getViewManager().galleryRecycleViewContainer.setVisibility(View.GONE);
    }

    public void showMobileScreenViews(boolean isGalleryView, ImagePicker imagePicker) {
        // Tablets leave their done buttons and status bar colour as they are; only phones switch
        // them with the mode.
        if (Options.isTablet) return;

        if (isGalleryView) {
            showMobileGalleryScreenViews(imagePicker);
        } else {
            showMobileCameraScreenViews(imagePicker);
        }
    }

    public void showMobileCameraScreenViews(ImagePicker imagePicker) {
        int selectionListSize = imagePicker.getSelectedImagesManager().getSelectionListSize();

        // The counter is only ever made visible here, never hidden. With 0 selected it keeps its
        // current visibility, but its text still becomes "0". With 3 selected it shows and reads
        // "3".
        if (selectionListSize > 0) {
            imagePicker.getViewManager().doneButtonMobileCameraCounter.setVisibility(View.VISIBLE);
        }

        imagePicker.getViewManager().doneButtonMobileGallery.setVisibility(View.GONE);
        imagePicker.getViewManager().doneButtonMobileCameraCounter.setText(String.valueOf(selectionListSize));

        StatusBarUtility.setCameraStatusBar(imagePicker);
    }

    public void showMobileGalleryScreenViews(ImagePicker imagePicker) {
        imagePicker.getViewManager().doneButtonMobileCameraCounter.setVisibility(View.GONE);
        imagePicker.getViewManager().doneButtonMobileGallery.setVisibility(View.VISIBLE);

        StatusBarUtility.setGalleryStatusBar(imagePicker);
    }

    public void showHideNoImagesText(ImagePicker imagePicker) {
        // An empty gallery adapter list shows the localized no-images text from LanguageStrings;
        // any item hides that text again.
        if (imagePicker.getImageManager().getGalleryImagesAdapter().getItemList().size() == 0) {
            String noImagesText = LanguageStrings.getNoImagesText(
                    imagePicker.getOptions(),
                    imagePicker.getResources(),
                    imagePicker.getPackageName()
            );

            imagePicker.getViewManager().no_images.setVisibility(View.VISIBLE);
            imagePicker.getViewManager().no_images.setText(noImagesText);
        } else {
            imagePicker.getViewManager().no_images.setVisibility(View.GONE);
        }
    }

    /**
     * Set by manipulateVisibility on every call; nothing in this class reads it.
     */
    private boolean isGalleryShow = false;
    public void setGalleryShow(boolean galleryShow) {
        isGalleryShow = galleryShow;
    }
    public boolean isGalleryShow() {
        return isGalleryShow;
    }
}
