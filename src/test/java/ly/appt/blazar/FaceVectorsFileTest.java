package ly.appt.blazar;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import ly.appt.model.FaceVectors;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FaceVectorsFileTest {
    private final File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "FaceCoordinates.txt");

    /** Eyes, mouth centre (foot of the perpendicular), mouth corners, ears, chin, head top, eyebrow centre; y up. */
    private static final float[][] UPRIGHT = {{.3f, .6f}, {.7f, .6f}, {.5f, .25f}, {.36f, .25f}, {.64f, .25f},
            {.1f, .6f}, {.9f, .6f}, {.5f, -.03f}, {.5f, 1.23f}, {.5f, .6f}};

    private float[][] written(FaceVectors v) throws Exception {
        FaceVectorsFile.CreateFromFaceVectors(v, 100).writeFile(file.getPath());
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals("10", lines.get(0));
        assertEquals(11, lines.size());
        float[][] p = new float[10][];
        for (int i = 0; i < 10; i++) {
            String[] xy = lines.get(i + 1).split(" ");
            p[i] = new float[] {Float.parseFloat(xy[0]), Float.parseFloat(xy[1])};
        }
        return p;
    }

    private static void assertPoints(float[][] expected, float[][] actual) {
        for (int i = 0; i < 10; i++) {
            assertEquals("point " + i + " x", expected[i][0], actual[i][0], 1e-4);
            assertEquals("point " + i + " y", expected[i][1], actual[i][1], 1e-4);
        }
    }

    @Test
    public void pointsNormalisedDerivedRotatedAndWritten() throws Exception {
        // an upright face on 100 px with the mouth off the eyes' axis, one ear only: ears are estimated
        assertPoints(UPRIGHT, written(new FaceVectors(new Point(30, 40), new Point(5, 5), new Point(70, 40), null, new Point(60, 75))));
        // the same face turned 90 degrees counter-clockwise about the eyes' centre (0.5, 0.6)
        float[][] turned = new float[10][];
        for (int i = 0; i < 10; i++) {
            turned[i] = new float[] {.5f - (UPRIGHT[i][1] - .6f), .6f + (UPRIGHT[i][0] - .5f)};
        }
        assertPoints(turned, written(new FaceVectors(new Point(50, 60), null, new Point(50, 20), null, new Point(85, 30))));
        // both ears marked: they are taken as they are
        float[][] eared = UPRIGHT.clone();
        eared[5] = new float[] {.05f, .5f};
        eared[6] = new float[] {.95f, .5f};
        assertPoints(eared, written(new FaceVectors(new Point(30, 40), new Point(5, 50), new Point(70, 40), new Point(95, 50), new Point(50, 75))));
    }
}
