// Part of the stand-in for the app's backend (stubs/server): the HTTP plumbing on the JDK's built-in server,
// the routing, the {"code","msg","data"} envelope, the pictures, share-image address and campaign pages it serves.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in backend: listens on 127.0.0.1 only, answers every API call with HTTP 200 and a JSON envelope
 * computed from the request and its in-memory state (started from server-data.json).
 */
public final class StubServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final State state;
    private final Map<String, Api.Endpoint> routes = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private StubServer(int port) throws IOException {
        // The JDK server writes a reply's headers and body apart; without TCP_NODELAY each small reply waits ~40 ms
        // on the client's delayed ACK. Read once, when the first server of the JVM is made.
        if (System.getProperty("sun.net.httpserver.nodelay") == null) {
            System.setProperty("sun.net.httpserver.nodelay", "true");
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        state = new State("http://127.0.0.1:" + http.getAddress().getPort() + "/", State.readData());
        AccountHandlers.register(routes);
        RideHandlers.register(routes);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on the port (0 = a free port). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/" */
    public String getBaseUrl() {
        return state.base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** For tests: the SMS code last issued to the mobile and not yet used, or null. */
    public String lastCode(String mobile) {
        synchronized (state) {
            return state.issued.get(mobile);
        }
    }

    /** For tests: sets a value of the global config (min_version, last_version, ...). */
    public void setConfig(String key, String value) {
        synchronized (state) {
            state.data.getAsJsonObject("config").addProperty(key, value);
        }
    }

    /** For tests: gives the user of the mobile a new token, as a login elsewhere would. */
    public void renewToken(String mobile) {
        synchronized (state) {
            for (State.User u : state.users.values()) {
                if (mobile.equals(u.mobile)) {
                    u.token = AccountHandlers.newToken();
                }
            }
        }
    }

    /** For tests: the id of the user who sent the invitation of the order to the trip, or null. */
    public String invitedBy(String orderId, String tripId) {
        synchronized (state) {
            for (State.Invitation i : state.invitations) {
                if (i.orderId.equals(orderId) && i.tripId.equals(tripId)) {
                    return i.senderId;
                }
            }
            return null;
        }
    }

    public static void main(String[] args) {
        System.setProperty("java.awt.headless", "true");
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in backend listening on " + server.getBaseUrl());
    }

    // ---- plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String target = ex.getRequestURI().toString();
            int cut = target.indexOf('?');
            String path = cut < 0 ? target : target.substring(0, cut);
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/pic/")) {
                picture(ex, path.substring("/pic/".length()));
            } else if (path.equals("/share/image.php")) {
                shareImage(ex, query(ex));
            } else if (path.equals("/campaign/page.html")) {
                campaignPage(ex, query(ex));
            } else {
                api(ex, path, body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path, byte[] body) throws IOException {
        JsonObject reply = new JsonObject();
        synchronized (state) {
            try {
                Api.Endpoint endpoint = routes.get(path);
                if (endpoint == null) {
                    throw Api.fail(Api.PARAM_ERROR, "unknown endpoint " + path);
                }
                JsonElement parsed = body.length == 0 ? new JsonObject()
                        : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (!parsed.isJsonObject()) {
                    throw Api.fail(Api.PARAM_ERROR, "the body is not a JSON object");
                }
                JsonElement data = endpoint.call(new Api.Req(parsed.getAsJsonObject(), state));
                reply.addProperty("code", Api.SUCCESS);
                reply.addProperty("msg", "");
                reply.add("data", data);
            } catch (Api.Failure e) {
                reply.addProperty("code", e.code);
                reply.addProperty("msg", e.getMessage());
                reply.add("data", null);
            } catch (JsonParseException e) {
                reply.addProperty("code", Api.PARAM_ERROR);
                reply.addProperty("msg", "the body is not JSON");
                reply.add("data", null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply.addProperty("code", Api.DATA);
                reply.addProperty("msg", "server error: " + e);
                reply.add("data", null);
            }
        }
        int code = reply.get("code").getAsInt();
        System.out.println("[stub-server] " + ex.getRequestMethod() + " " + path + " -> " + code
                + (code == 0 ? "" : " " + reply.get("msg").getAsString()));
        json(ex, reply);
    }

    /** JSON with every non-ASCII character escaped, so the reply reads the same whatever charset the client decodes with. */
    private void json(HttpExchange ex, JsonElement reply) throws IOException {
        String text = gson.toJson(reply);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x80) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        send(ex, 200, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.US_ASCII));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(HttpExchange ex) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        String target = ex.getRequestURI().toString();
        int cut = target.indexOf('?');
        if (cut >= 0) {
            String raw = target.substring(cut + 1);
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    // ---- served by GET ----

    /** A stored picture (uploads, campaign pictures, the share image); 404 when unknown. */
    private void picture(HttpExchange ex, String name) throws IOException {
        State.Picture pic;
        synchronized (state) {
            pic = state.pictures.get(name);
        }
        if (pic == null) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, pic.type, pic.bytes);
        }
    }

    /**
     * The share-image address of a campaign's icon_url (id, u and s = QQ, QZone or WeChat; o and t as the template has
     * them): for QQ and QZone {"code":0,"data":[{"url":..}]}, for WeChat the picture itself.
     */
    private void shareImage(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject reply = new JsonObject();
        String picName = state.data.get("share_picture").getAsString();
        synchronized (state) {
            String s = q.get("s");
            if (AccountHandlers.campaign(state, String.valueOf(q.get("id"))) == null) {
                reply.addProperty("code", Api.PARAM_ERROR);
                reply.addProperty("msg", "no campaign " + q.get("id"));
            } else if (q.get("u") == null || !state.users.containsKey(q.get("u"))) {
                reply.addProperty("code", Api.NOT_USER_INFO);
                reply.addProperty("msg", "no user " + q.get("u"));
            } else if ("WeChat".equals(s)) {
                picture(ex, picName);
                return;
            } else if ("QQ".equals(s) || "QZone".equals(s)) {
                reply.addProperty("code", Api.SUCCESS);
                reply.addProperty("msg", "");
                JsonArray list = new JsonArray();
                JsonObject item = new JsonObject();
                item.addProperty("url", state.picUrl(picName));
                list.add(item);
                reply.add("data", list);
            } else {
                reply.addProperty("code", Api.PARAM_ERROR);
                reply.addProperty("msg", "unknown share type " + s);
            }
        }
        if (!reply.has("data")) {
            reply.add("data", null);
        }
        json(ex, reply);
    }

    /**
     * The campaign page the app opens in its WebView (id picks one campaign; without it, all of them). Each campaign's
     * share button calls the app's script bridge, app.shareDialog(title, content, url, picture), with the page itself
     * for this user and the share picture.
     */
    private void campaignPage(HttpExchange ex, Map<String, String> q) throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        StringBuilder body = new StringBuilder();
        String title = "近期活动";
        synchronized (state) {
            for (JsonElement e : state.data.getAsJsonObject("activity").getAsJsonArray("activities")) {
                JsonObject a = e.getAsJsonObject();
                if (q.get("id") != null && !q.get("id").equals(a.get("id").getAsString())) {
                    continue;
                }
                if (q.get("id") != null) {
                    title = a.get("title").getAsString();
                }
                body.append("<h3>").append(escape(a.get("title").getAsString())).append("</h3><p>")
                        .append(escape(a.get("content").getAsString())).append("</p><img src=\"")
                        .append(escape(state.withBase(a.get("pic_url").getAsString()))).append("\" width=\"100%\">")
                        .append("<button onclick=\"app.shareDialog('").append(escape(a.get("title").getAsString()))
                        .append("','").append(escape(a.get("content").getAsString())).append("','")
                        .append(escape(state.withBase(a.get("url").getAsString()).replace("{u}", String.valueOf(q.get("u")))))
                        .append("','").append(escape(state.picUrl(state.data.get("share_picture").getAsString())))
                        .append("')\">分享</button>");
            }
        }
        html.append(escape(title)).append("</title></head><body>").append(body).append("</body></html>");
        send(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
