// Stand-in for the Google Play billing helper (IabHelper sample code), which can't be had here:
// the purchases and product details the store reported, by SKU.
package ly.appt.IAB.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();
    final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

    /** Null when the store reported no purchase of this SKU. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /** Null when the store reported no details for this SKU. */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }
}
