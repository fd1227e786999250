package tw.com.BelteTia.Interfaces;

/** The activity that hosts the game detail page. */
public interface HostCallbacks {
    boolean isGuest();

    void popBack();

    void setScreenName(String screenName);
}
