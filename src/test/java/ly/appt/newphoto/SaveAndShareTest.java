/*
 * Robolectric tests that drive the effects screen through its save and share paths. Each test
 * opens a photo with a marked face, then presses buttons or popup-menu items. It then inspects the
 * finished activity, the exported JPEG or video, the media store, the started intents and the
 * latest dialog. Helpers at the bottom wrap the popup, the share-list dialog and its app labels,
 * and register fake apps with bitmap icons in the shadow package manager. Work finishes
 * asynchronously, so most steps poll with waitUntil instead of assuming a result is ready.
 */
package ly.appt.newphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ly.appt.ALAppController;
import ly.appt.AppHost;
import ly.appt.R;
import ly.appt.SoundEffects;
import ly.appt.datamanager.DataManager;
import ly.appt.home.PhotoListAdapter;

import static ly.appt.AppHost.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveAndShareTest {
    /**
     * Package name that the share code handles differently: the second test installs it first as a
     * plain send target, then as a real package that answers the profile-media action.
     */
    private static final String FACEBOOK = "com.facebook.katana";
    /**
     * Set by openEffects, which each test must call before using this field or the fragment below.
     */
    private NewPhotoActivity activity;
    private EffectsFragment fragment;

    @Test
    public void saveExportsJpegStoresFaceFolderAndListShowsIt() throws Exception {
        openEffects();
        // Folder listing taken before saving, so the new folder can be told apart afterwards.
        List<File> before = Arrays.asList(DataManager.getAllImageDirs());
        fragment.buttonSave.performClick();
        // Saving ends by finishing the activity; the 20-second poll gives the export time to
        // complete.
        assertTrue(waitUntil(activity::isFinishing, 20000));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(jpeg().length() > 0);
        File[] dirs = DataManager.getAllImageDirs();
        assertEquals(before.size() + 1, dirs.length);
        // The new folder is taken to be at index 0 or 1: if dirs[0] existed before, it is at 1,
        // else at 0; this only holds when it sorts first or second.
        int added = before.contains(dirs[0]) ? 1 : 0;
        for (String name : new String[] {"face.png", "effect", "FaceCoordinates.txt"}) {
            assertTrue(name, new File(dirs[added], name).isFile());
        }
        // Binds a fresh list adapter to the folders and checks that the new row's image view gets
        // a drawable, so the home list can show the saved face.
        PhotoListAdapter adapter = new PhotoListAdapter(activity);
        adapter.swapData(dirs);
        ImageView row = adapter.getView(added, null, new FrameLayout(activity)).findViewById(R.id.image);
        assertNotNull(row.getDrawable());
    }

    @Test
    public void shareSendsWatermarkedJpegWithShareTextAndOffersFacebookProfilePhoto() throws Exception {
        // Two send targets are registered, and the share list is expected to show both in the
        // order they were added.
        installApp("com.example.mail", "Mail", new Intent(Intent.ACTION_SEND).setType("image/*"));
        installApp(FACEBOOK, "Facebook", new Intent(Intent.ACTION_SEND).setType("image/*"));
        openEffects();
        AlertDialog dialog = share(R.id.action_share);
        Bitmap shot = BitmapFactory.decodeFile(jpeg().getPath());
        Bitmap mark = BitmapFactory.decodeResource(activity.getResources(), R.drawable.watermark);
        // The watermark is expected at a quarter of the shot's width, with its aspect ratio kept;
        // for a 400-pixel-wide shot and a 200x50 mark, w is 100 and h is 25.
        int w = shot.getWidth() / 4;
        int h = w * mark.getHeight() / mark.getWidth();
        // Samples three quarters of the way down the mark, which is pinned to the bottom edge;
        // with a 600-pixel-tall shot and h 25, y is 575 + 18 = 593.
        int y = shot.getHeight() - h + h * 3 / 4;
        // A pixel 4 pixels left of the mark's area stands for the unmarked background under it,
        // which assumes the background is even across that gap.
        int under = shot.getPixel(shot.getWidth() - w - 4, y);
        // The mark's pixel one eighth across is alpha-blended over that background and compared
        // within a tolerance, because scaling and JPEG shift exact values.
        assertColor(blend(under, mark.getPixel(mark.getWidth() / 8, mark.getHeight() * 3 / 4)),
                shot.getPixel(shot.getWidth() - w + w / 8, y));
        assertEquals(Arrays.asList("Mail", "Facebook"), labels(dialog));

        // Choosing a row starts that app directly, with a send intent aimed at its package.
        pickApp(dialog, "Mail");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.mail", sent.getPackage());
        assertTrue(fragment.crossEffectRadioButton.isChecked()); // a new face starts without protection
        // The share text is the model's no-protection sentence followed by the share address.
        assertEquals("This is how my face could look in 15 years without sun protection. http://share.example/app",
                sent.getStringExtra(Intent.EXTRA_TEXT));
        // The stream is the exported JPEG, passed as a file Uri.
        assertEquals(Uri.fromFile(jpeg()), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        pickApp(dialog, "Facebook"); // Facebook not installed: a plain share
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
        // The share list is still the latest dialog, so no choice dialog appeared for the plain
        // share.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // Once the package is known to the package manager and answers the profile-media action,
        // picking it offers a two-item choice instead.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = FACEBOOK;
        facebook.versionCode = 32027500;
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        installApp(FACEBOOK, "Facebook", new Intent("facebook.intent.action.PROFILE_MEDIA_CREATE").setPackage(FACEBOOK).setType("image/*"));
        pickApp(dialog, "Facebook");
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[] {activity.getString(R.string.use_as_profile_photo),
                activity.getString(R.string.share_to_facebook)}, shadowOf(choice).getItems());
        // Item 0, use as profile photo, sends the same JPEG to that package with the profile-media
        // action.
        shadowOf(choice).clickOnItem(0);
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("facebook.intent.action.PROFILE_MEDIA_CREATE", sent.getAction());
        assertEquals(FACEBOOK, sent.getPackage());
        assertEquals(Uri.fromFile(jpeg()), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void snapshotTakenBeforeItsDialogShowsStillDismissesIt() throws Exception {
        openEffects();
        fragment.shareButton.performClick(); // the dialog is posted; the looper stays paused
        // Polls up to 2000 times at 10 ms, about 20 seconds, directly on the test thread, so the
        // snapshot can finish before the posted progress dialog has run.
        for (int i = 0; i < 2000 && !fragment.getModel().hasTakenSnapshot(); i++) Thread.sleep(10);
        assertTrue(fragment.getModel().hasTakenSnapshot());
        // Once the popup appears, the progress dialog must exist but must not be left showing.
        assertTrue(waitUntil(() -> ShadowPopupMenu.getLatestPopupMenu() != null, 20000));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void saveToGalleryInsertsMediaStoreImageThenShowsShareList() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        // Notes is registered with a bitmap icon first; the next call swaps its icon for a
        // ColorDrawable, which the share list must drop.
        installApp("com.example.notes", "Notes", send);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addDrawableResolution(
                "com.example.notes", 1, new ColorDrawable(Color.GRAY)); // not a bitmap: left out
        // A spanned label must still come out as the plain string Mail.
        installApp("com.example.mail", new SpannableString("Mail"), send);
        openEffects();
        AlertDialog dialog = share(R.id.action_save);
        assertEquals(Arrays.asList("Mail"), labels(dialog));
        pickApp(dialog, "Mail");
        assertEquals("com.example.mail", shadowOf(activity).getNextStartedActivity().getPackage());
        // The media-store insert happens after the list is shown, hence the poll before checking
        // the row's file path.
        assertTrue(waitUntil(() -> inserted(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) != null, 20000));
        assertEquals(jpeg().getPath(), inserted(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }

    @Test
    public void shareVideoStopsSoundRunsFfmpegAddsVideoToGalleryAndShowsShareList() throws Exception {
        installApp("com.example.player", "Player", new Intent(Intent.ACTION_SEND).setType("video/*"));
        // A started player is put by reflection into slot 0 of SoundEffects' private static
        // mediaPlayer array, so the test can see that sharing a video stops it; the slot is
        // cleared at the end.
        MediaPlayer playing = new MediaPlayer();
        shadowOf(playing).setState(ShadowMediaPlayer.State.STARTED);
        Field players = SoundEffects.class.getDeclaredField("mediaPlayer");
        players.setAccessible(true);
        ((MediaPlayer[]) players.get(null))[0] = playing;
        openEffects();
        PopupMenu popup = popup();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_share_video));
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(playing).getState());
        // Video encoding takes longer, so this poll allows 60 seconds for the share list.
        assertTrue(waitUntil(() -> shareList() != null, 60000));
        File video = new File(DataManager.getExportPath(), fragment.getModel().currentVideoName);
        assertTrue(video.getName().endsWith(".mp4") && video.length() > 0);
        // The video's path must be the first entry in the video collection.
        assertEquals(video.getPath(), inserted(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        assertEquals(Arrays.asList("Player"), labels(shareList()));
        ((MediaPlayer[]) players.get(null))[0] = null;
    }

    @Test
    public void doneAfterAShareAsksForAReviewOncePerVersion() throws Exception {
        installApp("com.example.mail", "Mail", new Intent(Intent.ACTION_SEND).setType("image/*"));
        // The same package also answers mailto, which the negative review branch uses below.
        installApp("com.example.mail", "Mail", new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        openEffects();
        PopupMenu popup = popup();
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        // The key joins the app name, the version name and a suffix, so the review prompt is
        // tracked per version.
        String key = ALAppController.getAppName() + info.versionName + "_askedReview";
        SharedPreferences prefs = ALAppController.getSharedPreference();

        // The first Done after a share shows the review prompt, which names the app, and sets the
        // flag.
        AlertDialog review = shareAndDone(popup);
        assertTrue(prefs.getBoolean(key, false));
        assertTrue(shadowOf(review).getMessage().toString().contains(ALAppController.getAppName()));
        click(review, DialogInterface.BUTTON_POSITIVE); // love it
        AlertDialog love = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.spread_love), shadowOf(love).getTitle());
        click(love, DialogInterface.BUTTON_POSITIVE);
        Uri store = shadowOf(activity).getNextStartedActivity().getData();
        // Accepting opens the app's store page, through either the market scheme or the web
        // address.
        assertTrue(store.toString(), store.toString().matches(
                "(market://|https://play\\.google\\.com/store/apps/)details\\?id=com\\.agt\\.sunface"));

        // Same version with the flag set: Done just closes, and no new dialog appears.
        assertNull(shareAndDone(popup)); // asked already for this version

        // Clearing the key brings the prompt back; the negative branch then confirms and opens a
        // chooser around a mailto intent to the feedback address.
        prefs.edit().remove(key).commit();
        click(shareAndDone(popup), DialogInterface.BUTTON_NEGATIVE); // hate it
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[] {ALAppController.getFeedbackEmailAddress()}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /**
     * Uses AppHost to take a photo and mark a face, which leaves the effects fragment to test.
     */
    private void openEffects() throws Exception {
        activity = AppHost.takePhoto();
        fragment = AppHost.markFace(activity);
    }

    private PopupMenu popup() {
        fragment.shareButton.performClick();
        // The popup is shown asynchronously after the click.
        assertTrue(waitUntil(() -> ShadowPopupMenu.getLatestPopupMenu() != null, 20000));
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /**
     * Fires the given menu item through the popup's click listener and returns the share list, or
     * null if it is not yet the latest dialog.
     */
    private AlertDialog share(int item) {
        PopupMenu popup = popup();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return shareList();
    }

    /** Shares to Mail from a fresh share list, then taps Done; returns the dialog that follows, if any. */
    private AlertDialog shareAndDone(PopupMenu popup) {
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_share));
        AlertDialog dialog = shareList();
        pickApp(dialog, "Mail");
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
        // Done is the share list's positive button.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
        // If no new dialog appeared, the latest dialog is still the share list, and that is
        // reported as null.
        return next == dialog ? null : next;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Polling a condition that is never true just waits 50 ms, so the work posted by the click
        // can run.
        waitUntil(() -> false, 50);
    }

    private File jpeg() {
        return new File(DataManager.getExportPath(), fragment.getModel().currentJpegName);
    }

    /** The share list when it is the latest dialog shown, else null. */
    private static AlertDialog shareList() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A ProgressDialog is also an AlertDialog, so it is excluded; the share list is recognised
        // by its ListView content.
        return d != null && !(d instanceof ProgressDialog) && shadowOf(d).getView() instanceof ListView ? d : null;
    }

    private static List<String> labels(AlertDialog dialog) {
        ListAdapter adapter = ((ListView) shadowOf(dialog).getView()).getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is an EffectsFragment.CustomData, whose text is the app label.
            labels.add(((EffectsFragment.CustomData) adapter.getItem(i)).getTextData());
        }
        return labels;
    }

    private static void pickApp(AlertDialog dialog, String label) {
        int i = labels(dialog).indexOf(label);
        ((ListView) shadowOf(dialog).getView()).performItemClick(null, i, i);
    }

    /** The file of the media store's first entry under the uri, or null. */
    private static String inserted(Uri uri) {
        // Queries only the DATA column; on an empty collection moveToFirst is false and null is
        // returned.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** An app with a bitmap icon whose activity answers the intent. */
    private static void installApp(String pkg, CharSequence label, Intent intent) {
        // The resolve info carries the label as nonLocalizedLabel and gives the activity icon id
        // 1, which the last call maps to a 4x4 bitmap for that package.
        ResolveInfo ri = new ResolveInfo();
        ri.nonLocalizedLabel = label;
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Send";
        ri.activityInfo.taskAffinity = pkg;
        ri.activityInfo.icon = 1;
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = pkg;
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, ri);
        shadowOf(app.getPackageManager()).addDrawableResolution(pkg, 1,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Source-over blend onto an opaque background: with alpha 128, a is about 0.502, so red 200
     * over red 100 gives 150.
     */
    private static int blend(int under, int over) {
        float a = Color.alpha(over) / 255f;
        return Color.rgb(Math.round(Color.red(over) * a + Color.red(under) * (1 - a)),
                Math.round(Color.green(over) * a + Color.green(under) * (1 - a)),
                Math.round(Color.blue(over) * a + Color.blue(under) * (1 - a)));
    }

    private static void assertColor(int expected, int actual) {
        String msg = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        // Each channel may differ by up to 15 either way, and alpha is not compared.
        assertTrue(msg, Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }
}
