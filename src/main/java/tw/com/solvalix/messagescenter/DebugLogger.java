/*
 * Forwards debug, error and info messages to android.util.Log, but only while Settings2.enabled is
 * true; otherwise each call does nothing.
 */
package tw.com.solvalix.messagescenter;

import android.util.Log;

public class DebugLogger {
  public static void debug(String tag, String message) {
    if (Settings2.enabled)
      Log.d(tag, message);
  }

  public static void error(String tag, String message) {
    if (Settings2.enabled)
      Log.e(tag, message);
  }

  public static void info(String tag, String message) {
    if (Settings2.enabled)
      Log.i(tag, message);
  }
}
