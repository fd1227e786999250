/*
 * Orders string maps by the value each holds under AppConfig.BUNDLE_ITEM_TIME, using
 * String.compareTo.
 */
package tw.com.BelteTia.Fragments;

import com.dalvevio.solvalix.test.AppConfig;

import java.util.Comparator;
import java.util.HashMap;

class StringMapComparator implements Comparator<HashMap<String, String>> {
    @Override
    public int compare(final HashMap<String, String> a, final HashMap<String, String> b) {
        final String a_str = (String) a.get(AppConfig.BUNDLE_ITEM_TIME);
        final String b_str = (String) b.get(AppConfig.BUNDLE_ITEM_TIME);
        // A map without that key gives null here, and compareTo then throws NullPointerException.
        return a_str.compareTo(b_str);
    }
}
