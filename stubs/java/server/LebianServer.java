/*
 * The Lebian update server's part of the stand-in server, at the root the app's setting names
 * (LEBIAN_SERVER_URL = <server>/lebian/, read by SettingsStore.getServerUrl()):
 *   chksdkupdate.php  the listpack of the published module zips newer than the versions the client sends
 *                     (mainver, mustver, uiver, compver), each with its URL, version, size and md5;
 *                     503 while failures > 0
 *   sdk/<zip>         the module zips, whole or from a Range (206)
 *   getbk.php         the domain list: a suffix that puts the hosts the SDK builds (<secid>rcn<suffix>) on
 *                     this machine (.localhost)
 *   sdkstatistics.php error reports (Base64 JSON in data), kept in reports
 * publish(tp, version) puts a module zip on the server: the zip holds the module's jar, whose manifest carries the
 * version. Nothing is published at start: the app's shipped jars are the newest.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LebianServer {
    public static final String ROOT = "/lebian/";
    private static final String[][] MODULES = {
            {"main", "mainver", "assetsonly.jar"}, {"must", "mustver", "lbmust.jar"},
            {"ui", "uiver", "lbui.jar"}, {"vm", "compver", "lbvmrt.jar"}};

    /** A module zip on the server; md5 is what the listpack announces. */
    public static class Module {
        public final String tp;
        public final int version;
        public final byte[] zip;
        public final String path;
        public String md5;
        /** The requests for the zip so far. */
        public volatile int served;

        Module(String tp, int version, byte[] zip) {
            this.tp = tp;
            this.version = version;
            this.zip = zip;
            this.path = ROOT + "sdk/" + tp + "-" + version + ".zip";
            this.md5 = md5(zip);
        }
    }

    /** The published modules by type (main, must, ui, vm). */
    public static final Map<String, Module> modules = new ConcurrentHashMap<>();
    /** The number of checks still to answer 503 (a server in trouble), 0 normally. */
    public static volatile int failures;
    /** The error reports received, decoded. */
    public static final List<JSONObject> reports = new ArrayList<>();

    static void register(final StandInServer server) {
        server.route(ROOT + "chksdkupdate.php", new StandInServer.Route() {
            @Override
            public StandInServer.Reply serve(HttpExchange exchange, byte[] body) {
                print(exchange);
                if (failures > 0) {
                    failures--;
                    return new StandInServer.Reply(503, "text/plain", new byte[0]);
                }
                Map<String, String> query = query(exchange);
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack>");
                for (String[] module : MODULES) {
                    Module published = modules.get(module[0]);
                    if (published != null && published.version > parse(query.get(module[1]))) {
                        xml.append("<info tp=\"").append(published.tp).append("\" flag=\"0\" source=\"")
                                .append(server.url(published.path.substring(1))).append("\" vcode=\"")
                                .append(published.version).append("\" vsize=\"").append(published.zip.length)
                                .append("\" vmd5=\"").append(published.md5).append("\"/>");
                    }
                }
                return xml(xml.append("</listpack>").toString());
            }
        });
        server.route(ROOT + "getbk.php", new StandInServer.Route() {
            @Override
            public StandInServer.Reply serve(HttpExchange exchange, byte[] body) {
                print(exchange);
                String suffix = ".localhost:" + StandInServer.PORT + ROOT;
                return xml("<dlist sn=\"" + suffix + "\" ln=\"" + suffix + "\" sl=\"0\"/>");
            }
        });
        server.route(ROOT + "sdkstatistics.php", new StandInServer.Route() {
            @Override
            public StandInServer.Reply serve(HttpExchange exchange, byte[] body) throws Exception {
                String data = query(exchange).get("data");
                JSONObject report = new JSONObject(new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8));
                synchronized (reports) {
                    reports.add(report);
                }
                System.out.println("server: lebian report " + report);
                return xml("");
            }
        });
    }

    /** Puts a zip of the module's jar, at this version, on the server. */
    public static synchronized Module publish(String tp, int version) throws Exception {
        String jarName = null;
        for (String[] module : MODULES) {
            jarName = module[0].equals(tp) ? module[2] : jarName;
        }
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, String.valueOf(version));
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        new JarOutputStream(jar, manifest).close();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(jarName));
            out.write(jar.toByteArray());
        }
        final Module module = new Module(tp, version, zip.toByteArray());
        StandInServer.start().route(module.path, new StandInServer.Route() {
            @Override
            public StandInServer.Reply serve(HttpExchange exchange, byte[] body) {
                print(exchange);
                module.served++;
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (range == null || !range.startsWith("bytes=")) {
                    return new StandInServer.Reply(200, "application/zip", module.zip);
                }
                int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                byte[] part = java.util.Arrays.copyOfRange(module.zip, Math.min(from, module.zip.length), module.zip.length);
                exchange.getResponseHeaders().set("Content-Range",
                        "bytes " + from + "-" + (module.zip.length - 1) + "/" + module.zip.length);
                return new StandInServer.Reply(206, "application/zip", part);
            }
        });
        modules.put(tp, module);
        return module;
    }

    private static void print(HttpExchange exchange) {
        String range = exchange.getRequestHeaders().getFirst("Range");
        System.out.println("server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                + (range != null ? " " + range : ""));
    }

    private static StandInServer.Reply xml(String text) {
        return new StandInServer.Reply(200, "text/xml; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number);
        } catch (Exception e) {
            return -1;
        }
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                params.put(eq < 0 ? pair : pair.substring(0, eq),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
