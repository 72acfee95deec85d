/*
 * Manages the picker screen's two image lists: a horizontal strip of camera images and a grid
 * gallery with sticky section headers. The constructor first finds both RecyclerViews by resource
 * name, then builds each adapter with its layout manager and decorator. That order is needed
 * because the init methods configure the views they find. Adding, selecting and deselecting an
 * image are each passed to both adapters with the same position, so the two lists stay in step.
 */
package com.daldenor.managers;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daldenor.ImagePicker;
import com.daldenor.adapters.CameraImagesAdapter;
import com.daldenor.adapters.GalleryImagesAdapter;
import com.daldenor.decorators.PaddingCameraItemDecorator;
import com.daldenor.decorators.PaddingGalleryItemDecorator;
import com.daldenor.modals.Img;
import com.daldenor.utility.Utility;

public class ImageManager {

    private CameraImagesAdapter cameraImagesAdapter;
    private GalleryImagesAdapter galleryImagesAdapter;
    private RecyclerView cameraRecyclerView;
    private RecyclerView galleryRecyclerView;

    public ImageManager(ImagePicker imagePicker) {
        initCameraRecycleView(imagePicker);
        initGalleryRecycleView(imagePicker);
        initCameraImagesAdapter(imagePicker);
        initGalleryImagesAdapter(imagePicker);
    }

    public CameraImagesAdapter getCameraImagesAdapter() {
        return cameraImagesAdapter;
    }

    public GalleryImagesAdapter getGalleryImagesAdapter() {
        return galleryImagesAdapter;
    }
    public RecyclerView getCameraRecyclerView() {
        return cameraRecyclerView;
    }
    public RecyclerView getGalleryRecyclerView() {
        return galleryRecyclerView;
    }

    /**
     * Resolved by resource name, like the gallery view below. getIdentifier returns 0 if no such
     * id exists.
     */
    private void initCameraRecycleView(Activity imagePicker){
        cameraRecyclerView = imagePicker.findViewById(imagePicker.getResources().getIdentifier("cameraRecyclerView", "id", imagePicker.getPackageName()));
    }

    private void initGalleryRecycleView(Activity imagePicker){
        galleryRecyclerView = imagePicker.findViewById(imagePicker.getResources().getIdentifier("galleryRecyclerView", "id", imagePicker.getPackageName()));
    }

    /**
     * Disables clicks in both lists at once; this class has no method that turns them back on.
     */
    public void turnOffInteractionWithAdapters(){
        cameraImagesAdapter.setClickable(false);
        galleryImagesAdapter.setClickable(false);
    }


    /**
     * The camera strip is a horizontal linear list, with end gaps added by
     * PaddingCameraItemDecorator.
     */
    public void initCameraImagesAdapter(Activity imagePicker) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(imagePicker);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        cameraImagesAdapter = new CameraImagesAdapter(imagePicker);
        cameraRecyclerView.setLayoutManager(layoutManager);
        cameraRecyclerView.addItemDecoration(new PaddingCameraItemDecorator());
        cameraRecyclerView.setAdapter(cameraImagesAdapter);
    }

    public void initGalleryImagesAdapter(ImagePicker imagePicker) {
        galleryImagesAdapter = new GalleryImagesAdapter(imagePicker, imagePicker.getErrorListener());
        setGalleryLayoutManager(imagePicker);
        // Keeps up to 20 off-screen item views bound, so scrolling back a short way needs no
        // rebinding.
        galleryRecyclerView.setItemViewCacheSize(20);
        galleryRecyclerView.setDrawingCacheEnabled(true);
        galleryRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
        // This must be called before setAdapter, because RecyclerView throws if stable ids change
        // once the adapter has observers.
        galleryImagesAdapter.setHasStableIds(true);
        galleryRecyclerView.setAdapter(galleryImagesAdapter);
        // The gallery adapter also serves as the decorator's StickyHeaderInterface.
        galleryRecyclerView.addItemDecoration(new PaddingGalleryItemDecorator(imagePicker, galleryImagesAdapter));
    }

    public void restartGallery(ImagePicker imagePicker){
        // initGalleryImagesAdapter adds a new header decorator each time it runs. Removing index 0
        // first, the only decoration this class adds to the gallery, keeps the offsets and headers
        // from being applied twice.
        galleryRecyclerView.removeItemDecorationAt(0);
        initGalleryRecycleView(imagePicker);
        initGalleryImagesAdapter(imagePicker);
    }

    public void setGalleryLayoutManager(ImagePicker imagePicker) {
        final int spanCount = imagePicker.getOptions().spanCount;
        final GridLayoutManager layoutManager = new GridLayoutManager(imagePicker, spanCount);

        // With spanCount 4, a header row uses all 4 columns and each image takes 1.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 1 (section header) spans the full row
                return (galleryImagesAdapter.getItemViewType(position) == 1) ? spanCount : 1;
            }
        });
        // Tells RecyclerView that adapter changes do not alter its own size, so item updates skip
        // a full relayout of the list.
        galleryRecyclerView.setHasFixedSize(true);
        galleryRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Both adapters receive the image. Only camera captures, where isGallery is false, scroll the
     * camera strip back to position 0.
     */
    public void addImageToAdapters(Img img, boolean isGallery){
        cameraImagesAdapter.addImage(img);
        galleryImagesAdapter.addImage(img);
        if(!isGallery) {
            cameraRecyclerView.scrollToPosition(0);
        }
    }
    /**
     * The same position is passed to both adapters, and each adapter interprets it on its own.
     */
    public void selectImageInAdapters(int position){
        cameraImagesAdapter.select(true, position);
        galleryImagesAdapter.select(true, position);
    }
    public void deselectImageInAdapters(int position){
        cameraImagesAdapter.select(false, position);
        galleryImagesAdapter.select(false, position);
    }

    /**
     * Does nothing until the gallery has an adapter. Otherwise it scrolls to the position
     * Utility.getValueInRange gives for the range 0 to count − 1 and the item count.
     */
    public void setRecyclerViewPosition(){
        if(galleryRecyclerView != null && galleryRecyclerView.getAdapter() != null) {
            int offset = galleryRecyclerView.getAdapter().getItemCount();
            int position = Utility.getValueInRange(0, offset - 1, offset);
            galleryRecyclerView.getLayoutManager().scrollToPosition(position);
        }
    }
}
