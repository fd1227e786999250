/*
 * Wraps one SharedPreferences file with a single editor: every put, remove and clear is applied
 * immediately, and every read logs the key, the default and the result. Named stores are kept as
 * lazily created static instances, getStore opens a fresh wrapper for any file name, and clearAll
 * wipes five of the named files. Android returns the same SharedPreferences object for a given
 * name within a process, so a getStore wrapper and a static store of the same name see each
 * other's writes.
 */
package com.dalvevio.solvalix.test.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import tw.com.BelteTia.CustomSDK.DebugLog;

public class PreferenceStore {
    private final String tag = PreferenceStore.class.getName();

    private SharedPreferences prefs;
    /**
     * Created once per wrapper and reused; each write method applies its own change at once, so
     * nothing is batched across calls.
     */
    private SharedPreferences.Editor editor;

    private static PreferenceStore tokenStore;
    private static PreferenceStore defaultStore;

    private static PreferenceStore emulatorStore;
    private static PreferenceStore startTimeStore;
    private static PreferenceStore runTimeStore;
    private static PreferenceStore seqRecordStore;
    private static PreferenceStore missionStore;

    /**
     * The emulator store and the default store are left untouched.
     */
    public static void clearAll(Context context) {
        PreferenceStore.getTokenStore(context).clear();
        PreferenceStore.getAppStartTimeStore(context).clear();
        PreferenceStore.getAppRunTimeStore(context).clear();
        PreferenceStore.getAppSeqRecordStore(context).clear();
        PreferenceStore.getMissionStore(context).clear();
    }

    /**
     * Like the other named getters, this creates its store on first use and keeps it, so the
     * Context from that first call is the one used.
     */
    public static PreferenceStore getAppRunTimeStore(Context context) {
        if (runTimeStore == null) {
            runTimeStore = new PreferenceStore(context, "AppRunTime", Context.MODE_PRIVATE);
        }

        return runTimeStore;
    }

    public static PreferenceStore getAppSeqRecordStore(Context context) {
        if (seqRecordStore == null) {
            seqRecordStore = new PreferenceStore(context, "AppSeqRecord", Context.MODE_PRIVATE);
        }

        return seqRecordStore;
    }

    public static PreferenceStore getAppStartTimeStore(Context context) {
        if (startTimeStore == null) {
            startTimeStore = new PreferenceStore(context, "AppStartTime", Context.MODE_PRIVATE);
        }

        return startTimeStore;
    }

    public static PreferenceStore getEmulatorStore(Context context) {
        if (emulatorStore == null) {
            emulatorStore = new PreferenceStore(context, "FMC_DS_EMU", Context.MODE_PRIVATE);
        }
        return emulatorStore;
    }

    public static PreferenceStore getTokenStore(Context context) {
        if (tokenStore == null) {
            tokenStore = new PreferenceStore(context, "DalveVio_Token", Context.MODE_PRIVATE);
        }
        return tokenStore;
    }

    public static PreferenceStore getDefaultStore(Context context) {
        if (defaultStore == null) {
            defaultStore = new PreferenceStore(context);
        }
        return defaultStore;
    }

    public static PreferenceStore getMissionStore(Context context) {
        if (missionStore == null) {
            missionStore = new PreferenceStore(context, "Mission", Context.MODE_PRIVATE);
        }
        return missionStore;
    }

    /**
     * Not cached: each call builds a new wrapper, though the underlying file is shared by name.
     */
    public static PreferenceStore getStore(Context context, String name) {
        return new PreferenceStore(context, name, Context.MODE_PRIVATE);
    }

    public PreferenceStore(Context context, String prefsName, int mode) {
        prefs = context.getSharedPreferences(prefsName, mode);
        editor = prefs.edit();
    }

    /**
     * Opens the app's default preferences file rather than a named one.
     */
    public PreferenceStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }

    /**
     * Removes every key in the file, not only keys written through this wrapper.
     */
    public void clear() {
        DebugLog.debug(tag, "clearAll");
        editor.clear().apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        boolean finalValue = prefs.getBoolean(key, defaultValue);
        DebugLog.debug(tag, "getString key >> " + key + " || default >> " + defaultValue + " || finalValue >> " + finalValue);
        return finalValue;
    }

    public float getFloat(String key, float defaultValue) {
        float finalValue = prefs.getFloat(key, defaultValue);
        DebugLog.debug(tag, "getString key >> " + key + " || default >> " + defaultValue + " || finalValue >> " + finalValue);
        return finalValue;
    }

    /**
     * Returns defaultValue when the key is absent; MissionScheduler, for example, passes -1 to
     * detect a seq with no id yet.
     */
    public int getInt(String key, int defaultValue) {
        int finalValue = prefs.getInt(key, defaultValue);
        DebugLog.debug(tag, "getString key >> " + key + " || default >> " + defaultValue + " || finalValue >> " + finalValue);
        return finalValue;
    }

    public long getLong(String key, long defaultValue) {
        long finalValue = prefs.getLong(key, defaultValue);
        DebugLog.debug(tag, "getString key >> " + key + " || default >> " + defaultValue + " || finalValue >> " + finalValue);
        return finalValue;
    }

    /**
     * Counts entries of every type in the file. MissionScheduler.nextJobId numbers new job ids
     * with it, so any extra key in that file shifts the next id.
     */
    public int size2() {
        int size = prefs.getAll().size();
        DebugLog.debug(tag, "pref size > " + size);
        return size;
    }

    public String getString(String key, String defaultValue) {
        String finalValue = prefs.getString(key, defaultValue);
        DebugLog.debug(tag, "getString key >> " + key + " || default >> " + defaultValue + " || finalValue >> " + finalValue);
        return finalValue;
    }

    public void putFloat(String key, float value) {
        DebugLog.debug(tag, "put key >> " + key + " || value >> " + value);
        editor.putFloat(key, value).apply();
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a get
     * right after sees the new value.
     */
    public void putInt(String key, int value) {
        DebugLog.debug(tag, "put key >> " + key + " || value >> " + value);
        editor.putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        DebugLog.debug(tag, "put key >> " + key + " || value >> " + value);
        editor.putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        DebugLog.debug(tag, "put key >> " + key + " || value >> " + value);
        editor.putBoolean(key, value).apply();
    }

    public void putLong(String key, long value) {
        DebugLog.debug(tag, "put key >> " + key + " || value >> " + value);
        editor.putLong(key, value).apply();
    }

    /**
     * Removing a key that is not present leaves the file unchanged.
     */
    public void remove(String key) {
        DebugLog.debug(tag, "remove key > " + key);
        editor.remove(key).apply();
    }
}
