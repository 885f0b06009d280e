/*
 * Robolectric tests that a saved photo keeps its effect state and that back and delete act on the
 * saved folder correctly. The tests save through AppHost and reopen the folder. They then compare
 * the effect file's text, the engine's levels, the global skin tone and protection settings, the
 * radio buttons and the selection markers. Several steps call waitUntil with a false condition
 * purely to wait a fixed time, so posted work can finish before the checks.
 */
package ly.appt.newphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import ly.appt.ALAppController;
import ly.appt.AppHost;
import ly.appt.R;
import ly.appt.datamanager.DataManager;

import static ly.appt.AppHost.effectFile;
import static ly.appt.AppHost.waitUntil;
import static ly.appt.newphoto.EffectsScreenTest.engine;
import static ly.appt.newphoto.EffectsScreenTest.selection;
import static ly.appt.newphoto.EffectsScreenTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedPhotoTest {
    @Test
    public void savedPhotoReopensWithItsEffectState() throws Exception {
        NewPhotoActivity a = AppHost.takePhoto();
        AppHost.markFace(a);
        a.findViewById(R.id.videoEffectRadioButton).performClick();
        tap(a, 7);
        tap(a, 9);
        File saved = AppHost.backAndSave(a);
        // Fields in order: effect class, sunface level, protection level, skin tone, melanoma,
        // carcinoma.
        assertEquals("Year25 15 2 0 0 1", effectFile(saved));
        // The globals are set to other values first, so the checks below show that opening
        // restores them from the file: 0 becomes LIGHT and 2 becomes WEEKLY_TANNING.
        ALAppController.skinTone = ALAppController.SkinTone.DARK;
        ALAppController.protectionLevel = ALAppController.ProtectionLevel.SUN_PROTECTION;
        NewPhotoActivity b = AppHost.openSaved(saved);
        EffectsFragment f = (EffectsFragment) AppHost.top(b);
        waitUntil(() -> false, 100);
        assertEquals(15, engine(f).getSunfaceLevel());
        // The engine flags come from the file's last two fields: melanoma 0 and carcinoma 1.
        assertEquals(0, f.getModel().getEngine().getGl2jniLib().isSunfaceMelanomaOn());
        assertEquals(1, f.getModel().getEngine().getGl2jniLib().isSunfaceCarcinomaOn());
        assertEquals(ALAppController.SkinTone.LIGHT, ALAppController.skinTone);
        assertEquals(ALAppController.ProtectionLevel.WEEKLY_TANNING, ALAppController.protectionLevel);
        assertTrue(((RadioButton) b.findViewById(R.id.videoEffectRadioButton)).isChecked());
        // Markers 7 and 9, tapped before saving, show again while 8 stays hidden.
        assertEquals(View.VISIBLE, selection(b, 7));
        assertEquals(View.GONE, selection(b, 8));
        assertEquals(View.VISIBLE, selection(b, 9));
        // Reopening writes the same state to the working image path.
        assertEquals("Year25 15 2 0 0 1", effectFile(new File(DataManager.getWorkingImagePath())));
    }

    @Test
    public void backSavesNewOrChangedPhotoAndJustClosesUnchanged() throws Exception {
        NewPhotoActivity n = AppHost.takePhoto();
        AppHost.markFace(n);
        // A new photo is saved on back and finishes with RESULT_OK.
        File saved = AppHost.backAndSave(n);
        assertEquals(Activity.RESULT_OK, shadowOf(n).getResultCode());
        assertEquals("Year15 11 1 0 0 0", effectFile(saved));
        assertTrue(new File(saved, "face.png").isFile());
        assertTrue(new File(saved, "FaceCoordinates.txt").isFile());
        File images = new File(DataManager.getImagesPath());
        // The listing and the effect file's timestamp are captured to show that reopening and
        // backing out unchanged writes nothing.
        String[] before = images.list();
        long stamp = new File(saved, "effect").lastModified();
        NewPhotoActivity a = AppHost.openSaved(saved);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Waits half a second so any background save would have run before the comparison.
        waitUntil(() -> false, 500);
        assertArrayEquals(before, images.list());
        assertEquals(stamp, new File(saved, "effect").lastModified());
        NewPhotoActivity b = AppHost.openSaved(saved);
        tap(b, 3);
        File changed = AppHost.backAndSave(b);
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        // The changed photo is saved back into the same folder, so the count stays at 1 and the
        // file now reads Year5.
        assertEquals(1, images.list().length);
        assertEquals("Year5 9 1 0 0 0", effectFile(changed));
    }

    @Test
    public void deleteAsksThenRemovesSavedPhoto() throws Exception {
        File saved = AppHost.savedPhoto();
        NewPhotoActivity a = AppHost.openSaved(saved);
        // The menu item and the delete button both ask first; the negative answer keeps the folder
        // and leaves the activity open.
        shadowOf(a).clickMenuItem(R.id.action_delete);
        waitUntil(() -> false, 100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> false, 100);
        assertTrue(saved.isDirectory());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.buttonDelete).performClick();
        waitUntil(() -> false, 100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> false, 100);
        assertFalse(saved.exists());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }
}
