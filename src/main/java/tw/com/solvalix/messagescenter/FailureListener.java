package tw.com.solvalix.messagescenter;

/**
 * The same callback as FailureCallback under the name FullScreenActivity uses.
 */
public interface FailureListener extends FailureCallback {
}
