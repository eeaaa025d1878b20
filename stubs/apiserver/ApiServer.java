/*
 * Stand-in for the app's API server, written for this project, for runs and tests on 127.0.0.1.
 * The real server cannot be had here; this one serves only the endpoints the app calls, doing their
 * work on its own in-memory data, seeded from apiserver/seed.json at every start.
 *
 * Paths (base = baseUrl(), "http://127.0.0.1:PORT/"):
 *   base + "api/v4/<route>"   NetRestClient.post/post4/get/postJson   (BASE_URL = base + "api/")
 *   base + "files/update.apk" the update file that version/getversion points to
 * Replies are JSON {"status":0,"message":...,"data":...}; status 0 is success, any other is refused.
 * It uses no class of the app, only the JDK and org.json.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Backend backend;

    private ApiServer(int port) throws Exception {
        backend = new Backend(loadSeed(), this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "apiserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static ApiServer start(int port) {
        try {
            ApiServer s = new ApiServer(port);
            s.http.start();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("apiserver: cannot start on port " + port, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to this mobile (still valid or not), or null if none was sent. */
    public String lastCode(String mobile) { return backend.lastCode(mobile); }

    /** A stored result record (as the reply's record_id gave it), or null. */
    public JSONObject record(long recordId) { return backend.record(recordId); }

    public static void main(String[] args) throws Exception {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("apiserver listening on " + s.baseUrl());
        new CountDownLatch(1).await();
    }

    static void log(String line) { System.out.println("[apiserver] " + line); }

    private static JSONObject loadSeed() throws IOException {
        byte[] bytes;
        try (InputStream in = ApiServer.class.getResourceAsStream("/apiserver/seed.json")) {
            bytes = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/apiserver/seed.json"));
        }
        try {
            return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException("apiserver: bad seed.json", e);
        }
    }

    // ---- HTTP plumbing -------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/files/")) {
                byte[] file = backend.file(path.substring("/files/".length()));
                send(ex, file == null ? 404 : 200, "application/octet-stream",
                        file == null ? "not found".getBytes(StandardCharsets.UTF_8) : file);
                log(method + " " + path + " -> " + (file == null ? 404 : 200));
                return;
            }
            JSONObject p = new JSONObject();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            boolean json = type.contains("json");
            if (json && body.length > 0) {
                JSONObject b = new JSONObject(new String(body, StandardCharsets.UTF_8));
                for (java.util.Iterator<String> it = b.keys(); it.hasNext(); ) {
                    String k = it.next();
                    p.put(k, b.get(k));
                }
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.ISO_8859_1), p);
            }
            JSONObject reply;
            String route = null;
            if (path.startsWith("/api/v4/")) route = path.substring("/api/v4/".length());
            if (route == null || !Backend.ROUTES.contains(route)) {
                reply = null;
            } else if (!signOk(p, "POST".equals(method) && !json)) {
                reply = Backend.err(3, "签名校验失败");
            } else {
                reply = backend.route(route, p);
            }
            if (reply == null) {
                reply = Backend.err(404, "接口不存在");
                send(ex, 404, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
            log(method + " " + path + " -> status " + reply.opt("status") + " " + reply.optString("message"));
        } catch (Exception e) {
            log("error on " + ex.getRequestURI() + ": " + e);
            send(ex, 500, "application/json; charset=utf-8",
                    Backend.err(500, "服务器错误").toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Reads "a=1&b=2" (URL-encoded UTF-8) into p; a repeated key keeps its last value. */
    private static void parseForm(String raw, JSONObject p) throws Exception {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            p.put(k, v);
        }
    }

    /**
     * The app signs each form POST with "time", "channel" and "sign" (see its SafeUtils.getSign).
     * A form POST must carry a valid sign; any other request is checked only when it has one.
     */
    private boolean signOk(JSONObject p, boolean required) {
        String sign = p.optString("sign", "");
        if (sign.isEmpty()) return !required;
        String time = p.optString("time", "");
        String channel = p.optString("channel", "");
        String expected = md5(backend.seed.optString("sign_salt") + time).substring(12, 30)
                + md5(channel + time).substring(12, 26);
        return expected.equalsIgnoreCase(sign);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
