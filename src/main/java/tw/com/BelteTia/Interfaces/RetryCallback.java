/*
 * Three outcomes of a password prompt: submitted, failed, forgotten.
 */
package tw.com.BelteTia.Interfaces;

/** Password confirmation results. */
public interface RetryCallback {
    void onSubmitted();

    void onVerifyFailed();

    void onForgotPassword();
}
