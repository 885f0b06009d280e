/*
 * Describes one free effect for the PurchasableEffect base, which pairs a localized title and the
 * SunfaceModel.CARCINOMA mode with a zero price and an empty SKU.
 */
package ly.appt.sunface.effects;

import ly.appt.ZaldatixApplication;
import ly.appt.IAB.PurchasableEffect;
import ly.appt.R;
import ly.appt.model.FreeEffectException;
import ly.appt.sunface.SunfaceModel;

public class Carcinoma extends PurchasableEffect {

    @Override
    public int getImageResource() {
        // Returns -1 rather than an R.drawable id, like Melanoma, unlike the rest.
        return -1;
    }

    @Override
    public String getTitle() {
        return ZaldatixApplication.context().getString(R.string.carcinoma);
    }

    @Override
    public int getEffectMode(boolean activateFragment) {
        return SunfaceModel.CARCINOMA;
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
