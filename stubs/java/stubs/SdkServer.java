/*
 * Stand-in for the SDK's server: one small HTTP server on 127.0.0.1 at the port it is given, with
 * the apps it knows read from a JSON file (see stubs/apps.json). It answers init (the app's config,
 * 1549 for an unknown app id), fault, notices, report (keeping the events it gets), anti (a
 * visitor's minutes per device, counted from the device's first ask), the patch list and files,
 * and the help and verification pages.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkServer {
    private final HttpServer server;
    private final JSONObject data;
    private final List<JSONObject> reported = new CopyOnWriteArrayList<>();
    private final Map<String, Long> firstAsk = new ConcurrentHashMap<>();

    /**
     * Port 0 takes a free port; getUrl tells which.
     */
    public SdkServer(int port, File appsFile) throws Exception {
        this.data = new JSONObject(new String(Files.readAllBytes(appsFile.toPath()), StandardCharsets.UTF_8));
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route("/init", this::init);
        route("/fault", this::fault);
        route("/notice", this::notices);
        route("/report", this::report);
        route("/anti", this::anti);
        route("/patch", this::patch);
        this.server.createContext("/file/", this::file);
        this.server.createContext("/", exchange -> send(exchange, 200, ("<html><body>" + exchange.getRequestURI() + "</body></html>").getBytes(StandardCharsets.UTF_8)));
        this.server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + this.server.getAddress().getPort();
    }

    /**
     * The apps it knows, by app id; changes take effect on the next request.
     */
    public JSONObject app(String appId) {
        return this.data.optJSONObject("apps").optJSONObject(appId);
    }

    public JSONObject patches() {
        return this.data.optJSONObject("patches");
    }

    public List<JSONObject> getReported() {
        return this.reported;
    }

    public void stop() {
        this.server.stop(0);
    }

    private JSONObject init(JSONObject request) throws Exception {
        JSONObject app = app(request.optString("appId"));
        return app == null ? new JSONObject().put("code", 1549) : new JSONObject(app.getJSONObject("config").toString()).put("code", 200);
    }

    private JSONObject fault(JSONObject request) throws Exception {
        JSONObject app = app(request.optString("appId"));
        JSONObject fault = app == null ? null : app.optJSONObject("fault");
        return fault == null ? new JSONObject().put("code", 1) : new JSONObject(fault.toString()).put("code", 0);
    }

    private JSONObject notices(JSONObject request) throws Exception {
        JSONObject app = app(request.optString("appId"));
        JSONArray notices = app == null ? new JSONArray() : app.optJSONArray("notices");
        JSONArray answer = new JSONArray();
        for (int i = 0; notices != null && i < notices.length(); i++) {
            JSONObject notice = new JSONObject(notices.getJSONObject(i).toString());
            if (notice.has("imageUrl")) {
                notice.put("imageUrl", getUrl() + notice.getString("imageUrl"));
            }
            answer.put(notice);
        }
        return new JSONObject().put("code", 200).put("notices", answer);
    }

    private JSONObject report(JSONObject request) throws Exception {
        JSONArray events = request.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            this.reported.add(events.getJSONObject(i));
        }
        return new JSONObject().put("code", 200);
    }

    private JSONObject anti(JSONObject request) throws Exception {
        JSONObject app = app(request.optString("appId"));
        long first = this.firstAsk.computeIfAbsent(request.optString("deviceId"), id -> System.currentTimeMillis());
        long played = (System.currentTimeMillis() - first) / 60000;
        long allowed = app == null ? 0 : app.optLong("visitorMinutes", 60);
        return played < allowed ? new JSONObject().put("code", 200).put("minutesLeft", allowed - played) : new JSONObject().put("code", 404);
    }

    private JSONObject patch(JSONObject request) throws Exception {
        JSONObject patch = patches().optJSONObject(request.optString("appId"));
        if (patch == null || !patch.optString("versionCode").equals(request.optString("versionCode"))) {
            return new JSONObject().put("code", 404);
        }
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(fileBytes(patch.getString("file")))));
        return new JSONObject().put("code", 200).put("url", getUrl() + "/file/" + patch.getString("file")).put("md5", patch.optString("md5", md5));
    }

    private byte[] fileBytes(String name) {
        return Base64.getDecoder().decode(this.data.optJSONObject("files").optString(name));
    }

    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/file/".length());
        boolean known = this.data.optJSONObject("files").has(name);
        send(exchange, known ? 200 : 404, known ? fileBytes(name) : new byte[0]);
    }

    private static JSONObject body(HttpExchange exchange) throws Exception {
        return new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private interface Endpoint {
        JSONObject answer(JSONObject request) throws Exception;
    }

    /**
     * A JSON POST endpoint; a request it cannot read answers 500.
     */
    private void route(String path, Endpoint endpoint) {
        this.server.createContext(path, exchange -> {
            byte[] answer;
            try {
                answer = endpoint.answer(body(exchange)).toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                send(exchange, 500, new byte[0]);
                return;
            }
            send(exchange, 200, answer);
        });
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
