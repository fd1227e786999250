/*
 * Formats epoch milliseconds as "yyyy/MM/dd HH:mm" in the default locale and time zone, using a
 * new formatter on every call.
 */
package com.dalvevio.solvalix.test.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Lottery times (epoch milliseconds) as text. */
public class DateFormatter {
    public static String format(long epochMillis) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(new Date(epochMillis));
    }
}
