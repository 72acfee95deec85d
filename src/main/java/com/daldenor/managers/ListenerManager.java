/*
 * Wires the listeners of the picker screen when it is built: shutter press and capture, selection
 * toggling in both image adapters, camera focus, capture and shutter-blink callbacks, the done
 * buttons, the gallery buttons and the flash toggle. Each add method pulls the managers it needs
 * from the ImagePicker passed in, so those managers and their views must already exist when this
 * class is constructed. The listeners share state only through those managers:
 * SelectedImagesManager holds the selection, ViewManager.flashDrawable holds the current flash
 * mode, and ViewManager.updateDoneButtonCounter is rerun after each selection change made here so
 * the done buttons match the list size.
 */
package com.daldenor.managers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.daldenor.ImagePicker;
import com.daldenor.Options;
import com.daldenor.interfaces.OnSelectionListener;
import com.daldenor.modals.Img;
import com.daldenor.utility.DebouncedOnClickListener;
import com.daldenor.utility.ErrorListener;
import com.daldenor.utility.ImagesUtility;
import com.daldenor.utility.Utility;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Flash;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class that contains all listeners
 */
public class ListenerManager {

    /**
     * Each add method reads views and managers from imagePicker once and captures them in its
     * listeners; this object keeps no fields of its own.
     */
    public ListenerManager(ImagePicker imagePicker) {
        addShutterListeners(imagePicker);
        addAdaptersListeners(imagePicker);
        addCameraListeners(imagePicker);
        addDoneButtonListeners(imagePicker);
        addGalleryButtonsListeners(imagePicker);
        addFlashListener(imagePicker);
    }

    /**
     * Method that shows flash icon on devices with flash support and sets its click listener
     *
     * @param imagePicker object to get various instances from
     */
    private void addFlashListener(ImagePicker imagePicker) {
        // Devices without a camera flash return here, so the flash container keeps the visibility
        // the layout gives it and gets no click listener.
        if (!imagePicker.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) return;

        ViewManager viewManager = imagePicker.getViewManager();
        // The icon is the container's first child; only the icon moves, the container stays in
        // place.
        final ImageView flashIcon = (ImageView) viewManager.flash.getChildAt(0);



        viewManager.flash.setVisibility(View.VISIBLE);

        // A tap slides the icon down by the container's full height over 100 ms; the mode changes
        // only when that slide ends, in the listener built below.
        viewManager.flash.setOnClickListener(v -> {
            int containerHeight = viewManager.flash.getHeight();
            flashIcon.animate()
                    .translationY(containerHeight)
                    .setDuration(100L)
                    .setListener(getFlashAnimationListener(imagePicker, flashIcon, containerHeight))
                    .start();
        });
    }

    /**
     * Method for animation listener on flash icon when flash icon was clicked
     *
     * @return animation listener
     */
    private AnimatorListenerAdapter getFlashAnimationListener(ImagePicker imagePicker,
                                                              ImageView flashIcon, int containerHeight) {
      // Runs once the downward slide ends: it moves the icon to half the container height above
      // its rest spot, cycles the mode auto to off to on to auto, and slides the icon back to 0
      // over 50 ms. For a 120 px container the icon goes 0 to 120, jumps to -60, then returns to
      // 0.
      return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                Resources resources = imagePicker.getResources();
                String packageName = imagePicker.getPackageName();
                ViewManager viewManager = imagePicker.getViewManager();
                CameraManager cameraManager = imagePicker.getCameraManager();

                // Integer division, so an odd height such as 121 also gives -60.
                flashIcon.setTranslationY(-(containerHeight / 2));

                int flashAuto = resources.getIdentifier("ic_flash_auto", "drawable", packageName);
                int flashOff = resources.getIdentifier("ic_flash_off", "drawable", packageName);
                int flashOn = resources.getIdentifier("ic_flash_on", "drawable", packageName);

                // The drawable id doubles as the mode and is compared with ids resolved by name;
                // any value other than auto or off, including on, falls through to auto.
                // ViewManager starts it at off, so the first tap selects on.
                if (viewManager.flashDrawable == flashAuto) {
                    viewManager.flashDrawable = flashOff;
                    flashIcon.setImageResource(viewManager.flashDrawable);
                    cameraManager.getCamera().setFlash(Flash.OFF);
                } else if (viewManager.flashDrawable == flashOff) {
                    viewManager.flashDrawable = flashOn;
                    flashIcon.setImageResource(viewManager.flashDrawable);
                    cameraManager.getCamera().setFlash(Flash.ON);

                } else {
                    viewManager.flashDrawable = flashAuto;
                    flashIcon.setImageResource(viewManager.flashDrawable);
                    cameraManager.getCamera().setFlash(Flash.AUTO);
                }

                // setListener(null) is needed because a view's ViewPropertyAnimator keeps its
                // listener between animate() calls; leaving this listener set would rerun the mode
                // change when the return slide ends, cycling without end.
                flashIcon.animate().translationY(0).setDuration(50L).setListener(null).start();
            }
        };
    }

    /**
     * This method adds listeners on camera that will respond on different user actions
     */
    private void addCameraListeners(ImagePicker imagePicker) {
        // Three separate listeners are added to the same camera: focus feedback, saving a captured
        // picture, and a shutter blink.
        CameraManager cameraManager = imagePicker.getCameraManager();
        ViewManager viewManager = imagePicker.getViewManager();
        ExifManager exifManager = imagePicker.getExifManager();
        ImageManager imageManager = imagePicker.getImageManager();
        VisibilityManager visibilityManager = imagePicker.getVisibilityManager();
        SelectedImagesManager selectedImagesManager = imagePicker.getSelectedImagesManager();
        ErrorListener errorListener = imagePicker.getErrorListener();
        Options options = imagePicker.getOptions();
        Resources resources = imagePicker.getResources();
        String packageName = imagePicker.getPackageName();

        // This method is called when camera is tapped for focus view purpose
        CameraListener autoFocusListener = new CameraListener() {
            @Override
            public void onAutoFocusStart(@NonNull PointF point) {
                super.onAutoFocusStart(point);

                int viewCenterHeight;
                int viewCenterWidth;

                // A focus view not yet laid out reports a size of 0, so the offset falls back to 0
                // and its top-left corner lands on the tap point.
                if (viewManager.focus.getHeight() != 0) {
                    viewCenterHeight = viewManager.focus.getHeight() / 2;
                } else {
                    viewCenterHeight = 0;
                }

                if (viewManager.focus.getWidth() != 0) {
                    viewCenterWidth = viewManager.focus.getWidth() / 2;
                } else {
                    viewCenterWidth = 0;
                }

                // Centres the focus view on the tap: a tap at (300, 500) with an 80 x 80 view
                // places it at (260, 460).
                int viewPositionX = (int) point.x - viewCenterWidth;
                int viewPositionY = (int) point.y - viewCenterHeight;

                viewManager.focus.setX(viewPositionX);
                viewManager.focus.setY(viewPositionY);

                // If animation is still not over but new tap to focus occurred
                // then cancel last animation
                if (viewManager.focus.getAnimation() != null) {
                    viewManager.focus.getAnimation().cancel();
                }

                // Start new animation
                viewManager.focus.animate()
                        .scaleX(0.9f)
                        .scaleY(0.9f)
                        .setDuration(500L)
                        .withStartAction(() -> viewManager.focus.setVisibility(View.VISIBLE))
                        .withEndAction(() -> viewManager.focus.animate()
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .setDuration(500L)
                                .withEndAction(() -> {
                                    Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                                    alphaAnimation.setDuration(500L);

                                    // The fade is not set to fill after, so the view would return
                                    // to full opacity when it ends; hiding it with GONE after the
                                    // fade's duration keeps it gone.
                                    new Handler().postDelayed(() -> {
                                        viewManager.focus.clearAnimation();
                                        viewManager.focus.setVisibility(View.GONE);
                                    }, alphaAnimation.getDuration());

                                    viewManager.focus.startAnimation(alphaAnimation);

                                }).start())
                        .start();
            }
        };
        cameraManager.getCamera().addCameraListener(autoFocusListener);

        // This method is called when photo is taken from device camera
        CameraListener pictureTakenListener = new CameraListener() {
            @Override
            public void onPictureTaken(@NonNull PictureResult result) {
                // Conversion is asynchronous. A null bitmap, or a file that can't be written, is
                // only reported through errorListener, and the shot is neither added to the lists
                // nor selected.
                result.toBitmap(bitmap -> {
                    if (bitmap == null) {
                        errorListener.setErrorMessage("Bitmap in onPictureTaken is null");
                        return;
                    }

                    // The third argument 0 is passed as is to writeImage.
                    File file = ImagesUtility.writeImage(imagePicker, bitmap, 0);
                    if (file == null) return;
                    String uri = Uri.fromFile(file).toString();
                    // Today's date, formatted yyyy-MM-dd with the locale from options, is turned
                    // into the gallery header label stored on the new image.
                    String date = Utility.getGalleryHeaderDate(errorListener,
                            new SimpleDateFormat("yyyy-MM-dd", options.getLocale()).format(new Date()), options,
                            resources, packageName);

                    Img newImg = new Img(date,
                            uri,
                            file.getAbsolutePath(),
                            bitmap.getWidth(),
                            bitmap.getHeight());

                    ImagesUtility.scanPhoto(imagePicker, file);

                    // A captured shot is selected automatically, then pushed to the adapters with
                    // the gallery's current visibility, and the done buttons are refreshed from
                    // the new list size.
                    selectedImagesManager.addImageToSelectionList(newImg);
                    imageManager.addImageToAdapters(newImg, visibilityManager.isGalleryShow());
                    viewManager.updateDoneButtonCounter(selectedImagesManager);
                    // EXIF data from the capture result is written into the saved file last, after
                    // the image is already listed.
                    exifManager.setExifDataFromCamera(imagePicker, result, file);
                });
            }
        };
        cameraManager.getCamera().addCameraListener(pictureTakenListener);

        CameraListener shutterListener = new CameraListener() {
            @Override
            public void onPictureShutter() {
                super.onPictureShutter();

                // Keyframes 1, 0, 0, 1 are spread over the 300 ms run, which starts 100 ms after
                // the shutter: the preview fades out, stays dark, then fades back in, giving a
                // blink.
                ObjectAnimator animator = ObjectAnimator.ofFloat(cameraManager.getCamera(), "alpha", 1f, 0f, 0f, 1f);
                animator.setStartDelay(100L);
                animator.setDuration(300L);
                animator.start();
            }
        };
        cameraManager.getCamera().addCameraListener(shutterListener);

    }

    /**
     * Methods sets listeners for 2 buttons that open gallery on tablet and phones
     */
    private void addGalleryButtonsListeners(ImagePicker imagePicker) {
        // Options.isTablet is read as a static flag; only the matching button gets a listener
        // here.
        if (Options.isTablet) {
            imagePicker.getViewManager().chooseFromGalleryTablet.setOnClickListener(v -> imagePicker.goToGalleryView());
        } else {
            imagePicker.getViewManager().chooseFromGalleryMobile.setOnClickListener(v -> imagePicker.goToGalleryView());
        }
    }

    /**
     * Methods sets click listeners for done buttons that send images to app
     *
     * @param imagePicker that acts as view
     */
    private void addDoneButtonListeners(ImagePicker imagePicker) {
        ViewManager viewManager = imagePicker.getViewManager();
        // Both done buttons of the current device type, in the camera and gallery views, send the
        // selection the same way.
        if (Options.isTablet) {
            viewManager.doneButtonTabletCamera.setOnClickListener(v -> imagePicker.sendImagesToApp());
            viewManager.doneButtonTabletGallery.setOnClickListener(v -> imagePicker.sendImagesToApp());
        } else {
            viewManager.doneButtonMobileCamera.setOnClickListener(v -> imagePicker.sendImagesToApp());
            viewManager.doneButtonMobileGallery.setOnClickListener(v -> imagePicker.sendImagesToApp());
        }
    }

    /**
     * Method that adds listeners in adapters.
     */
    public void addAdaptersListeners(ImagePicker imagePicker) {
        ViewManager viewManager = imagePicker.getViewManager();
        SelectedImagesManager selectedImagesManager = imagePicker.getSelectedImagesManager();

        // One listener instance is shared by both adapters. A tap toggles the image: contains
        // decides membership by Img equality, removal or adding goes through ImagePicker with the
        // tapped position, and the done buttons are then refreshed.
        OnSelectionListener onSelectionListener =
                (img, imageView, position) -> {
                    if (imagePicker.getSelectedImagesManager().getSelectionList().contains(img)) {
                        imagePicker.removeImage(img, position);
                    } else {
                        imagePicker.addImage(img, position);
                    }

                    viewManager.updateDoneButtonCounter(selectedImagesManager);
                };
        imagePicker.getImageManager().getGalleryImagesAdapter().addOnSelectionListener(onSelectionListener);
        imagePicker.getImageManager().getCameraImagesAdapter().addOnSelectionListener(onSelectionListener);
    }

    /**
     * Add touch and click listeners on shutter button of camera
     * Also starts animation 1.0 -> 0.9 when button is pressed
     *
     * @param imagePicker object used to get other instances from
     */
    private void addShutterListeners(ImagePicker imagePicker) {
        ViewManager viewManager = imagePicker.getViewManager();
        CameraManager cameraManager = imagePicker.getCameraManager();

        // Only press feedback lives here: down shrinks the button to 0.9 and up restores 1.0, each
        // over 200 ms.
        viewManager.shutter.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                viewManager.shutter.animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(200L)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .start();
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                viewManager.shutter.animate()
                        .scaleX(0.9f)
                        .scaleY(0.9f)
                        .setDuration(200L)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .start();
            }
            // Returning false leaves the event unconsumed, so the click listener below still
            // receives the tap.
            return false;
        });

        // Clicks go through DebouncedOnClickListener with a 500 ms value, and a capture starts
        // only when the camera is not already taking one, so a tap during a capture is ignored.
        viewManager.shutter.setOnClickListener(new DebouncedOnClickListener(500L) {
            @Override
            public void onDebouncedClick(View v) {
                if (!cameraManager.getCamera().isTakingPicture()) {
                    cameraManager.getCamera().takePicture();
                }
            }
        });
    }
}
