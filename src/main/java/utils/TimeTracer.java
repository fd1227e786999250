/*
 * Measures elapsed wall-clock time between paired calls on a lazily created shared instance.
 * recordStart stores the current milliseconds under a key built from the calling class's simple
 * name and method name. logElapsed rebuilds the same key from its own caller and logs the
 * difference through AppLogger. Both return at once while enabled is false. recordStartFor stores
 * under an explicit key, which logElapsed finds only if it matches the Class.method form.
 */
package utils;

import java.util.HashMap;
import java.util.Map;

public class TimeTracer {
    private Map<String, Long> startTimes = new HashMap<>();

    private static TimeTracer instance;
    private boolean enabled = false;

    public static TimeTracer getInstance() {
        if (instance == null) {
            instance = new TimeTracer();
        }
        return instance;
    }

    // Logs the time since recordStart() was called from the same calling method
    public void logElapsed() {
        if (!enabled) {
            return;
        }
        String callingClass = Thread.currentThread().getStackTrace()[3].getClassName();
        callingClass = callingClass.substring(callingClass.lastIndexOf(".") + 1);
        // A call from com.app.MainActivity.onCreate gives the key MainActivity.onCreate, so
        // overloads that share a method name share one key.
        String timeKey = callingClass + "." + Thread.currentThread().getStackTrace()[3].getMethodName();
        Long startTime = startTimes.get(timeKey);
        // With a stored start of 1000 and a current time of 1250, this logs 250.
        long timeElapsed = java.lang.System.currentTimeMillis() - startTime;
        AppLogger.logDebug("TimeTraceUtil", timeKey + " | time > " + timeElapsed);
    }

    // Records the start time keyed by the calling class and method
    public void recordStart() {
        if (!enabled) {
            return;
        }
        String callingClass = Thread.currentThread().getStackTrace()[3].getClassName();
        callingClass = callingClass.substring(callingClass.lastIndexOf(".") + 1);
        String timeKey = callingClass + "." + Thread.currentThread().getStackTrace()[3].getMethodName();
        final long startTime = java.lang.System.currentTimeMillis();
        // A second recordStart from the same method overwrites the earlier start time.
        startTimes.put(timeKey, startTime);
    }

    public void recordStartFor(String key) {
        if (!enabled) {
            return;
        }
        final long startTime = java.lang.System.currentTimeMillis();
        startTimes.put(key, startTime);

    }
}
