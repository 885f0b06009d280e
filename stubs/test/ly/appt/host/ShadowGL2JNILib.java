// Stands in for the native face engine gl2jni behind com.zaldatix.glJni.GL2JNILib, which can't be
// had: a Robolectric shadow that skips loading the library and answers the natives the app calls
// with plain state (the face picture and its feature points, the sunface level and overlays).
package ly.appt.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zaldatix.glJni.GL2JNILib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@Implements(value = GL2JNILib.class, isInAndroidSdk = false)
public class ShadowGL2JNILib {

    /** The frame an engine drew last; ShadowGLRenderer's glReadPixels reads it back. */
    public static volatile Bitmap lastFrame;

    private int level;
    private int melanoma;
    private int carcinoma;

    private Bitmap face;
    private float[][] points = new float[0][];
    /** The points as they were when edit mode began; null when not editing. */
    private float[][] beforeEdit;
    private int dragged = -1;
    private boolean edited;

    private Bitmap frame;
    /** Where the face sits in the frame, in frame pixels. */
    private RectF faceRect = new RectF(0, 0, 1, 1);

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void robotAllBgStop() {
    }

    @Implementation
    protected void initJNI() {
    }

    @Implementation
    protected void setViewport(int width, int height) {
    }

    @Implementation
    protected int loadmodify(String fd, int id) {
        return new File(fd).isFile() ? 1 : 0;
    }

    @Implementation
    protected void setDeviceParam(int shouldLoadImagesAsRGB) {
    }

    @Implementation
    protected void initACP() {
    }

    @Implementation
    protected void setCurrFace(int c) {
    }

    @Implementation
    protected void initAnimate(int action) {
    }

    @Implementation
    protected void initEffects() {
    }

    @Implementation
    protected void makeFatReq() {
    }

    @Implementation
    protected void setCrossEffect(int id, boolean on) {
    }

    @Implementation
    protected void stopAllEvents() {
    }

    @Implementation
    protected void updateThumbnail() {
    }

    @Implementation
    protected void setWolfMode(int value) {
    }

    @Implementation
    protected void startWolfifyFullMoon() {
    }

    @Implementation
    protected void stopWolfifyFullMoon() {
    }

    @Implementation
    protected boolean checkWolfifyFullMoonFinished() {
        return true;
    }

    @Implementation
    protected int daysUntilFullMoon() {
        double month = 29.530589;
        // days since the full moon of 2000-01-21 04:40 UTC
        double days = System.currentTimeMillis() / 86400000.0 - 10977.194;
        return (int) ((month - days % month) % month);
    }

    @Implementation
    protected void setSunfaceLevel(int param) {
        level = param;
    }

    public int getSunfaceLevel() {
        return level;
    }

    @Implementation
    protected void setSunfaceMelanoma(int param) {
        melanoma = param != 0 ? 1 : 0;
    }

    @Implementation
    protected void setSunfaceCarcinoma(int param) {
        carcinoma = param != 0 ? 1 : 0;
    }

    @Implementation
    protected void toggleSunfaceMelanoma() {
        melanoma ^= 1;
    }

    @Implementation
    protected void toggleSunfaceCarcinoma() {
        carcinoma ^= 1;
    }

    @Implementation
    protected int isSunfaceMelanomaOn() {
        return melanoma;
    }

    @Implementation
    protected int isSunfaceCarcinomaOn() {
        return carcinoma;
    }

    /** The face comes as pixels; it is kept and written to lipmapPath (the face texture). */
    @Implementation
    protected synchronized int faceInitializeRaw(String emotionPath, String gPath, String mPath, String oPath, String rPath,
            String shadePath, String dataPath, String uPath, String eyeMaskPath, String lipmapPath, String dst,
            String facesPath, int[] rawValues, int width, int height) {
        float[][] read = readPoints(facesPath);
        if (!exist(emotionPath, gPath, mPath, oPath, rPath, dst) || read == null) {
            return 0;
        }
        Bitmap b = Bitmap.createBitmap(rawValues, width, height, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(lipmapPath)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return 0;
        }
        setFace(b, read);
        return 1;
    }

    /** A saved face: its texture is read from lipmapPath. */
    @Implementation
    protected synchronized int faceInitialize(String emotionPath, String gPath, String mPath, String oPath, String rPath,
            String shadePath, String dataPath, String uPath, String eyeMaskPath, String lipmapPath, String dst,
            String facesPath) {
        float[][] read = readPoints(facesPath);
        Bitmap b = BitmapFactory.decodeFile(lipmapPath);
        if (!exist(emotionPath, gPath, mPath, oPath, rPath, dst) || read == null || b == null) {
            return 0;
        }
        setFace(b, read);
        return 1;
    }

    private void setFace(Bitmap b, float[][] read) {
        face = b;
        points = read;
        beforeEdit = null;
        frame = null;
    }

    private static boolean exist(String... paths) {
        for (String p : paths) {
            if (!new File(p).isFile()) {
                return false;
            }
        }
        return true;
    }

    /** The FaceCoordinates.txt format: the point count, then one "x y" line per point. */
    private static float[][] readPoints(String path) {
        try {
            String[] t = new String(Files.readAllBytes(Paths.get(path))).trim().split("\\s+");
            float[][] p = new float[Integer.parseInt(t[0])][];
            for (int i = 0; i < p.length; i++) {
                p[i] = new float[] {Float.parseFloat(t[1 + 2 * i]), Float.parseFloat(t[2 + 2 * i])};
            }
            return p;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Implementation
    protected synchronized void saveFeaturePoints(String filePath) {
        try (PrintStream out = new PrintStream(new FileOutputStream(filePath))) {
            out.print(points.length);
            out.println();
            for (float[] p : points) {
                out.print(p[0]);
                out.print(" ");
                out.print(p[1]);
                out.println();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Implementation
    protected synchronized void faceDraw(int width, int height) {
        if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
            faceRect = fit(width, height);
            frame = draw(width, height);
        }
        lastFrame = frame;
    }

    /** The face scaled to fit a width x height frame, centred on black. */
    private Bitmap draw(int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.BLACK);
        if (face != null) {
            c.drawBitmap(face, null, fit(width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return b;
    }

    private RectF fit(int width, int height) {
        if (face == null) {
            return new RectF(0, 0, width, height);
        }
        float s = Math.min((float) width / face.getWidth(), (float) height / face.getHeight());
        float w = face.getWidth() * s;
        float h = face.getHeight() * s;
        return new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
    }

    /**
     * The w x h region of a frame whose lower-left corner is (x, y), as GL reads it back: RGBA
     * bytes, bottom row first. Pixels outside the frame are black.
     */
    static byte[] rgba(Bitmap f, int x, int y, int w, int h) {
        int[] px = new int[w * h];
        Arrays.fill(px, Color.BLACK);
        int fw = f == null ? 0 : f.getWidth();
        int fh = f == null ? 0 : f.getHeight();
        int x0 = Math.max(x, 0);
        int x1 = Math.min(x + w, fw);
        for (int r = 0; r < h && x0 < x1; r++) {
            int row = fh - 1 - (y + r);
            if (row >= 0 && row < fh) {
                f.getPixels(px, r * w + x0 - x, w, x0, row, x1 - x0, 1);
            }
        }
        byte[] out = new byte[4 * px.length];
        for (int i = 0; i < px.length; i++) {
            out[4 * i] = (byte) (px[i] >> 16);
            out[4 * i + 1] = (byte) (px[i] >> 8);
            out[4 * i + 2] = (byte) px[i];
            out[4 * i + 3] = (byte) (px[i] >>> 24);
        }
        return out;
    }

    @Implementation
    protected synchronized void enterToEditMode() {
        beforeEdit = new float[points.length][];
        for (int i = 0; i < points.length; i++) {
            beforeEdit[i] = points[i].clone();
        }
        edited = false;
    }

    /** Touches come normalised to the view, y up; the points are normalised to the face, y up. */
    private float[] toFace(float x, float y) {
        float fw = frame == null ? 1 : frame.getWidth();
        float fh = frame == null ? 1 : frame.getHeight();
        return new float[] {(x * fw - faceRect.left) / faceRect.width(),
                1 - ((1 - y) * fh - faceRect.top) / faceRect.height()};
    }

    @Implementation
    protected synchronized void handleActionDown(float x, float y) {
        dragged = -1;
        if (beforeEdit == null) {
            return;
        }
        float[] t = toFace(x, y);
        double best = Double.MAX_VALUE;
        for (int i = 0; i < points.length; i++) {
            double d = Math.hypot(points[i][0] - t[0], points[i][1] - t[1]);
            if (d < best) {
                best = d;
                dragged = i;
            }
        }
    }

    @Implementation
    protected synchronized void handleActionMove(float x, float y) {
        if (beforeEdit != null && dragged >= 0) {
            points[dragged] = toFace(x, y);
            edited = true;
        }
    }

    @Implementation
    protected synchronized void handleActionUp(float x, float y) {
        handleActionMove(x, y);
        dragged = -1;
    }

    @Implementation
    protected synchronized boolean didEditEnough() {
        return edited;
    }

    @Implementation
    protected synchronized void applyEditResult() {
        beforeEdit = null;
    }

    @Implementation
    protected synchronized void cancelEditResult() {
        if (beforeEdit != null) {
            points = beforeEdit;
            beforeEdit = null;
            edited = false;
        }
    }

    /**
     * Runs the newline-separated ffmpeg command and feeds it the face as raw RGBA width x height
     * frames on its standard input: lengthMs * fps / 1000 of them (Model.exportVideo passes the
     * video length in ms as end_direction and the frame rate as vid_cnt).
     */
    @Implementation
    protected void ffmpegPipe(String ffmpegCommand, int width, int height, int direction, int end_direction,
            int frame_cnt, int vid_cnt) {
        Bitmap b;
        synchronized (this) {
            b = draw(width, height);
        }
        byte[] rgba = rgba(b, 0, 0, width, height);
        try {
            Process ffmpeg = new ProcessBuilder(ffmpegCommand.split("\n")).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            try (OutputStream in = ffmpeg.getOutputStream()) {
                for (int i = end_direction * vid_cnt / 1000; i > 0; i--) {
                    in.write(rgba);
                }
            } catch (IOException e) {
                // ffmpeg stopped reading; it has failed and left no video
            }
            ffmpeg.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }
}
