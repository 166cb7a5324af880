package com.welrivex.preangluktungs;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
    /**
     * Keeps the panel's visibility across view state restoration.
     */
    static class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };
        int visibility;

        SavedState(final Parcelable superState) {
            super(superState);
        }

        private SavedState(final Parcel source) {
            super(source);
            // Read after super and in the same order writeToParcel writes it, or the parcel fields
            // misalign.
            this.visibility = source.readInt();
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.visibility);
        }
    }

    private int duration = 300; // duration of animation
    // True from hide() until the panel is made VISIBLE again.
    private boolean hidden = false;
    private Animation fadeAnimation = null;

    public SlidingPanel(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // The animation duration falls back to 300 when the attribute is absent.
        final TypedArray a = context.obtainStyledAttributes(attrs, AttributeIds.StyleableAttrs.SlidingPanel, 0, 0);
        this.duration = a.getInt(R.styleable.SlidingPanel_duration, 300);
        a.recycle();

        this.fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
        this.fadeAnimation.setDuration(this.duration);
        this.fadeAnimation.setAnimationListener(this.hideListener);
    }

    /**
     * Fades a visible panel out over the duration; hideListener then sets it GONE. Setting it
     * VISIBLE shows it again.
     */
    public void hide() {
        if (!hidden && getVisibility() == View.VISIBLE) {
            hidden = true;
            startAnimation(fadeAnimation);
        }
    }

    @Override
    public void setVisibility(final int visibility) {
        if (visibility == View.VISIBLE) {
            hidden = false;
        }
        super.setVisibility(visibility);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final SavedState state = new SavedState(super.onSaveInstanceState());
        // A panel that is fading out is kept as the GONE it is about to be.
        state.visibility = hidden ? View.GONE : getVisibility();
        return state;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        final SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setVisibility(savedState.visibility);
    }

    /**
     * The panel is set to GONE only when the animation ends, so it stays visible while the
     * animation runs.
     */
    Animation.AnimationListener hideListener = new Animation.AnimationListener() {

        @Override
        public final void onAnimationEnd(final Animation animation) {
            // A panel shown again while it faded stays visible.
            if (hidden) {
                SlidingPanel.this.setVisibility(View.GONE);
            }
        }

        @Override
        public final void onAnimationRepeat(final Animation animation) {
        }

        @Override
        public final void onAnimationStart(final Animation animation) {
        }

    };
}
