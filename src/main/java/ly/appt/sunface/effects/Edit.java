package ly.appt.sunface.effects;

import ly.appt.ZaldatixApplication;
import ly.appt.IAB.PurchasableEffect;
import ly.appt.R;
import ly.appt.model.FreeEffectException;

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
        // 100 opens the 100-105 modes of the non-age effects; activateFragment never changes it.
        return 100;
    }

    @Override
    public double getPrice() throws FreeEffectException {
        // Free, so price is 0 and no exception is thrown.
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
