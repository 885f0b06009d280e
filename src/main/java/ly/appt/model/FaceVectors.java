/*
 * Holds five marked face points, lets them be rescaled in place, and lets them be written with
 * Java serialization. scale multiplies each non-null point by one factor. writeObject and
 * readObject stand in for default serialization and write each point as an int pair, or as null,
 * in a fixed order.
 */
package ly.appt.model;

import android.graphics.Point;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The face points the user marked, in pixels. The ears may be null. Point is not serializable, so
 * the points are written as coordinates.
 */
public class FaceVectors implements Serializable {
    private static final long serialVersionUID = 1L;

    public transient Point leftEye;
    public transient Point leftEar;
    public transient Point rightEye;
    public transient Point rightEar;
    public transient Point mouth;

    public FaceVectors(Point leftEye, Point leftEar, Point rightEye, Point rightEar, Point mouth) {
        this.leftEye = leftEye;
        this.leftEar = leftEar;
        this.rightEye = rightEye;
        this.rightEar = rightEar;
        this.mouth = mouth;
    }

    /**
     * Scales every point by toHeight / fromHeight, e.g. from view to bitmap coordinates.
     */
    public void scale(int fromHeight, int toHeight) {
        // For example, fromHeight 1000 and toHeight 512 give a factor of 0.512, and (300, 400)
        // becomes (154, 205) after rounding.
        float factor = (float) toHeight / fromHeight;
        for (Point p : new Point[] {leftEye, leftEar, rightEye, rightEar, mouth}) {
            if (p != null) {
                p.set(Math.round(p.x * factor), Math.round(p.y * factor));
            }
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // The write order here must match the read order in readObject. Every field is transient,
        // so these five objects are all the stream holds for this class.
        for (Point p : new Point[] {leftEye, leftEar, rightEye, rightEar, mouth}) {
            out.writeObject(p == null ? null : new int[] {p.x, p.y});
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        leftEye = readPoint(in);
        leftEar = readPoint(in);
        rightEye = readPoint(in);
        rightEar = readPoint(in);
        mouth = readPoint(in);
    }

    private static Point readPoint(ObjectInputStream in) throws IOException, ClassNotFoundException {
        int[] xy = (int[]) in.readObject();
        return xy == null ? null : new Point(xy[0], xy[1]);
    }
}
