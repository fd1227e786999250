package com.fenrimex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time in whole seconds since the epoch, the unit the caches store.
 */
public class Clock {

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static String format(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(seconds * 1000));
    }

    public static String formatTime(long seconds) {
        return seconds == 0 ? "none" : format(seconds);
    }
}
