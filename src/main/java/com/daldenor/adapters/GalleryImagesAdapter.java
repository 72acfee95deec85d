/*
 * Turns the camera strip's adapter into the gallery grid over the same row list. Image rows are
 * sized square to one span's width, header rows stay visible and show their label, and a thumbnail
 * that fails to decode is reported to the ErrorListener. The sticky-header methods let
 * PaddingGalleryItemDecorator find, inflate and bind the header above any position.
 */
package com.daldenor.adapters;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.daldenor.ImagePicker;
import com.daldenor.decorators.PaddingGalleryItemDecorator;
import com.daldenor.modals.Img;
import com.daldenor.utility.ErrorListener;
import com.daldenor.utility.Utility;

/**
 * The gallery grid: square thumbnails, spanCount to a row, under full-width date headers, the
 * header of the top row pinned by PaddingGalleryItemDecorator.
 */
public class GalleryImagesAdapter extends CameraImagesAdapter implements PaddingGalleryItemDecorator.StickyHeaderInterface {
    private final ImagePicker imagePicker;
    private final ErrorListener errorListener;

    public GalleryImagesAdapter(ImagePicker imagePicker, ErrorListener errorListener) {
        super(imagePicker);
        this.imagePicker = imagePicker;
        this.errorListener = errorListener;
    }

    @Override
    public long getItemId(int position) {
        // A header row has an empty url, so its id comes from its label alone; an image's id comes
        // from its url followed by its header label.
        Img img = items.get(position);
        return (img.getContentUrl() + img.getHeaderDate()).hashCode();
    }

    @Override
    protected void setItemSize(View view, int viewType) {
        // Header rows skip the base class's zero width and GONE, so they keep the gallery_header
        // layout's own width. For example, WIDTH 1080 and spanCount 2 give 540-pixel squares.
        if (viewType != 1) {
            int size = Utility.WIDTH / imagePicker.getOptions().spanCount;
            view.getLayoutParams().width = size;
            view.getLayoutParams().height = size;
        }
    }

    @Override
    protected void bindHeader(View header, Img img) {
        ((TextView) header).setText(img.getHeaderDate());
    }

    @Override
    protected Bitmap getThumbnail(Img img, int size) {
        Bitmap thumbnail = super.getThumbnail(img, size);
        // The null is still returned after the path is reported, so the cell shows no image.
        if (thumbnail == null) {
            errorListener.setErrorMessage(String.format("Error in GalleryImagesAdapter, Can't decode image at path: \"%s\"", img.getAbsolutePath()));
        }
        return thumbnail;
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Walks back to the nearest header, counting the item itself. Position 0 is never tested
        // but is the fallback. With rows [header, a, header, b, c], item 4 goes to 3, then 2,
        // which is a header, so the result is 2.
        for (int position = itemPosition; position > 0; position--) {
            if (isHeader(position)) {
                return position;
            }
        }
        return 0;
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        return identifier("gallery_header", "layout");
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        bindHeader(header, items.get(headerPosition));
    }

    @Override
    public boolean isHeader(int itemPosition) {
        // A position out of range gives false instead of throwing.
        return itemPosition >= 0 && itemPosition < items.size() && getItemViewType(itemPosition) == 1;
    }
}
