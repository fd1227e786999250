package tw.com.BelteTia.Interfaces.SecureServices;

/**
 * Answer of SecureRequestTask: the decrypted reply and the id the request was started with.
 */
public interface StatusCallback {
    void onStatus(String response, int callbackId);
}
