package tw.com.BelteTia.Interfaces;

/** The activity that hosts the game detail page. */
public interface HostCallbacks {
    boolean isFirstRun();

    void popBack();

    void setUrl(String screenName);
}
