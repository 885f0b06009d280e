/*
 * Checks, under Robolectric, the fixed answers ALAppController gives for this build, which
 * shared-preferences file it picks for the installing store, and how it finds other apps through
 * the package manager. Two of the tests change the shadow package manager, so each relies on
 * Robolectric giving every test a fresh application.
 */
package ly.appt;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ALAppControllerTest {
    @Test
    public void answersForSunface() {
        // The test expects the Smokerface package to answer for 17 below, and 33 to stay false
        // after that package is installed.
        assertEquals(33, ALAppController.getGenMode());
        assertEquals("Sunface", ALAppController.getAppName());
        assertEquals("info@partner.example", ALAppController.getFeedbackEmailAddress());
        assertNotNull(ALAppController.getLicenseCode());
        assertTrue(ALAppController.shouldLaunchDeviceCamera());
    }

    @Test
    public void preferencesFileFollowsTheInstallingStore() {
        Context c = RuntimeEnvironment.getApplication();
        ALAppController.getSharedPreference().edit().putInt("k", 1).commit();
        assertEquals(1, c.getSharedPreferences("com.agt.sunface", Context.MODE_PRIVATE).getInt("k", 0));
        // Once the installer is the Amazon store package, getSharedPreference returns a file with
        // another name. The value 1 stays in the first file, so the two files are kept apart, not
        // renamed.
        c.getPackageManager().setInstallerPackageName("com.agt.sunface", "com.amazon.venezia");
        ALAppController.getSharedPreference().edit().putInt("k", 2).commit();
        assertEquals(2, c.getSharedPreferences("com.agt.sunfaceamazon.iap", Context.MODE_PRIVATE).getInt("k", 0));
        assertEquals(1, c.getSharedPreferences("com.agt.sunface", Context.MODE_PRIVATE).getInt("k", 0));
    }

    @Test
    public void installedAppsAreFoundByPackage() {
        Context c = RuntimeEnvironment.getApplication();
        // Both lookups start false because the shadow package manager knows only what a test
        // installs.
        assertFalse(ALAppController.isPackageInstalled(ALAppController.SMOKERFACE_PACKAGE_NAME, c));
        assertFalse(ALAppController.isAppInstalled(17));
        PackageInfo info = new PackageInfo();
        info.packageName = ALAppController.SMOKERFACE_PACKAGE_NAME;
        ShadowPackageManager pm = shadowOf(c.getPackageManager());
        pm.installPackage(info);
        assertTrue(ALAppController.isPackageInstalled(ALAppController.SMOKERFACE_PACKAGE_NAME, c));
        // isAppInstalled(17) turns true from the same install, so it resolves 17 to the Smokerface
        // package and goes through the package lookup.
        assertTrue(ALAppController.isAppInstalled(17));
        assertFalse(ALAppController.isAppInstalled(33));
    }
}
