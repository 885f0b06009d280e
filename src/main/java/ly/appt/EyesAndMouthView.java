/*
 * Lets the user place eye, mouth and optional ear markers over a preview bitmap and reports where
 * they are as points in this layout's coordinates. setPreviewImageBitmap shows the bitmap and
 * hands it to the loupe. When asked, it also runs Android's face detector and posts layout-margin
 * moves that put each marker on the detected feature. Touches go to a ViewDragHelper whose
 * callback decides which markers can be grabbed and enlarges the grabbed one. The callback keeps
 * the markers in order, tilts the mouth to the eye line and points the loupe at the moving marker.
 * The ear flag is shared by ear visibility, ear capture and the ear getters.
 */
package ly.appt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;

import ly.appt.model.FaceVectors;
import ly.appt.newphoto.EyesAndMouthFragment;
import ly.appt.newphoto.LoupeView;

/**
 * This view lets the user drag eye, mouth and ear markers over a preview image, shown through a loupe.
 */
public class EyesAndMouthView extends FrameLayout {

    private static final String TAG = "EyesAndMouthView";
    private ImageView mPreviewImage;
    private ImageView mLeftEyeView;
    private ImageView mRightEyeView;
    private ImageView mLeftEar;
    private ImageView mRightEar;
    private ImageView mMouthView;
    private ViewDragHelper mViewDragHelper;
    private LoupeView mLoupeView;
    /**
     * Ears count as disabled until setEarsEnabled(true); while false, the ear getters return null
     * and ears cannot be dragged.
     */
    private boolean mEarsEnabled=false;

    /**
     * Added to both scale factors when a marker is grabbed and subtracted on release, so a marker
     * at scale 1 grows to 1.275 while dragged and goes back to 1.
     */
    private static final float SCALE = 0.275f;

    public EyesAndMouthView(Context context) {
        super(context);
        if (!isInEditMode()) {
            init();
        }
    }

    public EyesAndMouthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init();
        }

    }

    public EyesAndMouthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            init();
        }

    }

    private void init() {
        // The callback field is already set here, because instance field initialisers run right
        // after the super constructor and before init is called.
        mViewDragHelper = ViewDragHelper.create(this, 1.0f, mViewDragHelperCallback);
    }

    /**
     * Needs onFinishInflate to have run first, since the ear views are dereferenced; visibility
     * changes only when the flag actually flips.
     */
    public void setEarsEnabled(boolean enableEars) {
        if(enableEars != mEarsEnabled) {
            mEarsEnabled = enableEars;
            mLeftEar.setVisibility(enableEars ? View.VISIBLE : View.GONE);
            mRightEar.setVisibility(enableEars ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The left ear is reported at its inner (right) edge, the right ear at its inner (left) edge.
     */
    public Point getLeftEarPoint() {
        return mEarsEnabled? getViewAsPointHorizontal(mLeftEar,false):null;
    }

    public Point getRightEarPoint() {
        return mEarsEnabled? getViewAsPointHorizontal(mRightEar,true):null;
    }

    public Point getRightEyePoint() {
        return getViewAsPointCentered(mRightEyeView);
    }

    public Point getLeftEyePoint() {
        return getViewAsPointCentered(mLeftEyeView);
    }

    public Point getMouthPoint() {
        return getViewAsPointCentered(mMouthView);
    }

    /**
     * The point sits on the view's vertical middle. For a left ear (right false) x is the right
     * edge minus right padding: x 40, width 60, paddingRight 10 gives 90. For a right ear x is the
     * left edge plus left padding.
     */
    private Point getViewAsPointHorizontal(View view, boolean right) {
        if (view == null) {
            return null;
        }
        Point point = new Point();
        point.x = (int) ViewHelper.getX(view);
        if(!right) {
            //left
            point.x+=(view.getWidth()-view.getPaddingRight());
        } else {
            //right
            point.x+= view.getPaddingLeft();
        }
        point.y = (int) (ViewHelper.getY(view)+view.getHeight()/2);
        return point;
    }

    /**
     * ViewHelper.getX/getY include translation, so this is the drawn centre; x 100 and width 50
     * give 125, and integer division drops half pixels.
     */
    private Point getViewAsPointCentered(View view) {
        if (view == null) {
            return null;
        }
        Point point = new Point();
        point.x = (int) (ViewHelper.getX(view) + view.getWidth() / 2);
        point.y = (int) (ViewHelper.getY(view) + view.getHeight() / 2);
        return point;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every later method assumes these children exist and the fields are set.
        mPreviewImage = (ImageView) findViewById(R.id.preview_image);
        mLeftEyeView = (ImageView) findViewById(R.id.eye_left);
        mLeftEar = (ImageView) findViewById(R.id.ear_left);
        mRightEyeView = (ImageView) findViewById(R.id.eye_right);
        mRightEar = (ImageView) findViewById(R.id.ear_right);
        mMouthView = (ImageView) findViewById(R.id.mouth);
        mLoupeView = (LoupeView) findViewById(R.id.loupe_view);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps this view receiving the rest of the gesture after ACTION_DOWN; the
        // helper does the capture and the moves.
        mViewDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        // Up or cancel ends any drag in the helper and lets the event through; otherwise the
        // helper decides whether to take the event.
        final int action = MotionEventCompat.getActionMasked(event);
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mViewDragHelper.cancel();
            return false;
        }
        return mViewDragHelper.shouldInterceptTouchEvent(event);
    }

    private ViewDragHelper.Callback mViewDragHelperCallback = new ViewDragHelper.Callback() {


        // Eyes and mouth can always be grabbed, ears only while enabled; any other child, such as
        // the preview or the loupe, is never captured.
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            switch (child.getId()) {
                case R.id.eye_left:
                    return true;
                case R.id.eye_right:
                    return true;
                case R.id.ear_left:
                    return mEarsEnabled;
                case R.id.ear_right:
                    return mEarsEnabled;
                case R.id.mouth:
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);
            setScale(capturedChild, SCALE);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // Undoes the enlargement from onViewCaptured, then tells the loupe the drag is over.
            setScale(releasedChild, -SCALE);
            mLoupeView.release();
        }

        private void setScale(View v, float scale) {
            ViewHelper.setScaleX(v, ViewHelper.getScaleX(v) + scale);
            ViewHelper.setScaleY(v, ViewHelper.getScaleY(v) + scale);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            switch (changedView.getId()) {
                case R.id.eye_left:
                case R.id.eye_right:
                    // tilt the mouth marker along the line through both eyes
                    double angle =
                            Math.toDegrees(Math.atan((ViewHelper.getY(mLeftEyeView) - ViewHelper.getY(mRightEyeView)) / (ViewHelper
                                    .getX(mLeftEyeView) - ViewHelper.getX(mRightEyeView))));
                    // Keeps the mouth rotation within plus or minus 90 degrees; eyes on the same
                    // spot give no slope, so the mouth is not tilted.
                    if (Double.isNaN(angle)) {
                        angle = 0;
                    } else if (angle < -90) {
                        angle = -90;
                    } else if (angle > 90) {
                        angle = 90;
                    }
                    ViewHelper.setRotation(mMouthView, (float) angle);
                    break;

            }
            // Runs on every move, so the loupe follows the dragged marker with a reticule drawable
            // for its kind.
            switch (changedView.getId()) {
                case R.id.eye_left:
                case R.id.eye_right:
                    mLoupeView.attachTo(changedView, R.drawable.ic_eye_reticule);
                    break;
                case R.id.mouth:
                    mLoupeView.attachTo(changedView, R.drawable.ic_mouth_reticule);
                    break;
                case R.id.ear_left:
                    mLoupeView.attachTo(changedView, R.drawable.ic_left_ear);
                    break;
                case R.id.ear_right:
                    mLoupeView.attachTo(changedView, R.drawable.ic_right_ear);
                    break;
            }
            invalidate();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            float leftBound;
            float rightBound;
            switch (child.getId()) {
                case R.id.eye_left:
                    leftBound = getPaddingLeft();
                    rightBound = ViewHelper.getX(mRightEyeView);
                    break;
                case R.id.eye_right:
                    leftBound = ViewHelper.getX(mLeftEyeView);
                    rightBound = getWidth() - child.getWidth();
                    break;
                case R.id.ear_left:
                    leftBound = getPaddingLeft();
                    rightBound = ViewHelper.getX(mLeftEyeView);
                    break;
                case R.id.ear_right:
                    leftBound = ViewHelper.getX(mRightEyeView);
                    rightBound = getWidth() - child.getWidth();
                    break;
                default:
                    leftBound = getPaddingLeft() - child.getPaddingLeft();
                    rightBound = getWidth() - child.getWidth() + child.getPaddingRight();
            }


            // The bounds are floats; the clamped result is truncated to int.
            return (int) (Math.min(Math.max(left, leftBound), rightBound));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            float topBound;
            float bottomBound;

            switch (child.getId()) {
                case R.id.eye_left:
                case R.id.eye_right:
                case R.id.ear_left:
                case R.id.ear_right:
                    topBound = getPaddingTop() - child.getPaddingTop();
                    bottomBound = ViewHelper.getY(mMouthView);
                    break;
                case R.id.mouth:
                    // A larger y is lower on screen, so this picks the eye nearer the mouth.
                    View lowerEye=ViewHelper.getY(mLeftEyeView) > ViewHelper.getY(mRightEyeView) ? mLeftEyeView : mRightEyeView;
                    topBound = ViewHelper.getY(lowerEye);
                    bottomBound = getHeight() - child.getHeight() + child.getPaddingBottom();
                    break;
                default:
                    topBound = getPaddingTop() - child.getPaddingTop();
                    bottomBound = getHeight() - child.getPaddingBottom();
            }

            return (int) Math.min(Math.max(top, topBound), bottomBound);
        }

    };


    public void setPreviewImageBitmap(final Bitmap bitmap) {
        // Face detection is on by default.
        setPreviewImageBitmap(bitmap, true);
    }

    public void setPreviewImageBitmap(final Bitmap bitmap, final boolean findFaces) {
        mPreviewImage.setImageBitmap(bitmap);
        // Posting lets the loupe setup and marker placement run after the image view has handled
        // the new bitmap.
        mPreviewImage.post(new Runnable() {
            @Override
            public void run() {
                mLoupeView.setPreviewImage(bitmap, mPreviewImage);
                if (findFaces) {
                    final FaceVectors facePoint = FaceRecognition.getFirstFacePoint(bitmap);
                    if (facePoint != null) {
                        // Ears are positioned even when disabled, so they are already in place if
                        // enabled later.
                        setViewPosition(mLeftEyeView, facePoint.leftEye, bitmap);
                        setViewPosition(mRightEyeView, facePoint.rightEye, bitmap);
                        setViewPosition(mMouthView, facePoint.mouth, bitmap);
                        setViewPosition(mLeftEar, facePoint.leftEar, bitmap);
                        setViewPosition(mRightEar, facePoint.rightEar, bitmap);
                        mLeftEyeView.setVisibility(View.VISIBLE);
                        mRightEyeView.setVisibility(View.VISIBLE);
                        mMouthView.setVisibility(View.VISIBLE);
                        // When ears are shown, each ear is placed again 10 bitmap pixels lower in
                        // a later post. The += changes the point held in facePoint.
                        if(mEarsEnabled) {
                            mLeftEar.post(new Runnable() {
                                @Override
                                public void run() {
                                    facePoint.leftEar.y += 10;
                                    setViewPosition(mLeftEar, facePoint.leftEar, bitmap);
                                    mLeftEar.setVisibility(View.VISIBLE);
                                }
                            });
                            mRightEar.post(new Runnable() {
                                @Override
                                public void run() {
                                    facePoint.rightEar.y += 10;
                                    setViewPosition(mRightEar, facePoint.rightEar, bitmap);
                                    mRightEar.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Scales a bitmap point by blazarViewHeight over the bitmap height, then subtracts half the
     * view's size to centre the view on it. Height 1000 and blazarViewHeight 500 give 0.5, so
     * point (400,600) with a 40x40 marker gives margins 180 and 280. Posting means the view's size
     * is measured.
     */
    private void setViewPosition(final View view, final Point point, final Bitmap bitmap) {
        view.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                // Without gravity, the margins count from the top-left corner.
                layoutParams.gravity = Gravity.NO_GRAVITY;
                float aspectOfBlazar = (float) EyesAndMouthFragment.blazarViewHeight / bitmap.getHeight();
                layoutParams.leftMargin = (int) (point.x * aspectOfBlazar);
                layoutParams.leftMargin -= view.getWidth() / 2;
                layoutParams.topMargin = (int) (point.y * aspectOfBlazar);
                layoutParams.topMargin -= view.getHeight() / 2;
                view.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Estimates feature positions from the single face that Android's FaceDetector finds.
     */
    private static class FaceRecognition {

        private static final float EYES_TO_MOUTH_RATIO = 1.125f;
        private static final int MAX_FACES = 1;

        public static FaceVectors getFirstFacePoint(Bitmap bitmap) {
            FaceDetector.Face face = getFirstFace(bitmap);
            if (face == null) {
                return null;
            }
            PointF pointF = new PointF();
            face.getMidPoint(pointF);
            // Midpoint (200,150) and eyesDistance 80 give eyes at (160,150) and (240,150), mouth
            // at (200,240), and ears at 107 and 293. Ears are placed a further eyesDistance/1.5
            // outward on the eyes' y.
            Point mouth = new Point((int) pointF.x, (int) (pointF.y + face.eyesDistance() * EYES_TO_MOUTH_RATIO));
            Point leftEye = new Point((int) (pointF.x - face.eyesDistance() / 2f), (int) pointF.y);
            Point rightEye = new Point((int) (pointF.x + face.eyesDistance() / 2f), (int) pointF.y);
            Point leftEar =new Point(leftEye.x-(int)(face.eyesDistance()/1.5),leftEye.y);
            Point rightEar =new Point(rightEye.x+(int)(face.eyesDistance()/1.5),leftEye.y);
            return new FaceVectors(leftEye, leftEar,rightEye, rightEar, mouth);
        }

        private static FaceDetector.Face getFirstFace(Bitmap bitmap) {

            if (bitmap == null) {
                return null;
            }
            FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
            // findFaces leaves unused array slots null, so faces[0] is null when no face is found.
            FaceDetector faceDetector = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), MAX_FACES);
            faceDetector.findFaces(bitmap, faces);
            return (faces != null && faces.length >= 0) ? faces[0] : null;
        }
    }
}
