/*
 * Broadcast receiver base carrying one download's id, target package and source Uri. Its onReceive
 * does nothing; Downloader subclasses it anonymously and uses the started and completed flags.
 */
package tw.com.telrorix.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DownloadReceiver extends BroadcastReceiver {
	public DownloadReceiver(long downloadId, TargetApp target, Uri fileUri) {
		this.downloadId = downloadId;
		this.target = target;
		this.fileUri = fileUri;
	}
	
	public long downloadId;
	public TargetApp target;
	public Uri fileUri;

	public Boolean started = false;
	public Boolean handled = false;
	public Boolean completed = false;
	@Override
	public void onReceive(Context context, Intent intent) {
		
	}
}
