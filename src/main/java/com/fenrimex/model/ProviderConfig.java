/*
 * Holds one ad provider's app id and key and turns its short class name into a full provider class
 * name. parseList builds one entry per array element and throws JSONException when any element
 * lacks class_name, app_id or app_key, so one bad element rejects the whole list.
 */
package com.fenrimex.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProviderConfig {

    public String className;
    public String appId;
    public String appKey;

    /**
     * className must be non-empty. Its first letter is capitalised, so "foo" gives
     * "com.fenrimex.provider.FooProvider".
     */
    public String getProviderName() {
        // toCharArray returns a copy, so capitalising it leaves className unchanged.
        char c[] = className.toCharArray();
        c[0] = Character.toUpperCase(c[0]);
        return String.format("%s%s%s", "com.fenrimex.provider.", String.valueOf(c), "Provider");
    }

    public static ArrayList<ProviderConfig> parseList(JSONArray arr) throws JSONException {
        ArrayList<ProviderConfig> configs = new ArrayList<>(arr.length());
        for (int i = 0, len = arr.length(); i < len; i++) {
            JSONObject jsonObject = arr.getJSONObject(i);
            ProviderConfig config = new ProviderConfig();
            config.className = jsonObject.getString("class_name");
            config.appId = jsonObject.getString("app_id");
            config.appKey = jsonObject.getString("app_key");
            configs.add(config);
        }
        return configs;
    }
}
