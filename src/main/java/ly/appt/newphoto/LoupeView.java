/*
 * Shows a magnifier-style overlay: a snapshot of an ImageView's drawn content is taken after
 * layout, and the part of that snapshot around a target view's center is copied into this view
 * with a reticule and frame on top. setPreviewImage fills the snapshot and the placement offset,
 * attachTo uses that offset, records the center point, loads the reticule and shows the overlay,
 * and release hides it off-screen. onDraw draws only once the snapshot, frame and reticule bitmaps
 * all exist, so setPreviewImage is expected to run before attachTo.
 */
package ly.appt.newphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;

import ly.appt.R;

public class LoupeView extends FrameLayout {

    private static final String TAG = LoupeView.class.getSimpleName();
    private Bitmap mBitmap;
    private Bitmap mZoomFrame;
    private Bitmap mReticule;
    private Point mPoint;
    // Position this view is placed at when attached
    private int mLeft = 0;
    private int mTop = 0;
    /**
     * Starts at 0, so the first attachTo call always decodes its reticule, since Android resource
     * ids are nonzero.
     */
    private int mResId;


    public LoupeView(Context context) {
        super(context);
        init();
    }

    public LoupeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoupeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // ViewGroups skip onDraw by default; without this the overlay would never paint.
        setWillNotDraw(false);
        mZoomFrame = BitmapFactory.decodeResource(getResources(), R.drawable.btn_zoom);
    }

    public void setPreviewImage(Bitmap bitmap, final ImageView imageView) {

        if (imageView == null) {
            return;
        }

        // Post this methods execution to after the next layout pass
        imageView.post(new Runnable() {
            @Override
            public void run() {
                try {

                    // Calculate offset relative to the image view
                    mTop = 0;
                    // Half the difference between the image view's width and the screen width,
                    // e.g. 1200 and 1080 give a left offset of 60.
                    final int imageViewOffset = (imageView.getMeasuredWidth() - getResources().getDisplayMetrics().widthPixels) / 2;
                    mLeft = imageViewOffset;

                    // createBitmap throws on a zero width or height, so a view not yet measured
                    // leaves the previous snapshot in place.
                    if(imageView.getMeasuredWidth() > 0 && imageView.getMeasuredHeight() > 0) {
                        // Create a correctly sized bitmap, draw the imageview into it,
                        // and then use this as the preview.
                        mBitmap = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
                        final Canvas canvas = new Canvas(mBitmap);
                        imageView.draw(canvas);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public void attachTo(View view, int resId) {

        ViewHelper.setX(this, mLeft);
        ViewHelper.setY(this, mTop);

        // Center point of the view
        mPoint = new Point();
        mPoint.x = (int) ViewHelper.getX(view) + view.getWidth() / 2;
        mPoint.y = (int) ViewHelper.getY(view) + view.getHeight() / 2;

        // Decodes only when the resource changes, recycling the old bitmap first to free its
        // pixels.
        if (mResId != resId) {
            if (mReticule != null) {
                mReticule.recycle();
            }
            mReticule = BitmapFactory.decodeResource(getResources(), resId);
            mResId = resId;
        }

        setVisibility(View.VISIBLE);
        invalidate();
    }

    public void release() {
        setVisibility(View.INVISIBLE);
        // Moving by the negative measured size puts the whole view just past the top-left edge.
        ViewHelper.setX(this, -getMeasuredWidth());
        ViewHelper.setY(this, -getMeasuredHeight());
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (mBitmap == null) return;
        if (mZoomFrame == null) return;
        if (mReticule == null) return;

        int overX = 0, overY = 0;

        // Destination rect (this view)
        final Rect to = new Rect(0, 0, super.getMeasuredWidth(), super.getMeasuredHeight());
        // When hidden, the canvas is cleared to transparent so no stale loupe content remains.
        if (super.getVisibility() != View.VISIBLE) {
            final Paint transparentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            transparentPaint.setColor(Color.TRANSPARENT);
            transparentPaint.setAntiAlias(true);

            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawRect(to, transparentPaint);
        } else {
            // The window rect around the touch x,y to copy the bitmap from
            final Rect windowRect = new Rect();
            // The source window has this view's size, so the snapshot is copied at about its own
            // scale, centered on the target point.
            windowRect.left = mPoint.x  - super.getMeasuredWidth()  / 2;
            windowRect.right = mPoint.x + super.getMeasuredWidth()  / 2;
            windowRect.top = mPoint.y   - super.getMeasuredHeight() / 2;
            windowRect.bottom = mPoint.y + super.getMeasuredHeight() / 2;

            // Left
            if (windowRect.left < 0) {
                overX = windowRect.left;
                windowRect.left -= overX;
                windowRect.right -= overX;

                // Right
            } else if (windowRect.right > mBitmap.getWidth()) {
                overX = (windowRect.right - mBitmap.getWidth());
                windowRect.left -= overX;
                windowRect.right -= overX;
            }
            // Top
            if (windowRect.top < 0) {
                overY = windowRect.top ;
                windowRect.top -= overY;
                windowRect.bottom -= overY;

                // Bottom
            } else if (windowRect.bottom > mBitmap.getHeight()) {
                overY = windowRect.bottom - mBitmap.getHeight();
                windowRect.top -= overY ;
                windowRect.bottom -= overY;
            }

            // Source > Window
            canvas.drawBitmap(mBitmap, windowRect, to, null);

            // Reticule - centered in this view, shifted by the edge overflow
            canvas.drawBitmap(mReticule, overX + ((to.width() - mReticule.getWidth()) / 2), overY + ((to.height() - mReticule.getHeight()) / 2), null);
            // Zoom frame stretched over this view
            canvas.drawBitmap(mZoomFrame, null, to, null);
        }


    }
}
