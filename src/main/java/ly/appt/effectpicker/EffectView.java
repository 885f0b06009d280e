/*
 * Shows one Effect as a square tile with an image, a title and purchase badges. setEffect binds
 * the child views on first use through init, fills them, picks which badge to show, and stores the
 * effect in mEffect and as the view tag. Clicks arrive on the overlay child and are passed on as
 * clicks on the tile itself. The selected flag is only stored here; containers such as
 * EffectsHorizontalScrollView set it and read it back.
 */
package ly.appt.effectpicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zaldatix.glJni.Constants;
import com.nineoldandroids.view.ViewHelper;

import ly.appt.ALAppController;
import ly.appt.ZaldatixApplication;
import ly.appt.IAB.IABSupport;
import ly.appt.R;
import ly.appt.model.Effect;

public class EffectView extends RelativeLayout {
    @BindView(R.id.effect_image) ImageView mEffectImage;
    @BindView(R.id.effect_image_badge) View mEffectImageBadge;
    @BindView(R.id.effect_text) TextView mEffectText;
    @BindView(R.id.effect_text_center) TextView mEffectTextCenter;
    @BindView(R.id.overlay) View mOverlay;
    @BindView(R.id.effect_image_badge1) View mEffectImageBadge1;
    @BindView(R.id.effect_image_badge_topleft) View mEffectImageBadgeTopLeft;

    private static final String TAG = EffectView.class.getSimpleName();
    private static final int SELECTED_COLOR = Color.parseColor("#c00a09");
    private static final float DEFAULT_SCALE = 1.0f;
    private static final float SCALE = 0.0f;

    /**
     * Set by setEffect and read by update and the badge methods, so those methods need setEffect
     * to have run with a non-null effect first.
     */
    private Effect mEffect;

    private boolean mSelected = false;

    public EffectView(Context context) {
        super(context);
    }

    public EffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        // Sets the scale back to 1 once the children are inflated, so the tile starts at full
        // size.
        ViewHelper.setScaleX(this, DEFAULT_SCALE);
        ViewHelper.setScaleY(this, DEFAULT_SCALE);
    }

    /* Binds the views lazily when they haven't been bound yet */
    private void init() {

        // Checking three of the seven fields is enough because one bind call fills all seven
        // through EffectView_ViewBinding; after unbind clears them, the next call binds again.
        if (mEffectImage == null || mEffectText == null || mOverlay == null) {
            ButterKnife.bind(this, this);
        }
    }

    public Effect getEffect() {
        // Reads the tag, which setEffect writes last, so this returns null until setEffect has
        // completed with a non-null effect.
        return (Effect) getTag();
    }

    @Override public void setOnClickListener(final OnClickListener onClickListener) {
        // A null listener is ignored, so any listener already on the overlay stays in place.
        if (onClickListener != null) {
            init();

            /* Clicks on the overlay are reported as clicks on this view */
            mOverlay.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View view) {
                    onClickListener.onClick(EffectView.this);
                }
            });
        }
    }

    /**
     * Passing the height spec for both dimensions sizes the width by the same rule, so an exact
     * height of 80 px gives an 80 px wide tile.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /* Same width than height */
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }

    public void setEffect(Effect e) {
        // A null effect leaves the view untouched, including its tag.
        if (e != null) {
            init();
            mEffect = e;
            mEffectImage.setImageResource(mEffect.getImageResource());
            mEffectText.setText(mEffect.getTitle());

            /* Change the text color to white for some gen modes */
            if (ALAppController.getGenMode() == Constants.WOLFIFY || ALAppController.getGenMode() == Constants.ZOMBIFY ||
                    ALAppController.getGenMode() == Constants.ROBOTIFY || ALAppController.getGenMode() == Constants.VAMPIFY ||
                    ALAppController.getGenMode() == Constants.SMOKERFACE) {
                // White is applied only for these five modes, and no other mode sets the color
                // back here.
                mEffectText.setTextColor(Color.WHITE);
            } else {
                // Sunface is only reached when the text was not switched to white.
                if (ALAppController.getGenMode() == Constants.SUNFACE) {
                    mEffectImage.setColorFilter(Color.parseColor("#7E796D"));
                }
            }

            // The badge update runs before setTag, so it reads mEffect rather than getEffect.
            updateEffectImageBadge();
            setTag(mEffect);
        }
    }

    public void update() {
       // Refreshes the image, title and badge from the stored effect, but unlike setEffect it
       // leaves the text color, the tint and the tag alone.
       Effect e = mEffect;

        mEffectImage.setImageResource(e.getImageResource());
        mEffectText.setText(e.getTitle());

        updateEffectImageBadge();
    }

    public void updateEffectImageBadge() {

        Effect effect = mEffect;

        //Cross Promotion For Baldify, Oldify
        if (isCrossEffect()) {
            updateCrossEffectImageBadge();
            return;
        }

        //show buy badge only if user hasn't purchase this effect
        if (ZaldatixApplication.isAmazonApp()) {
            // On the alternate store build, purchase state comes from a private SharedPreferences
            // file, keyed by the effect's SKU and defaulting to not purchased.
            SharedPreferences prefs = ZaldatixApplication.context().getSharedPreferences(ALAppController.getAmazonSharedPreferenceName(), Context.MODE_PRIVATE);
            // Any exception while reading the flag is ignored and leaves both badges as they were.
            try {
                boolean isPurchased = prefs.getBoolean(effect.getSKU(), false);
                if (!mEffect.isFree() && !isPurchased) {
                    mEffectImageBadge.setVisibility(View.VISIBLE);

                    // Wolfify shows the top-left badge instead of the standard one.
                    if (ALAppController.getGenMode() == Constants.WOLFIFY) {
                        mEffectImageBadge.setVisibility(View.GONE);
                        mEffectImageBadgeTopLeft.setVisibility(View.VISIBLE);
                    }

                } else {
                    mEffectImageBadge.setVisibility(View.GONE);
                    mEffectImageBadgeTopLeft.setVisibility(View.GONE);
                }
            } catch (Exception e) {}
        } else {

            // Here purchase state comes from isPurchased, which counts any error as not purchased,
            // so a failing lookup shows the buy badge.
            if (!mEffect.isFree() && !isPurchased(effect)) {
                mEffectImageBadge.setVisibility(View.VISIBLE);

                if (ALAppController.getGenMode() == Constants.WOLFIFY) {
                    mEffectImageBadge.setVisibility(View.GONE);
                    mEffectImageBadgeTopLeft.setVisibility(View.VISIBLE);
                }

            } else {
                mEffectImageBadge.setVisibility(View.GONE);
                mEffectImageBadgeTopLeft.setVisibility(View.GONE);
            }
        }
    }

    public void updateCrossEffectImageBadge() {

        Effect e = mEffect;
        // In this branch only the preferences are fetched, so badge visibility stays as it was.
        if (ZaldatixApplication.isAmazonApp()) {
            @SuppressWarnings("unused")
            SharedPreferences prefs = ZaldatixApplication.context().getSharedPreferences(ALAppController.getAmazonSharedPreferenceName(), Context.MODE_PRIVATE);
        } else {

            // When the app for getEffectMode(true) is reported as not installed, only the standard
            // badge is made visible and the top-left one keeps its state.
            if (!ALAppController.isAppInstalled(e.getEffectMode(true))) {
                mEffectImageBadge.setVisibility(View.VISIBLE);
            } else {
                mEffectImageBadge.setVisibility(View.GONE);
                mEffectImageBadgeTopLeft.setVisibility(View.GONE);
            }
        }
    }

    private boolean isCrossEffect() {

        String effectTitle = mEffect.getTitle();

        // Matches the title exactly and case-sensitively against eleven fixed names; a null title
        // would throw here.
        return effectTitle.equals("Baldify") || effectTitle.equals("Oldify") || effectTitle.equals("Fatify") ||
                effectTitle.equals("Beardify") || effectTitle.equals("Stacheify") || effectTitle.equals("Sketchify") ||
                effectTitle.equals("Browify") || effectTitle.equals("Robotify") || effectTitle.equals("Zombify") ||
                effectTitle.equals("Vampify") || effectTitle.equals("Wolfify");
    }

    private static final boolean isPurchased(Effect e) {
        try {
            // Any exception, including one from getInstance, is logged as a warning and counts as
            // not purchased.
            return IABSupport.getInstance().isPurchased(e);
        } catch (Exception e1) {
            Log.w(TAG, e1);
        }
        return false;
    }

    public void setEffectSelected(boolean selected) {

        // Setting the same value again returns early; the flag is only stored, and the scroll view
        // reads it in getSelectedEffect and getSelectedEffectIndex.
        if (mSelected == selected) {
            return;
        }

        mSelected = selected;
    }

    public boolean isEffectSelected() {
        return mSelected;
    }

    public void setEffectButtonImage(int resId) {
        mEffectImage.setImageResource(resId);
    }

    public void setEffectTextColorAndTypeface(int textColor, int style) {
        mEffectText.setTextColor(textColor);
        // A null typeface with a style lets TextView use the default family in that style, for
        // example Typeface.BOLD.
        mEffectText.setTypeface(null, style);
    }

    public void setCenterText(String text) {
        // INVISIBLE keeps the title's space in the layout while the centered text is shown.
        mEffectText.setVisibility(INVISIBLE);
        mEffectTextCenter.setVisibility(VISIBLE);
        mEffectTextCenter.setText(text);
    }

    public void setCenterTextAndColor(String text, int color) {
        // The one-argument setTextSize uses scaled pixels, so this is 12 sp; unlike setCenterText,
        // the normal title is not hidden.
        mEffectTextCenter.setTextSize(12);
        mEffectTextCenter.setTextColor(color);
        mEffectTextCenter.setVisibility(VISIBLE);
        mEffectTextCenter.setText(text);
    }

    public void setEffectImageTintColor(int color) {
        // Replaces any tint set earlier, including the one setEffect applies in SUNFACE mode.
        mEffectImage.setColorFilter(color);
    }
}
