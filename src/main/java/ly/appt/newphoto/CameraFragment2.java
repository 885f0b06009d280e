/*
 * Runs a Camera2 capture screen whose setup is split across threads. onResume starts a background
 * handler thread and opens the camera; the camera callbacks and the ImageReader run on that thread
 * and hand results back to the UI thread by posting to views. The preview starts in startSession,
 * which both the surface listener and the camera-open callback call, so it proceeds once whichever
 * arrives last. The shutter is enabled only after the session is configured. onPause closes the
 * session, camera and reader and ends the thread, and a picture that arrives after that is
 * dropped.
 */
package ly.appt.newphoto;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.nio.ByteBuffer;
import java.util.Arrays;

import ly.appt.R;

/**
 * In-app camera on Camera2: the front camera's preview on a TextureView and a shutter button
 * that captures a JPEG through an ImageReader. The picture goes to EyesAndMouthFragment as in
 * CameraFragment.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraFragment2 extends Fragment {
    // Preview sizes larger than this are skipped; the picture uses the largest JPEG size.
    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;

    private TextureView mTextureView;
    private View mShutterButton;
    private HandlerThread mThread;
    /**
     * Handler on mThread. Camera callbacks, session callbacks and image delivery all run on it,
     * not on the UI thread.
     */
    private Handler mHandler;
    /**
     * Set only on the UI thread, once the camera is open and the fragment is still resumed;
     * startSession waits for it.
     */
    private CameraDevice mCamera;
    private CameraCaptureSession mSession;
    private ImageReader mImageReader;
    private Size mPreviewSize;
    /**
     * Clockwise degrees passed as the rotation of the saved picture; 0 when the camera does not
     * report its orientation.
     */
    private int mSensorOrientation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera2, container, false);
        mTextureView = (TextureView) view.findViewById(R.id.texture_view);
        mShutterButton = view.findViewById(R.id.shutter_button);
        // Stays disabled until onConfigured re-enables it for a running preview session.
        mShutterButton.setEnabled(false);
        mShutterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // If the camera is not open yet, this returns at once and onOpened starts the
                // session later.
                startSession();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new thread on each resume, since onPause quits the previous one.
        mThread = new HandlerThread("CameraFragment2");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        openCamera();
    }

    @Override
    public void onPause() {
        closeCamera();
        // quitSafely lets messages already queued finish before the looper stops.
        mThread.quitSafely();
        mThread = null;
        super.onPause();
    }

    private void openCamera() {
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = manager.getCameraIdList();
            // With no cameras nothing is opened, and the shutter stays disabled.
            if (ids.length == 0) {
                return;
            }
            // The front camera, else the first one.
            String cameraId = ids[0];
            for (String id : ids) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    cameraId = id;
                    break;
                }
            }
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            mSensorOrientation = orientation == null ? 0 : orientation;
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            Size pictureSize = null;
            // The largest JPEG size by area, used for the ImageReader.
            for (Size size : map.getOutputSizes(ImageFormat.JPEG)) {
                if (pictureSize == null || area(size) > area(pictureSize)) {
                    pictureSize = size;
                }
            }
            mPreviewSize = null;
            for (Size size : map.getOutputSizes(SurfaceTexture.class)) {
                // Picks the largest preview size not over MAX_PREVIEW_PIXELS. For example,
                // 1920x1080 (2,073,600 pixels) is accepted and 2560x1440 is skipped.
                if (area(size) <= MAX_PREVIEW_PIXELS && (mPreviewSize == null || area(size) > area(mPreviewSize))) {
                    mPreviewSize = size;
                }
            }
            if (pictureSize == null || mPreviewSize == null) {
                return;
            }
            // The sensor's landscape preview is shown in portrait across the screen's width.
            ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
            // For example, a 1080-pixel-wide screen and a 1920x1080 preview give a height of 1080
            // * 1920 / 1080 = 1920, so the portrait view keeps the preview's aspect ratio.
            params.height = getResources().getDisplayMetrics().widthPixels * mPreviewSize.getWidth() / mPreviewSize.getHeight();
            mTextureView.setLayoutParams(params);

            // maxImages is 1, so each image must be closed before another can be acquired; the
            // listener closes it right after copying.
            mImageReader = ImageReader.newInstance(pictureSize.getWidth(), pictureSize.getHeight(), ImageFormat.JPEG, 1);
            mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    Image image = reader.acquireLatestImage();
                    if (image == null) {
                        return;
                    }
                    ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                    // A JPEG image has one plane holding the encoded bytes. They are copied out so
                    // the Image can be closed on this thread.
                    final byte[] jpeg = new byte[buffer.remaining()];
                    buffer.get(jpeg);
                    image.close();
                    mTextureView.post(new Runnable() {
                        @Override
                        public void run() {
                            // A picture that finishes after onPause is dropped.
                            if (isResumed()) {
                                CameraFragment.showPicture(getActivity(), jpeg, mSensorOrientation);
                            }
                        }
                    });
                }
            }, mHandler);

            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(final CameraDevice camera) {
                    // Hops to the UI thread, where mCamera and the view are used. If the fragment
                    // was paused while the camera was opening, the device is closed instead of
                    // kept.
                    mTextureView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isResumed()) {
                                camera.close();
                                return;
                            }
                            mCamera = camera;
                            startSession();
                        }
                    });
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                }
            }, mHandler);
        } catch (CameraAccessException | SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the preview once both the camera is open and the TextureView has its surface.
     */
    private void startSession() {
        // Called from both the surface listener and onOpened; it proceeds only on the later of the
        // two.
        if (mCamera == null || !mTextureView.isAvailable()) {
            return;
        }
        final CameraDevice camera = mCamera;
        SurfaceTexture texture = mTextureView.getSurfaceTexture();
        // The preview surface gets the chosen preview size. The session also includes the
        // ImageReader surface, so still captures can target it in this same session.
        texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        Surface surface = new Surface(texture);
        try {
            final CaptureRequest.Builder builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            camera.createCaptureSession(Arrays.asList(surface, mImageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // A session configured for a camera that has since been closed or
                            // replaced is ignored.
                            if (mCamera != camera) {
                                return;
                            }
                            mSession = session;
                            try {
                                session.setRepeatingRequest(builder.build(), null, mHandler);
                                // onConfigured runs on mHandler's thread, so the button is enabled
                                // through a post to the UI thread.
                                mShutterButton.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mShutterButton.setEnabled(true);
                                    }
                                });
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                        }
                    }, mHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void takePicture() {
        if (mSession == null) {
            return;
        }
        // The button is re-enabled only when a new session is configured.
        mShutterButton.setEnabled(false);
        try {
            CaptureRequest.Builder builder = mCamera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(mImageReader.getSurface());
            // The still capture goes only to the ImageReader, whose listener delivers the JPEG
            // bytes to showPicture.
            mSession.capture(builder.build(), null, mHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        // Closes the session first, then the camera, then the reader whose surface the session
        // used.
        mShutterButton.setEnabled(false);
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
        if (mCamera != null) {
            mCamera.close();
            mCamera = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
    }

    private static long area(Size size) {
        // Widened to long before multiplying, so the product cannot overflow int.
        return (long) size.getWidth() * size.getHeight();
    }
}
