/*
 * Holds one alert: a title, subtitle, level and URL set at construction, plus a key, token,
 * timestamp and a list of item strings filled in later through setters.
 */
package tw.com.BelteTia.CustomSDK.DataStructures;

import java.util.ArrayList;

public class AlertItem {
    private String key;
    private String token;
    private String title;
    private String subtitle;
    private long timestamp;
    private int level;
    private ArrayList<String> items;
    private String url;

    /**
     * Short form that uses an empty subtitle.
     */
    public AlertItem(String title, int level, String url) {
        this(title, "", level, url);
    }

    public AlertItem(String title, String subtitle, int level, String url) {
        this.level = level;
        this.title = title;
        this.subtitle = subtitle;
        this.url = url;
        // Each alert starts with its own empty list, so addItem never sees null.
        this.items = new ArrayList<>();
    }

    public void addItem(String item) {
        items.add(item);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    public void setToken(String token) {
        this.token = token;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Swaps in a new empty list, so earlier items are dropped.
     */
    public void resetItems(){
        this.items = new ArrayList<>();
    }

    public int getLevel() {
        return level;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle(){
        return title;
    }
}
