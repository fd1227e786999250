/*
 * Carries the package name that names a downloaded APK file and tracks its download.
 */
package tw.com.telrorix.download;

public class TargetApp {
	public String packageName;
	public TargetApp(String packageName) {
		this.packageName = packageName;
	}
}
