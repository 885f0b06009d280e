/*
 * Starts MainActivity as a fresh process would, then checks that it unpacks the engine data, adds
 * the photo list fragment and starts NewPhotoActivity.
 */
package ly.appt.home;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import ly.appt.datamanager.DataManager;
import ly.appt.datamanager.StorageHelper;
import ly.appt.newphoto.NewPhotoActivity;

import static ly.appt.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchUnpacksEngineDataShowsListAndAsksForAPhoto() {
        // Resetting both static values forces the full unpack path instead of state left by
        // earlier tests in the same JVM.
        DataManager.mainStoragePath = null; // a fresh process: nothing copied, no photos known yet
        StorageHelper.setFinishedCopying(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitUntil(() -> activity.getFragmentManager().findFragmentByTag(PhotoListFragment.TAG) != null, 20000));
        // This file exists only once the engine data has been unpacked into the blazar folder.
        assertTrue(new File(DataManager.getBlazarPath(), "videosound/none8m.mp4").isFile());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(NewPhotoActivity.class.getName(), next.getComponent().getClassName());
    }
}
