/*
 * Describes one free PurchasableEffect with a drawable button image, the localized protect title
 * and the SunfaceModel.SUNGLASSES mode, plus a zero price and an empty SKU.
 */
package ly.appt.sunface.effects;

import ly.appt.ZaldatixApplication;
import ly.appt.IAB.PurchasableEffect;
import ly.appt.R;
import ly.appt.model.FreeEffectException;
import ly.appt.sunface.SunfaceModel;

public class Sunglasses extends PurchasableEffect {

    @Override
    public int getImageResource() {
        return R.drawable.sunface_effect_sun_glasses_bttn;
    }

    @Override
    public String getTitle() {
        return ZaldatixApplication.context().getString(R.string.protect);
    }

    @Override
    public int getEffectMode(boolean activateFragment) {
        return SunfaceModel.SUNGLASSES;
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
