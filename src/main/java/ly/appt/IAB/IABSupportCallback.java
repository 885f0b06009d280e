/*
 * Purchase outcomes: completed, already owned (response 7), or failed.
 */
package ly.appt.IAB;

public interface IABSupportCallback {
    public void success();
    public void already_purchased();
    public void error();
}
