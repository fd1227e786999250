/*
 * String checks that accept null: emptiness and email format through Android's email pattern.
 */
package utils;

import android.util.Patterns;

public class StringUtil {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNullOrEmpty(String text) {
        return isEmpty(text);
    }

    public static boolean isValidEmail(String text) {
        return !isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /** Plain text as HTML: line breaks become <br>. */
    public static String toHtml(String text) {
        // "\r\n" is replaced first so that a Windows line break gives one <br> instead of two.
        return text == null ? "" : text.replace("\r\n", "<br>").replace("\n", "<br>");
    }
}
