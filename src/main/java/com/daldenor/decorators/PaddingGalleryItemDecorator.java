/*
 * Gives each gallery cell a small uniform inset and paints a sticky section header over the top of
 * the list. On each draw pass, after the children are drawn, it takes the adapter position of the
 * first child and asks the adapter, through StickyHeaderInterface, which header that item belongs
 * to. It then inflates and binds a fresh header view, measures it and lays it out against the
 * RecyclerView, and draws it at the top. When the child under the header's bottom edge is itself a
 * header, the drawn header is shifted up so the next header appears to push it away.
 */
package com.daldenor.decorators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daldenor.Options;
import com.daldenor.utility.Utility;

public class PaddingGalleryItemDecorator extends RecyclerView.ItemDecoration {

    // adapter needs to implement this interface
    public interface StickyHeaderInterface {
        /* Returns the header position for the item at the given position.*/
        int getHeaderPositionForItem(int itemPosition);

        /* Returns the header layout for the given position.*/
        int getHeaderLayout(int headerPosition);

        /* Binds the view with the position.*/
        void bindHeaderData(View header, int headerPosition);

        /* Returns whether the item at the given position is a header.*/
        boolean isHeader(int itemPosition);
    }

    /**
     * The inset applies to the left and right sides. The top and bottom inset is padding minus
     * padding/2, which comes to 1 px in both cases: 2 - 1 on tablets and 1 - 0 otherwise.
     */
    private final int padding = Options.isTablet ? 2 :  1;


    /**
     * The adapter in its header role; ImageManager passes the gallery adapter here.
     */
    private StickyHeaderInterface mListener;
    /**
     * Used only to convert the header's 5-unit left shift.
     */
    private Context context;

    public PaddingGalleryItemDecorator(Context context, StickyHeaderInterface headerListener) {
        mListener = headerListener;
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        // Each cell is inset on every side, so two neighbouring cells end up separated by twice
        // the inset.
        outRect.set(padding,padding - padding/2,padding,padding - padding/2);
    }

    @Override
    public void onDrawOver(Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // The first child in layout order is taken as the topmost visible item. An empty list has
        // no such child, so no header is drawn.
        View topChild = parent.getChildAt(0);
        if(Utility.isNull(topChild)){
            return;
        }
        int topChildPosition = parent.getChildAdapterPosition(topChild);
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return;
        }
        // A new header view is inflated and bound on every draw pass, and nothing is cached
        // between frames.
        View currentHeader = getHeaderViewForItem(topChildPosition, parent);
        // Moves the header's content left by the value Utility.convertPixelsToDp returns for 5,
        // truncated to int. Because the view is newly inflated each frame, the shift does not
        // build up.
        currentHeader.setPadding((int)(currentHeader.getPaddingLeft() - Utility.convertPixelsToDp(5f,context))
                ,currentHeader.getPaddingTop(),currentHeader.getPaddingRight(),currentHeader.getPaddingBottom());
        // Measuring and layout must happen before getBottom and draw, because a detached, freshly
        // inflated view has zero size until then.
        fixLayoutSize(parent, currentHeader);
        // The header is laid out at 0,0, so its bottom is also the line in RecyclerView
        // coordinates where it meets the list.
        int contactPoint = currentHeader.getBottom();
        View childInContact = getChildInContact(parent, contactPoint);

        // If no child spans that line, for example when the visible content is shorter than the
        // header, nothing is drawn.
        if(Utility.isNull(childInContact)){
            return;
        }

        // A header under the current header's bottom edge means the next section is arriving, so
        // the current header is drawn pushed upward instead of pinned at the top.
        if (mListener.isHeader(parent.getChildAdapterPosition(childInContact))) {
            moveHeader(c, currentHeader, childInContact);
            return;
        }

        drawHeader(c, currentHeader);
    }

    /**
     * Inflating with parent as root but attachToRoot false gives the header layout params without
     * adding it to the RecyclerView. fixLayoutSize depends on those params.
     */
    private View getHeaderViewForItem(int itemPosition, RecyclerView parent) {
        int headerPosition = mListener.getHeaderPositionForItem(itemPosition);
        int layoutResId = mListener.getHeaderLayout(headerPosition);
        View header = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        mListener.bindHeaderData(header, headerPosition);
        return header;
    }

    /**
     * translate(0, 0) leaves the canvas where it is, so the header is drawn at the RecyclerView's
     * top-left. save/restore keeps the canvas state from leaking into later drawing.
     */
    private void drawHeader(Canvas c, View header) {
        c.save();
        c.translate(0, 0);
        header.draw(c);
        c.restore();
    }

    private void moveHeader(Canvas c, View currentHeader, View nextHeader) {
        c.save();
        // Example: if the next header's top is 30 and the current header is 50 high, the offset is
        // -20, so the current header's bottom sits exactly on the next header's top.
        c.translate(0, nextHeader.getTop() - currentHeader.getHeight());
        currentHeader.draw(c);
        c.restore();
    }

    /**
     * Returns the first child in layout order whose top is at or above contactPoint and whose
     * bottom is below it, or null if none qualifies. For contactPoint 50, a child spanning 40 to
     * 90 matches, while one ending exactly at 50 does not.
     */
    private View getChildInContact(RecyclerView parent, int contactPoint) {
        View childInContact = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getBottom() > contactPoint) {
                if (child.getTop() <= contactPoint) {
                    // This child overlaps the contactPoint
                    childInContact = child;
                    break;
                }
            }
        }
        return childInContact;
    }

    /**
     * Width is forced to the RecyclerView's width, while height is UNSPECIFIED so the header takes
     * its own natural height. getChildMeasureSpec then subtracts the parent's padding and applies
     * the header's own width and height params.
     */
    private void fixLayoutSize(ViewGroup parent, View view) {

        // Specs for parent (RecyclerView)
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        // Specs for children (headers)
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(),
                view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(),
                view.getLayoutParams().height);

        view.measure(childWidthSpec, childHeightSpec);

        // Places the header at the origin with its measured size, which is the frame that
        // drawHeader and moveHeader paint from.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

}
