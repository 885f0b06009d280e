/*
 * Robolectric tests for the effects screen reached after a face is marked. AppHost.takePhoto and
 * markFace bring NewPhotoActivity to an EffectsFragment. Each test then taps entries of the
 * horizontal effect strip and checks, together, the engine shadow's level and overlay flags, the
 * selection and centre label views of strip children, and the effect file in the working image
 * directory. Strip children are addressed by fixed index: 0 to 2 show info images, 6 holds the
 * protection tabs, 7 is a later year, and 8 and 9 are the two risk overlays. The helpers at the
 * end find the strip's LinearLayout, tap a child's overlay view and then pause, and read a child's
 * selection visibility or centre text.
 */
package ly.appt.newphoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import ly.appt.AppHost;
import ly.appt.R;
import ly.appt.TouchImageView;
import ly.appt.datamanager.DataManager;
import ly.appt.effectpicker.EffectView;
import ly.appt.effectpicker.EffectsHorizontalScrollView;
import ly.appt.host.ShadowGL2JNILib;
import ly.appt.model.FaceVectors;
import ly.appt.sunface.SunfaceModel;

import static ly.appt.AppHost.effectFile;
import static ly.appt.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EffectsScreenTest {
    @Test
    public void newFaceMakesModelEffectFileEngineFaceAndStrip() throws Exception {
        NewPhotoActivity a = AppHost.takePhoto();
        EffectsFragment f = AppHost.markFace(a);
        File work = new File(DataManager.getWorkingImagePath());
        assertTrue(f.getModel() instanceof SunfaceModel);
        // Right after marking, the effect file and the engine both report level 11 as the second
        // value.
        assertEquals("Year15 11 1 0 0 0", effectFile(work));
        assertEquals(11, engine(f).getSunfaceLevel());
        // Bitmaps are read only after the window drops FLAG_NOT_TOUCHABLE, that is, once it
        // accepts touches again.
        assertTrue(waitUntil(() -> (a.getWindow().getAttributes().flags & LayoutParams.FLAG_NOT_TOUCHABLE) == 0, 20000));
        Bitmap photo = a.getCurrentBitmap();
        // The saved face.png must match the current bitmap in width and in the pixel at (300,
        // 300).
        Bitmap face = BitmapFactory.decodeFile(new File(work, "face.png").getPath());
        assertEquals(photo.getWidth(), face.getWidth());
        assertEquals(photo.getPixel(300, 300), face.getPixel(300, 300));
        // The file holds a count line of "10" followed by ten point lines, eleven lines in all.
        List<String> points = Files.readAllLines(new File(work, "FaceCoordinates.txt").toPath());
        assertEquals("10", points.get(0));
        assertEquals(11, points.size());
        FaceVectors v = a.getCurrentFaceVectors();
        float size = photo.getHeight();
        // Points are divided by the photo height and y is flipped. On a 512-pixel photo, an eye at
        // (200, 312) is written as "0.390625 0.390625".
        assertEquals(v.leftEye.x / size + " " + (size - v.leftEye.y) / size, points.get(1));
        LinearLayout strip = strip(a);
        // The strip must hold exactly ten effects, in the same order as the class names in
        // R.array.effects.
        String[] effects = a.getResources().getStringArray(R.array.effects);
        assertEquals(10, strip.getChildCount());
        for (int i = 0; i < 10; i++) {
            assertEquals(effects[i], ((EffectView) strip.getChildAt(i)).getEffect().getClass().getName());
        }
    }

    @Test
    public void yearEffectSetsLevelSelectionAndEffectFile() throws Exception {
        NewPhotoActivity a = AppHost.takePhoto();
        EffectsFragment f = AppHost.markFace(a);
        tap(a, 7);
        // The year at index 7 gives level 9 + 4 = 13; its selection shows and index 5 loses its
        // own.
        assertEquals(9 + 4, engine(f).getSunfaceLevel());
        assertEquals(View.VISIBLE, selection(a, 7));
        assertEquals(View.GONE, selection(a, 5));
        assertEquals("Year25 13 1 0 0 0", effectFile(new File(DataManager.getWorkingImagePath())));
    }

    @Test
    public void protectionTabsRecomputeSaveAndRelabel() throws Exception {
        NewPhotoActivity a = AppHost.takePhoto();
        EffectsFragment f = AppHost.markFace(a);
        tap(a, 6);
        // Each row holds a tab's radio button, a base level, the third effect-file value, and the
        // expected labels of children 8 and 9.
        Object[][] tabs = {
                {R.id.effectRadioButton, 2, 0, R.string.melanoma_risk_sunprotection, R.string.carcinoma_risk_sunprotection},
                {R.id.videoEffectRadioButton, 11, 2, R.string.melanoma_risk_weeklytanning, R.string.carcinoma_risk_weeklytanning},
                {R.id.crossEffectRadioButton, 9, 1, R.string.melanoma_risk_nosunprotection, R.string.carcinoma_risk_nosunprotection}};
        for (Object[] t : tabs) {
            a.findViewById((int) t[0]).performClick();
            waitUntil(() -> false, 100);
            // The level is the base plus 3: 2 gives 5, 11 gives 14, and 9 gives 12, so the second
            // row expects "Year20 14 2 0 0 0".
            int level = (int) t[1] + 3;
            assertEquals(level, engine(f).getSunfaceLevel());
            assertEquals("Year20 " + level + " " + t[2] + " 0 0 0", effectFile(new File(DataManager.getWorkingImagePath())));
            assertEquals(View.VISIBLE, selection(a, 6));
            assertEquals(a.getString((int) t[3]), centerText(a, 8));
            assertEquals(a.getString((int) t[4]), centerText(a, 9));
        }
    }

    @Test
    public void infoButtonsToggleLocalisedZoomedImage() throws Exception {
        NewPhotoActivity a = AppHost.takePhoto();
        AppHost.markFace(a);
        TouchImageView info = a.findViewById(R.id.infoImageView);
        int[][] steps = {{0, R.drawable.info_examine_en}, {1, R.drawable.info_protection_en}, {2, R.drawable.info_identify_en}};
        for (int[] s : steps) {
            tap(a, s[0]);
            assertEquals(View.VISIBLE, info.getVisibility());
            // The shadow reports which drawable resource the displayed image was created from.
            assertEquals(s[1], shadowOf(info.getDrawable()).getCreatedFromResId());
            assertEquals(View.VISIBLE, selection(a, s[0]));
            float[] m = new float[9];
            info.getImageMatrix().getValues(m);
            // The image must be shown more than 5% larger than a fit to the view width, so it
            // opens zoomed.
            assertTrue(m[Matrix.MSCALE_X] > (float) info.getWidth() / info.getDrawable().getIntrinsicWidth() * 1.05f);
        }
        // Tapping the same info entry again hides the image.
        tap(a, 2);
        assertEquals(View.GONE, info.getVisibility());
        // The default locale is swapped to German and restored in finally, so later tests keep
        // their locale; the German drawable must then be chosen.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMAN);
            tap(a, 0);
            assertEquals(R.drawable.info_examine_de, shadowOf(info.getDrawable()).getCreatedFromResId());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void cancerButtonsToggleOverlaysAndAreSaved() throws Exception {
        NewPhotoActivity a = AppHost.takePhoto();
        EffectsFragment f = AppHost.markFace(a);
        File work = new File(DataManager.getWorkingImagePath());
        // With both overlays on, the engine reports 1 for each, child 8 shows the no-protection
        // label, and the last two effect-file values become 1 1.
        tap(a, 8);
        tap(a, 9);
        assertEquals(1, f.getModel().getEngine().getGl2jniLib().isSunfaceMelanomaOn());
        assertEquals(1, f.getModel().getEngine().getGl2jniLib().isSunfaceCarcinomaOn());
        assertEquals(View.VISIBLE, selection(a, 8));
        assertEquals(View.VISIBLE, selection(a, 9));
        assertEquals(a.getString(R.string.melanoma_risk_nosunprotection), centerText(a, 8));
        assertEquals("Year15 11 1 0 1 1", effectFile(work));
        // A second tap turns melanoma off, moves the selection back to index 5 and zeroes the
        // fifth effect-file value only.
        tap(a, 8);
        assertEquals(0, f.getModel().getEngine().getGl2jniLib().isSunfaceMelanomaOn());
        assertEquals(View.GONE, selection(a, 8));
        assertEquals(View.VISIBLE, selection(a, 5));
        assertEquals("Year15 11 1 0 0 1", effectFile(work));
        tap(a, 8);
        tap(a, 7); // a year keeps the overlays' selection
        assertEquals(View.VISIBLE, selection(a, 8));
        assertEquals(View.VISIBLE, selection(a, 9));
    }

    @Test
    public void editFaceDragApplyAndCancel() throws Exception {
        NewPhotoActivity a = AppHost.takePhoto();
        EffectsFragment f = AppHost.markFace(a);
        File coordinates = new File(DataManager.getWorkingImagePath(), "FaceCoordinates.txt");
        List<String> before = Files.readAllLines(coordinates.toPath());
        // Entering edit mode shows the edit controls and hides the share button.
        shadowOf(a).clickMenuItem(R.id.action_edit_face);
        assertEquals(View.VISIBLE, a.findViewById(R.id.edit_control_view).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.shareButton).getVisibility());
        drag(a);
        assertTrue(f.getModel().didEditEnough());
        a.findViewById(R.id.edit_apply_button).performClick();
        // Applying returns asynchronously, so the test waits for the controls to hide before
        // reading the file.
        assertTrue(waitUntil(() -> a.findViewById(R.id.edit_control_view).getVisibility() == View.INVISIBLE, 20000));
        List<String> applied = Files.readAllLines(coordinates.toPath());
        int changed = 0;
        for (int i = 0; i < before.size(); i++) {
            changed += before.get(i).equals(applied.get(i)) ? 0 : 1;
        }
        // The drag must change exactly one coordinate line.
        assertEquals(1, changed);
        shadowOf(a).clickMenuItem(R.id.action_edit_face);
        drag(a);
        // Back during a second edit only closes the editor; the activity keeps running.
        a.onBackPressed();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.edit_control_view).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.shareButton).getVisibility());
        assertFalse(a.isFinishing());
        // Saving again writes the applied points, so the cancelled drag left no trace.
        f.getModel().saveFeaturePoints();
        assertEquals(applied, Files.readAllLines(coordinates.toPath()));
    }

    /**
     * Down at the centre of the GL view, a move of (20, 30), then up at (40, 60), with event times
     * of 0, 10 and 20 ms.
     */
    private static void drag(NewPhotoActivity a) {
        View gl = a.findViewById(R.id.glTestView);
        float x = gl.getWidth() / 2f;
        float y = gl.getHeight() / 2f;
        gl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        gl.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 20, y + 30, 0));
        gl.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + 40, y + 60, 0));
    }

    /**
     * Returns the Robolectric shadow attached to the engine's native-library object.
     */
    static ShadowGL2JNILib engine(EffectsFragment f) {
        return Shadow.extract(f.getModel().getEngine().getGl2jniLib());
    }

    static LinearLayout strip(NewPhotoActivity a) {
        return ((EffectsHorizontalScrollView) a.findViewById(R.id.effects_scroll_view)).getContainer();
    }

    static void tap(NewPhotoActivity a, int child) {
        strip(a).getChildAt(child).findViewById(R.id.overlay).performClick();
        // The condition never holds, so this only pauses 100 ms after each tap.
        waitUntil(() -> false, 100);
    }

    static int selection(NewPhotoActivity a, int child) {
        return strip(a).getChildAt(child).findViewById(R.id.selectionView).getVisibility();
    }

    static String centerText(NewPhotoActivity a, int child) {
        return ((TextView) strip(a).getChildAt(child).findViewById(R.id.effect_text_center)).getText().toString();
    }
}
