/*
 * Stand-in for the Quatetia SDK server's VIP and customer-service parts: the VIP club page (`vip-club` gives its URL;
 * the page's buttons call the app's `java` bridge and it shows the path setUploadPath hands it), the image upload at
 * the config's upload_url / CSAOnlineUploadImg (multipart: the picture as part "img", the signed request as Base64
 * JSON in the other part; the answer's data is the URL the picture is then served at), and the messages sent to
 * customer service (`message-report`).
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VipEvents {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    public static void register(final StandInServer server) {
        server.on("vip-club", CoreEvents.signed(new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                return StandInServer.ok(new JSONObject().put("url", server.url("vip?accountId=" + request.optString("accountId"))));
            }
        }));
        server.route("/vip", new StandInServer.Route() {
            @Override
            public StandInServer.Reply serve(HttpExchange exchange, byte[] body) throws Exception {
                String query = exchange.getRequestURI().getRawQuery();
                return StandInServer.Reply.html("<html><body><h3>VIP club</h3><p>Account "
                        + CoreEvents.form(query == null ? "" : query).get("accountId") + "</p>"
                        + "<button onclick=\"java.uploadImages(3)\">Upload pictures</button>"
                        + "<button onclick=\"java.openCustomerService()\">Customer service</button>"
                        + "<button onclick=\"java.openBrowser(location.href)\">Open in the browser</button>"
                        + "<button onclick=\"java.closeVipWindow()\">Close</button><p id=\"uploaded\"></p>"
                        + "<script>function setUploadPath(path) { document.getElementById('uploaded').textContent = path; }</script>"
                        + "</body></html>");
            }
        });
        server.on("message-report", CoreEvents.signed(new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                return StandInServer.ok(null).put("message", "Customer service will answer you soon");
            }
        }));
        server.route("/upload", new StandInServer.Route() {
            @Override
            public StandInServer.Reply serve(HttpExchange exchange, byte[] body) throws Exception {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                // the parts, bytes kept as ISO-8859-1 characters
                String[] parts = new String(body, StandardCharsets.ISO_8859_1).split("--" + type.substring(type.indexOf("boundary=") + 9));
                byte[] picture = null;
                JSONObject request = null;
                for (String part : parts) {
                    int end = part.indexOf("\r\n\r\n");
                    Matcher name = NAME.matcher(end < 0 ? "" : part.substring(0, end));
                    if (name.find()) {
                        String content = part.substring(end + 4, part.length() - 2);
                        if (name.group(1).equals("img")) {
                            picture = content.getBytes(StandardCharsets.ISO_8859_1);
                        } else {
                            request = new JSONObject(new String(Base64.getMimeDecoder().decode(content), StandardCharsets.UTF_8));
                        }
                    }
                }
                final byte[] image = picture;
                synchronized (server) {
                    server.requests.add(request);
                }
                System.out.println("server: " + request.optString("event") + " {\"ext\":\"" + request.optString("ext") + "\",\"img\":\""
                        + image.length + " bytes\"}");
                JSONObject answer = CoreEvents.signed(new StandInServer.Event() {
                    @Override
                    public JSONObject answer(JSONObject request) throws Exception {
                        String path = "/images/" + UUID.randomUUID() + "." + request.optString("ext");
                        server.route(path, new StandInServer.Route() {
                            @Override
                            public StandInServer.Reply serve(HttpExchange exchange, byte[] body) {
                                return new StandInServer.Reply(200, "application/octet-stream", image);
                            }
                        });
                        return StandInServer.ok(server.url(path.substring(1)));
                    }
                }).answer(request);
                return new StandInServer.Reply(200, "text/plain", Base64.getEncoder().encode(answer.toString().getBytes(StandardCharsets.UTF_8)));
            }
        });
    }
}
