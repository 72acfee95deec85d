package com.daldenor.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daldenor.interfaces.OnSelectionListener;
import com.daldenor.modals.Img;

import java.util.ArrayList;

/**
 * The camera strip, newest first. It holds the same rows as the gallery, date headers included, so
 * that a position means the same image in both; here the headers take no room.
 */
public class CameraImagesAdapter extends RecyclerView.Adapter<CameraImagesAdapter.ImageHolder> {
    protected final Activity activity;
    protected final ArrayList<Img> items = new ArrayList<>();
    private OnSelectionListener onSelectionListener;
    private boolean isClickable = true;

    public CameraImagesAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * One listener serves the adapter: a later call, as after a rotation, replaces the earlier one.
     */
    public void addOnSelectionListener(OnSelectionListener onSelectionListener) {
        this.onSelectionListener = onSelectionListener;
    }

    public void setClickable(boolean isClickable) {
        this.isClickable = isClickable;
    }

    public ArrayList<Img> getItemList() {
        return items;
    }

    /**
     * Appends the rows not shown yet: an image already listed (same url) or a header already
     * listed (same label) is skipped, so the later batch continues the first batch's last header
     * and a load run again (on each onStart) adds nothing twice.
     */
    public void addImageList(ArrayList<Img> images) {
        for (Img img : images) {
            if (!isListed(img)) {
                img.setPosition(items.size());
                items.add(img);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Puts a photo just taken, and so selected, first under its header date.
     */
    public void addImage(Img img) {
        img.setSelected(true);
        if (items.isEmpty() || !items.get(0).getHeaderDate().equals(img.getHeaderDate())) {
            items.add(0, new Img(img.getHeaderDate(), "", "", 0, 0));
        }
        items.add(1, img);
        notifyDataSetChanged();
    }

    public void select(boolean isSelected, int position) {
        items.get(position).setSelected(isSelected);
        notifyItemChanged(position);
    }

    private boolean isListed(Img img) {
        for (Img item : items) {
            if (item.getContentUrl().equals(img.getContentUrl())
                    && (!img.getContentUrl().isEmpty() || item.getHeaderDate().equals(img.getHeaderDate()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 1 for a date header row (an Img without url), 0 for an image.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getContentUrl().isEmpty() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        String layout = viewType == 1 ? "gallery_header" : "image_item";
        View view = LayoutInflater.from(activity).inflate(identifier(layout, "layout"), parent, false);
        setItemSize(view, viewType);
        return new ImageHolder(view);
    }

    protected void setItemSize(View view, int viewType) {
        if (viewType == 1) {
            view.getLayoutParams().width = 0;
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        Img img = items.get(position);
        if (getItemViewType(position) == 1) {
            bindHeader(holder.itemView, img);
            return;
        }
        holder.image.setImageBitmap(getThumbnail(img, holder.itemView.getLayoutParams().width));
        holder.selectionMark.setVisibility(img.getSelected() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (isClickable && onSelectionListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                onSelectionListener.onClick(items.get(adapterPosition), v, adapterPosition);
            }
        });
    }

    protected void bindHeader(View header, Img img) {
    }

    /**
     * Decodes the image at a power-of-two fraction of its size, no smaller than size pixels.
     */
    protected Bitmap getThumbnail(Img img, int size) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(img.getAbsolutePath(), bitmapOptions);
        bitmapOptions.inSampleSize = 1;
        while (size > 0 && bitmapOptions.outWidth / (bitmapOptions.inSampleSize * 2) >= size
                && bitmapOptions.outHeight / (bitmapOptions.inSampleSize * 2) >= size) {
            bitmapOptions.inSampleSize *= 2;
        }
        bitmapOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(img.getAbsolutePath(), bitmapOptions);
    }

    protected int identifier(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    public class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView selectionMark;

        ImageHolder(View view) {
            super(view);
            image = view.findViewById(identifier("image", "id"));
            selectionMark = view.findViewById(identifier("selection_mark", "id"));
        }
    }
}
