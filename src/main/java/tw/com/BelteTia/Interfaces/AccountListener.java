package tw.com.BelteTia.Interfaces;

/** Network test and connection results (NetworkStatusTask, PingTask). */
public interface AccountListener {
    void onRegister(String networkType, String connectionStatus, String networkQuality, String networkCarrier);

    void onCredentials(String message, String custId, String log);

    void scanNetworkAbnormalities();
}
