package tw.com.BelteTia.CustomSDK.SafetyNet;

import android.util.Base64;

import com.dalvevio.solvalix.test.MyApplication;
import com.dalvevio.solvalix.test.manager.PreferenceStore;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device attestation. The attestation itself is Google's SafetyNet service, which this build does
 * not have: checkSafetyNet records the day of the check, and no verdict ("isCtsProfileMatch") is
 * stored, so the device counts as not verified.
 */
public class SafetyNetChecker {

    public void checkSafetyNet() {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
        PreferenceStore.getEmulatorStore(MyApplication.getInstance()).putString("lastSafetyNetCheckDate", today);
    }

    /** A fresh random nonce (24 bytes, URL-safe Base64) for an attestation request. */
    public static String generateNonce() {
        byte[] bytes = new byte[24];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
