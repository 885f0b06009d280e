/*
 * Shows a live camera preview in a single SurfaceView child and sizes itself to the screen width
 * in portrait. setCameraId opens a camera, turns its output 90 degrees, binds it to the surface
 * holder, starts the preview and asks for a new layout. onMeasure then picks preview and picture
 * sizes that fit the width and mMaxHeight, stops the preview, applies the sizes and restarts it.
 * The open camera in mCamera is shared by every method: releaseCamera stops and frees it on a
 * failed open and when the surface is destroyed, and takePicture needs it to be open.
 */
package ly.appt.newphoto;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

public class Preview extends ViewGroup implements SurfaceHolder.Callback {
    private static final String TAG = "Preview";

    private SurfaceHolder mHolder;
    private Camera mCamera;
    /**
     * Upper limit for the portrait preview height computed in the size search: screen height minus
     * 360 pixels unless setMaxHeight replaces it. Field initializers run after the super
     * constructor, so getResources() is already usable here.
     */
    private int mMaxHeight = getResources().getDisplayMetrics().heightPixels - 360;

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);

        SurfaceView sv = new SurfaceView(context);
        addView(sv);

        mHolder = sv.getHolder();
        mHolder.addCallback(this);
        // Older platforms need push buffers on a surface that receives camera frames; newer ones
        // set the type by themselves.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Opens the camera with the given id, attaches it to the surface and starts the preview.
     * On failure the camera is released and the exception is rethrown.
     * @param cameraId id of the camera to open
     * @throws Exception if the camera could not be opened or started
     */
    public void setCameraId(int cameraId) throws Exception {
        try {
            mCamera = Camera.open(cameraId);
            // The 90 degree turn shows the landscape sensor upright in portrait, which is why
            // sizes are later read with width and height swapped.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
            // Triggers onMeasure, which can only choose sizes once mCamera is set.
            requestLayout();
        } catch (Exception e) {
            // Frees the device if the open succeeded but a later step failed; the caller still
            // receives the exception.
            releaseCamera();
            e.printStackTrace();
            throw e;
        }
    }

    public void releaseCamera() {
        if (mCamera != null) {
            // Call release() to release the camera for use by other
            // applications.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
    
    /**
     * Covers a camera opened before its surface existed, by binding it to the holder once the
     * surface is ready.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, tell the camera where to draw.
        if (mCamera != null) {
            try {
               mCamera.setPreviewDisplay(mHolder);
           } catch (IOException exception) {
               Log.e(TAG, "IOException caused by setPreviewDisplay()", exception);
           }
        }
    }

    /**
     * After this the camera is gone, so setCameraId must be called again before another preview or
     * picture.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    public void setMaxHeight(int height) {
        mMaxHeight = height;
    }

    /**
     * Returns the first camera index facing the given direction, otherwise the index after
     * currentId, wrapping to 0. With two cameras and no match, currentId 0 gives 1 and currentId 1
     * gives 0.
     */
    public int getCameraId(int facing, int currentId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return (currentId + 1 >= numberOfCameras) ? 0 : currentId + 1;
    }

    public void takePicture(Camera.PictureCallback cb) {
        // Only the JPEG callback is passed; shutter, raw and postview callbacks are null.
        mCamera.takePicture(null, null, null, cb);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout editor has no camera, so the default measuring is used.
        if (isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        final int width = getContext().getResources().getDisplayMetrics().widthPixels;

        Camera.Size bestResolution = getBestPreviewSize(width);
        Camera.Size bestPictureResolution = getBestPictureSize(width);

        // With no fitting preview size, the preview is restarted as it is and default measuring is
        // used.
        if (bestResolution == null) {
            if (mCamera != null) {
                mCamera.startPreview();
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (mCamera == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        try {
            Camera.Parameters params = mCamera.getParameters();
            if (params == null) {
                mCamera.startPreview();
                return;
            }
            if (mCamera != null) {
                // The preview has to be stopped before its size is changed and restarted after
                // setParameters.
                mCamera.stopPreview();
            }
            params.setPreviewSize(bestResolution.width, bestResolution.height);
            // With no fitting picture size, the camera keeps its own.
            if (bestPictureResolution != null) {
                params.setPictureSize(bestPictureResolution.width, bestPictureResolution.height);
            }
            if (mCamera != null) {
                mCamera.setParameters(params);
                mCamera.startPreview();
            }
        } catch (Exception e) {
            Log.w(TAG, "Could not set to best preview size", e);
        }

        // Height follows the rotated aspect ratio: width 1080 with a 1440x1080 preview gives
        // 1080*1440/1080 = 1440.
        final int previewHeight = (width * bestResolution.width) / bestResolution.height;
        setMeasuredDimension(width, previewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each child, that is the SurfaceView, fills the whole view, and only when the bounds
        // changed.
        if (changed) {
            int width = r - l;
            int height = b - t;
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                if (child != null) {
                    child.layout(0, 0, width, height);
                }
            }
        }
    }

    /**
     * Finds the best matching preview size to the screen size, given that the camera is portrait
     *
     * @param width screen width
     * @return best camera resolution
     */
    private Camera.Size getBestPreviewSize( int width )
    {
        // No camera means no size; onMeasure then falls back to default measuring.
        if (mCamera == null) {
            return null;
        }

        int result = 0;
        Camera.Size resolution = null;

        Camera.Parameters p = mCamera.getParameters();
        List<Camera.Size> sizes = p.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Portrait sizes (width smaller than height) are skipped; every size is read as
                // landscape and turned 90 degrees.
                if ((double)size.width / (double)size.height < 1) continue;
                if (size.height > width) continue;
                int camHeight = (width * size.width) / size.height;
                if (camHeight > mMaxHeight) continue;
                // Keeps the tallest size that passes; on a tie the first one wins. Width 1080,
                // limit 1560: 1920x1080 gives 1920 and is skipped, 1440x1080 gives 1440 and is
                // kept.
                if (size.height > result) {
                    result = size.height;
                    resolution = size;
                }
            }
        }

        return resolution;
    }

    /**
     * Applies the same filter as getBestPreviewSize to the supported picture sizes, returning null
     * when there is no camera or its parameters cannot be read.
     */
    private Camera.Size getBestPictureSize( int width )
    {
        if (mCamera == null) {
            return null;
        }

        try {
            Camera.Parameters p = mCamera.getParameters();
        } catch (Exception e) {
            return null;
        }

        int result = 0;
        Camera.Size resolution = null;

        Camera.Parameters p = mCamera.getParameters();
        List<Camera.Size> sizes = p.getSupportedPictureSizes();
        if (sizes != null) {
            for(Camera.Size size : sizes) {
                if ((double)size.width / (double)size.height < 1) continue;
                if (size.height > width) continue;
                int camHeight = (width * size.width) / size.height;
                if (camHeight > mMaxHeight) continue;
                if (size.height > result) {
                    result = size.height;
                    resolution = size;
                }
            }
        }

        return resolution;
    }
}
