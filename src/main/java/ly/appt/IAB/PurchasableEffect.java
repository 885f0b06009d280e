/*
 * Base for paid effects: it keeps a purchased flag in memory and caches the subclass's SKU in
 * mSKU, which Gson writes and IABSupport reads back.
 */
package ly.appt.IAB;

import ly.appt.model.Effect;

public abstract class PurchasableEffect implements Effect {
    protected boolean mIsPurchased = false;
    protected String mSKU = "";

    protected PurchasableEffect() {
        mSKU = getSKU();
    }

    public abstract String getSKU();

    @Override
    public boolean isPurchased() {
        return mIsPurchased;
    }

    @Override
    public void setPurchased(boolean outcome) {
        mIsPurchased = outcome;
    }
}
