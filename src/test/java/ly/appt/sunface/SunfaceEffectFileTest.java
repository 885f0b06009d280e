/*
 * Tests that SunfaceEffectFile writes and reads back its effect and five numbers, and that a
 * missing or damaged file gives defaults and gets those defaults rewritten.
 */
package ly.appt.sunface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import ly.appt.AppHost;
import ly.appt.sunface.effects.MagnifyingGlass;
import ly.appt.sunface.effects.Year25;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SunfaceEffectFileTest {
    /**
     * Both tests use the file named effect in the app files directory, which AppHost.effectFile
     * reads by folder.
     */
    private final File dir = RuntimeEnvironment.getApplication().getFilesDir();
    private final File file = new File(dir, "effect");

    /**
     * Joins the effect's simple class name and the five numbers with spaces, in the same form that
     * AppHost.effectFile returns.
     */
    private static String fields(SunfaceEffectFile f) {
        return f.effect.getClass().getSimpleName() + " " + f.sunfaceLevel + " " + f.protectionLevel + " "
                + f.skinTone + " " + f.melanoma + " " + f.carcinoma;
    }

    @Test
    public void roundTrip() {
        new SunfaceEffectFile(new Year25(), 15, 2, 1, 1, 0).writeFile(file.getPath());
        assertEquals("Year25 15 2 1 1 0", fields(SunfaceEffectFile.read(file.getPath())));
    }

    @Test
    public void missingOrCorruptFileGivesDefaultsAndRewritesThem() throws Exception {
        new SunfaceEffectFile(new Year25(), 15, 2, 1, 1, 0).writeFile(file.getPath());
        byte[] good = Files.readAllBytes(file.toPath());
        // Three cases: no file, text that is not an effect, and a valid file cut 3 bytes short.
        byte[][] cases = {null, "not an effect".getBytes(), Arrays.copyOf(good, good.length - 3)};
        for (byte[] content : cases) {
            file.delete();
            if (content != null) Files.write(file.toPath(), content);
            String defaults = MagnifyingGlass.class.getSimpleName() + " 2 1 0 0 0";
            assertEquals(defaults, fields(SunfaceEffectFile.read(file.getPath())));
            // Reading the file again through AppHost must also give the defaults, so read has
            // rewritten the bad file.
            assertEquals(defaults, AppHost.effectFile(dir));
        }
    }
}
