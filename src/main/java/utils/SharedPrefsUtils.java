/*
 * Wraps the default PreferenceStore and writes one string under the fixed key "SharedPrefsUtils";
 * every getInstance call builds a new wrapper, so nothing is cached.
 */
package utils;

import android.content.Context;

import com.dalvevio.solvalix.test.manager.PreferenceStore;

/**
 * Keeps one locally saved value in the default preferences.
 */
public class SharedPrefsUtils {
    private final PreferenceStore store;

    private SharedPrefsUtils(Context context) {
        store = PreferenceStore.getDefaultStore(context);
    }

    public static SharedPrefsUtils getInstance(Context context) {
        return new SharedPrefsUtils(context);
    }

    public void save(String value) {
        store.putString("SharedPrefsUtils", value);
    }
}
