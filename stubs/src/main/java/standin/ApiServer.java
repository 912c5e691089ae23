/*
 * Stand-in for the maker's API, page and download hosts, which cannot be had here: a plain local
 * HTTP server. It answers each request path from a data folder (the file at the same path, with
 * ".json" added when the path has no file of its own, e.g. /api/nativeIndex/v2/ -> api/nativeIndex/v2.json),
 * or from a body that a test put for that path, and answers a path it has no data for with an
 * error envelope. It records what each request sent. It holds no server logic of its own.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ApiServer {

    /** One request as it reached the server. */
    public static class Recorded {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Recorded(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final HttpServer server;
    private final File dataDir;
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    private final List<Recorded> requests = Collections.synchronizedList(new ArrayList<Recorded>());

    private ApiServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on the given port (0: a free one) that answers from dataDir (may be null). */
    public static ApiServer start(File dataDir, int port) throws IOException {
        return new ApiServer(dataDir, port);
    }

    /** The base URL that the app's server setting takes, e.g. http://127.0.0.1:40123 */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers the path with this body from now on, before the data folder. */
    public void put(String path, String body) {
        bodies.put(normalize(path), body);
    }

    public List<Recorded> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The last request that went to the path, or null. */
    public Recorded last(String path) {
        String p = normalize(path);
        List<Recorded> all = requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (normalize(all.get(i).path).equals(p)) {
                return all.get(i);
            }
        }
        return null;
    }

    public void stop() {
        server.stop(0);
    }

    private static String normalize(String path) {
        return path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, UTF8), params);
        }
        requests.add(new Recorded(exchange.getRequestMethod(), path, params));

        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] answer;
        String put = bodies.get(normalize(path));
        File file = fileFor(path);
        if (put != null) {
            answer = put.getBytes(UTF8);
        } else if (file != null) {
            answer = Files.readAllBytes(file.toPath());
            contentType = contentType(file.getName());
        } else {
            status = 404;
            answer = ("{\"c\":-1,\"msg\":\"no data for " + path + "\",\"d\":null}").getBytes(UTF8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private File fileFor(String path) {
        if (dataDir == null || path.contains("..")) {
            return null;
        }
        File exact = new File(dataDir, path);
        if (exact.isFile()) {
            return exact;
        }
        File json = new File(dataDir, normalize(path) + ".json");
        return json.isFile() ? json : null;
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
