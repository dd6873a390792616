package com.quatetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cy.xngame.XNGameNativeActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.GameConsole;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.sdk.ConfigStore;
import app.sdk.PaymentWebDialog;
import app.sdk.SdkPerTest;
import server.CoreEvents;
import server.PaymentEvents;
import server.StandInServer;

/** The game's pay call through Google Play billing or the web payment, and the price map. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private XNGameNativeActivity game;
    private final String unique = Long.toString(System.nanoTime(), 36);

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void start() {
        // the Play account owns nothing and the player buys nothing unless a test says so
        BillingClient.owned.clear();
        BillingClient.nextPurchase = 0;
        UnityPlayer.messages.clear();
        game = GameConsole.start();
    }

    /** Logs in as a guest (or with a new e-mail account) and enters the game, as the game does before paying. */
    private String login(boolean guest) throws Exception {
        game.loginCustom("{\"server\":\"1\"}");
        GameConsole.settle();
        if (!guest) {
            GameConsole.findView("email_btn").performClick();
            ((TextView) GameConsole.findView("email_et")).setText(unique + "@example.com");
            ((TextView) GameConsole.findView("password_et")).setText("secret" + unique);
        }
        GameConsole.findView(guest ? "guest_btn" : "register_btn").performClick();
        String accountId = new JSONObject(new JSONObject(GameConsole.awaitSent("OnInlogS", 1)).getString("strParams")).getString("accountId");
        game.submitExtraData("{\"dataType\":3,\"roleId\":\"r" + unique + "\",\"roleName\":\"Hero\",\"roleLevel\":\"10\",\"zoneId\":1,"
                + "\"zoneName\":\"S1\",\"balance\":0,\"roleFight\":\"100\",\"vipLevel\":\"0\",\"roleSex\":1,\"roleJob\":1,"
                + "\"roleJobName\":\"Knight\",\"roleExtion\":\"{}\",\"roleCTime\":\"\",\"roleLevelMTime\":\"\"}");
        GameConsole.awaitRequest("tracking-open-server", "roleId", "r" + unique);
        GameConsole.settle();
        return accountId;
    }

    /** The game's pay call for its order of a product. */
    private void pay(String orderId, String productId) {
        game.pay("{\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId + "\",\"productName\":\"Gems\",\"productDesc\":\"Gems\","
                + "\"price\":499,\"buyNum\":1,\"coinNum\":330,\"serverId\":\"1\",\"serverName\":\"S1\",\"roleId\":\"r" + unique + "\","
                + "\"roleName\":\"Hero\",\"roleLevel\":10,\"payNotifyUrl\":\"\",\"vip\":\"0\",\"extension\":\"ext\"}");
        GameConsole.settle();
    }

    /** The server's requests of an event whose (URL-decoded) field has this value. */
    private static List<JSONObject> requests(String event, String field, String value) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject request : StandInServer.get().requests(event)) {
            if (value.equals(URLDecoder.decode(request.optString(field), "UTF-8"))) {
                found.add(request);
            }
        }
        return found;
    }

    private static int purchaseEvents(String value) {
        int count = 0;
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        synchronized (analytics) {
            for (FirebaseAnalytics.Logged logged : analytics.events) {
                count += logged.name.equals(FirebaseAnalytics.Event.PURCHASE) && value.equals(logged.params.getString("value"))
                        && "USD".equals(logged.params.getString("currency")) ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void payWithoutAPurchaseReportsFailureAfterTheServerIssuedATradeId() throws Exception {
        login(true);
        pay("G" + unique, "com.cy.xngame.gems60");
        assertEquals("{\"code\":\"-1\",\"msg\":\"The user canceled the purchase\"}", GameConsole.awaitSent("OnPaySuc", 1));
        // the order went to the server with the game's price and order id, then the failure was tracked
        JSONObject tradeId = GameConsole.awaitRequest("trade-id", "extra", "G" + unique);
        assertEquals("499", tradeId.getString("amount"));
        String trade = GameConsole.awaitRequest("trade-tracking", "trackingCustomerEvent", "fail").getString("tradeId");
        assertNotNull(PaymentEvents.trades.get(trade));
        assertTrue(requests("google-play-verify", "tradeId", trade).isEmpty());
        assertTrue(BillingClient.owned.isEmpty());
    }

    @Test
    public void aPurchaseIsVerifiedConsumedAndReportedWithTheGamesOrderId() throws Exception {
        String accountId = login(true);
        int purchases = purchaseEvents("4.99");
        BillingClient.nextPurchase = Purchase.PurchaseState.PURCHASED;
        pay("G" + unique, "com.cy.xngame.gems330");
        assertEquals("{\"code\":\"1\",\"orderID\":\"G" + unique + "\"}", GameConsole.awaitSent("OnPaySuc", 1));
        JSONObject verify = GameConsole.awaitRequest("google-play-verify", "extra", "G" + unique);
        assertEquals("true", verify.getString("isFirstVerify"));
        assertEquals(accountId, verify.getString("accountId"));
        String trade = verify.getString("tradeId");
        assertTrue(PaymentEvents.trades.get(trade).has("receipt"));
        assertTrue(BillingClient.owned.isEmpty());
        GameConsole.awaitRequest("trade-tracking", "trackingCustomerEvent", "consumption");
        assertEquals(purchases + 1, purchaseEvents("4.99"));
        // the order cache keeps no copy of the delivered order, and the price was found once
        assertFalse(ConfigStore.get("gOrders", "").contains(trade));
        assertTrue(requests("trade-tracking", "data", "Failed to get currency code from google iab:com.cy.xngame.gems330").isEmpty());
    }

    @Test
    public void aRefusedReceiptFailsUnconsumedAndIsDeliveredOnTheNextResume() throws Exception {
        StandInServer.get().on("google-play-verify", new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                return StandInServer.fail(40010, "The receipt is refused");
            }
        });
        try {
            login(true);
            BillingClient.nextPurchase = Purchase.PurchaseState.PURCHASED;
            pay("G" + unique, "com.cy.xngame.gems1090");
            assertEquals("{\"code\":\"-1\",\"msg\":\"Validation error code 40010\"}", GameConsole.awaitSent("OnPaySuc", 1));
            // not consumed: the Play account still owns it
            assertEquals(1, BillingClient.owned.size());
        } finally {
            PaymentEvents.register(StandInServer.get());
        }
        String trade = BillingClient.owned.get(0).getAccountIdentifiers().getObfuscatedProfileId();

        // the game comes back to the front: the purchase is verified again and consumed
        GameConsole.activities.get(0).pause().resume();
        GameConsole.settle();
        assertEquals("{\"code\":\"1\",\"orderID\":\"G" + unique + "\"}", GameConsole.awaitSent("OnPaySuc", 2));
        assertEquals("false", requests("google-play-verify", "tradeId", trade).get(1).getString("isFirstVerify"));
        assertTrue(BillingClient.owned.isEmpty());
    }

    @Test
    public void theProductInfoMapHoldsThePricesOfTheServersProducts() {
        Map<String, Map<String, String>> prices = QuatetiaSDK.getProductInfoMap();
        assertEquals(PaymentEvents.PRODUCTS.size(), prices.size());
        for (Map.Entry<String, String> product : PaymentEvents.PRODUCTS.entrySet()) {
            assertEquals(product.getValue(), prices.get(product.getKey()).get("amount"));
            assertEquals("USD", prices.get(product.getKey()).get("currencyCode"));
        }
    }

    @Test
    public void payMode2OffersTheWebPaymentWhichEndsWhenItsPageClosesTheWindowThePlayerGoesBackOrTheServerRefusesIt() throws Exception {
        StandInServer.get().on("ipc", new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                JSONObject config = CoreEvents.config(StandInServer.get());
                config.getJSONObject("json").put("isOpenTPayment", "1");
                return StandInServer.ok(config);
            }
        });
        StandInServer.get().on("tracking-open-server", new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                return StandInServer.ok(new JSONObject().put("type", 2));
            }
        });
        try {
            // a new launch reads the config
            GameConsole.activities.get(0).pause().stop().destroy();
            new SdkPerTest().onSetupApplicationState();
            RuntimeEnvironment.getApplication().onCreate();
            game = GameConsole.start();
            login(true);
            pay("W" + unique, "com.cy.xngame.gems60");
            AlertDialog choice = (AlertDialog) GameConsole.topDialog();
            choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            GameConsole.settle();
            assertEquals("com.cy.xngame.gems60", GameConsole.awaitRequest("tpp", "extra", "W" + unique).getString("productId"));
            GameConsole.settle();
            WebView page = (WebView) GameConsole.findView("webview");
            assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(StandInServer.get().url("pay?tradeId=")));
            // a confirm() of the page is left to the web view's own dialog, which answers the page's script
            assertFalse(shadowOf(page).getWebChromeClient().onJsConfirm(page, shadowOf(page).getLastLoadedUrl(), "Pay?", null));
            ((PaymentWebDialog) shadowOf(page).getJavascriptInterface("java")).closeWindow();
            GameConsole.settle();
            assertNull(GameConsole.topDialog());
            assertEquals("{\"code\":\"-1\",\"msg\":\"Other payment finished\"}", GameConsole.awaitSent("OnPaySuc", 1));
            // the next order's page is left with the back key
            pay("V" + unique, "com.cy.xngame.gems60");
            ((AlertDialog) GameConsole.topDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            GameConsole.awaitRequest("tpp", "extra", "V" + unique);
            GameConsole.settle();
            GameConsole.back();
            GameConsole.settle();
            assertNull(GameConsole.topDialog());
            assertEquals("{\"code\":\"-1\",\"msg\":\"Other payment finished\"}", GameConsole.awaitSent("OnPaySuc", 2));
            // the server refuses the third order's payment: the player reads why, and the game hears it once
            StandInServer.get().on("tpp", new StandInServer.Event() {
                @Override
                public JSONObject answer(JSONObject request) throws Exception {
                    return StandInServer.fail(40030, "Payment unavailable");
                }
            });
            pay("X" + unique, "com.cy.xngame.gems60");
            ((AlertDialog) GameConsole.topDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            GameConsole.awaitRequest("tpp", "extra", "X" + unique);
            GameConsole.settle();
            ((AlertDialog) GameConsole.topDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            GameConsole.settle();
            assertNull(GameConsole.topDialog());
            assertEquals("{\"code\":\"-1\",\"msg\":\"Payment unavailable\"}", GameConsole.awaitSent("OnPaySuc", 3));
            assertEquals(3, GameConsole.sent("OnPaySuc").size());
        } finally {
            CoreEvents.register(StandInServer.get());
            PaymentEvents.register(StandInServer.get());
        }
    }

    @Test
    public void aCumulativeSpendPastAThresholdOfTheConfigSendsItsEventOnce() throws Exception {
        // a new account: its spend starts at 0; the config's thresholds are 10 and 100
        String accountId = login(false);
        for (int i = 1; i <= 2; i++) {
            BillingClient.nextPurchase = Purchase.PurchaseState.PURCHASED;
            pay("S" + i + unique, "com.cy.xngame.gems1090");
            GameConsole.awaitSent("OnPaySuc", i);
        }
        assertEquals(29.98, PaymentEvents.spent.get(accountId), 0.001);
        int[] sent = new int[2];
        for (JSONObject event : requests("tracking-customer-event", "accountId", accountId)) {
            sent[0] += event.getString("trackingCustomerEvent").equals("event_sum_amount_10") ? 1 : 0;
            sent[1] += event.getString("trackingCustomerEvent").equals("event_sum_amount_100") ? 1 : 0;
        }
        assertEquals(1, sent[0]);
        assertEquals(0, sent[1]);
    }
}
