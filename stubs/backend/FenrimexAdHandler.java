// Stand-in for the Fenrimex ad server (https://ad.adnet.example/app/<key>/...), mounted at "/app/".
// GET /app/<key>/config answers the app's package and providers; GET /app/<key>/<type> answers the
// rules of that ad type, gathered from each provider's weighted units. Data: fenrimex-ads.json.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class FenrimexAdHandler implements HttpHandler {

    private static final List<String> TYPES = Arrays.asList(
            "banner", "interstitial", "video", "video_reward", "native", "webview", "interstitial_video");

    private final JSONObject apps;

    public FenrimexAdHandler() {
        try (InputStream in = open()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            apps = new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("fenrimex-ads.json", e);
        }
    }

    private static InputStream open() throws IOException {
        InputStream in = FenrimexAdHandler.class.getResourceAsStream("/backend/fenrimex-ads.json");
        return in != null ? in : new FileInputStream("stubs/backend/fenrimex-ads.json");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        // "", "app", key, type
        JSONObject app = parts.length == 4 ? apps.optJSONObject(parts[2]) : null;
        String body = null;
        try {
            if (app != null && "GET".equals(exchange.getRequestMethod())) {
                if ("config".equals(parts[3])) {
                    body = config(app).toString();
                } else if (TYPES.contains(parts[3])) {
                    body = new JSONObject().put("rules", rules(app, parts[3])).toString();
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject config(JSONObject app) throws JSONException {
        JSONArray providers = new JSONArray();
        JSONArray list = app.getJSONArray("providers");
        for (int i = 0; i < list.length(); i++) {
            JSONObject p = list.getJSONObject(i);
            providers.put(new JSONObject().put("class_name", p.getString("class_name"))
                    .put("app_id", p.getString("app_id")).put("app_key", p.getString("app_key")));
        }
        return new JSONObject().put("package", app.getString("package")).put("provider", providers);
    }

    private static JSONArray rules(JSONObject app, String type) throws JSONException {
        JSONArray rules = new JSONArray();
        JSONArray list = app.getJSONArray("providers");
        for (int i = 0; i < list.length(); i++) {
            JSONObject p = list.getJSONObject(i);
            JSONArray units = p.getJSONObject("units").optJSONArray(type);
            for (int j = 0; units != null && j < units.length(); j++) {
                JSONObject unit = units.getJSONObject(j);
                JSONObject rule = new JSONObject().put("class_name", p.getString("class_name"))
                        .put("unit_id", unit.getString("unit_id")).put("weight", unit.getDouble("weight"));
                if (unit.has("extra")) {
                    rule.put("extra", unit.getJSONObject("extra"));
                }
                rules.put(rule);
            }
        }
        return rules;
    }
}
