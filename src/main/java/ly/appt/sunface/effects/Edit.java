/*
 * Describes one free PurchasableEffect that pairs a drawable button image and the localized
 * adjust_face title with the SunfaceModel.EDIT mode, a zero price and an empty SKU.
 */
package ly.appt.sunface.effects;

import ly.appt.ZaldatixApplication;
import ly.appt.IAB.PurchasableEffect;
import ly.appt.R;
import ly.appt.model.FreeEffectException;
import ly.appt.sunface.SunfaceModel;

public class Edit extends PurchasableEffect {

    @Override
    public int getImageResource() {
        return R.drawable.effect_edit_bttn;
    }

    @Override
    public String getTitle() {
        return ZaldatixApplication.context().getString(R.string.adjust_face);
    }

    @Override
    public int getEffectMode(boolean activateFragment) {
        return SunfaceModel.EDIT;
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
