/*
 * Robolectric tests of values that SunfaceModel derives from the global skin tone and protection
 * level in ALAppController. Each test sets those globals before asking the model for a result. The
 * load helper makes a saved folder under the app files directory and loads a model from it with
 * AppModelFactory. The second test instead creates a new face and checks the effect file it
 * writes.
 */
package ly.appt.sunface;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import ly.appt.ALAppController.ProtectionLevel;
import ly.appt.ALAppController.SkinTone;
import ly.appt.ALAppController;
import ly.appt.AppHost;
import ly.appt.R;
import ly.appt.blazar.AppModelFactory;
import ly.appt.sunface.effects.Year15;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SunfaceModelTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SunfaceModel load() throws Exception {
        File dir = new File(app.getFilesDir(), "saved");
        dir.mkdirs();
        return (SunfaceModel) AppModelFactory.load(app, dir.getPath());
    }

    @Test
    public void effectOffsetForEachSkinToneAndProtection() throws Exception {
        SunfaceModel model = load();
        // Rows are skin tones and columns are protection levels, both indexed by ordinal; for
        // example the first tone with the third protection expects 11.
        int[][] offsets = {{2, 9, 11}, {0, 7, 9}, {0, 2, 7}};
        for (SkinTone skin : SkinTone.values()) {
            for (ProtectionLevel protection : ProtectionLevel.values()) {
                ALAppController.skinTone = skin;
                ALAppController.protectionLevel = protection;
                assertEquals(skin + " " + protection, offsets[skin.ordinal()][protection.ordinal()], model.getEffectOffset());
            }
        }
    }

    @Test
    public void newFaceEffectFileStartsWithoutProtection() throws Exception {
        ALAppController.skinTone = SkinTone.LIGHT;
        ALAppController.protectionLevel = ProtectionLevel.WEEKLY_TANNING; // left by an earlier photo
        File dir = new File(app.getFilesDir(), "new");
        dir.mkdirs();
        // Creating a new face records protection 1 and level 0, not the WEEKLY_TANNING value left
        // in the globals.
        AppModelFactory.create(app, dir.getPath(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), null, new Year15(), true);
        assertEquals("Year15 0 1 0 0 0", AppHost.effectFile(dir));
    }

    @Test
    public void shareTextHasYearsAndProtection() throws Exception {
        SunfaceModel model = load();
        int[] texts = {R.string.share_text_sunprotection, R.string.share_text_nosunprotection, R.string.share_text_weeklytanning};
        for (ProtectionLevel protection : ProtectionLevel.values()) {
            ALAppController.protectionLevel = protection;
            // The effect index is the ordinal plus 2 and the expected years are 15 plus 5 per
            // ordinal: ordinal 0 gives index 2 and 15 years, ordinal 2 gives index 4 and 25 years.
            model.currentEffectIndex = protection.ordinal() + 2;
            // The expected text joins the years sentence, the protection sentence and the share
            // address with single spaces.
            String expected = app.getString(R.string.share_text, 15 + 5 * protection.ordinal()) + " "
                    + app.getString(texts[protection.ordinal()]) + " http://share.example/app";
            assertEquals(expected, model.getCustomShareText());
        }
    }
}
