/*
 * Downloads an APK for a target package through the system DownloadManager and launches the
 * package installer when the download completes. A lazily created singleton holds the context,
 * which setContext must supply before download, plus one shared listener. For a store URL,
 * download opens it in a viewing app. Otherwise it clears the downloads folder, enqueues the file,
 * starts a one-second polling Timer for progress, and registers receivers for completion and,
 * optionally, package installation. downloadingPackages blocks a second download of the same
 * package until success, failure, a stall or a vanished download removes it.
 */
package tw.com.telrorix.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Interfaces.DownloadListener;

@SuppressLint("NewApi")
public class Downloader {
	private static String TAG = "Downloader";
	
	private Context context = null;
	private DownloadManager downloadManager = null;
	/**
	 * Package names with a download in progress; their .apk files are also spared by the folder
	 * cleanup.
	 */
	private ArrayList<String> downloadingPackages = null;
	/**
	 * Starts as a no-op so callbacks can fire before setListener. setListener replaces it for all
	 * downloads at once.
	 */
	private DownloadListener listener = null;
	
	/**
	 * Set when a download starts and cleared once the package install is seen.
	 */
	private String currentPackage = "";

	private static Downloader instance;

	public static Downloader getInstance() {
		if (instance == null) {
			instance = new Downloader();
		}
		return instance;
	}

	public Downloader() {
		init();
	}

	private void init() {
		downloadingPackages = new ArrayList<String>();
		listener = new DownloadListener() {

			@Override
			public void onDownloadStateChanged(DownloadStatus status, TargetApp target) {
			}

			@Override
			public void onBoundsChanged(int type, int percent, int nowSize,
					int totalSize) {
			}
		};
	}

	/**
	 * Runs on the Timer thread, so listener callbacks from here arrive off the UI thread.
	 */
	private void startProgressPolling(final long downloadId, final TargetApp target) {
	    final Timer myTimer = new Timer();
		// poll the download progress every second
	    myTimer.schedule(new TimerTask() {
			// At one poll per second, 300 unchanged polls is about five minutes. stalledCount is
			// never reset, so unchanged polls add up over the whole download.
			int maxStalledCount = 300;
			int stalledCount = 0;
	        float lastProgress = -1;
	        int lastBytes = -1;
	        @Override
	        public void run() {
	        	DownloadManager.Query q = new DownloadManager.Query();
	            q.setFilterById(downloadId);
	            Cursor c = downloadManager.query(q);
	            // No row means the download was removed, so polling stops and the package is freed
	            // for a new download.
	            if (!c.moveToFirst()) {
	                c.close();
	                myTimer.cancel();
	                myTimer.purge();
	                downloadingPackages.remove(target.packageName);
	                return;
	            }
	            int dl_progress_downloaded_bytes = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
	            int dl_progress_total_bytes = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
	            int dl_status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
	            c.close();
	            // Percent as a float: 512 of 2048 bytes gives 25.0, and an unknown or zero total
	            // gives 0.
	            float dl_progress = dl_progress_total_bytes > 0 ? (dl_progress_downloaded_bytes * 100f) / dl_progress_total_bytes : 0;
	            
	            // Reports only on change; repeated polls of the same state count as stalled
	            // instead.
	            if(dl_progress != lastProgress || dl_progress_downloaded_bytes != lastBytes) {
					DebugLog.error(TAG, "dl_progress=" + dl_progress);
					DebugLog.info(TAG, "dl_progress_downloaded_bytes=" + dl_progress_downloaded_bytes);
					DebugLog.info(TAG, "dl_progress_total_bytes=" + dl_progress_total_bytes);
					// 16 is the progress update type
					listener.onBoundsChanged(16, (int) dl_progress, dl_progress_downloaded_bytes, dl_progress_total_bytes);
	            	lastProgress = dl_progress;
	            	lastBytes = dl_progress_downloaded_bytes;
				} else {
					stalledCount++;
				}
				// Stopping here does not free the package slot; the completion receiver does that.
				if (dl_progress >= 100 || dl_status == DownloadManager.STATUS_SUCCESSFUL || dl_status == DownloadManager.STATUS_FAILED) {
					myTimer.cancel();
					myTimer.purge();
				}

		        //treat stalled count
				if (stalledCount >= maxStalledCount) {
					myTimer.cancel();
					myTimer.purge();
					downloadingPackages.remove(target.packageName);
					// A stall is reported to the listener as a download failure.
					listener.onDownloadStateChanged(new DownloadStatus(DownloadStatus.DOWNLOAD_FAIL), target);
				}

	        }
	    }, 0, 1 * 1000);
	}

	public void download(String url, TargetApp target, boolean watchInstall) {

		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

		DebugLog.info(TAG, "URL: " + url);
		// if is market, start market app
		if (url.contains("market://") || url.contains("play.google.com")) {
			Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(market);
		} else {
			// A repeat request for a package already in progress is dropped, and an empty URL does
			// nothing.
			if (downloadingPackages.contains(target.packageName)) {
				DebugLog.error(TAG, "this app [" + target.packageName
						+ "] already downloading.");
				return;
			}

			if (url.length() != 0) {
				// Added before the cleanup, so this package's own .apk survives the loop; it is
				// deleted explicitly below.
				downloadingPackages.add(target.packageName);

				// 要求存放的路徑一定要存在，不然會出錯
				String path = context.getExternalFilesDir(
						Environment.DIRECTORY_DOWNLOADS).getPath();
				File targetDir = new File(path);
				// 如果目錄不存在時，建立此目錄
				if (!targetDir.exists()) {
					targetDir.mkdirs();
				} else {
					// 路徑已存在時，刪除資料夾下所有檔案
					File[] files = targetDir.listFiles();
					for (File f : files) {
						String n = f.getName();
						if (n.endsWith(".apk") && downloadingPackages.contains(n.substring(0, n.length() - 4))) {
							continue;
						}
						f.delete();
					}
				}

				// 要檢查APK是否存在，如存在砍除重新下載
				String apkPath = context.getExternalFilesDir(
						Environment.DIRECTORY_DOWNLOADS)
						+ "/" + target.packageName + ".apk";
				DebugLog.info(TAG, "apkPath: " + apkPath);
				final File apk = new File(apkPath);
				if (apk.exists()) {
					boolean delete = apk.delete();
					DebugLog.info(TAG, "Init Deleted APK: " + delete);
				}
				final Uri fileUri = Uri.parse(url);
				DownloadManager.Request request = new DownloadManager.Request(fileUri);
				request.setDestinationInExternalFilesDir(context,
						Environment.DIRECTORY_DOWNLOADS, target.packageName
								+ ".apk");

				/*
				 * Set the local destination for the downloaded file to a path
				 * within the application's external files directory
				 */
				final long downloadId = downloadManager.enqueue(request);

				// Polling starts with the id returned by enqueue, before the receivers are
				// registered.
				startProgressPolling(downloadId, target);
				
				IntentFilter install = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
				currentPackage = target.packageName;
				DownloadReceiver downloadReceiver = new DownloadReceiver(downloadId, target, fileUri){
					@Override
					public void onReceive(final Context context, Intent intent) {
						// The completion broadcast can concern any download, so the receiver
						// queries its own id. completed, set on success, makes later broadcasts do
						// nothing.
						if (!completed) {
							DownloadManager.Query query = new DownloadManager.Query();
							query.setFilterById(downloadId);
							Cursor c = downloadManager.query(query);
							if (c.moveToFirst()) {
								int columnIndex = c
										.getColumnIndex(DownloadManager.COLUMN_STATUS);
								int columnReason = c
										.getColumnIndex(DownloadManager.COLUMN_REASON);

								int status = c.getInt(columnIndex);
								int reason = c.getInt(columnReason);
								String action = intent.getAction();
								DebugLog.info(TAG, "reason:" + reason + " status: " + status + " action: " + action);
								if (status == DownloadManager.STATUS_SUCCESSFUL ) {
									if (!started) {
										//Job is not done(install)
										completed = true;
										Uri uri;
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
											uri = downloadManager.getUriForDownloadedFile(downloadId);
										} else {
											uri = Uri.fromFile(new File(apkPath));
										}
										DebugLog.info(TAG, "file uri : " + uri);
										Intent openApkFileIntent = new Intent(Intent.ACTION_VIEW);
										openApkFileIntent.setDataAndType(uri, "application/vnd.android.package-archive");
										// The read grant lets the installer open the content URI.
										openApkFileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
										Downloader.this.context.startActivity(openApkFileIntent);
										downloadingPackages.remove(target.packageName);
										started = true;
									}

									listener.onDownloadStateChanged(
											new DownloadStatus(
													DownloadStatus.DOWNLOAD_SUCCESS),
											target);
									// Each receiver unregisters itself after success or failure,
									// so it handles a single download.
									Downloader.this.context.getApplicationContext().unregisterReceiver(this);
								} else if (status == 16 /*DownloadManager.STATUS_FAILED*/) {
									boolean delete = SdkUtils.deleteFileByPath(apkPath);
									DebugLog.info(TAG, "Status_Failed Deleted APK: " + delete);
									listener.onDownloadStateChanged(new DownloadStatus(
											DownloadStatus.DOWNLOAD_FAIL), target);
									downloadingPackages.remove(target.packageName);
									Downloader.this.context.getApplicationContext().unregisterReceiver(this);
								} 

							}
							c.close();
						}
					}
				};

				DownloadReceiver packageReceiver = new DownloadReceiver(downloadId, target, fileUri){
					@Override
					public void onReceive(final Context context, Intent intent) {
						// ACTION_PACKAGE_ADDED fires for any package. The URI's scheme-specific
						// part is the package name, so only the target's install is handled.
						if (intent.getData() == null || !target.packageName.equals(intent.getData().getSchemeSpecificPart())) {
							return;
						}
						Downloader.this.context.getApplicationContext().unregisterReceiver(this);
						// The APK file is removed once the package shows up as installed.
						boolean delete = SdkUtils.deleteFileByPath(apkPath);
						if(listener != null){
							listener.onDownloadStateChanged(
									new DownloadStatus(DownloadStatus.INSTALL_SUCCESS),
									target);
						}
						currentPackage = "";
					}
				};
				// Both receivers are registered on the application context, so they are not tied
				// to the caller's context, and each unregisters itself when done.
				context.getApplicationContext().registerReceiver(downloadReceiver,install);
				// Without watchInstall, INSTALL_SUCCESS is never reported and the APK is not
				// deleted on install.
				if (watchInstall) {
					IntentFilter uninstall = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
					uninstall.addDataScheme("package");
					context.getApplicationContext().registerReceiver(packageReceiver, uninstall);
				}

			}
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}
}
