package ly.appt.newphoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ly.appt.AppHost;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class FixtureTest {
    @Test
    public void newFaceReachesEffects() throws Exception {
        NewPhotoActivity a = AppHost.takePhoto();
        EffectsFragment f = AppHost.markFace(a);
        assertNotNull(f.getModel());
    }
}
