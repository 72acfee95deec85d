/*
 * Adds a horizontal gap before the first item and after the last item of a RecyclerView (32 px on
 * tablets, 40 px otherwise), while every other item keeps the zero offsets set by the superclass.
 */
package com.daldenor.decorators;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daldenor.Options;

public class PaddingCameraItemDecorator extends RecyclerView.ItemDecoration {
    private final int paddingFirst = Options.isTablet ? 32 :  40;
    private final int paddingLast = Options.isTablet ? 32 :  40;

    @Override
    public void getItemOffsets(Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int pos = parent.getChildAdapterPosition(view);
            // Views that are being removed or are not yet bound have no adapter position, so they
            // keep zero offsets.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            int itemSize = state.getItemCount();
            int lastElem = state.getItemCount() - 1;
            if (pos == 0) {
                outRect.left = paddingFirst;
            }
            // With a single item, position 0 is also the last position, so that item gets both the
            // left and the right gap.
            if(itemSize > 0 && pos == lastElem){
                outRect.right = paddingLast;
            }
    }
}
