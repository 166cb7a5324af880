/*
 * Checks three widgets in a bare activity. A grid layout manager's column count follows the screen
 * width. An item decoration adds spacing and a divider only where a holder asks for one. A sliding
 * panel is checked for its hide animation length, its end visibility and its saved state. Each
 * view becomes the activity's content, and the main looper is idled so that layout and posted work
 * finish before anything is measured.
 */
package com.welrivex.preangluktungs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Parcel;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The three widgets, each in an activity as a screen holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets a new activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Lays out a list of the given size and returns it. */
    private RecyclerView layOut(final RecyclerView.LayoutManager manager, final int width, final int height) {
        final RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(manager);
        // The list is laid out at the given pixel size, whatever the screen size set by the
        // configuration qualifiers.
        activity.setContentView(list, new ViewGroup.LayoutParams(width, height));
        ShadowLooper.idleMainLooper();
        return list;
    }

    @Test
    @Config(qualifiers = "w1200dp-h800dp-xlarge-mdpi")
    public void largeScreenColumnsMatchTheScreenWidthOverTheDefaultCount() {
        final ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 3);
        final RecyclerView list = layOut(manager, 1600, 100);
        // Target 1200 / 3 = 400: 1600 / 4 matches it.
        assertEquals(4, manager.getSpanCount());
        // Attached again, it counts from the default once more.
        activity.setContentView(new View(activity));
        activity.setContentView(list, new ViewGroup.LayoutParams(1600, 100));
        ShadowLooper.idleMainLooper();
        assertEquals(4, manager.getSpanCount());
    }

    @Test
    public void normalScreenKeepsTheDefaultCount() {
        final ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 3);
        // Without the large-screen qualifier, the count stays at 3 even at 1600 px wide.
        layOut(manager, 1600, 100);
        assertEquals(3, manager.getSpanCount());
    }

    /** Four 50px items: a header, then items whose holders ask for a divider at position 2 only. */
    private static final class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int type) {
            final View item = new View(parent.getContext());
            item.setLayoutParams(new RecyclerView.LayoutParams(50, 50));
            return new Holder(item);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        }

        @Override
        public int getItemCount() {
            return 4;
        }
    }

    /**
     * getAdapterPosition makes only the third item, position 2, ask for a divider.
     */
    private static final class Holder extends RecyclerView.ViewHolder
            implements SelectiveDividerItemDecoration.DividerAware {
        Holder(final View view) {
            super(view);
        }

        @Override
        public boolean isDividerEnabled() {
            return getAdapterPosition() == 2;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dividerAwareHoldersGetABandAndADividerInIt() {
        for (final int orientation : new int[] {LinearLayoutManager.VERTICAL, LinearLayoutManager.HORIZONTAL}) {
            final boolean vertical = orientation == LinearLayoutManager.VERTICAL;
            final LinearLayoutManager manager = new LinearLayoutManager(activity, orientation, false);
            final RecyclerView list = new RecyclerView(activity);
            list.setLayoutManager(manager);
            list.setAdapter(new Adapter());
            // The decoration gets no drawable here, and the orientation it is given matches the
            // manager's.
            list.addItemDecoration(new SelectiveDividerItemDecoration(activity, null, orientation));
            activity.setContentView(list, new ViewGroup.LayoutParams(300, 300));
            ShadowLooper.idleMainLooper();

            // 16px edge spacing before the first item and after the last, 1px divider + 16px before item 2.
            final List<Integer> insets = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                final View child = list.getChildAt(i);
                insets.add(vertical ? manager.getTopDecorationHeight(child) : manager.getLeftDecorationWidth(child));
                insets.add(vertical ? manager.getBottomDecorationHeight(child) : manager.getRightDecorationWidth(child));
            }
            // Pairs are leading and trailing insets per child, so 17 is item 2's leading inset:
            // the 16 px of spacing plus the 1 px divider.
            assertEquals(Arrays.asList(0, 0, 16, 0, 17, 0, 0, 16), insets);

            // The one divider lies in item 2's band, just before it.
            final Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            // A white background means any pixel that is not white was drawn by the list.
            canvas.drawColor(Color.WHITE);
            list.draw(canvas);
            final List<Integer> drawn = new ArrayList<>();
            for (int at = 0; at < 300; at++) {
                // Scans one line at 25 px across, inside the 50 px items, along the list's axis.
                if ((vertical ? bitmap.getPixel(25, at) : bitmap.getPixel(at, 25)) != Color.WHITE) {
                    drawn.add(at);
                }
            }
            final View divided = list.getChildAt(2);
            // The expected list holds only the pixel just before item 2's leading edge, so a wider
            // divider or an extra one fails.
            assertEquals(Arrays.asList((vertical ? divided.getTop() : divided.getLeft()) - 1), drawn);
        }
    }

    private SlidingPanel panel(final AttributeSet attrs) {
        final SlidingPanel panel = new SlidingPanel(activity, attrs);
        // Lays the panel out at 100 by 50 px before it is used.
        activity.setContentView(panel, new ViewGroup.LayoutParams(100, 50));
        ShadowLooper.idleMainLooper();
        return panel;
    }

    @Test
    public void panelFadesForTheDurationOfItsAttribute() {
        final SlidingPanel plain = panel(null);
        plain.hide();
        // With no attributes the fade lasts 300 ms, and a duration attribute of 500 changes it to
        // 500 ms.
        assertEquals(300, plain.getAnimation().getDuration());
        final SlidingPanel slow = panel(Robolectric.buildAttributeSet().addAttribute(R.attr.duration, "500").build());
        slow.hide();
        assertEquals(500, slow.getAnimation().getDuration());
    }

    @Test
    public void hiddenPanelEndsGoneAndHidesAgainOnceShown() {
        final SlidingPanel panel = panel(null);
        for (int i = 0; i < 2; i++) {
            panel.hide();
            // Idling one second runs the fade past its end; the second pass shows that hide works
            // again after the panel is made visible.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(View.GONE, panel.getVisibility());
            panel.setVisibility(View.VISIBLE);
        }
    }

    @Test
    public void panelVisibilitySurvivesSaveAndRestore() {
        final SlidingPanel panel = panel(null);
        panel.setVisibility(View.GONE);
        final Parcel parcel = Parcel.obtain();
        panel.onSaveInstanceState().writeToParcel(parcel, 0);
        // Rewinds the parcel, because reading starts from the current position, which is at the
        // end after writing.
        parcel.setDataPosition(0);
        final SlidingPanel restored = panel(null);
        // Restores into a new panel so that the GONE state can only come from the parcel.
        restored.onRestoreInstanceState(SlidingPanel.SavedState.CREATOR.createFromParcel(parcel));
        assertEquals(View.GONE, restored.getVisibility());
    }
}
