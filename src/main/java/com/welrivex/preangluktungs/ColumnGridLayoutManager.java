/*
 * Grid layout manager that, on large screens, picks a column count so each column is about as wide
 * as the screen width divided by the count given at construction. The count is worked out when the
 * manager is attached to a window. If the RecyclerView has not been measured yet, a one-shot
 * global layout listener repeats the calculation after layout and applies it to the view's layout
 * manager.
 */
package com.welrivex.preangluktungs;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    protected int spanCount;
    /**
     * Weak, and cleared on detach, so the manager holds no view after it leaves the window.
     */
    protected WeakReference<RecyclerView> recyclerViewRef;
    /** The count given at construction; each calculation starts from it. */
    private final int defaultSpanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        defaultSpanCount = spanCount;
        recyclerViewRef = new WeakReference<>(null);
    }

    /**
     * Tries counts from the default up to default + 8, keeps the one whose column width is closest
     * to the target, and stops once the difference starts growing. Example: default 2, screen 1200
     * px, container 1800 px gives a target of 600. Two spans give 900 (off by 300), three give 600
     * (off by 0), and four give 450 (off by 150, more than before), so the loop stops and returns
     * 3.
     */
    protected final int calculateSpanCount(int defaultSpanCount) {
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return defaultSpanCount;
        }
        // A width of 0 means the view is not laid out yet. The listener retries after layout, and
        // the default is used meanwhile.
        if (recyclerView.getWidth() == 0) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountLayoutListener(recyclerView));
            return defaultSpanCount;
        }
        int newSpanCount = defaultSpanCount;
        int minSpanCount = newSpanCount;
        int maxSpanCount = newSpanCount + 9;
        Context context = recyclerView.getContext();
        if (DisplayUtils.isLargeScreen(context)) {
            int containerWidth = recyclerView.getWidth();
            int targetColumnWidth = DisplayUtils.getScreenWidth(context) / defaultSpanCount;
            int minDifference = Integer.MAX_VALUE;
            int previousDifference = Integer.MAX_VALUE;
            for (int spans = minSpanCount; spans < maxSpanCount; spans++) {
                int columnWidth = containerWidth / spans;
                int difference = Math.abs(columnWidth - targetColumnWidth);
                if (difference < minDifference) {
                    minDifference = difference;
                    newSpanCount = spans;
                } else {
                    if (difference > previousDifference) {
                        break;
                    }
                }
                previousDifference = difference;
            }
        }
        return newSpanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<>(view);
        setSpanCount(calculateSpanCount(defaultSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    protected final class SpanCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanCountLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {

            // The listener removes itself first so it fires only once. The older method name is
            // the one available before Jelly Bean.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            GridLayoutManager manager = (GridLayoutManager)recyclerView.getLayoutManager();
            // The constructor value, not the current span count, is the starting default.
            int calculatedSpanCount = calculateSpanCount(defaultSpanCount);
            manager.setSpanCount(calculatedSpanCount);
        }

    };

}
