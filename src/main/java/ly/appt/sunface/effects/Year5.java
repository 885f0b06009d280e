/*
 * Describes one free PurchasableEffect that maps a drawable button image and the effect_year5
 * title string to SunfaceModel.YEAR5, with a zero price and an empty SKU.
 */
package ly.appt.sunface.effects;

import ly.appt.ZaldatixApplication;
import ly.appt.IAB.PurchasableEffect;
import ly.appt.R;
import ly.appt.model.FreeEffectException;
import ly.appt.sunface.SunfaceModel;

public class Year5 extends PurchasableEffect {

    @Override
    public int getImageResource() {
        return R.drawable.sunface_effect_5yrs_bttn;
    }

    @Override
    public String getTitle() {
        return ZaldatixApplication.context().getString(R.string.effect_year5);
    }

    @Override
    public int getEffectMode(boolean activateFragment) {
        return SunfaceModel.YEAR5;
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
