package ly.appt.model;

import java.io.Serializable;

/**
 * An effect the user can pick for a face. The effect files store the selected one, so every
 * implementation must be serializable.
 */
public interface Effect extends Serializable {
    int getImageResource();

    String getTitle();

    int getEffectMode(boolean activateFragment);

    /**
     * @throws FreeEffectException if the effect is free and has no price
     */
    double getPrice() throws FreeEffectException;

    /**
     * @throws FreeEffectException if the effect is free and has no SKU
     */
    String getSKU() throws FreeEffectException;

    boolean isFree();

    boolean isPurchased();

    void setPurchased(boolean purchased);
}
