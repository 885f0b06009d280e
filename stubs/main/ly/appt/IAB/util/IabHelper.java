// Stand-in for the Google Play billing helper (IabHelper sample code), which can't be had here:
// there is no Play store on this host, so it plays a store that sells nothing. Setup succeeds, the
// inventory holds no purchase and no details, every purchase flow fails with "item unavailable",
// and consuming fails with "item not owned". Listeners are called on the main thread.
package ly.appt.IAB.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class IabHelper {
    // Play billing response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAsyncOperation;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** There is no store service to bind to and no signature to check, so neither is kept. */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        flagStartAsync("refresh inventory");
        mHandler.post(new Runnable() {
            public void run() {
                flagEndAsync();
                // The store owns nothing and knows no prices, so the inventory stays empty.
                listener.onQueryInventoryFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
            }
        });
    }

    /** Throws IllegalStateException while another async operation is in progress. */
    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        flagStartAsync("launchPurchaseFlow");
        mHandler.post(new Runnable() {
            public void run() {
                flagEndAsync();
                listener.onIabPurchaseFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable: " + sku), null);
            }
        });
    }

    /** No purchase flow starts an activity, so no result is ever this helper's to handle. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        flagStartAsync("consume");
        mHandler.post(new Runnable() {
            public void run() {
                flagEndAsync();
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED,
                        "Item not owned: " + purchase.getSku()));
            }
        });
    }

    /** Consumes a test purchase at once and returns the billing response code; the store owns none. */
    public int consumeDebug(String packageName, String sku) {
        return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }

    void flagStartAsync(String operation) {
        if (mAsyncOperation != null) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
    }

    public void flagEndAsync() {
        mAsyncOperation = null;
    }

    /** Drops the listeners still waiting to be called. */
    public void dispose() {
        mHandler.removeCallbacksAndMessages(null);
        mAsyncOperation = null;
    }
}
