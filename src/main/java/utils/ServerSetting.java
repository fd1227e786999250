package utils;

/**
 * The "solvalix.server" setting: when the system property is set (e.g. http://127.0.0.1:8080/),
 * it replaces the scheme and host of every backend URL the app builds; unset, URLs stay as given.
 */
public class ServerSetting {

    public static final String PROPERTY = "solvalix.server";

    public static String apply(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int path = url.indexOf('/', scheme + 3);
        String rest = path < 0 ? "" : url.substring(path + 1);
        return (server.endsWith("/") ? server : server + "/") + rest;
    }
}
