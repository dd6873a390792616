/*
 * Stand-in for the Quatetia SDK server's account events: guest login (one guest account per device, customerId),
 * e-mail sign-up and sign-in, token login, third-party login (Facebook...) and Play Games login (gps-login), binding
 * an e-mail to an account (upgrade), password reset, and the account pages the app opens: account deletion (delete),
 * the profile (vip-profile) and the agreement (config agreementHtml), with the terms and privacy pages. Accounts live
 * in memory; passwords arrive as md5 and are compared so.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LoginEvents {
    /** The accounts: accountId -> {accountId, token, email, password (md5), thirdType, thirdId}. */
    public static final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    /** The guest account of each device: customerId -> accountId. */
    private static final Map<String, String> guests = new ConcurrentHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger(100000);

    public static void register(final StandInServer server) {
        server.on("guest", CoreEvents.signed(new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                String id = guests.get(request.optString("customerId"));
                JSONObject account = id == null ? null : accounts.get(id);
                if (account == null) {
                    account = create("", "", "", "");
                    guests.put(request.optString("customerId"), account.getString("accountId"));
                    return login(account, true);
                }
                return login(account, false);
            }
        }));
        server.on("signin", CoreEvents.signed(new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                JSONObject account = find("email", param(request, "email"));
                if (account == null) {
                    return StandInServer.fail(40004, "No account has this e-mail");
                }
                if (!account.getString("password").equals(request.optString("password"))) {
                    return StandInServer.fail(40005, "The password is wrong");
                }
                return login(account, false);
            }
        }));
        server.on("signup", CoreEvents.signed(new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                String email = param(request, "email");
                if (find("email", email) != null) {
                    return StandInServer.fail(40006, "This e-mail is already registered");
                }
                return login(create(email, request.optString("password"), "", ""), true);
            }
        }));
        server.on("token", CoreEvents.signed(new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                JSONObject account = session(request);
                return account == null ? expired() : login(account, false);
            }
        }));
        server.on("third", CoreEvents.signed(new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                String type = param(request, "thirdType");
                String user = param(request, "thirdId").isEmpty() ? param(request, "thirdAccessToken") : param(request, "thirdId");
                if (type.isEmpty() || user.isEmpty() || param(request, "thirdAccessToken").isEmpty()) {
                    return StandInServer.fail(40010, "The " + type + " login was not granted");
                }
                return third(type, user);
            }
        }));
        server.on("gps-login", CoreEvents.signed(new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                // Play Games' server auth code "pgs-<playerId>-<n>" exchanged for the player
                String code = param(request, "gpsToken");
                if (!code.startsWith("pgs-") || code.lastIndexOf('-') <= 4) {
                    return StandInServer.fail(40010, "The Play Games auth code is not valid");
                }
                return third("google_play", code.substring(4, code.lastIndexOf('-')));
            }
        }));
        server.on("upgrade", CoreEvents.signed(new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                JSONObject account = session(request);
                String email = param(request, "email");
                if (account == null) {
                    return expired();
                } else if (!account.getString("email").isEmpty()) {
                    return StandInServer.fail(40008, "This account already has an e-mail");
                } else if (find("email", email) != null) {
                    return StandInServer.fail(40006, "This e-mail is already registered");
                }
                account.put("email", email).put("password", request.optString("password"));
                guests.values().remove(account.getString("accountId"));
                return login(account, false);
            }
        }));
        server.on("password-reset-request", CoreEvents.signed(new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                return find("email", param(request, "email")) == null ? StandInServer.fail(40004, "No account has this e-mail")
                        : StandInServer.ok(null).put("message", "A password reset e-mail has been sent");
            }
        }));
        server.on("delete", CoreEvents.signed(new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                JSONObject account = session(request);
                return account == null ? expired() : StandInServer.ok(new JSONObject()
                        .put("url", server.url("account/delete?accountId=" + account.getString("accountId"))));
            }
        }));
        server.on("vip-profile", CoreEvents.signed(new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                JSONObject account = session(request);
                return account == null ? expired() : StandInServer.ok(new JSONObject()
                        .put("url", server.url("account/profile?accountId=" + account.getString("accountId"))));
            }
        }));
        server.route("/account/delete", new StandInServer.Route() {
            @Override
            public StandInServer.Reply serve(HttpExchange exchange, byte[] body) throws Exception {
                if ("POST".equals(exchange.getRequestMethod())) {
                    String id = CoreEvents.form(new String(body, StandardCharsets.UTF_8)).get("accountId");
                    if (id == null || accounts.remove(id) == null) {
                        return StandInServer.Reply.html("<html><body><p>No such account.</p></body></html>");
                    }
                    guests.values().remove(id);
                    // the page tells the app the account is gone
                    return StandInServer.Reply.html("<html><body onload=\"java.confirm()\"><p>Account deleted.</p></body></html>");
                }
                String id = CoreEvents.form(query(exchange)).get("accountId");
                return StandInServer.Reply.html("<html><body><h3>Delete account " + id + "?</h3>"
                        + "<form method=\"post\" action=\"delete\"><input type=\"hidden\" name=\"accountId\" value=\"" + id + "\">"
                        + "<button type=\"submit\">Delete</button></form><button onclick=\"java.closeWindow()\">Cancel</button></body></html>");
            }
        });
        server.route("/account/profile", new StandInServer.Route() {
            @Override
            public StandInServer.Reply serve(HttpExchange exchange, byte[] body) throws Exception {
                JSONObject account = accounts.get(String.valueOf(CoreEvents.form(query(exchange)).get("accountId")));
                return StandInServer.Reply.html("<html><body><h3>Account " + (account == null ? "unknown" : account.getString("accountId"))
                        + "</h3><p>E-mail: " + (account == null ? "" : account.getString("email")) + "</p>"
                        + "<button onclick=\"java.closeWindow()\">Close</button></body></html>");
            }
        });
        for (final String page : new String[]{"agreement", "terms", "privacy"}) {
            server.route("/" + page, new StandInServer.Route() {
                @Override
                public StandInServer.Reply serve(HttpExchange exchange, byte[] body) {
                    return StandInServer.Reply.html("<html><body><h3>The " + page + " of the game</h3>"
                            + (page.equals("agreement") ? "<button onclick=\"java.confirm()\">Agree</button>"
                            : "<button onclick=\"java.closeWindow()\">Close</button>") + "</body></html>");
                }
            });
        }
    }

    private static JSONObject create(String email, String password, String thirdType, String thirdId) throws Exception {
        String id = String.valueOf(ids.incrementAndGet());
        JSONObject account = new JSONObject().put("accountId", id).put("token", UUID.randomUUID().toString())
                .put("email", email).put("password", password).put("thirdType", thirdType).put("thirdId", thirdId);
        accounts.put(id, account);
        return account;
    }

    private static JSONObject third(String type, String user) throws Exception {
        for (JSONObject account : accounts.values()) {
            if (account.getString("thirdType").equals(type) && account.getString("thirdId").equals(user)) {
                return login(account, false);
            }
        }
        return login(create("", "", type, user), true);
    }

    private static JSONObject find(String key, String value) throws Exception {
        for (JSONObject account : accounts.values()) {
            if (!value.isEmpty() && account.getString(key).equalsIgnoreCase(value)) {
                return account;
            }
        }
        return null;
    }

    /** The account of the request's accountId, when its token is the account's. */
    private static JSONObject session(JSONObject request) throws Exception {
        JSONObject account = accounts.get(param(request, "accountId"));
        return account != null && account.getString("token").equals(param(request, "token")) ? account : null;
    }

    private static JSONObject expired() throws Exception {
        return StandInServer.fail(40007, "The login has expired, please log in again");
    }

    private static JSONObject login(JSONObject account, boolean created) throws Exception {
        return StandInServer.ok(new JSONObject().put("accountId", account.getString("accountId"))
                .put("token", account.getString("token")).put("email", account.getString("email"))
                .put("isRegister", created ? 1 : 0).put("thirdType", account.getString("thirdType")));
    }

    /** A request value (the app URL-encodes the values of each event's own parameters). */
    private static String param(JSONObject request, String key) throws Exception {
        return URLDecoder.decode(request.optString(key), "UTF-8");
    }

    private static String query(HttpExchange exchange) {
        return exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
    }
}
