/*
 * Exercises IABSupport when no store billing answers. The singleton is reset by reflection, and
 * ownership queries must throw before initialize. After initialize, every Sunface effect is free
 * and not owned, a paid effect shows the label "Buy", a purchase reports error, and
 * consumeAllPurchases still calls back. Ownership of a paid effect finally comes from the app's
 * shared preferences keyed by SKU.
 */
package ly.appt.IAB;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ly.appt.ALAppController;
import ly.appt.model.Effect;
import ly.appt.sunface.SunfaceEffectFactory;

import static ly.appt.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IABSupportTest {
    @Test
    public void unpaidStoreOwnsNothingFailsPurchasesAndEveryEffectIsFree() throws Exception {
        // Clearing the private static sIABSupport makes getInstance build a new, uninitialised
        // object. The throw check then does not depend on tests that ran earlier in the same JVM.
        Field single = IABSupport.class.getDeclaredField("sIABSupport");
        single.setAccessible(true);
        single.set(null, null);
        IABSupport iab = IABSupport.getInstance();
        PurchasableEffect paid = new PaidEffect();
        assertThrows(Exception.class, () -> iab.isPurchased(paid));

        iab.initialize();
        // The condition is never true, so this only idles the main looper for about 100 ms while
        // the asynchronous setup settles.
        waitUntil(() -> false, 100);
        for (Effect e : SunfaceEffectFactory.getEffects()) {
            assertTrue(e.isFree() && e instanceof PurchasableEffect);
            assertFalse(iab.isPurchased(e));
        }
        assertFalse(iab.isPurchased(paid));
        // "Buy" is the label expected when the store supplies no price for the SKU.
        assertEquals("Buy", iab.getPrice(paid.getSKU()));

        List<String> outcome = new ArrayList<>();
        iab.purchaseEffect(Robolectric.buildActivity(Activity.class).get(), paid, new IABSupportCallback() {
            public void success() { outcome.add("success"); }
            public void already_purchased() { outcome.add("already"); }
            public void error() { outcome.add("error"); }
        });
        // The purchase callback may come later on the main looper, so the test waits up to 20
        // seconds for the first outcome.
        assertTrue(waitUntil(() -> !outcome.isEmpty(), 20000));
        assertEquals("[error]", outcome.toString());
        assertFalse(iab.isPurchased(paid));

        iab.consumeAllPurchases(() -> outcome.add("consumed"));
        // No wait comes before this check, so consumeAllPurchases is expected to run its callback
        // before it returns.
        assertEquals("[error, consumed]", outcome.toString());

        // unlocked by Model.unlockEffect, which keys the app's preferences by SKU
        ALAppController.getSharedPreference().edit().putBoolean(paid.getSKU(), true).commit();
        assertTrue(iab.isPurchased(paid));
    }

    /**
     * A minimal non-free effect with SKU "paid_effect". Its other members return fixed values that
     * the purchase path does not use.
     */
    public static class PaidEffect extends PurchasableEffect {
        public int getImageResource() { return 0; }
        public String getTitle() { return "Paid"; }
        public int getEffectMode(boolean activateFragment) { return 0; }
        public double getPrice() { return 1; }
        public String getSKU() { return "paid_effect"; }
        public boolean isFree() { return false; }
    }
}
