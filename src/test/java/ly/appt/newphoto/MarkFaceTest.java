/*
 * Tests the eyes-and-mouth marking screen. Dragging a marker moves it by the touch delta and shows
 * the loupe only while the drag lasts, and the mouth's rotation follows the line between the eyes.
 * The next button leads to a skin tone choice that moves on to the effects screen, where the mouth
 * lands in bitmap pixels scaled by 512 over the view height. A saved instance state must restore
 * the same mouth point, while the working bitmap stays the same object.
 */
package ly.appt.newphoto;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ly.appt.ALAppController;
import ly.appt.AppHost;
import ly.appt.EyesAndMouthView;
import ly.appt.R;
import ly.appt.model.FaceVectors;

import static ly.appt.AppHost.top;
import static ly.appt.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MarkFaceTest {
    /**
     * Dispatches one event stamped with the current uptime, then recycles it.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Drags from the marker's centre by (dx, dy) in a single move.
     */
    private static void drag(View v, View marker, float dx, float dy) {
        float x = marker.getX() + marker.getWidth() / 2f, y = marker.getY() + marker.getHeight() / 2f;
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(v, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    @Test
    public void draggedMarkersSkinToneAndFacePointsInBitmapPixels() throws Exception {
        // Starting from LIGHT makes the later DARK check prove that the button changed the tone.
        ALAppController.skinTone = ALAppController.SkinTone.LIGHT;
        NewPhotoActivity a = AppHost.takePhoto();
        EyesAndMouthView v = a.findViewById(R.id.eyes_and_mouth_touch_view);
        View mouth = a.findViewById(R.id.mouth), loupe = a.findViewById(R.id.loupe_view);
        assertEquals(View.VISIBLE, a.findViewById(R.id.eye_left).getVisibility());
        assertEquals(View.VISIBLE, mouth.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ear_left).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ear_right).getVisibility());
        // Marker positions mean nothing until the view has been laid out.
        assertTrue(waitUntil(() -> v.getHeight() > 0, 20000));

        float x = mouth.getX() + mouth.getWidth() / 2f, y = mouth.getY() + mouth.getHeight() / 2f;
        float left = mouth.getX(), top = mouth.getY();
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_MOVE, x + 12, y + 20);
        assertEquals(View.VISIBLE, loupe.getVisibility());
        touch(v, MotionEvent.ACTION_UP, x + 12, y + 20);
        assertEquals(View.INVISIBLE, loupe.getVisibility());
        // The mouth must follow the drag delta of (12, 20) to within half a pixel.
        assertEquals(left + 12, mouth.getX(), 0.5);
        assertEquals(top + 20, mouth.getY(), 0.5);

        // the mouth tilts along the eyes: a slope of 1 is 45 degrees; eyes on one spot, no tilt
        View eyeLeft = a.findViewById(R.id.eye_left), eyeRight = a.findViewById(R.id.eye_right);
        float dx = eyeRight.getX() - eyeLeft.getX(), dy = eyeRight.getY() - eyeLeft.getY();
        // Moving the left eye by (0, dy - dx) makes the eye vector (dx, dx), a slope of 1.
        drag(v, eyeLeft, 0, dy - dx);
        assertEquals(45, mouth.getRotation(), 0.5);
        // This puts the left eye on the right one, a zero vector, so the rotation is exactly 0.
        drag(v, eyeLeft, eyeRight.getX() - eyeLeft.getX(), eyeRight.getY() - eyeLeft.getY());
        assertEquals(0, mouth.getRotation(), 0);

        a.findViewById(R.id.btn_next).performClick();
        waitUntil(() -> false, 50);
        // Next first shows the skin tone selection while the marker screen stays on top.
        assertEquals(View.VISIBLE, a.findViewById(R.id.selectionView).getVisibility());
        assertTrue(top(a) instanceof EyesAndMouthFragment);
        Bitmap argb = a.mBitmap_tmp;
        // The mouth centre in view coordinates, truncated to int before scaling.
        int mouthX = (int) (mouth.getX() + mouth.getWidth() / 2), mouthY = (int) (mouth.getY() + mouth.getHeight() / 2);
        a.findViewById(R.id.selectionImageButton4).performClick();
        assertEquals(ALAppController.SkinTone.DARK, ALAppController.skinTone);
        assertTrue(waitUntil(() -> top(a) instanceof EffectsFragment, 20000));
        FaceVectors face = a.getCurrentFaceVectors();
        // For example, with a view 1024 high the scale is 0.5, so a mouth at y 600 must be stored
        // as 300.
        float scale = 512f / v.getHeight();
        assertEquals(Math.round(mouthX * scale), face.mouth.x);
        assertEquals(Math.round(mouthY * scale), face.mouth.y);
        // Ears were hidden, so no left ear point is recorded.
        assertNull(face.leftEar);
        Bundle state = new Bundle();
        a.onSaveInstanceState(state);
        NewPhotoActivity restored = Robolectric.buildActivity(NewPhotoActivity.class).setup(state).get();
        assertEquals(face.mouth, restored.getCurrentFaceVectors().mouth);
        // The working bitmap must be the very object held before the skin tone step, not a copy.
        assertSame(argb, a.getCurrentBitmap());
    }
}
