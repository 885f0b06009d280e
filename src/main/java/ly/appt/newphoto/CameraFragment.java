package ly.appt.newphoto;

import android.app.Activity;
import android.app.Fragment;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ly.appt.R;
import ly.appt.helper.ByteImageToSquareBitmapConverter;

/**
 * In-app camera on the old Camera API: the front camera's preview and a shutter button. The
 * picture goes to EyesAndMouthFragment.
 */
public class CameraFragment extends Fragment {
    private Preview mPreview;
    private View mShutterButton;
    private int mCameraId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        mPreview = (Preview) view.findViewById(R.id.preview);
        mShutterButton = view.findViewById(R.id.shutter_button);
        mShutterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShutterButton.setEnabled(false);
                mPreview.takePicture(new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        Camera.CameraInfo info = new Camera.CameraInfo();
                        Camera.getCameraInfo(mCameraId, info);
                        showPicture(getActivity(), data, info.orientation);
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no front camera, Preview.getCameraId falls back to camera 0.
        mCameraId = mPreview.getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT, -1);
        try {
            mPreview.setCameraId(mCameraId);
            mShutterButton.setEnabled(true);
        } catch (Exception e) {
            mShutterButton.setEnabled(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPreview.releaseCamera();
    }

    /**
     * As for a photo from the camera app: the square picture turned upright by rotation degrees
     * becomes the activity's current bitmap, its ARGB copy mBitmap_tmp, and the marker screen
     * opens. Does nothing once the fragment has left its activity (activity null).
     */
    static void showPicture(Activity activity, byte[] jpeg, int rotation) {
        if (activity == null) {
            return;
        }
        NewPhotoActivity newPhotoActivity = (NewPhotoActivity) activity;
        newPhotoActivity.setCurrentBitmap(ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes(rotation, jpeg));
        newPhotoActivity.mBitmap_tmp = ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes_ARGB8888(rotation, jpeg);
        activity.getFragmentManager().beginTransaction().replace(android.R.id.content,
                new EyesAndMouthFragment()).commit();
    }
}
