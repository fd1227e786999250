/*
 * Receives status changes for a target app's download, plus progress as a percent and sizes.
 */
package tw.com.BelteTia.Interfaces;

import tw.com.telrorix.download.DownloadStatus;
import tw.com.telrorix.download.TargetApp;

public interface DownloadListener {
    void onDownloadStateChanged(DownloadStatus status, TargetApp target);

    void onBoundsChanged(int type, int percent, int nowSize, int totalSize);
}
