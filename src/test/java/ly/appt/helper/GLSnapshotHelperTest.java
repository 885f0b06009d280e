/*
 * Tests GLSnapshotHelper.savePixels with a GL10 proxy that only answers glReadPixels. The helper
 * must request the given region and turn OpenGL's bottom-up RGBA rows into an upright bitmap with
 * alpha forced opaque. In the overload taking a capture and a mark, it must draw the mark into the
 * bottom-right corner.
 */
package ly.appt.helper;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GLSnapshotHelperTest {
    @Test
    public void readsBottomUpRgbaIntoAnUprightOpaqueBitmapAndWatermarksItsCorner() {
        int[] region = new int[4];
        // GL rows bottom first: red, green, blue; every alpha 0
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, a) -> {
            if (m.getName().equals("glReadPixels")) {
                for (int i = 0; i < 4; i++) region[i] = (int) a[i];
                ByteBuffer b = (ByteBuffer) a[6];
                for (int row = 0; row < 3; row++) {
                    for (int col = 0; col < 2; col++) {
                        // Byte offset = pixel index (row*2+col) times 4 bytes, plus row to choose
                        // the channel: row 0 red, row 1 green, row 2 blue. Alpha bytes stay 0.
                        b.put((row * 2 + col) * 4 + row, (byte) 200);
                    }
                }
            }
            return null;
        });
        Bitmap shot = GLSnapshotHelper.savePixels(5, 7, 2, 3, gl);
        assertEquals("[5, 7, 2, 3]", Arrays.toString(region));
        // Rows come out flipped: GL row 2 (blue) is bitmap row 0 and GL row 0 (red) is row 2. The
        // pixels match opaque Color.rgb values although GL alpha was 0, so alpha is forced to 255.
        assertEquals(Color.rgb(0, 0, 200), shot.getPixel(1, 0));
        assertEquals(Color.rgb(0, 200, 0), shot.getPixel(0, 1));
        assertEquals(Color.rgb(200, 0, 0), shot.getPixel(1, 2));

        Bitmap capture = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        capture.eraseColor(Color.WHITE);
        Bitmap mark = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        mark.eraseColor(Color.RED);
        Bitmap marked = GLSnapshotHelper.savePixels(0, 0, 16, 16, gl, capture.copy(Bitmap.Config.ARGB_8888, false), mark);
        // The 4x2 mark on a 16x16 capture covers x 12 to 15 and y 14 to 15. (12,14) and (15,15)
        // are its corners, while (11,15) and (15,13) lie just outside and stay white.
        assertEquals(Color.RED, marked.getPixel(12, 14));
        assertEquals(Color.RED, marked.getPixel(15, 15));
        assertEquals(Color.WHITE, marked.getPixel(11, 15));
        assertEquals(Color.WHITE, marked.getPixel(15, 13));
    }
}
