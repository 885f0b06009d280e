/*
 * Tests StorageHelper's file utilities on a temporary folder. copyDir puts every file of a tree
 * into one flat target folder, creating missing parents, and also accepts a single file. copyFile
 * overwrites, and deleteRecursive removes a tree and accepts null. unpackZip extracts nested
 * entries under a base path, shows 100 percent progress when done and returns false for a missing
 * archive. write and read are shared with DataManagerTest.
 */
package ly.appt.datamanager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StorageHelperTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates missing parent folders first, then writes the text in the platform's default
     * charset.
     */
    static File write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void copyDirFlattensAndDeleteRecursiveRemovesTree() throws Exception {
        File src = tmp.newFolder("src");
        write(new File(src, "a.txt"), "A");
        write(new File(src, "sub/deep/b.txt"), "B");
        // Neither dst nor dst/x exists yet, so copyDir must create the parents.
        File dst = new File(tmp.getRoot(), "dst/x");
        StorageHelper.copyDir(src, dst);
        String[] names = dst.list();
        Arrays.sort(names);
        // b.txt from sub/deep lands directly in dst, so copyDir flattens the tree instead of
        // copying its folders.
        assertArrayEquals(new String[]{"a.txt", "b.txt"}, names);
        assertEquals("B", read(new File(dst, "b.txt")));
        // With a file as the source, it is copied into the target folder under its own name.
        StorageHelper.copyDir(new File(src, "a.txt"), tmp.getRoot());
        assertEquals("A", read(new File(tmp.getRoot(), "a.txt")));
        // The existing b.txt is overwritten with a.txt's content.
        StorageHelper.copyFile(new File(src, "a.txt"), new File(dst, "b.txt"));
        assertEquals("A", read(new File(dst, "b.txt")));

        StorageHelper.deleteRecursive(src);
        assertFalse(src.exists());
        // Must return without throwing when given null.
        StorageHelper.deleteRecursive(null);
    }

    @Test
    public void unpackZipMakesFoldersAndReachesFullProgress() throws Exception {
        File dir = tmp.newFolder("blazar");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "assets.zip")))) {
            // Folder entries come before the file entry inside them, as a zip tool writes them;
            // unpackZip must create them as folders.
            zip.putNextEntry(new ZipEntry("d/"));
            zip.putNextEntry(new ZipEntry("d/e/"));
            zip.putNextEntry(new ZipEntry("d/e/x.txt"));
            zip.write("X".getBytes());
            zip.putNextEntry(new ZipEntry("top.txt"));
            zip.write("T".getBytes());
        }
        // The base path ends in a slash and is joined directly with the archive name.
        assertTrue(StorageHelper.unpackZip(dir.getPath() + "/", "assets.zip"));
        assertEquals("X", read(new File(dir, "d/e/x.txt")));
        assertEquals("T", read(new File(dir, "top.txt")));
        // Progress is static state and reads 100 once the whole archive has been extracted.
        assertEquals(100, StorageHelper.getProgress());
        assertFalse(StorageHelper.unpackZip(dir.getPath() + "/", "missing.zip"));
    }
}
