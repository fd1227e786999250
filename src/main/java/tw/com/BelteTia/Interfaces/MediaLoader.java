package tw.com.BelteTia.Interfaces;

/** Advertising id lookup results (AdIdTask). */
public interface MediaLoader {
    void onPlayServicesRepairable();

    void onAdTrackingLimited();

    void onLoad(String adid);

    void onError(String message);
}
