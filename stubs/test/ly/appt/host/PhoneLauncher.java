// Stands in for the phone's user, its launcher and its camera app: starts the app's launcher
// activity under Robolectric and plays the phone until the app settles, saving a screenshot of
// each screen under target/screens. Not a test (surefire's default includes skip the name); run it
// with `mvn -B test -Dtest=PhoneLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dphoto=photo.jpg`
// or through main with the test class path.
package ly.appt.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class PhoneLauncher {

    /** Usage: PhoneLauncher [photo.jpg]; the photo is what the camera app takes. */
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("photo", args[0]);
        }
        Result result = JUnitCore.runClasses(PhoneLauncher.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static final int MAX_SECONDS = 300;
    /** The app has settled once nothing happened for this many 100 ms rounds. */
    private static final int QUIET_ROUNDS = 30;

    /** An activity of the app on the back stack, with the start that made it. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private Application app;
    private final Deque<Screen> stack = new ArrayDeque<>();
    private final File screens = new File("target/screens");
    private File shot;
    private int shots;

    @Test
    public void play() throws Exception {
        app = RuntimeEnvironment.getApplication();
        screens.mkdirs();
        installCamera();
        LegacyMediaStore.install();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        stack.push(new Screen(build(launch), launch, -1));

        String shown = null;
        int quiet = 0;
        long end = System.currentTimeMillis() + MAX_SECONDS * 1000L;
        // Unlike a phone, the clock here moves only in the 100 ms steps of idleFor below. The run
        // ends once QUIET_ROUNDS rounds pass in a row with nothing new (3 seconds at 30), or after
        // MAX_SECONDS, whether or not the app is still open.
        while (!stack.isEmpty() && quiet < QUIET_ROUNDS && System.currentTimeMillis() < end) {
            String screen = screen();
            if (!screen.equals(shown)) {
                shown = screen;
                shot = new File(screens, String.format("%02d-%s.png", ++shots, screen.replace(" / ", "-")));
                System.out.println("screen " + shots + ": " + screen + " -> " + shot);
                shoot();
                quiet = 0;
            } else if (act() || busy()) {
                quiet = 0;
            } else {
                quiet++;
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shoot();
        System.out.println(stack.isEmpty() ? "the app closed" : "the app settled on " + shown);
    }

    /** A camera app that answers MediaStore.ACTION_IMAGE_CAPTURE. */
    private void installCamera() throws Exception {
        ComponentName camera = new ComponentName("host.camera", "host.camera.CameraActivity");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, filter);
    }

    private ActivityController<? extends Activity> build(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup();
    }

    private Activity top() {
        return stack.peek().controller.get();
    }

    private String screen() {
        if (stack.isEmpty()) {
            return "closed";
        }
        Fragment f = top().getFragmentManager().findFragmentById(android.R.id.content);
        return top().getClass().getSimpleName() + (f == null ? "" : " / " + f.getClass().getSimpleName());
    }

    /** What the user and the other apps do: answer a start of an activity, or a finish. */
    private boolean act() throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        if (started != null) {
            shadowOf(app).getNextStartedActivity(); // the same start, from the other list
            shoot();
            start(started.intent, started.requestCode);
            return true;
        }
        if (top().isFinishing()) {
            shoot();
            Screen s = stack.pop();
            int code = shadowOf(s.controller.get()).getResultCode();
            Intent data = shadowOf(s.controller.get()).getResultIntent();
            s.controller.pause().stop().destroy();
            System.out.println("  finished " + s.controller.get().getClass().getSimpleName() + ", result " + code);
            if (!stack.isEmpty()) {
                back(s.intent, s.requestCode, code, data);
            }
            return true;
        }
        return false;
    }

    private void start(Intent intent, int requestCode) throws Exception {
        ActivityController<? extends Activity> parent = stack.peek().controller;
        ComponentName c = intent.getComponent();
        parent.pause();
        if (c != null && c.getPackageName().equals(app.getPackageName())) {
            System.out.println("  start " + c.getShortClassName());
            stack.push(new Screen(build(intent), intent, requestCode));
            parent.stop();
            return;
        }
        int code = Activity.RESULT_CANCELED;
        Intent data = null;
        String photo = System.getProperty("photo");
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            // the permission dialog over the activity: the user taps Allow
            String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            System.out.println("  allow " + Arrays.toString(names));
            // No dialog is drawn and the user here never denies: each permission named in the
            // request is granted and reported as PERMISSION_GRANTED.
            shadowOf(app).grantPermissions(names);
            int[] granted = new int[names.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted);
            code = Activity.RESULT_OK;
        } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) && photo != null) {
            System.out.println("  camera takes " + photo);
            parent.stop();
            Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                Files.copy(Paths.get(photo), out);
            }
            code = Activity.RESULT_OK;
        } else {
            // An outside app shows no screen here and comes back at once with RESULT_CANCELED and
            // no data, where on a phone it would run until the user pressed Back.
            System.out.println("  another app, then Back: " + intent);
            parent.stop();
        }
        back(intent, requestCode, code, data);
    }

    /** The top activity comes back to the front, with the result of what it started. */
    private void back(Intent intent, int requestCode, int code, Intent data) {
        ActivityController<? extends Activity> c = stack.peek().controller;
        c.restart();
        if (requestCode >= 0) {
            shadowOf(c.get()).receiveResult(intent, code, data);
        }
        if (!c.get().isFinishing()) {
            c.resume();
        }
    }

    /** Whether the main looper or an AsyncTask still has work. */
    private static boolean busy() {
        if (AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                return true;
            }
        }
        return !shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** Saves the top activity's window as a PNG, with the GL frame where the GL view is. */
    private void shoot() throws Exception {
        if (stack.isEmpty()) {
            return;
        }
        View root = top().getWindow().getDecorView();
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        Bitmap b = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        root.draw(canvas);
        GLSurfaceView gl = find(root);
        if (gl != null && ShadowGL2JNILib.lastFrame != null) {
            // On a phone the GL surface shows through the window; the views after it are on top.
            drawAt(gl, canvas, true);
            for (View v = gl; v != root; v = (View) v.getParent()) {
                ViewGroup parent = (ViewGroup) v.getParent();
                for (int i = parent.indexOfChild(v) + 1; i < parent.getChildCount(); i++) {
                    drawAt(parent.getChildAt(i), canvas, false);
                }
            }
        }
        try (OutputStream out = new FileOutputStream(shot)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static GLSurfaceView find(View v) {
        if (v instanceof GLSurfaceView && v.isShown()) {
            return (GLSurfaceView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            GLSurfaceView gl = find(((ViewGroup) v).getChildAt(i));
            if (gl != null) {
                return gl;
            }
        }
        return null;
    }

    private static void drawAt(View v, Canvas canvas, boolean frame) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        if (frame) {
            canvas.drawBitmap(ShadowGL2JNILib.lastFrame, null,
                    new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight()), null);
            return;
        }
        canvas.save();
        canvas.translate(at[0], at[1]);
        v.draw(canvas);
        canvas.restore();
    }
}
