/*
 * Stand-in for the Quatetia SDK server's core events: the app config (`ipc`), the install / open / server / role
 * tracking, the custom events, and the ODM page (get-url) with the account's bound e-mail and phone, which the
 * page served here lets the player set. Each request's signature (HttpRequest.encrypt) is checked first.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class CoreEvents {
    /** The devices whose install was tracked (customerId). */
    public static final Set<String> installs = ConcurrentHashMap.newKeySet();
    /** The e-mail and phone bound to an account on the ODM page: accountId -> {bind_email, bind_phone}. */
    public static final Map<String, JSONObject> bindings = new ConcurrentHashMap<>();

    public static void register(final StandInServer server) {
        server.on("ipc", signed(new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                return StandInServer.ok(config(server));
            }
        }));
        server.on("tracking-install", signed(new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                installs.add(request.optString("customerId"));
                return StandInServer.ok(null);
            }
        }));
        StandInServer.Event tracked = signed(new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                return StandInServer.ok(null);
            }
        });
        for (String event : new String[]{"tracking-open", "tracking-server", "tracking-role", "tracking-customer-event",
                "tracking-customer-event-cp"}) {
            server.on(event, tracked);
        }
        server.on("tracking-open-server", signed(new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                // pay mode 1: the store's in-app payment
                return StandInServer.ok(new JSONObject().put("type", 1).put("level", request.optString("level")));
            }
        }));
        server.on("get-url", signed(new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                if (!"odm".equals(request.optString("action"))) {
                    return StandInServer.fail(404, "unknown action " + request.optString("action"));
                }
                String accountId = request.optString("accountId");
                JSONObject bound = bindings.containsKey(accountId) ? bindings.get(accountId) : new JSONObject();
                return StandInServer.ok(new JSONObject().put("url", server.url("odm?accountId=" + accountId))
                        .put("bind_email", bound.optString("bind_email")).put("bind_phone", bound.optString("bind_phone")));
            }
        }));
        server.route("/odm", new StandInServer.Route() {
            @Override
            public StandInServer.Reply serve(HttpExchange exchange, byte[] body) throws Exception {
                if ("POST".equals(exchange.getRequestMethod())) {
                    Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
                    bindings.put(form.get("accountId"), new JSONObject().put("bind_email", form.get("email"))
                            .put("bind_phone", form.get("phone")));
                    return StandInServer.Reply.html("<html><body><p>Saved.</p>"
                            + "<button onclick=\"java.closeWindow()\">Close</button></body></html>");
                }
                String query = exchange.getRequestURI().getRawQuery();
                String accountId = form(query == null ? "" : query).get("accountId");
                return StandInServer.Reply.html("<html><body><h3>Account " + accountId + "</h3>"
                        + "<form method=\"post\" action=\"odm\"><input type=\"hidden\" name=\"accountId\" value=\"" + accountId + "\">"
                        + "<input name=\"email\" placeholder=\"e-mail\"><input name=\"phone\" placeholder=\"phone\">"
                        + "<button type=\"submit\">Bind</button></form></body></html>");
            }
        });
    }

    /** The app config: data.json holds the server keys the SDK reads; every URL points at this server. */
    public static JSONObject config(StandInServer server) throws Exception {
        JSONObject json = new JSONObject()
                .put("adwid", "").put("adwlabel", "").put("trType", "af").put("trAppId", "standin-af-key")
                .put("isTrackingReport", 1)
                .put("policyVersion", "1").put("isClosePolicyHtml", "0").put("krAccountCenterEnable", "0")
                .put("isOpenFeedback", "1").put("level-event-list", "L10/L20/L30/L50/")
                .put("sumAmountEventList", new JSONObject().put("event_sum_amount_10", 10).put("event_sum_amount_100", 100).toString())
                .put("isOpenTPayment", "0").put("customerChannelName", "standin")
                .put("googleWebClientId", "").put("ShowHuaweiLoginOnly", "0").put("FBid", "standin-fb-app").put("FBclientToken", "standin-fb-token")
                .put("FBServiceType", "").put("googleId", "").put("naverId", "").put("isOpenHwLogin", "0")
                .put("backCancelDialogEnable", "1").put("isHideGuestLogin", "0").put("isShowCustomerService", "0")
                .put("userProtectHtml", server.url("terms")).put("privacyPolicyHtml", server.url("privacy"))
                .put("agreementHtml", server.url("agreement")).put("isOpenAccountDelete", "1").put("isOpenGamotaPayment", "0");
        return new JSONObject()
                .put("upload_url", server.url("upload")).put("net_analysis", "127.0.0.1")
                .put("waitCheckIps", new JSONArray().put(StandInServer.HOST).toString())
                .put("CSAMessageReport", server.url("api/message-report")).put("CSAMessageWord", server.url("api/message-word"))
                .put("CSAMessageUnreadCount", server.url("api/message-unread-count")).put("CSAOnline", server.url("api/online"))
                .put("CSAOnlineUploadImg", server.url("upload")).put("vipClubUrl", server.url("vip"))
                .put("json", json);
    }

    /** Answers only a request whose signature is the MD5 of its sorted "key=value&" pairs, as the app's signer makes it. */
    static StandInServer.Event signed(final StandInServer.Event event) {
        return new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                StringBuilder pairs = new StringBuilder();
                Set<String> keys = new TreeSet<>();
                for (Iterator<String> it = request.keys(); it.hasNext(); ) {
                    keys.add(it.next());
                }
                keys.remove("signature");
                for (String key : keys) {
                    pairs.append(key).append('=').append(request.getString(key)).append('&');
                }
                StringBuilder md5 = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(pairs.toString().getBytes(StandardCharsets.UTF_8))) {
                    md5.append(String.format("%02x", b));
                }
                if (!md5.toString().equals(request.optString("signature"))) {
                    return StandInServer.fail(401, "bad signature");
                }
                return event.answer(request);
            }
        };
    }

    static Map<String, String> form(String text) throws Exception {
        Map<String, String> values = new ConcurrentHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }
}
