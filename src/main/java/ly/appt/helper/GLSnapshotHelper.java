package ly.appt.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * Reads the GL frame into bitmaps for snapshots.
 */
public class GLSnapshotHelper {

    /**
     * Reads the w x h region whose lower-left corner is (x, y). GL returns RGBA bytes with the
     * bottom row first; the result is upright and opaque.
     */
    public static Bitmap savePixels(int x, int y, int w, int h, GL10 gl) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
        gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);

        int[] pixels = new int[w * h];
        for (int row = 0; row < h; row++) {
            int out = (h - 1 - row) * w;
            for (int col = 0; col < w; col++) {
                int in = (row * w + col) * 4;
                pixels[out + col] = 0xff000000
                        | (buffer.get(in) & 0xff) << 16
                        | (buffer.get(in + 1) & 0xff) << 8
                        | (buffer.get(in + 2) & 0xff);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Returns the capture with the watermark drawn in its lower-right corner, a quarter of the
     * capture's width wide.
     */
    public static Bitmap savePixels(int x, int y, int w, int h, GL10 gl, Bitmap capture, Bitmap watermark) {
        Bitmap result = capture.isMutable() ? capture : capture.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth() / 4;
        int height = width * watermark.getHeight() / watermark.getWidth();
        Rect dst = new Rect(result.getWidth() - width, result.getHeight() - height, result.getWidth(), result.getHeight());
        new Canvas(result).drawBitmap(watermark, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
