package tw.com.BelteTia.Interfaces.SecureServices;

/**
 * Answer of a SecureServiceTask: onError gets the (decrypted) reply body of a request that went
 * through; onResult gets the HTTP code and whether the reply came but could not be read.
 */
public interface SecureCallback {
    void onResult(String code, Boolean flag);

    void onError(String body);
}
