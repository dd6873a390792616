/*
 * Stand-in for the servers the app talks to: the Quatetia SDK server and the Lebian update server, as one
 * local HTTP server on this machine, listening on 127.0.0.1:18090, the address the app's settings name
 * (manifest meta-data QUATETIA_SERVER_URL, ...). The console and the tests start it before the app boots.
 *
 * Quatetia wire format: a POST whose one form field holds Base64 JSON (flat, string values, with `event`);
 * the answer is Base64 JSON {resultCode, message, data}. on(event, ...) registers the answer of an event;
 * route(path, ...) serves any other path (pages, files, the Lebian XML). Every request is printed and kept.
 * State lives in memory and each answer is computed from the request.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer {
    /** The answer to one Quatetia event: {resultCode, message, data}. */
    public interface Event {
        JSONObject answer(JSONObject request) throws Exception;
    }

    /** The answer to a plain request on a path. */
    public interface Route {
        Reply serve(HttpExchange exchange, byte[] body) throws Exception;
    }

    public static class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply html(String page) {
            return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18090;
    private static final List<String> DEVICE_PARAMS = Arrays.asList("model", "imei", "androidid", "appVersionCode",
            "appVersionName", "sysVersionCode", "sysVersionName", "language", "screenSize", "package", "gid", "campaign",
            "af_campaign", "netType", "phoneMnc", "countryCode", "platform", "channel", "customerId", "versionType",
            "isRooted", "sdkVersion", "gpsToken", "requestId", "deviceBrand", "time", "signature", "appId");
    private static StandInServer instance;

    /** The Quatetia requests received, decoded, oldest first. */
    public final List<JSONObject> requests = new ArrayList<>();
    private final Map<String, Event> events = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final String base;

    private StandInServer(String base) {
        this.base = base;
    }

    /** Starts the server once. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                StandInServer server = new StandInServer("http://" + HOST + ":" + PORT + "/");
                CoreEvents.register(server);
                LoginEvents.register(server);
                LebianServer.register(server);
                PaymentEvents.register(server);
                VipEvents.register(server);
                HttpServer http = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
                http.createContext("/", server.handler());
                http.setExecutor(Executors.newCachedThreadPool());
                http.start();
                instance = server;
            } catch (Exception e) {
                throw new IllegalStateException("the stand-in server could not start", e);
            }
        }
        return instance;
    }

    public static StandInServer get() {
        return instance;
    }

    /** The URL of a path on this server. */
    public String url(String path) {
        return base + path;
    }

    public void on(String event, Event answer) {
        events.put(event, answer);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The requests received for an event, oldest first. */
    public synchronized List<JSONObject> requests(String event) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject request : requests) {
            if (event.equals(request.optString("event"))) {
                found.add(request);
            }
        }
        return found;
    }

    public static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("resultCode", 200).put("message", "ok").put("data", data == null ? new JSONObject() : data);
    }

    public static JSONObject fail(int code, String message) throws Exception {
        return new JSONObject().put("resultCode", code).put("message", message).put("data", new JSONObject());
    }

    private HttpHandler handler() {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Reply reply;
                try {
                    byte[] body = read(exchange.getRequestBody());
                    Route route = routes.get(exchange.getRequestURI().getPath());
                    reply = route != null ? route.serve(exchange, body) : event(body);
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
                exchange.getResponseHeaders().set("Content-Type", reply.type);
                exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        };
    }

    private Reply event(byte[] body) throws Exception {
        // <random name>=<Base64 JSON, percent-encoded>; '+' is a Base64 character here, not a space
        String form = new String(body, StandardCharsets.US_ASCII);
        String value = URLDecoder.decode(form.substring(form.indexOf('=') + 1).replace("+", "%2B"), "UTF-8");
        JSONObject request = new JSONObject(new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8));
        String event = request.optString("event");
        synchronized (this) {
            requests.add(request);
        }
        System.out.println("server: " + event + " " + fields(request));
        Event answer = events.get(event);
        JSONObject response = answer != null ? answer.answer(request) : fail(404, "unknown event " + event);
        return new Reply(200, "text/plain", Base64.getEncoder().encode(response.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** The request's own fields, URL-decoded, for the printed line: the device params every request carries are left out. */
    private static JSONObject fields(JSONObject request) throws Exception {
        JSONObject own = new JSONObject();
        for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!DEVICE_PARAMS.contains(key) && !request.optString(key).isEmpty()) {
                own.put(key, URLDecoder.decode(request.optString(key), "UTF-8"));
            }
        }
        own.remove("event");
        return own;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
