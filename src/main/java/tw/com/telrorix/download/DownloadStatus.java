package tw.com.telrorix.download;

/**
 * Wraps one of four int codes that report download or install success or failure to
 * DownloadListener callbacks.
 */
public class DownloadStatus {
	public static int DOWNLOAD_SUCCESS = 0x01;
	public static int DOWNLOAD_FAIL = 0x02;
	public static int INSTALL_SUCCESS = 0x03;
	public static int INSTALL_FAIL = 0x04;

	private int status = 0;

	public DownloadStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

}
