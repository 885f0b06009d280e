/*
 * Tests how NewPhotoActivity gets its photo: from a camera app after a runtime permission request,
 * after being recreated while that app is open, on cancel, and through a gallery chooser opened
 * from the home screen's popup. photo builds a blue JPEG with a red rectangle, and redSides
 * reports which edge midpoints of the resulting square bitmap are red, so each rotation can be
 * checked as letters. marked waits for the markers screen. Gallery is registered under the GALLERY
 * authority; it serves the static photo bytes and answers orientation queries from static fields
 * that the test sets first.
 */
package ly.appt.newphoto;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import ly.appt.ALAppController;
import ly.appt.AppHost;
import ly.appt.R;
import ly.appt.home.MainActivity;
import ly.appt.home.PhotoListFragment;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS;
import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES;
import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS;
import static ly.appt.AppHost.top;
import static ly.appt.AppHost.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewPhotoTest {
    /**
     * The authority that Gallery is registered under and that the content URIs below use.
     */
    static final String GALLERY = "ly.appt.test.gallery";

    /** A JPEG, blue with a red rectangle. */
    public static byte[] photo(int w, int h, Rect red) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.BLUE);
        Paint p = new Paint();
        p.setColor(Color.RED);
        c.drawRect(red, p);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The thresholds in redSides leave room for the colour shifts of JPEG compression at
        // quality 95.
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** The sides (Top, Left, Bottom, Right) of a filled square bitmap whose middle is red. */
    public static String redSides(Bitmap b) {
        assertEquals(b.getWidth(), b.getHeight());
        // m is the middle and e lies 20 pixels in from the far edge; for width 512, m is 256, e is
        // 492 and the corners are sampled at 1 and 510.
        int m = b.getWidth() / 2, e = b.getWidth() - 20;
        for (int c : new int[] {b.getPixel(1, 1), b.getPixel(1, e + 18), b.getPixel(e + 18, 1), b.getPixel(e + 18, e + 18)}) {
            // Red plus blue above 150 at each corner means the picture fills the square with no
            // dark padding.
            assertTrue("corner covered", Color.red(c) + Color.blue(c) > 150);
        }
        // Probes sit 20 pixels inside the top, left, bottom and right edges, in TLBR order; a red
        // channel above 200 adds that letter, so red only on the left gives "L".
        int[][] at = {{m, 20}, {20, m}, {m, e}, {e, m}};
        String sides = "";
        for (int i = 0; i < 4; i++) {
            if (Color.red(b.getPixel(at[i][0], at[i][1])) > 200) sides += "TLBR".charAt(i);
        }
        return sides;
    }

    private static NewPhotoActivity marked(NewPhotoActivity a) {
        assertTrue(waitUntil(() -> top(a) instanceof EyesAndMouthFragment, 20000));
        return a;
    }

    @Test
    public void phoneCameraAfterPermissionsGivesUprightSquarePhoto() throws Exception {
        AppHost.initData();
        AppHost.installCameraApp();
        AppHost.clearFileProviderCache();
        ALAppController.shouldLaunchPhotoGallery = false;
        NewPhotoActivity a = Robolectric.buildActivity(NewPhotoActivity.class).setup().get();
        // The first request must ask for the camera and storage permissions, in that order.
        IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ACTION_REQUEST_PERMISSIONS, ask.intent.getAction());
        String[] names = ask.intent.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(new String[] {CAMERA, WRITE_EXTERNAL_STORAGE}, names);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        // new int[2] holds two zeros, which equal PERMISSION_GRANTED.
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[2]));

        // peek, unlike get, leaves the capture request queued.
        IntentForResult capture = shadowOf(a).peekNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.agt.sunface.fileprovider", output.getAuthority());
        // The temporary output file must exist before the camera app writes it.
        File temp = new File(a.mCurrentPhotoPath);
        assertTrue(temp.exists());
        // the camera's sensor picture, top of the scene on the left, to be turned 90 degrees
        File shot = File.createTempFile("shot", ".jpg");
        Files.write(shot.toPath(), photo(800, 600, new Rect(0, 0, 300, 600)));
        ExifInterface exif = new ExifInterface(shot.getPath());
        // With EXTIF-tagged rotation of 90 degrees, red on the left must come out on top, as "T".
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        AppHost.answerCamera(a, Files.readAllBytes(shot.toPath()));
        marked(a);
        assertEquals(512, a.getCurrentBitmap().getWidth());
        assertEquals("T", redSides(a.getCurrentBitmap()));
        assertEquals("T", redSides(a.mBitmap_tmp));
        // The temporary capture file is removed once the photo is taken in.
        assertFalse(temp.exists());

        // The capture request is recorded before recreate, then answered on the new instance.
        ActivityController<NewPhotoActivity> dropped = Robolectric.buildActivity(NewPhotoActivity.class).setup();
        capture = shadowOf(dropped.get()).getNextStartedActivityForResult();
        dropped.recreate(); // the system ends the activity while the camera app is open
        AppHost.answerCamera(dropped.get(), capture, AppHost.facePhoto());
        marked(dropped.get());

        NewPhotoActivity b = Robolectric.buildActivity(NewPhotoActivity.class).setup().get();
        capture = shadowOf(b).getNextStartedActivityForResult();
        // A cancelled capture finishes the activity and passes RESULT_CANCELED on.
        shadowOf(b).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
    }

    @Test
    public void galleryPhotoFromListPopupIsCroppedAndTurned() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitUntil(() -> m.getFragmentManager().findFragmentByTag(PhotoListFragment.TAG) != null, 20000));
        // Clearing earlier starts makes the next one come from the popup.
        shadowOf(m).clearNextStartedActivities();
        m.findViewById(R.id.btn_camera).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the photo item, which must set the gallery
        // flag.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_photo));
        assertTrue(ALAppController.shouldLaunchPhotoGallery);
        Intent start = shadowOf(m).getNextStartedActivity();
        assertEquals(NewPhotoActivity.class.getName(), start.getComponent().getClassName());

        Gallery.photo = photo(800, 600, new Rect(0, 0, 300, 600));
        Robolectric.setupContentProvider(Gallery.class, GALLERY);
        // With a media store orientation of 90 the picture comes out with red on top; with no row
        // it stays unrotated, with red on the left.
        for (Integer orientation : new Integer[] {90, null}) {
            Gallery.orientation = orientation;
            NewPhotoActivity a = Robolectric.buildActivity(NewPhotoActivity.class, start).setup().get();
            IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(2, chooser.requestCode);
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
            Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
            assertEquals("image/*", get.getType());
            Intent pick = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://" + GALLERY + "/face.jpg")));
            marked(a);
            String sides = orientation == null ? "L" : "T";
            assertEquals(sides, redSides(a.getCurrentBitmap()));
            assertEquals(sides, redSides(a.mBitmap_tmp));
        }
    }

    /** The gallery app: serves one photo and its media store orientation (null: no row). */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test can set these before the provider instance is created.
         */
        static byte[] photo;
        static Integer orientation;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                File f = File.createTempFile("gallery", ".jpg");
                try (OutputStream out = new FileOutputStream(f)) {
                    out.write(photo);
                }
                return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Only the orientation column may be requested; when orientation is null the cursor
            // has no rows.
            assertEquals(Arrays.asList(MediaStore.Images.ImageColumns.ORIENTATION), Arrays.asList(columns));
            MatrixCursor c = new MatrixCursor(columns);
            if (orientation != null) c.addRow(new Object[] {orientation});
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
