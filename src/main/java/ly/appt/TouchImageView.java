package ly.appt;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms and pans its image: a drag pans it, two fingers zoom it. The zoom is
 * relative to the image fitted to the view's width, and the view never shows past the image's
 * edges where the image is larger than the view.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 8f;

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private float mZoom = 1f;
    // The image point, in fractions of the image, shown at the view's centre.
    private float mFocusX = 0.5f;
    private float mFocusY = 0.5f;
    private float mLastX;
    private float mLastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The image point under the fingers stays under them.
                float oldScale = scale();
                mZoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * detector.getScaleFactor()));
                float dx = detector.getFocusX() - getWidth() / 2f;
                float dy = detector.getFocusY() - getHeight() / 2f;
                float newScale = scale();
                mFocusX += dx / (oldScale * imageWidth()) - dx / (newScale * imageWidth());
                mFocusY += dy / (oldScale * imageHeight()) - dy / (newScale * imageHeight());
                applyZoom();
                return true;
            }
        });
    }

    /**
     * Shows the image at scale times its fit-to-width size, with the point (focusX, focusY),
     * in fractions of the image, at the view's centre as far as the image's edges allow.
     */
    public void setZoom(float scale, float focusX, float focusY) {
        mZoom = scale;
        mFocusX = focusX;
        mFocusY = focusY;
        applyZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Pan on with the finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1 && imageWidth() > 0) {
                    mFocusX -= (event.getX() - mLastX) / (scale() * imageWidth());
                    mFocusY -= (event.getY() - mLastY) / (scale() * imageHeight());
                    applyZoom();
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
        }
        return true;
    }

    private int imageWidth() {
        Drawable d = getDrawable();
        return d == null ? 0 : d.getIntrinsicWidth();
    }

    private int imageHeight() {
        Drawable d = getDrawable();
        return d == null ? 0 : d.getIntrinsicHeight();
    }

    private float scale() {
        return mZoom * getWidth() / imageWidth();
    }

    private void applyZoom() {
        if (getWidth() == 0 || imageWidth() <= 0 || imageHeight() <= 0) {
            return;
        }
        float scale = scale();
        mFocusX = clamp(mFocusX, getWidth() / (2f * scale * imageWidth()));
        mFocusY = clamp(mFocusY, getHeight() / (2f * scale * imageHeight()));
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(getWidth() / 2f - mFocusX * imageWidth() * scale,
                getHeight() / 2f - mFocusY * imageHeight() * scale);
        setImageMatrix(mMatrix);
    }

    /**
     * Keeps a focus whose half view extent is half (in image fractions) inside the image; an image
     * smaller than the view is centred.
     */
    private static float clamp(float focus, float half) {
        if (half >= 0.5f) {
            return 0.5f;
        }
        return Math.max(half, Math.min(1f - half, focus));
    }
}
