package ly.appt.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns encoded images (JPEG, PNG) into upright square bitmaps of one fixed size: the centre
 * square is cut out, scaled to SIDE and rotated. The RGB_565 ones are for
 * android.media.FaceDetector, which takes no other config; the ARGB_8888 ones feed the engine.
 * A null or undecodable image gives null.
 */
public class ByteImageToSquareBitmapConverter {

    /** Side in pixels of every square bitmap made here. */
    public static final int SIDE = 512;

    /**
     * Reads the stream to its end and closes it. A read error gives null.
     */
    public static byte[] readBytesFromInputStream(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    public static Bitmap scaleAndCropBytes(byte[] bytes) {
        return convert(0, bytes, Bitmap.Config.RGB_565);
    }

    /**
     * @param rotation clockwise degrees
     */
    public static Bitmap scaleCropAndRotateBytes(int rotation, byte[] bytes) {
        return convert(rotation, bytes, Bitmap.Config.RGB_565);
    }

    public static Bitmap scaleCropAndRotateBytes_ARGB8888(int rotation, byte[] bytes) {
        return convert(rotation, bytes, Bitmap.Config.ARGB_8888);
    }

    /**
     * @param orientation clockwise degrees from the media store; -1 (unknown) is no rotation
     */
    public static Bitmap scaleCropAndRotateBytes_SelectedImage_ARGB8888(int orientation, byte[] bytes) {
        return convert(orientation == -1 ? 0 : orientation, bytes, Bitmap.Config.ARGB_8888);
    }

    private static Bitmap convert(int rotation, byte[] bytes, Bitmap.Config config) {
        if (bytes == null) {
            return null;
        }
        // Decode at the smallest power-of-two reduction that keeps the square at least SIDE.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int side = Math.min(options.outWidth, options.outHeight);
        if (side <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap source = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (source == null) {
            return null;
        }

        side = Math.min(source.getWidth(), source.getHeight());
        float scale = (float) SIDE / side;
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(source.getWidth() - side) / 2f, -(source.getHeight() - side) / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation, SIDE / 2f, SIDE / 2f);

        Bitmap square = Bitmap.createBitmap(SIDE, SIDE, config);
        new Canvas(square).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        source.recycle();
        return square;
    }
}
