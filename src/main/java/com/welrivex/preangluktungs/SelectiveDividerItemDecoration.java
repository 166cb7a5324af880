package com.welrivex.preangluktungs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/***
 * Item decoration that adds dividers to items whose ViewHolder implements the
 * DividerAware interface and returns true for isDividerEnabled(); other items use the default setting.
 */
public class SelectiveDividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Implemented by ViewHolders that decide for themselves whether a divider is drawn before
     * their item.
     */
    public interface DividerAware {
        boolean isDividerEnabled();
    }

    private Drawable divider;
    private int orientation;
    private boolean hasHeader;
    private int padding;
    private int spacing;
    private boolean selectedByDefault;

    /**
     * Default divider will be used
     */
    public SelectiveDividerItemDecoration(Context context, AttributeSet attrs, int orientation) {
        // Only index 0 (the theme's listDivider) is read, so the TypedArray is recycled right
        // after taking the drawable.
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
                
        // only allow either orientations
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
        this.hasHeader = true;

        // spacing pads the two ends of the list; padding is added before every divided item. Both
        // start at the same dimension.
        padding =  context.getResources().getDimensionPixelOffset(R.dimen.material_padding);
        spacing = padding;
    }

    /**
     * DividerAware ViewHolders decide per item; every other ViewHolder gets selectedByDefault.
     */
    private boolean shouldDivide(View child, RecyclerView parent) {
        final RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(child);
        if(viewHolder instanceof DividerAware)
            return ((DividerAware)viewHolder).isDividerEnabled();
        else {
            return selectedByDefault;
        }
    }

    /*
     * Adds spacing before the first item and after the last item, and room for the divider
     * on items that should be divided.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets must reserve exactly the space onDraw paints into, or dividers overlap item
        // content.
        final int childPosition = parent.getChildLayoutPosition(view);
        final int actualItems = parent.getAdapter().getItemCount();

        int offsetHead = 0;
        int offsetTail = 0;

        // With a header, position 0 is the header, so the first content item sits at position 1.
        if(childPosition == (hasHeader ? 1 : 0)) {
            offsetHead = spacing;  // first non header
        } else if (childPosition == parent.getAdapter().getItemCount() - 1){
            offsetTail = spacing;  // last non header
        }

        // Position 0 never gets a divider. For example, with padding and spacing of 16px and a 2px
        // divider in vertical mode, a divided item at position 1 gets a top of 2+16+16=34 and a
        // divided middle item 2+16=18.
        if(childPosition > 0 && shouldDivide(view, parent)) { // Not header, so draw divider
            offsetHead = offsetHead + padding;
            if (orientation == LinearLayoutManager.VERTICAL)
                outRect.set(0, divider.getIntrinsicHeight(), 0, 0);
            else
                outRect.set(divider.getIntrinsicWidth(), 0, 0, 0);

            if(orientation == LinearLayoutManager.VERTICAL)
                outRect.set(0, divider.getIntrinsicHeight() + offsetHead, 0, offsetTail);
            else
                outRect.set(divider.getIntrinsicWidth() + offsetHead, 0, offsetTail, 0);
        } else {
            // No divider, so only the edge spacing

            if(orientation == LinearLayoutManager.VERTICAL)
                outRect.set(0, offsetHead, 0, offsetTail);
            else
                outRect.set(offsetHead, 0, offsetTail, 0);
        }
    }

    /*
     * draw the dividers before the items. Whether an item gets a divider is determined by shouldDivide()
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The loop starts at child index 1, an index among attached views rather than an adapter
        // position. The first visible child therefore never gets a divider, even after scrolling.
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Vertical orientation
            final int left = parent.getPaddingLeft();
            // The divider spans the parent's width inside its left and right padding.
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            final int dividerHeight = divider.getIntrinsicHeight();

            for (int i = 1; i < childCount; i++) {
                View child = parent.getChildAt(i);

                if(shouldDivide(child, parent)) {
                    RecyclerView.LayoutParams childLayoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // The item's top is the child's edge minus its margin, plus its translation
                    // rounded so the divider follows item animations. For example, top 100, margin 8
                    // and translationY 3.6 give 100-8+4=96.
                    final int top = child.getTop() - childLayoutParams.topMargin + (int)(child.getTranslationY() + 0.5f);

                    // This paints into the band that getItemOffsets reserved above the item, ending
                    // at the item's top.
                    divider.setBounds(left , top - dividerHeight, right, top);
                    divider.draw(c);
                }
            }
        } else {
            // Horizontal orientation
            final int top = parent.getPaddingTop();
            // The divider spans the parent's height inside its top and bottom padding.
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            final int dividerWidth = divider.getIntrinsicWidth();

            for (int i = 1; i < childCount; i++) {
                View child = parent.getChildAt(i);

                if(shouldDivide(child, parent)) {
                    RecyclerView.LayoutParams childLayoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // The item's left edge follows the child's margin and translationX, rounded to
                    // the nearest pixel, as in the vertical case; the divider ends there, in the band.
                    final int left = child.getLeft() - childLayoutParams.leftMargin + (int)(child.getTranslationX() + 0.5f);

                    divider.setBounds(left - dividerWidth, top, left, bottom);
                    divider.draw(c);
                }
            }
        }
    }

}
