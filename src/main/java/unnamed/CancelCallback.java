/*
 * Declares one abstract handler that takes a cancel request token and returns a CancelCallback.
 */
package unnamed;

public abstract class CancelCallback {
    public abstract CancelCallback onCanceledRequested(CancelRequestToken cancelRequestToken);
}
