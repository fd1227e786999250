/*
 * Static shared state: a string map and the enabled flag that DebugLogger checks.
 */
package tw.com.solvalix.messagescenter;

import java.util.HashMap;
import java.util.Map;

public class Settings2 {
  protected static final Map<String, String> cache = new HashMap();
  public static boolean enabled;
}
