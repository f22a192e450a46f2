package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the company portal that the app's tasks call (the real one can't be had here). It serves, on a
 * free loopback port, from portal-data.json beside it: login by a registered email, the latest version,
 * share content by id or link for an employee (with a short link made from the ids), and the files under files/.
 */
public class PortalStub {

    private static final Path HOME = Paths.get("stubs", "portal");
    private static String baseUrl;

    /** Starts the portal once and gives its base URL, the app's application URL setting. */
    public static synchronized String start() throws IOException {
        if (baseUrl == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                try {
                    handle(exchange);
                } catch (Exception e) {
                    throw new IOException(e);
                }
            });
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }
        return baseUrl;
    }

    private static void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", StandardCharsets.UTF_8));
        }
        JSONObject data = new JSONObject(Files.readString(HOME.resolve("portal-data.json")));
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        JSONObject answer = new JSONObject();
        int status = 200;
        if (path.startsWith("/files/")) {
            Path file = HOME.resolve("files").resolve(Paths.get(path).getFileName().toString());
            boolean found = Files.isRegularFile(file);
            send(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0]);
            return;
        } else if (path.equals("/api/login")) {
            JSONObject employee = find(data.getJSONArray("employees"), "email", query.get("email"));
            if (employee == null) {
                status = 404;
                answer.put("message", String.format(data.getString("unknownEmailMessage"), query.get("email")));
            } else {
                answer = employee.put("applicationUrl", base);
            }
        } else if (path.equals("/api/version")) {
            answer.put("version", data.getInt("version"));
        } else if (path.equals("/api/content")) {
            JSONObject content = find(data.getJSONArray("contents"), "contentId", query.get("contentId"));
            content = content != null ? content : find(data.getJSONArray("contents"), "link", query.get("contentId"));
            String employeeId = query.get("employeeId");
            if (content == null || find(data.getJSONArray("employees"), "employeeId", employeeId) == null) {
                status = 404;
                answer.put("message", "No content " + query.get("contentId") + " for employee " + employeeId);
            } else {
                String campaignId = query.get("campaignId");
                answer.put("fileUrl", base + "files/" + content.getString("file"))
                        .put("fileName", content.getString("file"))
                        .put("textContent", content.getString("text"))
                        .put("shortenedUrl", base + "s/" + content.getString("contentId") + "-" + employeeId
                                + (campaignId == null ? "" : "-" + campaignId));
            }
        } else {
            status = 404;
            answer.put("message", "Not found: " + path);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, status, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject find(JSONArray items, String key, String value) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString(key).equalsIgnoreCase(String.valueOf(value))) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }
}
