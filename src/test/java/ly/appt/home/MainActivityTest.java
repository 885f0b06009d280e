/*
 * Robolectric tests for the home screen and the hand-offs it makes: menu and button intents, the
 * photo list's handling of a returned result, passing launch extras on to a later profile-photo
 * share, and sound playback that outlives the screen that started it. startWithPhotos rebuilds the
 * images directory with two photo folders, starts MainActivity and waits for the list fragment's
 * adapter to count both. Tests then click views or menu items and read the started intents through
 * next(), which unwraps chooser intents. Every seeded start first deletes the whole images
 * directory, so the asserted counts depend on that cleanup.
 */
package ly.appt.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import ly.appt.AppHost;
import ly.appt.R;
import ly.appt.datamanager.DataManager;
import ly.appt.datamanager.StorageHelper;
import ly.appt.newphoto.EffectsFragment;
import ly.appt.newphoto.NewPhotoActivity;
import ly.appt.sunface.SunfaceSoundEffects;

import static ly.appt.AppHost.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The images directory is deleted before seeding, so the adapter count of 2 waited for below
     * holds only when no older folders are left; if the list never reaches two entries within 20
     * seconds, the assertTrue fails the test.
     */
    private static MainActivity startWithPhotos(Intent intent) throws Exception {
        AppHost.initData();
        File images = new File(DataManager.getImagesPath());
        StorageHelper.deleteRecursive(images);
        // The second folder is the one the store button is later expected to pass as load_image.
        for (String name : new String[]{"2020-01-01_10-00-00_11", "2021-06-02_12-30-45_07"}) {
            File dir = new File(images, name);
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, "face.png"))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // setup() drives create, start and resume, but the list keeps loading after it returns,
        // hence the wait.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(waitUntil(() -> {
            PhotoListFragment f = (PhotoListFragment) a.getFragmentManager().findFragmentByTag(PhotoListFragment.TAG);
            return f != null && f.mAdapter != null && f.mAdapter.getCount() == 2;
        }, 20000));
        return a;
    }

    /**
     * Returns the intent of the next started activity, or the intent a chooser wraps under
     * EXTRA_INTENT, so callers can check action and data directly; it returns null when nothing
     * was started.
     */
    private static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i != null && Intent.ACTION_CHOOSER.equals(i.getAction()) ? i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
    }

    @Test
    public void listMenuPromoAndStoreButtons() throws Exception {
        MainActivity a = startWithPhotos(new Intent());
        ShadowActivity s = shadowOf(a);
        // items and urls are parallel arrays: the k-th menu item must start an ACTION_VIEW
        // carrying the k-th address.
        int[] items = {R.id.action_more_apps, R.id.action_hashtag, R.id.action_termofuse, R.id.action_privacypolicy};
        String[] urls = {"market://dev?id=DEVELOPER_ID", "https://instagram.com/explore/tags/sunface",
                "http://customer.example/tos/", "http://customer.example/privacy/"};
        for (int k = 0; k < items.length; k++) {
            assertTrue(s.clickMenuItem(items[k]));
            Intent i = next(a);
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals(urls[k], i.getDataString());
        }
        // Support is expected to start ACTION_SEND with a fixed subject and exactly one recipient.
        assertTrue(s.clickMenuItem(R.id.action_support));
        Intent mail = next(a);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Sunface", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[]{"info@customer.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        a.findViewById(R.id.btn_promo).performClick();
        assertEquals("market://dev?id=DEVELOPER_ID", next(a).getDataString());
        // The condition never holds, so this call only pauses between the two button clicks.
        waitUntil(() -> false, 50);
        a.findViewById(R.id.btn_store).performClick();
        Intent store = next(a);
        assertEquals(NewPhotoActivity.class.getName(), store.getComponent().getClassName());
        // The store button must open the new-photo screen on the second seeded folder's full path,
        // with show_store set.
        assertEquals(new File(DataManager.getImagesPath(), "2021-06-02_12-30-45_07").getPath(), store.getStringExtra("load_image"));
        assertTrue(store.getBooleanExtra("show_store", false));
    }

    @Test
    public void okFromTheNewPhotoScreenWithNoPhotosLeftOpensItOnce() {
        AppHost.initData();
        // The folder is created empty, with no face.png, yet the adapter is still expected to
        // count it as one entry.
        File images = new File(DataManager.getImagesPath()), photo = new File(images, "2020-01-01_10-00-00_11");
        StorageHelper.deleteRecursive(images);
        photo.mkdirs();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        PhotoListFragment[] f = new PhotoListFragment[1];
        assertTrue(waitUntil(() -> (f[0] = (PhotoListFragment) c.get().getFragmentManager()
                .findFragmentByTag(PhotoListFragment.TAG)) != null && f[0].mAdapter != null && f[0].mAdapter.getCount() == 1, 20000));
        // Clicking position 0 with null views; the intent it starts is kept as the request that
        // gets answered below.
        f[0].onItemClick(null, null, 0, 0);
        ShadowActivity s = shadowOf(c.get());
        Intent open = s.getNextStartedActivity();
        // Removing the folder leaves the list with no photos when the result arrives.
        StorageHelper.deleteRecursive(photo);
        // first the list's request (its last photo deleted), then the activity's own, both ended with OK
        for (int k = 0; k < 2; k++) {
            // Stopping before receiveResult and restarting after mimics the activity staying
            // covered while the new-photo screen ran.
            c.pause().stop();
            s.receiveResult(open, Activity.RESULT_OK, new Intent());
            c.restart().resume();
            open = s.getNextStartedActivity();
            assertEquals(NewPhotoActivity.class.getName(), open.getComponent().getClassName());
            // A second start here would fail the test, which is what "once" checks on each of the
            // two rounds.
            assertNull(s.getNextStartedActivity());
        }
    }

    @Test
    public void wolfStoreButtonConfirmedBeforeTheListHasLoadedOpensNothing() {
        // The executor drops every task, so the list adapter is never filled.
        ShadowPausedAsyncTask.overrideExecutor(task -> {}); // the photo list task has not run yet
        // A bare Activity hosts the fragment, so any started intent can only come from the
        // fragment.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoListFragment f = new PhotoListFragment();
        a.getFragmentManager().beginTransaction().add(f, null).commitNow();
        // The test confirms the dialog only if one was shown, and the assertion must hold either
        // way.
        f.handleWolfifyStoreButton();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d != null) d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper's queued work makes any posted start visible before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void facebookDeepLinkExtrasGoWithALaterProfilePhoto() throws Exception {
        // The launch intent carries this bundle; the test expects frame_id 42 to be copied onto
        // the later share intent.
        Bundle fb = new Bundle();
        fb.putString("frame_id", "42");
        MainActivity a = startWithPhotos(new Intent("facebook.intent.action.PROFILE_MEDIA_CREATE")
                .putExtra("profile_media_extras_bundle", fb));
        Uri photo = Uri.parse("content://com.agt.sunface.fileprovider/share.jpg");
        // A new, unattached EffectsFragment is used, with the activity passed in explicitly.
        new EffectsFragment().deepLinkIntoFacebookProfilePictureFlow(a, photo);
        Intent i = shadowOf(a).getNextStartedActivity();
        // The share must target the Facebook app package, carry the photo as EXTRA_STREAM and
        // carry the launch bundle unchanged.
        assertEquals("com.facebook.katana", i.getPackage());
        assertEquals(photo, i.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("42", i.getBundleExtra("profile_media_extras_bundle").getString("frame_id"));
    }

    @Test
    public void soundEffectsComeFromTheResourceAndStopWithThePhotoScreen() throws Exception {
        assertTrue(startWithPhotos(new Intent()).mSoundEffects instanceof SunfaceSoundEffects);
        // MediaInfo(1000, 0) gives every data source a 1000 ms duration and no preparation delay;
        // the create listener keeps the shadow of the player that makeSound creates.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((p, sp) -> player[0] = sp);
        // makeSound is static, so the player does not belong to the MainActivity started above.
        SunfaceSoundEffects.makeSound(2, true);
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        // Stopping a separately built NewPhotoActivity is expected to stop that same player.
        Robolectric.buildActivity(NewPhotoActivity.class).setup().pause().stop();
        assertEquals(ShadowMediaPlayer.State.STOPPED, player[0].getState());
    }
}
