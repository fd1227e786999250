package tw.com.BelteTia.Interfaces;

/** What the title screen's login dialogs hand back. */
public interface ActionCallback {
    void onDone();

    void onToggle(Boolean on);

    void onBack();

    void setScreenName(String screenName);

    void onRetry();
}
