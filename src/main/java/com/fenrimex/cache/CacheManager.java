/*
 * Caches provider configs and per-ad-type unit rules as JSON files in one folder under the app
 * cache directory, and mirrors them in memory. Saves write the raw JSON first, parse it back and
 * only then refresh memory. Loads check the in-memory timestamp, then the file's modification time
 * in seconds, and return null once Clock.now() is more than 600 past it, leaving the caller to
 * fetch and save fresh JSON. clearCache drops only memory and clearFiles only files.
 */
package com.fenrimex.cache;

import android.content.Context;

import com.fenrimex.ad.AdType;
import com.fenrimex.model.AdUnit;
import com.fenrimex.model.ProviderConfig;
import com.fenrimex.utils.Clock;
import com.fenrimex.utils.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CacheManager {

    /**
     * Per type, the time in seconds at which rules received its entry; both maps gain and lose a
     * type together.
     */
    private HashMap<AdType, Long> ruleTimes = new HashMap<>();
    private Map<AdType, List<AdUnit>> rules = new HashMap<>();
    private File cacheDir;

    /**
     * File time in seconds when configs was last filled; 0 means none loaded, and loadConfig then
     * skips its in-memory expiry check.
     */
    private long configModified;
    /**
     * getConfigs returns this object itself, so callers see saveConfig's clear and refill;
     * loadConfig swaps in a new list instead.
     */
    private ArrayList<ProviderConfig> configs = new ArrayList<>();
    private static final String tag = "a";

    public CacheManager(Context context, String path) {
        // A null or empty path falls back to a fixed default folder; mkdir creates only the last
        // level and its failure is ignored.
        if (path == null || path.length() == 0) {
            cacheDir = new File(context.getCacheDir(), "b82fc0acf1009adbd1f0ff197ba1f4e6");
        } else {
            cacheDir = new File(context.getCacheDir(), path);
        }

        if (!cacheDir.exists()) {
            if (cacheDir.mkdir()) {
                Logger.d(tag,"Create folder path: %s", cacheDir.toString());
            }
        }
    }

    /**
     * Lines are joined without their breaks; on an IOException the text read so far, possibly
     * empty, is returned, and callers treat empty as no data.
     */
    private String readFile(File file) {
        StringBuilder json = new StringBuilder();
        FileReader reader = null;
        try {
            reader = new FileReader(file);
            BufferedReader br = new BufferedReader(reader);
            String line;
            while ((line = br.readLine()) != null) {
                json.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return json.toString();
    }

    /**
     * VIDEO_REWARD, for example, maps to the file video_reward, so each type has its own rules
     * file beside config.
     */
    private String toFileName(AdType type) {
        return type.toString().toLowerCase();
    }

    public long getConfigModified() {
        return configModified;
    }

    public List<ProviderConfig> getConfigs() {
        return configs;
    }

    /**
     * Removes each direct entry of the folder, leaving memory untouched; listFiles gives null if
     * the folder is missing, and the log runs whether or not delete succeeded.
     */
    public void clearFiles() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
            Logger.d(tag,"Success storage cache: %s", file.toString());
        }
    }

    /**
     * lastModified() milliseconds divided by 1000 give whole seconds; 0 means no file.
     */
    public long getRuleTime(AdType type) {
        File file = new File(cacheDir, toFileName(type));
        if (file.exists()) {
            return file.lastModified() / 1000;
        }

        return 0;
    }

    public long getConfigFileTime() {
        File file = new File(cacheDir, "config");
        if (file.exists()) {
            return file.lastModified() / 1000;
        }

        return 0;
    }

    /**
     * FileWriter truncates an existing file; false is returned only on an IOException while
     * opening or writing.
     */
    private boolean writeFile(File file, String content) {
        Writer writer = null;
        try {
            writer = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(writer);
            bw.write(content);
            bw.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * A fresh in-memory copy is not returned; the file is always reread. With checkExpiredTTL
     * true, a file time of 1,000,000 and now 1,000,601 gives age 601 > 600, so memory is cleared
     * and null returned, while age 600 still passes. An expired file is not deleted; a missing,
     * empty or unparsable file also yields null.
     */
    public ArrayList<ProviderConfig> loadConfig(boolean checkExpiredTTL) {
        File file = new File(cacheDir, "config");
        long now = Clock.now();
        if (configModified != 0) {
            Logger.i(tag,"[Config] now time: %s last modify file time: %s", Clock.format(now), Clock.format(configModified));
            if (checkExpiredTTL) {
                if (now - configModified > 600L) {
                    // Set 0 and clear
                    configs.clear();
                    configModified = 0;
                    Logger.i(tag,"Expire time config cache delete");
                    return null;
                }
            }
        }

        // Shadows the field and stays null unless parsing succeeds; on success the field is
        // replaced by this same list.
        ArrayList<ProviderConfig> configs = null;
        if (file.exists()) {
            long lastModify = new Date(file.lastModified()).getTime() / 1000;
            Logger.i(tag,"[Config] now time: %s last modify file time: %s", Clock.format(now), Clock.format(lastModify));
            if (checkExpiredTTL) {
                if (now - lastModify > 600L) {
                    // Set 0 and clear
                    this.configs.clear();
                    configModified = 0;
                    Logger.i(tag,"Expire time config file cache delete");
                    Logger.i(tag,"Expire time config cache delete");
                    return null;
                }
            }
            String json = readFile(file);
            if (json.length() == 0) {
                Logger.w(tag,"Json content empty");
                return null;
            }
            try {
                JSONArray list = new JSONArray(json);
                configs = ProviderConfig.parseList(list);
                configModified = file.lastModified() / 1000;
                this.configs = configs;
                Logger.i(tag,"Hit config cache");
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.w(tag,"Parse json array fail");
            }
        }

        return configs;
    }

    /**
     * If the write fails or the JSON parses to no entries or throws, memory keeps the previous
     * configs although the file may already hold the new text, which the next loadConfig will
     * read.
     */
    public void saveConfig(String json) {
        File file = new File(cacheDir, "config");
        if (file.exists()) {
            Logger.i(tag,"File cache delete");
            file.delete();
        }

        try {
            boolean success = writeFile(file, json);
            if (success) {
                JSONArray list = new JSONArray(json);
                // Load again
                ArrayList<ProviderConfig> configs = ProviderConfig.parseList(list);
                if (configs != null && configs.size() != 0) {
                    this.configs.clear();
                    this.configs.addAll(configs);
                    configModified = file.lastModified() / 1000;
                } else {
                    Logger.w(tag,"Convert json array fail");
                    return;
                }
                Logger.i(tag,"Save cache: config");
                Logger.i(tag,"Write cache file: %s success", file.toString());
            } else {
                Logger.w(tag,"Write cache file: %s fail", file.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.w(tag,"Parse json array fail");
        }
    }

    /**
     * A memory entry is served until it is more than 600 old; expiry deletes the file and both
     * memory entries. Without one, a file aged 600 or less is parsed and cached.
     */
    public List<AdUnit> loadRules(AdType type) {
        File file = new File(cacheDir, toFileName(type));
        long now = Clock.now();
        if (ruleTimes.containsKey(type)) {
            long modified = ruleTimes.get(type);
            Logger.i(tag,"[Rule] now time: %s last modify file time: %s", Clock.format(now), Clock.format(modified));
            if (now - modified > 600L) {
                file.delete();
                ruleTimes.remove(type);
                rules.remove(type);
                Logger.i(tag,"Expire time rule cache delete");
                return null;
            }

            return rules.get(type);
        }

        ArrayList<AdUnit> list = null;
        if (file.exists()) {
            long lastModify = new Date(file.lastModified()).getTime() / 1000;
            Logger.i(tag,"[Rule] now time: %s last modify file time: %s", Clock.format(now), Clock.format(lastModify));
            if (now - lastModify > 600L) {
                file.delete();
                ruleTimes.remove(type);
                rules.remove(type);
                Logger.i(tag,"Expire time rule file cache delete");
                Logger.i(tag,"Expire time rule cache delete");
                return null;
            }

            String json = readFile(file);
            if (json.length() == 0) {
                Logger.w(tag,"Json content empty");
                return null;
            }

            try {
                JSONArray jsonArray = new JSONArray(json);
                list = AdUnit.parseList(jsonArray);
                Logger.i(tag,"Hit cache: %s", type.toString());
                // An empty array still gets cached here, whereas saveRules refuses empty lists.
                if (list != null) {
                    // Stamped with the current time, not the file time, so a file 500 seconds old
                    // when loaded stays usable from memory for 600 more.
                    ruleTimes.put(type, new Date().getTime() / 1000);
                    rules.put(type, list);
                    Logger.i(tag,"Save cache: %s", type.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.w(tag,"Parse json array fail");
            }
        }

        return list;
    }

    /**
     * The memory entry changes only when the written JSON parses to a non-empty list, stamped with
     * the new file's time; otherwise an older entry keeps being served until it expires.
     */
    public void saveRules(AdType type, String json) {
        File file = new File(cacheDir, toFileName(type));
        if (file.exists()) {
            Logger.i(tag,"File cache delete");
            file.delete();
        }

        try {
            boolean success = writeFile(file, json);
            if (success) {
                JSONArray jsonArray = new JSONArray(json);
                // Load again
                ArrayList<AdUnit> list = AdUnit.parseList(jsonArray);
                if (list != null && list.size() != 0) {
                    rules.put(type, list);
                    ruleTimes.put(type, file.lastModified() / 1000);
                } else {
                    Logger.w(tag,"Convert json array fail");
                    return;
                }
                Logger.i(tag,"Save cache: %s", type.toString());
                Logger.i(tag,"Write cache file: %s success", file.toString());
            } else {
                Logger.w(tag,"Write cache file: %s fail", file.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.w(tag,"Parse json array fail");
        }
    }

    /**
     * Files remain, so later loads read back any younger than 600.
     */
    public void clearCache() {
        Logger.i(tag,"Delete cache");
        ruleTimes.clear();
        rules.clear();
        configModified = 0;
        configs.clear();
    }
}
