/*
 * Stand-in for the app's server: a small HTTP server on 127.0.0.1 that serves a data folder
 * (data/all.json, scenario files, images, news pages, the banner) and answers the purchase and
 * incentive POSTs. Start by hand: see README.md.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppServer {

    /** The incentive ids registered so far, in order. */
    public final List<String> incentives = new CopyOnWriteArrayList<String>();

    private final HttpServer http;
    private final File dataDir;

    private AppServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static AppServer start(int port, File dataDir) throws IOException {
        return new AppServer(port, dataDir);
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8));
                boolean result = false;
                if (path.equals("/purchase")) {
                    result = holdsScenario(form.get("productId"));
                } else if (path.equals("/incentive")) {
                    incentives.add(form.get("incentiveId"));
                    result = true;
                }
                answer(exchange, 200, new JSONObject().put("result", result).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = new File(dataDir, path);
            if (!file.isFile()) {
                answer(exchange, 404, new byte[0]);
                return;
            }
            answer(exchange, 200, Files.readAllBytes(file.toPath()));
        } catch (JSONException e) {
            answer(exchange, 500, new byte[0]);
        }
    }

    private boolean holdsScenario(String scenarioId) throws IOException, JSONException {
        JSONArray characters = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "data/all.json").toPath()),
                StandardCharsets.UTF_8)).getJSONArray("characters");
        for (int i = 0; i < characters.length(); i++) {
            JSONArray scenarios = characters.getJSONObject(i).getJSONArray("scenarios");
            for (int j = 0; j < scenarios.length(); j++) {
                if (scenarios.getJSONObject(j).getString("scenarioId").equals(scenarioId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Arguments: [port] [data folder]; defaults 18080 and stubs/server-data. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server-data");
        start(port, dir);
        System.out.println("Server stand-in on http://127.0.0.1:" + port + "/ serving " + dir.getAbsolutePath());
    }
}
