package tw.com.BelteTia.Interfaces.SecureServices;

import tw.com.BelteTia.CustomSDK.FourStrings;
import utils.ServerSetting;

/**
 * Where a secure request goes (base URL + path) and the DES keys it is sent and read with.
 * The keys are MyCardApi's FourStrings: second/first encrypt (key/iv), fourth/third decrypt.
 * The flag set means the request runs without a loading dialog.
 */
public class SecureServiceConfig {
    private final String url;
    private final FourStrings keys;
    private final boolean flag;

    public SecureServiceConfig(String baseUrl, String path, FourStrings keys) {
        this(baseUrl, path, keys, false);
    }

    public SecureServiceConfig(String baseUrl, String path, FourStrings keys, boolean flag) {
        this.url = baseUrl + path;
        this.keys = keys;
        this.flag = flag;
    }

    public String getKey() {
        return ServerSetting.apply(url);
    }

    public boolean getFlag() {
        return flag;
    }

    public SecureServiceConfig getHandler() {
        return this;
    }

    public String getEncryptKey() {
        return keys.getSecond();
    }

    public String getEncryptIv() {
        return keys.getFirst();
    }

    public String getDecryptKey() {
        return keys.getFourth();
    }

    public String getDecryptIv() {
        return keys.getThird();
    }
}
