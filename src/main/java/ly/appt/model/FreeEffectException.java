package ly.appt.model;

/**
 * Thrown when a store detail (price, SKU) is asked of an effect that is free.
 */
public class FreeEffectException extends Exception {
}
