package tw.com.BelteTia.Interfaces;

/** A pager page told when it is shown or hidden. */
public interface VisibilityCallback {
    void onShow();

    void setVisible(Boolean visible);

    void onHide();
}
