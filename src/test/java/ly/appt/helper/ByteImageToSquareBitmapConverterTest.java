/*
 * Tests ByteImageToSquareBitmapConverter. Each variant decodes JPEG bytes, cuts the centred
 * square, scales it to SIDE pixels and may rotate it, in RGB_565 or ARGB_8888 as its name says. A
 * red stripe at a known edge of the centre square lets redSides report where that edge ends up.
 * Invalid bytes give null, and readBytesFromInputStream returns a whole stream or null on
 * IOException.
 */
package ly.appt.helper;

import android.graphics.Bitmap;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import static ly.appt.helper.ByteImageToSquareBitmapConverter.*;
import static ly.appt.newphoto.NewPhotoTest.photo;
import static ly.appt.newphoto.NewPhotoTest.redSides;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ByteImageToSquareBitmapConverterTest {
    @Test
    public void centreSquareIsCutScaledAndTurned() {
        // red stripes just inside the centre square's left edge and top edge
        byte[] wide = photo(2400, 1200, new Rect(600, 0, 800, 1200));
        // In the 2400x1200 image the centre square spans x 600 to 1800, so the stripe at 600 to
        // 800 is its left edge. In the 600x1500 image the square spans y 450 to 1050, so the
        // stripe at 450 to 550 is its top.
        byte[] tall = photo(600, 1500, new Rect(0, 450, 600, 550));
        Bitmap b = scaleAndCropBytes(wide);
        assertEquals(SIDE, b.getWidth());
        assertEquals("L", redSides(b));
        assertEquals(Bitmap.Config.RGB_565, b.getConfig());
        assertEquals("T", redSides(scaleAndCropBytes(tall)));
        // Rotation is clockwise: 90 moves the left stripe to the top, 270 to the bottom, and 180
        // to the right.
        b = scaleCropAndRotateBytes(90, wide);
        assertEquals("T", redSides(b));
        assertEquals(Bitmap.Config.RGB_565, b.getConfig());
        b = scaleCropAndRotateBytes_ARGB8888(270, wide);
        assertEquals("B", redSides(b));
        assertEquals(Bitmap.Config.ARGB_8888, b.getConfig());
        assertEquals("R", redSides(scaleCropAndRotateBytes_SelectedImage_ARGB8888(180, wide)));
        // With -1 the tall image keeps its stripe at the top, so the test expects no turn.
        assertEquals("T", redSides(scaleCropAndRotateBytes_SelectedImage_ARGB8888(-1, tall)));
        assertNull(scaleAndCropBytes(null));
        // Three bytes are no image, so decoding fails and null comes back instead of an exception.
        assertNull(scaleAndCropBytes(new byte[] {1, 2, 3}));
    }

    @Test
    public void streamIsReadToItsEnd() {
        // Values cycle through every byte value, so any chunk dropped or read out of order breaks
        // the comparison.
        byte[] data = new byte[20000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        assertArrayEquals(data, readBytesFromInputStream(new ByteArrayInputStream(data)));
        assertNull(readBytesFromInputStream(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException();
            }
        }));
    }
}
