package tw.com.BelteTia.Interfaces;

/** Advertising id lookup results (AdIdTask). */
public interface MediaLoader {
    void onPrepare();

    void onRelease();

    void onLoad(String adid);

    void onError(String message);
}
