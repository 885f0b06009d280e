/*
 * Describes one free PurchasableEffect with a drawable button image, the localized examine title
 * and the SunfaceModel.MAGNIFYINGGLASS mode, plus a zero price and an empty SKU.
 */
package ly.appt.sunface.effects;

import ly.appt.ZaldatixApplication;
import ly.appt.IAB.PurchasableEffect;
import ly.appt.R;
import ly.appt.model.FreeEffectException;
import ly.appt.sunface.SunfaceModel;

public class MagnifyingGlass extends PurchasableEffect {

    @Override
    public int getImageResource() {
        return R.drawable.sunface_effect_magnify_glass_bttn_2x;
    }

    @Override
    public String getTitle() {
        return ZaldatixApplication.context().getString(R.string.examine);
    }

    @Override
    public int getEffectMode(boolean activateFragment) {
        return SunfaceModel.MAGNIFYINGGLASS;
    }

    @Override
    public double getPrice() throws FreeEffectException {
        return 0;
    }

    @Override
    public String getSKU() {
        return "";
    }

    @Override
    public boolean isFree() {
        return true;
    }

}
