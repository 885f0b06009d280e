/*
 * Checks that EffectFile writes an effect object and a male flag by Java serialization and reads
 * them back. A missing, unreadable or truncated file must read as the default QuestionMark effect
 * with male true, and read must also write that default back to disk.
 */
package ly.appt.blazar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.Arrays;

import ly.appt.sunface.effects.QuestionMark;
import ly.appt.sunface.effects.Year5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EffectFileTest {
    /**
     * Each test writes this file in the app's files folder before reading it.
     */
    private final File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "effect");

    @Test
    public void roundTrip() {
        new EffectFile(new Year5(), false).writeFile(file.getPath());
        EffectFile read = EffectFile.read(file.getPath());
        assertEquals(Year5.class, read.getEffect().getClass());
        assertFalse(read.isMale());
    }

    @Test
    public void missingOrCorruptFileGivesDefaultsAndRewritesThem() throws Exception {
        new EffectFile(new Year5(), false).writeFile(file.getPath());
        byte[] good = Files.readAllBytes(file.toPath());
        // Three bad inputs: null means no file at all, plain text is not a serialization stream,
        // and the good file cut one byte short cannot yield its last field.
        byte[][] cases = {null, "not an effect".getBytes(), Arrays.copyOf(good, good.length - 1)};
        for (byte[] content : cases) {
            file.delete();
            if (content != null) Files.write(file.toPath(), content);
            EffectFile read = EffectFile.read(file.getPath());
            assertEquals(QuestionMark.class, read.getEffect().getClass());
            assertTrue(read.isMale());
            // Reading the file directly shows read rewrote the defaults in the same layout, an
            // object followed by a boolean.
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                assertEquals(QuestionMark.class, in.readObject().getClass());
                assertTrue(in.readBoolean());
            }
        }
    }
}
