/*
 * Broadcast receiver base that ties a DownloadManager id to a ReferralInfo and a file Uri. Its
 * onReceive is empty, so behaviour comes from subclasses, which can track progress with the three
 * Boolean flags.
 */
package tw.com.telrorix.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import tw.com.BelteTia.Services.ReferralInfo;

public class ReferralDownloadReceiver extends BroadcastReceiver {

    public ReferralDownloadReceiver(long downloadId, ReferralInfo info, Uri fileUri) {
        this.downloadId = downloadId;
        this.info = info;
        this.fileUri = fileUri;
    }

    public long downloadId;
    public ReferralInfo info;
    public Uri fileUri;

    public Boolean started = false;
    public Boolean handled = false;
    public Boolean completed = false;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
