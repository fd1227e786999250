package tw.com.BelteTia.Interfaces;

/** The activity that hosts the sharing-links pages. */
public interface P2G_Interface {
    int getActivityId();

    int getEventStatus();

    void popBack();

    void scanNetworkAbnormalities();
}
