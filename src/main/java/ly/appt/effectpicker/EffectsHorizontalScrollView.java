/*
 * Hosts a row of EffectView tiles inside the LinearLayout that is this scroll view's first child.
 * addEffects inflates one tile per Effect and routes every tile click through one shared listener,
 * which can ask OnEffectClickListener whether to move the selection. Selection lives in each
 * tile's flag: setSelectedEffect sets those flags and then scrolls so the matching tile is
 * centered, while the getters scan the tiles for the first flagged one. update assumes addEffects
 * has already found the container.
 */
package ly.appt.effectpicker;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import ly.appt.R;
import ly.appt.model.Effect;

public class EffectsHorizontalScrollView extends HorizontalScrollView {
    private static final String TAG = EffectsHorizontalScrollView.class.getSimpleName();

    private Effect[] mEffects;
    private OnEffectClickListener mOnEffectClickListener;

    /* The container from the scrolling view, you could use this one to access to the EffectViews, etc */
    private LinearLayout mContainer;

    /**
     * Shared by all tiles; v is the EffectView itself because EffectView forwards overlay clicks
     * with itself as the clicked view.
     */
    private final OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            EffectView effectView = (EffectView) v;

            if (mOnEffectClickListener != null) {
                // A false return leaves the selection and the scroll position unchanged.
                if (mOnEffectClickListener.onEffectClick(effectView.getEffect(), effectView)) {
                    setSelectedEffect(effectView.getEffect(), v);
                }
            } else {
                setSelectedEffect(effectView.getEffect(), v);
            }
        }
    };

    public EffectsHorizontalScrollView(Context context) {
        super(context);
    }

    public EffectsHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectsHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnEffectClickListener(OnEffectClickListener onEffectClickListener) {
        mOnEffectClickListener = onEffectClickListener;
    }

    public Effect[] getEffects() {
        return mEffects;
    }

    public LinearLayout getContainer() {
        return mContainer;
    }

    public void addEffects(Effect[] effects) {
        // The array is kept as given, so getEffects returns the same instance the caller passed.
        mEffects = effects;

        // The first call caches child 0, which must be a LinearLayout or the cast throws; later
        // calls reuse it and clear the old tiles first.
        if (mContainer == null) {

            /* This means that a LinearLayout instance should be the first child from this scrollView */
            mContainer = (LinearLayout) getChildAt(0);
        } else {
            mContainer.removeAllViews();
        }

        for (Effect effect : effects) {
            // With attachToRoot false the container's layout params still apply, and addView below
            // adds the tile exactly once.
            EffectView effectView = (EffectView) LayoutInflater.from(getContext()).inflate(R.layout.row_effect, mContainer, false);
            effectView.setEffect(effect);
            effectView.setOnClickListener(mOnClickListener);
            mContainer.addView(effectView);
        }
    }

    public Effect getSelectedEffect() {
        if (mContainer != null && mContainer.getChildCount() > 0) {
            // Returns the first flagged tile in child order, or null when nothing is flagged or
            // addEffects has not run.
            for (int i = 0; i < mContainer.getChildCount(); i++) {
                EffectView effectView = (EffectView) mContainer.getChildAt(i);
                if (effectView != null) {
                    if (effectView.isEffectSelected()) {
                        return effectView.getEffect();
                    }
                }
            }
        }
        return null;
    }

    public int getSelectedEffectIndex() {
        if (mContainer != null && mContainer.getChildCount() > 0) {
            for (int i = 0; i < mContainer.getChildCount(); i++) {
                EffectView effectView = (EffectView) mContainer.getChildAt(i);
                if (effectView != null) {
                    if (effectView.isEffectSelected()) {
                        return i;
                    }
                }
            }
        }
        // -1 means there is no container, no children or no flagged tile.
        return -1;
    }

    public void setSelectedEffect(Effect effect) {
        if (mContainer == null || effect == null || mContainer.getChildCount() <= 0) {
            return;
        }

        View viewToScroll = null;
        EffectView effectView;
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            effectView = (EffectView) mContainer.getChildAt(i);
            if (effectView != null) {
                // Selection compares Effect references, so only the exact object stored on a tile
                // marks it, while scrolling below matches by effect mode; if several tiles share a
                // mode, the last one in order is scrolled to.
                effectView.setEffectSelected(effect == effectView.getEffect());
                if (effect.getEffectMode(true) == effectView.getEffect().getEffectMode(true)) {
                    viewToScroll = effectView;
                }
            }
        }

        if (null != viewToScroll) {
            final View anchor = viewToScroll;
            /* Center the selected view in the scroll view */
            new Handler().post(new Runnable() {
                public void run() {
                    int left = anchor.getLeft();
                    int right = anchor.getRight();
                    int scrollViewWidth = EffectsHorizontalScrollView.this.getWidth();
                    int position = (left + right) / 2 - scrollViewWidth / 2;
                    // smoothScrollTo clamps to the scrollable range, so a negative result for a
                    // tile near the start scrolls to 0.
                    EffectsHorizontalScrollView.this.smoothScrollTo(position, 0);
                }
            });
        }
    }

    /**
     * The view argument is ignored; the selection depends only on effect.
     */
    public void setSelectedEffect(Effect effect, View view) {

        setSelectedEffect(effect);
    }

    public void update() {
        EffectView effectView;
        // Needs addEffects to have run, since mContainer is used without a null check.
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            effectView = (EffectView) mContainer.getChildAt(i);
            if (effectView != null) {
                effectView.update();
            }
        }
    }

    /**
     * Receives the effect read from the tile's tag together with the tile itself, before any
     * selection change.
     */
    public interface OnEffectClickListener {
        /*
         * @return true means we want the scrolling view sets this view as active
         */
        boolean onEffectClick(Effect effect, EffectView effectView);
    }
}
