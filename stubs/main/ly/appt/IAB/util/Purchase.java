// Stand-in for the Google Play billing helper (IabHelper sample code), which can't be had here:
// a purchase as the store reports it, its JSON text and signature.
package ly.appt.IAB.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String mSku;
    private final String mOriginalJson;
    private final String mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
        mSignature = signature;
    }

    public String getSku() {
        return mSku;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
