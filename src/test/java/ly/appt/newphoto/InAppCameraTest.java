/*
 * Covers the in-app camera path. With a back camera at 90 degrees and a front camera at 270
 * registered, CameraFragment is expected to open camera 1 and start previewing. After a shutter
 * click, the test hands a JPEG to the camera's JPEG callback and expects the marker screen, with
 * the bitmap turned by the front camera's orientation. The qualifiers give a screen 320dp wide and
 * 1000dp high, so that every 4000x3000 picture size is wider than the screen.
 */
package ly.appt.newphoto;

import android.graphics.Rect;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import ly.appt.ALAppController;
import ly.appt.AppHost;
import ly.appt.R;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static ly.appt.AppHost.top;
import static ly.appt.AppHost.waitUntil;
import static ly.appt.newphoto.NewPhotoTest.photo;
import static ly.appt.newphoto.NewPhotoTest.redSides;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InAppCameraTest {
    /**
     * Registers camera info under the given id, for the code under test to read through
     * Camera.getCameraInfo.
     */
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    @Config(qualifiers = "w320dp-h1000dp")
    public void frontCameraPictureGoesUprightToTheMarkers() throws Exception {
        AppHost.initData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        // Turning the gallery flag off sends NewPhotoActivity down the camera path.
        ALAppController.shouldLaunchPhotoGallery = false;
        // Only the two cameras added next exist during the test.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // no camera app: the activity stays empty, then shows the in-app camera as launchCamera does
        NewPhotoActivity a = Robolectric.buildActivity(NewPhotoActivity.class).setup().get();
        a.getFragmentManager().beginTransaction().replace(android.R.id.content, new CameraFragment()).commit();
        assertTrue(waitUntil(() -> a.findViewById(R.id.shutter_button) != null, 20000));
        // Camera 1 is the front camera, so the fragment must have opened it.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // Robolectric's setDisplayOrientation overwrites the camera's orientation: set it back
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // The preview view's private camera field is read by reflection.
        Camera camera = ReflectionHelpers.getField(a.findViewById(R.id.preview), "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        // a fitting preview size, but every picture size wider than the screen
        camera.getParameters().set("preview-size-values", "320x240");
        camera.getParameters().set("picture-size-values", "4000x3000");
        // A new layout makes the preview pick a size from the replaced list, and the wait confirms
        // that 320 was chosen.
        a.findViewById(R.id.preview).requestLayout();
        assertTrue(waitUntil(() -> shadowOf(camera.getParameters()).getPreviewWidth() == 320, 20000));
        assertTrue(shadowOf(camera).isPreviewing());
        a.findViewById(R.id.shutter_button).performClick();
        // the camera hands over the JPEG it took, red on the left
        Camera.PictureCallback jpeg = ReflectionHelpers.getField(camera, "mJpegCallback");
        // The JPEG is 800x600 and red over its left 300 columns.
        jpeg.onPictureTaken(photo(800, 600, new Rect(0, 0, 300, 600)), camera);
        assertTrue(waitUntil(() -> top(a) instanceof EyesAndMouthFragment, 20000));
        // turned by the front camera's 270 degrees, not the back one's 90
        assertEquals("B", redSides(a.getCurrentBitmap()));
        // The temporary bitmap must be turned the same way.
        assertEquals("B", redSides(a.mBitmap_tmp));
        // The camera must be released once the picture is taken.
        assertTrue(shadowOf(camera).isReleased());
    }
}
