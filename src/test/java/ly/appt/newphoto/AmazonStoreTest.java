/*
 * Checks that an install from the Amazon appstore registers a SamplePurchasingListener when
 * NewPhotoActivity is created, queries user data and purchase updates on resume, and unlocks a
 * paid effect only through unlockAmazonSku. The test replaces PurchasingService's private static
 * sListener with a reflection proxy that records each callback's method name before forwarding it
 * to the real listener, so the answers list shows both the order and the number of callbacks.
 * After each test the installer name is cleared again, so later tests do not run as an Amazon
 * install.
 */
package ly.appt.newphoto;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.sample.iap.entitlement.SamplePurchasingListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import ly.appt.ALAppController;
import ly.appt.AppHost;
import ly.appt.IAB.IABSupportTest;
import ly.appt.ZaldatixApplication;

import static ly.appt.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AmazonStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void installedByPlay() {
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), null);
    }

    @Test
    public void amazonBuildAsksTheStoreOnResumeAndUnlocksOnlyOnReceipt() throws Exception {
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
        assertTrue(ZaldatixApplication.isAmazonApp());
        AppHost.initData();
        ActivityController<NewPhotoActivity> controller = Robolectric.buildActivity(NewPhotoActivity.class).create();
        // Reading the static field needs create() to have run, because that is when the listener
        // is expected to be registered.
        Field registered = PurchasingService.class.getDeclaredField("sListener");
        registered.setAccessible(true);
        PurchasingListener listener = (PurchasingListener) registered.get(null);
        assertTrue(listener instanceof SamplePurchasingListener);
        List<String> answers = new ArrayList<>();
        // The proxy forwards every call unchanged, so the activity's own handling still runs after
        // each name is recorded.
        registered.set(null, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {PurchasingListener.class},
                (p, m, a) -> {
                    answers.add(m.getName());
                    return m.invoke(listener, a);
                }));

        NewPhotoActivity activity = controller.start().resume().get();
        // Resume must produce exactly two callbacks, in this order.
        assertTrue(waitUntil(() -> answers.size() == 2, 20000));
        assertEquals("[onUserDataResponse, onPurchaseUpdatesResponse]", answers.toString());

        SharedPreferences amazon = app.getSharedPreferences(ALAppController.getAmazonSharedPreferenceName(), Context.MODE_PRIVATE);
        IABSupportTest.PaidEffect paid = new IABSupportTest.PaidEffect();
        // A purchase response alone must leave the SKU's preference false and the effect refused.
        activity.startAmazonPurchase(paid.getSKU());
        assertTrue(waitUntil(() -> answers.size() == 3, 20000));
        assertEquals("onPurchaseResponse", answers.get(2));
        assertFalse(amazon.getBoolean(paid.getSKU(), false));
        assertFalse(activity.onEffectClick(paid, null));

        // After the explicit unlock and a short pause, the preference is true and the same effect
        // click is accepted.
        activity.unlockAmazonSku(paid.getSKU());
        waitUntil(() -> false, 50);
        assertTrue(amazon.getBoolean(paid.getSKU(), false));
        assertTrue(activity.onEffectClick(paid, null));
    }
}
