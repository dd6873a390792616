/*
 * Stand-in for the Quatetia SDK server's payment events: the game's product catalogue (trade-products), a new trade
 * id for each order (trade-id), the Google Play receipt check (google-play-verify: a receipt for a trade id issued
 * here is accepted once and the account's cumulative spend comes back in sum_amount; the trade id again answers
 * 40006, already delivered), the payment tracking (trade-tracking), the pre-registration reward (pre-activate), and
 * the third-party web payment (tpp) with the payment page it serves, whose button closes the window.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PaymentEvents {
    /** The game's products: id -> price in USD. Google Play (the billing stand-in) sells the same. */
    public static final Map<String, String> PRODUCTS = new LinkedHashMap<>();
    /** The trade ids issued: tradeId -> {productId, extra, receipt once verified}. */
    public static final Map<String, JSONObject> trades = new ConcurrentHashMap<>();
    /** The cumulative spend of each account, in USD. */
    public static final Map<String, Double> spent = new ConcurrentHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger(7000000);

    static {
        PRODUCTS.put("com.cy.xngame.gems60", "0.99");
        PRODUCTS.put("com.cy.xngame.gems330", "4.99");
        PRODUCTS.put("com.cy.xngame.gems1090", "14.99");
    }

    public static void register(final StandInServer server) {
        server.on("trade-products", CoreEvents.signed(new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                JSONArray products = new JSONArray();
                for (Map.Entry<String, String> product : PRODUCTS.entrySet()) {
                    products.put(new JSONObject().put("product_id", product.getKey()).put("price", product.getValue()));
                }
                return StandInServer.ok(products);
            }
        }));
        server.on("trade-id", CoreEvents.signed(new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                String productId = param(request, "productId");
                if (!PRODUCTS.containsKey(productId)) {
                    return StandInServer.fail(40001, "Unknown product " + productId);
                }
                return StandInServer.ok(new JSONObject().put("tradeId", trade(request)).put("productId", productId));
            }
        }));
        server.on("google-play-verify", CoreEvents.signed(new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                JSONObject trade = trades.get(param(request, "tradeId"));
                if (trade == null || param(request, "receipt").isEmpty()) {
                    return StandInServer.fail(40004, "No such order");
                }
                synchronized (trade) {
                    if (trade.has("receipt")) {
                        return StandInServer.fail(40006, "The order is already delivered");
                    }
                    trade.put("receipt", param(request, "receipt"));
                }
                String accountId = param(request, "accountId");
                double sum;
                synchronized (spent) {
                    sum = (spent.containsKey(accountId) ? spent.get(accountId) : 0) + Double.parseDouble(PRODUCTS.get(trade.getString("productId")));
                    spent.put(accountId, sum);
                }
                return StandInServer.ok(new JSONObject().put("tradeId", param(request, "tradeId")).put("sum_amount", String.valueOf(sum)));
            }
        }));
        StandInServer.Event noted = CoreEvents.signed(new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                return StandInServer.ok(null);
            }
        });
        server.on("trade-tracking", noted);
        server.on("pre-activate", noted);
        server.on("tpp", CoreEvents.signed(new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                return StandInServer.ok(new JSONObject().put("paymentUrl", server.url("pay?tradeId=" + trade(request))));
            }
        }));
        server.route("/pay", new StandInServer.Route() {
            @Override
            public StandInServer.Reply serve(HttpExchange exchange, byte[] body) throws Exception {
                JSONObject trade = trades.get(CoreEvents.form(String.valueOf(exchange.getRequestURI().getRawQuery())).get("tradeId"));
                return StandInServer.Reply.html("<html><body><h3>Pay for " + (trade == null ? "nothing" : trade.getString("productId"))
                        + "</h3><button onclick=\"java.closeWindow()\">Done</button></body></html>");
            }
        });
    }

    /** A new trade id for the request's order. */
    private static String trade(JSONObject request) throws Exception {
        String tradeId = String.valueOf(ids.incrementAndGet());
        trades.put(tradeId, new JSONObject().put("productId", param(request, "productId")).put("extra", param(request, "extra")));
        return tradeId;
    }

    private static String param(JSONObject request, String key) throws Exception {
        return URLDecoder.decode(request.optString(key), "UTF-8");
    }
}
