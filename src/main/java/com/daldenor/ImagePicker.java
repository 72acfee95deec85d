/*
 * Runs a full-screen camera and gallery screen where the user picks images, then hands their URIs
 * back to the activity that started it. start fills tablet-dependent settings into Options and
 * launches this activity for a result under the request code in Options. onCreate reads Options
 * back from the intent and builds the manager objects, each given this activity. It then loads a
 * first batch of images directly, and onStart loads the full list through LoadImagesTask. addImage
 * and removeImage keep the selection manager and the adapters in step. sendImagesToApp resizes
 * large images on a background thread, sets RESULT_CODE_SEND_IMAGES with the list of paths and
 * finishes, while errors only set RESULT_CODE_ERROR with a message. The camera is opened, closed
 * and destroyed along with the activity's lifecycle.
 */
package com.daldenor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.daldenor.managers.CameraManager;
import com.daldenor.managers.ExifManager;
import com.daldenor.managers.ImageManager;
import com.daldenor.managers.ListenerManager;
import com.daldenor.managers.SelectedImagesManager;
import com.daldenor.managers.ViewManager;
import com.daldenor.managers.VisibilityManager;
import com.daldenor.modals.Img;
import com.daldenor.tasks.LoadImagesTask;
import com.daldenor.utility.Constants;
import com.daldenor.utility.ErrorListener;
import com.daldenor.utility.ImagesUtility;
import com.daldenor.utility.StatusBarUtility;
import com.daldenor.utility.Utility;
import com.otaliastudios.cameraview.controls.Mode;

import java.io.File;
import java.util.ArrayList;

public class ImagePicker extends AppCompatActivity implements View.OnTouchListener
{
    /**
     * Intent extra keys that DaldenorImageManager reads in onActivityResult; the two classes must
     * use the same strings.
     */
    public static final String IMAGE_RESULTS = "image_results";
    public static final String ERROR = "error";

    /**
     * Both codes differ from RESULT_OK (-1) and RESULT_CANCELED (0), so the plugin can tell them
     * apart from a plain close.
     */
    public static final int RESULT_CODE_ERROR = 20;
    public static final int RESULT_CODE_SEND_IMAGES = 30;

    private static final String OPTIONS = "options";

    private ViewManager viewManager;
    private CameraManager cameraManager;
    private ExifManager exifManager;
    private ImageManager imageManager;
    private VisibilityManager visibilityManager;
    private SelectedImagesManager selectedImagesManager;
    private ListenerManager listenerManager;

    private Options options;

    private ErrorListener errorListener;

    /**
     * Set when sending starts and never reset. onBackPressed reads it to ignore back presses while
     * images are being prepared.
     */
    private boolean isSendingPhotoToAdvisor = false;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        StatusBarUtility.setupStatusBarHidden(this);
        // The layout is looked up by name at run time, so a resource called activity_main_lib must
        // exist in the app's package.
        int identifierMain = this.getResources().getIdentifier("activity_main_lib", "layout", getPackageName());
        setContentView(identifierMain);
        initialize();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // onStart runs each time the activity becomes visible, so the full image list is reloaded
        // after coming back from the background.
        loadAllUserImages();
    }

    private void initialize(){
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (null != lp) {
                // From Android P onward, this lets the content draw into a display cutout along
                // the short edges.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }

        Utility.getScreenSize(this);
        options = (Options) getIntent().getSerializableExtra(OPTIONS);
        if(options!=null) setRequestedOrientation(options.getScreenOrientation());

        errorListener = new ErrorListener();
        // The lambda reads the message only when the listener fires. It sets the error result but
        // does not close the screen.
        errorListener.setListener(() -> sendErrorToApp(errorListener.errorMessage()));
        viewManager = new ViewManager(this);
        cameraManager = new CameraManager(this);
        imageManager = new ImageManager(this);
        selectedImagesManager = new SelectedImagesManager();
        visibilityManager = new VisibilityManager();
        exifManager = new ExifManager(errorListener);
        listenerManager = new ListenerManager(this);

        // Finishing here sets no result, so the plugin sees a cancel and sends NO_RESULT.
        viewManager.close.setOnClickListener(view -> this.finish());
        viewManager.selection_back.setOnClickListener(view -> goToCameraView());
        viewManager.prepareDoneButton(selectedImagesManager);
        loadFirstBatchImages();
    }

    public static void start(Activity activity, Options options) {
        int id = activity.getResources().getIdentifier("isTablet", "bool", activity.getPackageName());
        // Reads the app's isTablet bool resource into a static field. This happens before the
        // activity starts, and the rest of the picker reads it from there.
        Options.isTablet = activity.getResources().getBoolean(id);
        boolean isTablet = Options.isTablet;
        // Tablets get 4 grid columns and free rotation; phones get 2 columns and are locked to
        // portrait.
        options.spanCount = (isTablet) ? 4 : 2;
        options.setScreenOrientation((!isTablet) ? Options.SCREEN_ORIENTATION_PORTRAIT : Options.SCREEN_ORIENTATION_FULL_SENSOR);
        Intent intent = new Intent(activity, ImagePicker.class);
        intent.putExtra(OPTIONS, options);
        activity.startActivityForResult(intent, options.getRequestCode());
    }

    public void setActivityParameters(){
        StatusBarUtility.setupStatusBarHidden(this);
        // The status bar is hidden first and then shown again on phones, so only tablets keep it
        // hidden.
        if(!Options.isTablet)
        {
            StatusBarUtility.showStatusBar(this);
        }
        // Runs from both onRestart and onResume, reopening the camera that onPause closed.
        cameraManager.getCamera().open();
        cameraManager.getCamera().setMode(Mode.PICTURE);
    }

    public void sendImagesToApp(){
        // Set before any background work starts, so a back press during the resize is ignored.
        isSendingPhotoToAdvisor = true;
        visibilityManager.showSendingImagesScreen(this);
        viewManager.setDisabledDoneButtons(selectedImagesManager.getSelectionListSize());
        viewManager.turnOffInteractionWithViews();
        imageManager.turnOffInteractionWithAdapters();


        ArrayList<String> paths = new ArrayList<>();
        // Paths are collected on a background thread in the order of the selection list.
        AsyncTask.execute(() -> {
            for (Img img : selectedImagesManager.getSelectionList()) {
                // An image is resized only when it lacks the given EXIF description and exceeds
                // the megapixel limit. For example, with a limit of 12, an untagged 16 MP image is
                // resized and sent as a file URI; every other image is sent by its content URL.
                if (!exifManager.isImageHaveDescription(img.getAbsolutePath(), Constants.SKYSCOUT_ADVISOR_CAPTURED_IMAGE) && img.isResizeNeeded(options.getMaxImageMegaPixels())) {
                    File resizedImage = ImagesUtility.getResizedImage(this, img);
                    // A failed resize has already set the error result, which finish hands on.
                    if (resizedImage == null) {
                        finish();
                        return;
                    }
                    paths.add(Uri.fromFile(resizedImage).toString());
                }
                else
                {
                    paths.add(img.getContentUrl());
                }
            }
            Intent data = new Intent();
            data.putStringArrayListExtra(IMAGE_RESULTS, paths);
            setResult(RESULT_CODE_SEND_IMAGES, data);
            finish();
        });
    }

    /**
     * Only records the error result; the activity stays open until it is finished some other way.
     */
    public void sendErrorToApp(String errorMessage){
        Intent data = new Intent();
        data.putExtra(ERROR, errorMessage);
        setResult(RESULT_CODE_ERROR, data);
    }

    public void reloadGallery(ImagePicker activity){
        // The current gallery items are saved before the adapters are rebuilt, then listeners are
        // reattached and the items added to the new gallery adapter.
        ArrayList<Img> imageList = imageManager.getGalleryImagesAdapter().getItemList();
        Utility.getScreenSize(activity);
        imageManager.restartGallery(activity);
        listenerManager.addAdaptersListeners(this);
        imageManager.getGalleryImagesAdapter().addImageList(imageList);
    }

    public void loadAllUserImages(){
        LoadImagesTask task = new LoadImagesTask(this, false);
        task.execute();
    }

    public void loadFirstBatchImages(){
        LoadImagesTask task = new LoadImagesTask(this, true);
        // Loads the first batch directly on the calling thread, unlike loadAllUserImages, which
        // runs the task asynchronously through execute.
        task.addImagesToAdapters(task.getUserImages());
    }

    public void goToCameraView()
    {
        // Passing false shows the camera view; goToGalleryView passes true to show the gallery.
        visibilityManager.manipulateVisibility(false, this);
        imageManager.getCameraImagesAdapter().notifyDataSetChanged();
    }

    public void goToGalleryView()
    {
        visibilityManager.manipulateVisibility(true, this);
        imageManager.getGalleryImagesAdapter().notifyDataSetChanged();
    }

    public void removeImage(Img image, int position){
        selectedImagesManager.removeFromSelectionList(image);
        imageManager.deselectImageInAdapters(position);
    }

    public void addImage(Img image, int position){
        // The grid position is stored on the image so that it stays with the selected item.
        image.setPosition(position);
        selectedImagesManager.addImageToSelectionList(image);
        imageManager.selectImageInAdapters(position);
        // The done-button counter is shown only for the first selected image on phones; on tablets
        // this method never shows it.
        boolean singleSelection = selectedImagesManager.getSelectionListSize() == 1 && !Options.isTablet;

        if(singleSelection) {
            viewManager.showDoneButtonCounter();
        }
    }

    public ErrorListener getErrorListener() {
        return errorListener;
    }

    public CameraManager getCameraManager(){
        return cameraManager;
    }

    public ImageManager getImageManager(){ return imageManager; }

    public VisibilityManager getVisibilityManager(){return visibilityManager;}

    public ViewManager getViewManager(){ return viewManager; }

    public ExifManager getExifManager(){ return exifManager; }

    public SelectedImagesManager getSelectedImagesManager(){ return selectedImagesManager; }

    public Options getOptions(){ return options;}

    public boolean isSendingPhotoToAdvisor()
    {
        return isSendingPhotoToAdvisor;
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        setActivityParameters();
    }

    @Override
    protected void onResume(){
        super.onResume();
        setActivityParameters();
        // The gallery status bar style applies only on phones while the gallery is visible.
        if(visibilityManager.isGalleryShow() && !Options.isTablet){
            StatusBarUtility.setGalleryStatusBar(this);
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // The camera is closed whenever the activity pauses; setActivityParameters reopens it on
        // resume.
        cameraManager.getCamera().close();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        cameraManager.getCamera().destroy();
        // Location updates were requested when the camera manager was made, in onCreate.
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(cameraManager);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This callback runs when the activity handles a configuration change itself instead of
        // being recreated. The gallery is rebuilt for the new screen size, and the camera is
        // closed and reopened.
        reloadGallery(this);
        cameraManager.getCamera().close();
        cameraManager.getCamera().open();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // Only move events do work here, by updating the recycler view position. Down, up
                // and cancel are consumed with no action, and any other action goes to the default
                // onTouchEvent.
                imageManager.setRecyclerViewPosition();
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                return super.onTouchEvent(event);
        }
        return true;
    }


    @Override
    public void onBackPressed() {
        // Back is ignored while images are being sent. From the gallery it returns to the camera,
        // and from the camera it closes the picker as a cancel.
        if (isSendingPhotoToAdvisor()) {
            return;
        }

        if (visibilityManager.isGalleryShow()) {
            goToCameraView();
        } else {
            finish();
        }
    }
}
