/*
 * Tests DataManager's folder handling against a temporary storage root. It covers saving the
 * working image into a new timestamped folder and emptying the working folder, resaving over an
 * existing folder, and retrying the engine-data unpack after a failed first start. It also covers
 * loading a saved folder, copying feature points back, and listing image folders newest first.
 * mainStoragePath is static state, so setUp points it at the temporary folder and tearDown
 * restores the value captured when the test object was built.
 */
package ly.appt.datamanager;

import android.app.Application;
import android.content.ContextWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static ly.appt.datamanager.StorageHelperTest.read;
import static ly.appt.datamanager.StorageHelperTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    File images, working;
    /**
     * Captured when the test object is built, before setUp overwrites the static field.
     */
    String path = DataManager.mainStoragePath;

    @After
    public void tearDown() {
        DataManager.mainStoragePath = path;
    }

    @Before
    public void setUp() {
        DataManager.mainStoragePath = tmp.getRoot().getPath();
        // Creates the images and working folders under the new root; the path getters below are
        // derived from mainStoragePath.
        DataManager.mkdirsForUserData();
        images = new File(DataManager.getImagesPath());
        working = new File(DataManager.getWorkingImagePath());
    }

    @Test
    public void saveCopiesWorkingImageIntoNewFolderAndEmptiesIt() throws Exception {
        write(new File(working, "face.png"), "new");
        write(new File(working, "effect"), "e");
        String path = DataManager.saveWorkingImage();
        File[] saved = images.listFiles();
        assertEquals(1, saved.length);
        assertEquals(saved[0].getPath(), path);
        // Names are date and time plus two more digits, e.g. 2020-01-01_10-00-00_11.
        assertTrue(saved[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d_\\d\\d"));
        assertEquals("new", read(new File(saved[0], "face.png")));
        assertEquals("e", read(new File(saved[0], "effect")));
        assertTrue(working.isDirectory());
        // The working folder is kept but emptied, ready for the next photo.
        assertEquals(0, working.list().length);

        write(new File(working, "face.png"), "edited");
        // Saving into an existing folder replaces it. One folder remains, and its name keeps the
        // first 20 characters ("2020-01-01_10-00-00_"), so only the last two digits may differ.
        // The old "effect" file is gone because only the working folder's contents are kept.
        path = DataManager.saveWorkingImage(saved[0]);
        File[] again = images.listFiles();
        assertEquals(1, again.length);
        assertEquals(again[0].getPath(), path);
        assertTrue(again[0].getName().startsWith(saved[0].getName().substring(0, 20)));
        assertArrayEquals(new String[]{"face.png"}, again[0].list());
        assertEquals("edited", read(new File(again[0], "face.png")));
    }

    @Test
    public void failedUnpackIsTriedAgainOnTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // newFile makes an ordinary file, so the wrapped context's files folder cannot hold
        // anything and the first unpack fails. The second initialize must then unpack, so a
        // failure is not recorded as done.
        File full = tmp.newFile(); // a files folder that takes nothing, as on a full phone
        DataManager.initialize(new ContextWrapper(app) {
            @Override public File getFilesDir() { return full; }
        });
        DataManager.initialize(app);
        assertTrue(new File(DataManager.getBlazarPath(), "videosound/none8m.mp4").isFile());
    }

    @Test
    public void loadAndFeaturePointsReplaceTheTargetFolder() throws Exception {
        File photo = new File(images, "2020-01-01_10-00-00_11");
        write(new File(photo, "face.png"), "saved");
        write(new File(working, "stale"), "s");
        // The stale file vanishes, so loading replaces the working folder's contents rather than
        // merging into them.
        DataManager.loadWorkingImage(photo.getPath());
        assertArrayEquals(new String[]{"face.png"}, working.list());
        assertEquals("saved", read(new File(working, "face.png")));

        write(new File(working, "FaceCoordinates.txt"), "1 2");
        new File(working, "face.png").delete();
        // Here the photo folder is replaced by the working folder: face.png, deleted from working,
        // also disappears from the saved folder.
        DataManager.saveWorkingFeaturePoints(photo);
        assertArrayEquals(new String[]{"FaceCoordinates.txt"}, photo.list());
        assertEquals("1 2", read(new File(photo, "FaceCoordinates.txt")));
    }

    @Test
    public void imageDirsNewestFirstOrNullWithoutFolder() {
        // Given out of order, these come back sorted by name descending; this format sorts by name
        // in date order, so 2021 comes first.
        String[] names = {"2020-01-01_10-00-00_11", "2021-06-02_12-30-45_07", "2020-12-31_23-59-59_99"};
        for (String n : names) new File(images, n).mkdirs();
        File[] dirs = DataManager.getAllImageDirs();
        assertEquals(3, dirs.length);
        assertEquals(names[1], dirs[0].getName());
        assertEquals(names[2], dirs[1].getName());
        assertEquals(names[0], dirs[2].getName());
        // A root without an images folder yields null rather than an empty array.
        DataManager.mainStoragePath = new File(tmp.getRoot(), "none").getPath();
        assertNull(DataManager.getAllImageDirs());
    }
}
