package ly.appt.IAB.util;

/**
 * Called when a billing step (inventory refresh, consumption) has finished.
 */
public interface IABCallback {
    public void callback();
}
