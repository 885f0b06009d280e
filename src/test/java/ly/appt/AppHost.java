package ly.appt;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ly.appt.datamanager.DataManager;
import ly.appt.host.LegacyMediaStore;
import ly.appt.newphoto.EffectsFragment;
import ly.appt.newphoto.EyesAndMouthFragment;
import ly.appt.newphoto.NewPhotoActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: plays the phone's user, camera app and clock for the app, for a bounded time. */
public final class AppHost {
    private AppHost() {}

    /** Idles the main looper until the condition holds or the time runs out; returns the condition. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** A 600x800 JPEG: a skin-coloured face with two dark eyes and a mouth on a blue background. */
    public static byte[] facePhoto() {
        Bitmap b = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.rgb(40, 60, 160));
        Paint p = new Paint();
        p.setColor(Color.rgb(230, 180, 150));
        c.drawOval(150, 200, 450, 600, p);
        p.setColor(Color.BLACK);
        c.drawCircle(240, 350, 20, p);
        c.drawCircle(360, 350, 20, p);
        c.drawRect(250, 480, 350, 500, p);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Prepares the engine folder as the splash screen does. */
    public static void initData() {
        DataManager.initialize(RuntimeEnvironment.getApplication());
    }

    /** Installs a camera app that answers ACTION_IMAGE_CAPTURE. */
    public static void installCameraApp() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        pm.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, filter);
    }

    /** Answers the camera app's request: writes the photo to EXTRA_OUTPUT and returns RESULT_OK. */
    public static void answerCamera(Activity activity, byte[] jpeg) throws Exception {
        answerCamera(activity, shadowOf(activity).getNextStartedActivityForResult(), jpeg);
    }

    /** Answers the given camera request, which may have been made by an earlier instance of the activity. */
    public static void answerCamera(Activity activity, ShadowActivity.IntentForResult capture, byte[] jpeg) throws Exception {
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(jpeg);
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
    }

    /** New photo with camera and storage already allowed: the camera app's photo, on the marker screen. */
    public static NewPhotoActivity takePhoto() throws Exception {
        clearFileProviderCache();
        ALAppController.shouldLaunchPhotoGallery = false;
        initData();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        installCameraApp();
        LegacyMediaStore.install();
        NewPhotoActivity activity = Robolectric.buildActivity(NewPhotoActivity.class).setup().get();
        answerCamera(activity, facePhoto());
        assertTrue(waitUntil(() -> top(activity) instanceof EyesAndMouthFragment, 20000));
        return activity;
    }

    /** From the marker screen: Next, the first skin tone, then waits for the engine's first frame. */
    public static EffectsFragment markFace(NewPhotoActivity activity) {
        activity.findViewById(R.id.btn_next).performClick();
        waitUntil(() -> false, 50); // lets ButterKnife's click debouncing re-enable clicks
        activity.findViewById(R.id.selectionImageButton0).performClick();
        // The first frame hands the face to the engine, then lets touches through again.
        assertTrue(waitUntil(() -> top(activity) instanceof EffectsFragment
                && new File(DataManager.getWorkingImagePath(), "face.png").exists()
                && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0, 20000));
        return (EffectsFragment) top(activity);
    }

    /** The fragment that fills the activity's content. */
    public static Fragment top(Activity activity) {
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Back from the effects screen of a new or changed face: waits for the save; returns the newest images/ folder. */
    public static File backAndSave(NewPhotoActivity activity) {
        activity.onBackPressed();
        assertTrue(waitUntil(activity::isFinishing, 20000));
        File newest = null;
        for (File d : new File(DataManager.getImagesPath()).listFiles()) {
            if (newest == null || d.lastModified() > newest.lastModified()) newest = d;
        }
        return newest;
    }

    /** A saved photo as the user makes one: a new face, marked, saved by going back. */
    public static File savedPhoto() throws Exception {
        NewPhotoActivity activity = takePhoto();
        markFace(activity);
        return backAndSave(activity);
    }

    /** Opens a saved photo folder as the list does: NewPhotoActivity with "load_image", on the effects screen. */
    public static NewPhotoActivity openSaved(File dir) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPhotoActivity.class)
                .putExtra(NewPhotoActivity.EXTRA_KEY_IMAGE, dir.getPath());
        NewPhotoActivity activity = Robolectric.buildActivity(NewPhotoActivity.class, intent).setup().get();
        assertTrue(waitUntil(() -> top(activity) instanceof EffectsFragment, 20000));
        return activity;
    }

    /** The effect file of a folder as "EffectClass level protection skinTone melanoma carcinoma". */
    public static String effectFile(File dir) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "effect")))) {
            return in.readObject().getClass().getSimpleName() + " " + in.readInt() + " " + in.readInt() + " "
                    + in.readInt() + " " + in.readInt() + " " + in.readInt();
        }
    }

    /** FileProvider keeps its roots in a static cache, but every test has new folders. */
    public static void clearFileProviderCache() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
