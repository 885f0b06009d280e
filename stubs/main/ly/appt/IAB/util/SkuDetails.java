// Stand-in for the Google Play billing helper (IabHelper sample code), which can't be had here:
// a product's details as the store reports them, its JSON text and price.
package ly.appt.IAB.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String mJson;
    private final String mPrice;

    public SkuDetails(String json) throws JSONException {
        mJson = json;
        mPrice = new JSONObject(json).getString("price");
    }

    public String getPrice() {
        return mPrice;
    }

    public String getJson() {
        return mJson;
    }
}
