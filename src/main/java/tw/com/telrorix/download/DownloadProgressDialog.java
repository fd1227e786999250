/*
 * Shows a non-cancelable progress dialog as soon as it is constructed. Once startDownload is
 * called, it downloads this app's own package through the shared Downloader singleton. Progress
 * callbacks arrive from Downloader's polling thread and are forwarded as Messages to
 * progressHandler, which updates the bar and size labels. A state callback dismisses the dialog
 * and, for download success or failure, returns control to whichever of the two callbacks is set.
 */
package tw.com.telrorix.download;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevio.solvalix.R;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.Interfaces.DownloadListener;
import tw.com.BelteTia.Interfaces.FormCallback;
import tw.com.BelteTia.Interfaces.MainView;

public class DownloadProgressDialog {
	private Context context;
	private Dialog dialog = null;
	private String downloadUrl;
	private Downloader downloader;
	/**
	 * This class has no setter for it, so it stays null and only the FormCallback branch below can
	 * fire.
	 */
	private MainView mCallback = null;
	private FormCallback mCallback_Fallback = null;

	public interface DownloadCallback {
	}
	
	private ProgressBar progressBar;
	
	private TextView nowSizeView;

	private TextView totalSizeView;

	private TextView percentView;
	
	/**
	 * Binds the singleton Downloader to this context, replacing any earlier one, before the dialog
	 * appears.
	 */
	public DownloadProgressDialog(Context context,String downloadUrl, FormCallback fallback) {
		this.context = context;
		this.mCallback_Fallback = fallback;
		this.downloadUrl = downloadUrl;
		downloader = Downloader.getInstance();
		downloader.setContext(context);

		showDialog();
	}

	/**
	 * Divides by 1024 while the value exceeds 1024, stopping at GB, then rounds to one decimal.
	 * 1536 gives "1.5 KB", while exactly 1024 stays "1024.0 Bytes".
	 */
	private String formatSize(int size) {
		String[] quantifiers = { "Bytes", "KB", "MB", "GB" };
		float speedNum = size;
		int i = 0;

		String unit = quantifiers[0];
		for (i = 1; i < quantifiers.length; i++) {
			if (speedNum > 1024) {
				speedNum = speedNum / 1024;
				unit = quantifiers[i];
			} else {
				break;
			}
		}
		float ret = Math.round(speedNum * 10) / 10f;
		return (ret + " " + unit);
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Nulling the field makes progressHandler skip view updates after dismissal.
		dialog = null;
	}

	private void showDialog() {
		dialog = new Dialog(context);
		dialog.setContentView(R.layout.downloading);
		dialog.setTitle(context.getResources().getString(
				R.string.dialog_title_update));
		dialog.setCancelable(false);
		dialog.show();

		nowSizeView = (TextView) dialog.findViewById(R.id.downloading_now_size);
		totalSizeView = (TextView) dialog
				.findViewById(R.id.downloading_total_size);
		percentView = (TextView) dialog.findViewById(R.id.downloading_percentage);
		progressBar = (ProgressBar) dialog
				.findViewById(R.id.downloading_progressbar);

		// Percent values reported by Downloader run from 0 to 100.
		progressBar.setMax(100);
	}

	public void startDownload() {
		// The target is this app's own package name, which also names the downloaded APK file.
		TargetApp target = new TargetApp(context.getPackageName());
		downloader.download(downloadUrl, target, true);
		downloader.setListener(new DownloadListener() {

			@Override
			public void onDownloadStateChanged(final DownloadStatus status, final TargetApp target) {
				// The dialog is dismissed for every status, including install statuses that may
				// arrive later.
				dismissDialog();
				
				if (status.getStatus() == DownloadStatus.DOWNLOAD_SUCCESS) {
					
					DebugLog.info("DownloadNewVersionHandler", "Download:Download Success:" + target.packageName);
					// A callback runs only when exactly one of the two is set.
					if(mCallback == null && mCallback_Fallback != null){
						mCallback_Fallback.onFormStart();
					}
					if(mCallback != null && mCallback_Fallback == null){
						mCallback.onBack();
					}
				} else if (status.getStatus() == DownloadStatus.DOWNLOAD_FAIL) {
					DebugLog.info("DownloadNewVersionHandler", "Download:Download Fail:" + target.packageName);
					Toast.makeText(context,
							context.getResources().getString(R.string.Download_Failed),
							Toast.LENGTH_LONG).show();
					if(mCallback == null && mCallback_Fallback != null){
						mCallback_Fallback.onFormStart();
					}
					if(mCallback != null && mCallback_Fallback == null){
						mCallback.onBack();
					}
				} else if (status.getStatus() == DownloadStatus.INSTALL_SUCCESS) {
					DebugLog.info("DownloadNewVersionHandler", "Download:Install Success:" + target.packageName);
				} else if (status.getStatus() == DownloadStatus.INSTALL_FAIL) {
					DebugLog.info("DownloadNewVersionHandler", "Download:Install Fail:" + target.packageName);
				}

			}

			@Override
			public void onBoundsChanged(int type, int percent, int nowSize,
					int totalSize) {
				// 16 is the progress update type sent by Downloader
				if (type == 16) {
					// Posting to the handler moves view updates off the Timer thread onto the
					// thread that created this object.
					Message m = new Message();
					Bundle data = new Bundle();
					data.putInt("rate", percent);
					data.putInt("nowSize", nowSize);
					data.putInt("totalSize", totalSize);
					m.setData(data);
					progressHandler.sendMessage(m);
				}
			}

		});
		
	};
	
	/**
	 * A no-argument Handler binds to the Looper of the constructing thread, so this object must be
	 * built on a thread that has one, normally the UI thread.
	 */
	private final Handler progressHandler = new Handler() {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			
			Bundle b = msg.getData();

			// Missing keys fall back to 0.
			int percent = 0;
			if(b.containsKey("rate")) {
				percent = b.getInt("rate", 0);
			}

			int nowSize = 0;
			if(b.containsKey("nowSize")) {
				nowSize = b.getInt("nowSize", 0);
			}

			int totalSize = 0;
			if(b.containsKey("totalSize")) {
				totalSize = b.getInt("totalSize", 0);
			}

			if(dialog != null &&  dialog.isShowing()) {
				progressBar.setProgress(percent);
				percentView.setText(percent + "%");
				// Negative sizes, such as an unknown total, display as "0.0 Bytes".
				nowSizeView.setText(formatSize(nowSize > 0 ? nowSize : 0));
				totalSizeView.setText(formatSize(totalSize > 0 ? totalSize : 0));
			}
		}
	};
}
