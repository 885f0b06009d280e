/*
 * Singleton that manages in-app billing for the paid effects. initialize() creates the helper with
 * the license key, gathers every non-free effect from the factory, restores the cached purchase
 * list from shared preferences and starts an asynchronous setup that queries the store for the
 * product ids from ALAppController. mInventory holds the purchased effects and is mirrored as JSON
 * by saveData/loadData, while the query, purchase and consume listeners update it and then call
 * the caller's callback. isPurchased and both purchase methods throw until initialize() has run.
 */
package ly.appt.IAB;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nordaro.sdk.Event;
import com.nordaro.sdk.Nordaro;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ly.appt.ALAppController;
import ly.appt.ZaldatixApplication;
import ly.appt.IAB.util.IABCallback;
import ly.appt.IAB.util.IabHelper;
import ly.appt.IAB.util.IabResult;
import ly.appt.IAB.util.Inventory;
import ly.appt.IAB.util.Purchase;
import ly.appt.IAB.util.SkuDetails;
import ly.appt.sunface.SunfaceEffectFactory;
import ly.appt.model.Effect;
import ly.appt.model.FreeEffectException;

import org.json.JSONException;

public class IABSupport {
    /**
     * Single shared instance, created on the first getInstance() call.
     */
    private static IABSupport sIABSupport;
    private static String mBase64EncodedPublicKey;
    /**
     * Purchased effects only, each flagged with setPurchased(true); the inventory query and
     * loadData replace the whole list rather than editing it.
     */
    private List<PurchasableEffect> mInventory;
    private Gson gson;
    /**
     * Store inventory from the last successful query; null until one arrives, which getPrice and
     * consume check for.
     */
    private Inventory mHelperInventory;
    /**
     * Every non-free effect, fixed in initialize(); SKU matches always take their objects from
     * here, so mInventory holds these same instances.
     */
    private PurchasableEffect[] mPurchasableEffects;
    // The helper object
    private IabHelper mHelper;
    protected String TAG = IABSupport.class.getSimpleName();
    /**
     * Runs after an inventory query ends, on both success and failure.
     */
    private IABCallback mInventoryRefreshCompleteIABCallback = null;

    // request code for the purchase flow
    public static final int RC_REQUEST = 10001;

    /**
     * Overwritten by each purchase call, so only the most recent caller hears the result.
     */
    private IABSupportCallback mPurchaseItemCompleteIABCallback;
    /**
     * Set only by consumeAllPurchases; consume(sku) reuses whatever callback was left there.
     */
    private IABCallback mConsumptionCompleteIABCallback;


    /**
     * Set at the end of initialize() without waiting for the asynchronous setup, so early
     * isPurchased answers come from the cached list.
     */
    private boolean mIsInitialized = false;
    /**
     * Replaced in initialize() by the package name plus ".iab"; for package "x.y" the file is
     * "x.y.iab" and the inventory key is "x.y.iab.INVENTORY".
     */
    protected static String SHARED_PREFERENCES_NAME = "ly.appt";

    private IABSupport() {
        mInventory = new ArrayList<PurchasableEffect>();
        gson = new Gson();
    }

    public static IABSupport getInstance() {
        if (sIABSupport == null) {
            sIABSupport = new IABSupport();
        }
        return sIABSupport;
    }

    public void initialize() {
        Log.d(TAG, "TAG: " + TAG);
        mBase64EncodedPublicKey = ALAppController.getLicenseCode();

        if(mBase64EncodedPublicKey == null){
            Log.e(TAG,"ERROR: mBase64EncodedPublicKey is null");
        }

        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(ZaldatixApplication.context(), mBase64EncodedPublicKey);

        // Must be set before loadData() at the end of initialize, or the cache would be read from
        // the default file.
        SHARED_PREFERENCES_NAME = ZaldatixApplication.context().getPackageName() + ".iab";

        Effect[] effects =  SunfaceEffectFactory.getEffects();
        List<PurchasableEffect> purchasableEffectList = new ArrayList<PurchasableEffect>(10);

        for(Effect e : effects){
            if(!e.isFree()){
                // Assumes every non-free effect is a PurchasableEffect; any other type fails here
                // with a ClassCastException.
                purchasableEffectList.add((PurchasableEffect) e);
            }
        }

        // Filled before loadData() runs, because loadData matches saved SKUs against this array.
        mPurchasableEffects = new PurchasableEffect[purchasableEffectList.size()];
        purchasableEffectList.toArray(mPurchasableEffects);

        Log.d(TAG, "Starting setup.");
        // Setup completes later on a callback, so the query below runs after loadData() and after
        // mIsInitialized is set.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.e(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");

                ArrayList<String> productInfo = new ArrayList<String>();

                String[] productArray = ALAppController.getProductArray();

                // With no product array no query is made, leaving mHelperInventory null and the
                // refresh callback uncalled.
                if(productArray != null){
                    for(int i = 0; i < productArray.length;i++){
                         productInfo.add(productArray[i]);
                    }
                    mHelper.queryInventoryAsync(true, productInfo, mGotInventoryListener);
                }

            }
        });

        loadData();

        mIsInitialized = true;
    }

    public Inventory getHelperInventory() {
        return mHelperInventory;
    }

    /**
     * Once mHelper is null, every listener returns early, the purchase methods do nothing and
     * handleActivityResult reports true.
     */
    public void destroy() {
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                if(mInventoryRefreshCompleteIABCallback != null) mInventoryRefreshCompleteIABCallback.callback();
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            Log.d(TAG, "Syncing inventory payload with local cache.");
            mHelperInventory = inventory;
            // A new list, so effects the store no longer reports drop out of the purchased set.
            mInventory = new ArrayList<PurchasableEffect>();

            for(PurchasableEffect e : mPurchasableEffects){
                if (mHelperInventory.getPurchase(e.getSKU()) != null){
                    e.setPurchased(true);
                    mInventory.add(e);
                }
            }

            // Persists the rebuilt list and reloads it from preferences.
            saveData();

            if(mInventoryRefreshCompleteIABCallback != null) mInventoryRefreshCompleteIABCallback.callback();

            Log.d(TAG, "Local cache updated.");
        }
    };

    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                mPurchaseItemCompleteIABCallback.error();
                return;
            }

            if (result.isFailure()) {
                Log.e(TAG, "Error purchasing: " + result);
                // Response 7 goes to already_purchased(); every other failure goes to error().
                if(result.getResponse() == 7){
                    mPurchaseItemCompleteIABCallback.already_purchased();
                }else{
                    mPurchaseItemCompleteIABCallback.error();
                }
                return;
            }

            final SkuDetails skuDetails = mHelperInventory.getSkuDetails(purchase.getSku());

            try {
                // The purchase JSON, the item details JSON and the signature go into a Nordaro
                // event; a JSONException is only printed, so the purchase is still recorded below.
                Event event = new Event(purchase.getOriginalJson(), skuDetails.getJson(), purchase.getSignature());
                Nordaro.getInstance().fireEvent(event);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "Purchase successful.");

            int findPurchasedIndex = findInventoryItemBySKU(purchase.getSku());

            //User already has this item
            if(findPurchasedIndex > -1){
                mInventory.get(findPurchasedIndex).setPurchased(true);
            }else{
                // A SKU that matches no purchasable effect leaves mInventory unchanged, yet
                // success() is still reported.
                for(PurchasableEffect e : mPurchasableEffects){
                    if(e.getSKU().equals(purchase.getSku())){
                        e.setPurchased(true);
                        mInventory.add(e);
                    }
                }
            }

            saveData();


            if(mPurchaseItemCompleteIABCallback != null) mPurchaseItemCompleteIABCallback.success();
        }
    };

    /**
     * Appends without checking for SKUs already in the list.
     */
    private void populateInventory(List<PurchasableEffect> inventory) {
        mInventory.addAll(inventory);
    }

    private String getInventoryKey() {
        return SHARED_PREFERENCES_NAME + ".INVENTORY";
    }

    /**
     * Returns the first entry with that SKU, or null.
     */
    private PurchasableEffect getInventoryItemBySKU(String sku) {
        for(PurchasableEffect e : mInventory) {
            if(e.getSKU().equals(sku)) {
                return e;
            }
        }

        return null;
    }

    /**
     * Checks mInventory first; a SKU not found there is looked up as a boolean under the SKU
     * itself in ALAppController's shared preferences, a store separate from the one saveData
     * writes.
     */
    public boolean isPurchased(Effect effect) throws Exception {
        if(!mIsInitialized)
            throw new Exception("IAB not initialized");

        for(PurchasableEffect e : mInventory) {
            if(effect.getSKU().equals(e.getSKU())) {
                return e.isPurchased();
            }
        }

        SharedPreferences sharedPreferences = ALAppController.getSharedPreference();
        // Stays empty when getSKU throws FreeEffectException, and the method then answers false.
        String sku = "";

        try {
            sku = effect.getSKU();
        } catch (FreeEffectException e) {
            e.printStackTrace();
        }

        if(!sku.equals("")) {
            Log.d("IABSupport", sku + ": " + sharedPreferences.getBoolean(sku, false));
            return sharedPreferences.getBoolean(sku, false);
        } else
            return false;
    }

    /**
     * Position in mInventory of the first matching SKU, or -1; the purchase listener uses it to
     * tell an owned item from a new one.
     */
    private int findInventoryItemBySKU(String sku) {
        int i = 0;
        for(PurchasableEffect e : mInventory) {
            if(e.getSKU().equals(sku)) {
                return i;
            }
            i++;
        }

        return -1;
    }

    private void saveData() {
        SharedPreferences.Editor prefEdit = ZaldatixApplication.context().getSharedPreferences(SHARED_PREFERENCES_NAME, 0).edit();

        prefEdit.putString(getInventoryKey(), gson.toJson(mInventory));

        // commit() writes synchronously, so the loadData() that follows reads what was just
        // stored.
        prefEdit.commit();

        // Rebuilds mInventory from the saved JSON, which ties every entry back to an instance in
        // mPurchasableEffects.
        loadData();
    }

    private void loadData() {
        SharedPreferences pref = ZaldatixApplication.context().getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
        // A missing key leaves mInventory as it is.
        String loadInventoryJson = pref.getString(getInventoryKey(), null);

        Log.d(TAG, loadInventoryJson == null ? "NO INVENTORY JSON" : loadInventoryJson);
        if(loadInventoryJson != null) {
            // Only mSKU is read from each saved entry. For example, a saved list with SKUs "a" and
            // "z", where only "a" is purchasable, gives mInventory = [effect a] marked purchased.
            SerializedEffect[] loadInventory = gson.fromJson(loadInventoryJson, new SerializedEffect[0].getClass());

            mInventory = new ArrayList<PurchasableEffect>();
            for(SerializedEffect effect : loadInventory) {
                for(PurchasableEffect e : mPurchasableEffects){
                    if(e.getSKU().equals(effect.mSKU)) {
                        e.setPurchased(true);
                        mInventory.add(e);
                    }
                }
            }
        }
    }

    /**
     * If mHelper is null nothing is launched and the callback is never called; the developer
     * payload is empty.
     */
    public void purchaseEffect(Activity a, Effect effect, IABSupportCallback completeIABCallback) throws Exception {
        if(!mIsInitialized)
            throw new Exception("IAB not initialized");


        Log.d(TAG, "Launching purchase flow.");

        mPurchaseItemCompleteIABCallback = completeIABCallback;

        if(mHelper != null) {
            try{
                mHelper.launchPurchaseFlow(a, effect.getSKU(), RC_REQUEST, mPurchaseFinishedListener, "");
            }
            catch(IllegalStateException ise)
            {
                // If the helper throws IllegalStateException, the user gets a retry toast and
                // flagEndAsync is called on the helper.
                Toast.makeText(a, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
                mHelper.flagEndAsync();
            }
        }
    }

    public void purchase(Activity activity, String sku,  IABSupportCallback completeIABCallback) throws Exception {
        if(!mIsInitialized)
            throw new Exception("IAB not initialized");


        Log.d(TAG, "Launching purchase flow.");

        mPurchaseItemCompleteIABCallback = completeIABCallback;

        if(mHelper != null)
        {
            // Unlike purchaseEffect, calls flagEndAsync before launching and takes a raw SKU
            // instead of an Effect.
            mHelper.flagEndAsync();
            try{
                mHelper.launchPurchaseFlow(activity, sku, RC_REQUEST, mPurchaseFinishedListener, "");
            }
            catch(IllegalStateException ise)
            {
                Toast.makeText(activity, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
                mHelper.flagEndAsync();
            }
        }

    }

    /**
     * Returns the store's price text for the SKU, or the literal "Buy" when there is no inventory
     * or no details for it.
     */
    public String getPrice(String sku) {
        if(mHelperInventory != null) {
            final SkuDetails skuDetails = mHelperInventory.getSkuDetails(sku);
            if(skuDetails != null)
                return skuDetails.getPrice();
        }

        return "Buy";
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if(mHelper == null)
            return true;

        // Returns the helper's answer on whether it handled this result.
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts one asynchronous consume per owned purchase, and the listener calls completionBlock
     * once per consume. Two owned effects therefore give two callbacks, and none gives one
     * immediate call.
     */
    public void consumeAllPurchases(IABCallback completionBlock) {
        int productsCount = 0;
        mConsumptionCompleteIABCallback = completionBlock;
        for(Effect e : mInventory) {
            try {
                Purchase purchase = mHelperInventory.getPurchase(e.getSKU());
                if(purchase != null) {
                    productsCount++;
                    Log.d(TAG, "Requesting consume for Effect " + e.getTitle());
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
            } catch (FreeEffectException e1) {
                Log.w(TAG, "Attempting to consume a free effect", e1);
            }
        }

        if(productsCount < 1) {
            completionBlock.callback();
        }
    }

    public void consume(String sku) {
        if (mHelperInventory == null) {
            return;
        }

        // A SKU with no purchase in the last queried inventory is ignored.
        Purchase purchase = mHelperInventory.getPurchase(sku);
        if(purchase != null) {
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        }
    }

    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // On success, matching mInventory entries are marked un-purchased and saved; the
        // consumption callback runs on success and on failure.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                for(Effect e : mInventory) {
                    try {
                        if(e.getSKU().equals(purchase.getSku())) {
                            e.setPurchased(false); //now the effect is un-purchased
                            Log.d(TAG, "Marked Effect " + e.getTitle() + " as un-purchased.");
                        }
                    } catch (FreeEffectException e1) {
                        Log.w(TAG, "Attempting to consume a free effect", e1);
                    }
                }

                saveData();
            } else {
                Log.d(TAG, "Error while consuming: " + result);
            }

            Log.d(TAG, "End consumption flow.");
            if(mConsumptionCompleteIABCallback != null) mConsumptionCompleteIABCallback.callback();
        }
    };

    public void consumeDebug(Activity a) {
        // The SKU is "inapp:", then the package name, then ":android.test.purchased"; it is sent
        // together with the package name, and the helper's response code is logged.
        String sku = "inapp:" + a.getPackageName() + ":" + "android.test.purchased";
        int response = mHelper.consumeDebug(a.getPackageName(), sku);
        Log.d(TAG, "response code: " + response);
    }

    /**
     * Gson target used by loadData to read only the mSKU field of each stored effect.
     */
    private class SerializedEffect implements Serializable {
        public String mSKU;
    }
}
