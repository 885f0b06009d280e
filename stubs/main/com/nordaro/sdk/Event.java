// Stand-in for the Nordaro analytics SDK, which can't be had here: a purchase event built from the store's JSON texts.
package com.nordaro.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {
    private final JSONObject mJson = new JSONObject();

    /** Throws JSONException when either text is not a JSON object. */
    public Event(String purchaseJson, String skuJson, String signature) throws JSONException {
        mJson.put("purchase", new JSONObject(purchaseJson));
        mJson.put("sku", new JSONObject(skuJson));
        mJson.put("signature", signature);
    }

    @Override
    public String toString() {
        return mJson.toString();
    }
}
