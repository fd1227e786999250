package tw.com.BelteTia.Interfaces;

/** The activity that hosts the game detail page. */
public interface HostCallbacks {
    boolean isFirstRun();

    void isLoading();

    void onPause2();

    void setUrl(String screenName);
}
