package com.quatetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.cy.xngame.R;
import com.cy.xngame.XNGameNativeActivity;
import com.quatetia.sdk.interf.InitializeListener;
import com.quatetia.sdk.interf.OdmServiceCallback;
import com.unity3d.player.GameConsole;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.sdk.ConfigStore;
import app.sdk.SdkPerTest;
import app.sdk.SdkSessionState;
import server.CoreEvents;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QuatetiaSDKTest {
    private XNGameNativeActivity game;
    private final String unique = Long.toString(System.nanoTime(), 36);

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void start() {
        UnityPlayer.messages.clear();
        game = GameConsole.start();
    }

    private static JSONObject eventData(String name) throws Exception {
        return new JSONObject(URLDecoder.decode(GameConsole.awaitRequest("tracking-customer-event", "trackingCustomerEvent", name)
                .getString("data"), "UTF-8"));
    }

    /** What an InitializeListener heard, after QuatetiaSDK.init on a new launch: init itself, then the `ipc` result. */
    private static List<String> initAgain() {
        final List<String> heard = new ArrayList<>();
        new SdkPerTest().onSetupApplicationState();
        QuatetiaSDK.init(RuntimeEnvironment.getApplication(), "10086", new InitializeListener() {
            @Override
            public void onInitializeSuccess() {
                heard.add("success");
            }

            @Override
            public void onInitializeFailure(String err) {
                heard.add("failure " + err);
            }
        });
        for (int i = 0; i < 100 && heard.size() < 2; i++) {
            GameConsole.settle();
        }
        return heard;
    }

    @Test
    public void bootFetchesAndStoresTheServerConfig() throws Exception {
        for (int i = 0; i < 100 && ConfigStore.get("customerChannelName").isEmpty(); i++) {
            GameConsole.settle();
        }
        assertEquals("standin", ConfigStore.get("customerChannelName"));
        assertEquals("L10/L20/L30/L50/", ConfigStore.get("level-event-list"));
        assertEquals(StandInServer.get().url("upload"), ConfigStore.read("uploadUrl"));
        // the client id of developer_config.properties goes with every request as appId
        List<JSONObject> ipc = StandInServer.get().requests("ipc");
        assertEquals("10086", ipc.get(ipc.size() - 1).getString("appId"));
    }

    @Test
    public void initReportsTheConfigOrItsFailureToTheInitializeListener() throws Exception {
        assertEquals("[success, success]", initAgain().toString());
        StandInServer.get().on("ipc", new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                throw new IllegalStateException("server down");
            }
        });
        int sent = StandInServer.get().requests("ipc").size();
        try {
            assertEquals("[success, failure " + game.getString(R.string.quatetia_network_error) + "]", initAgain().toString());
            // the failed request is not sent a second time
            assertEquals(sent + 1, StandInServer.get().requests("ipc").size());
        } finally {
            CoreEvents.register(StandInServer.get());
        }
    }

    @Test
    public void submitExtraDataTracksServerRoleEnterAndLevels() throws Exception {
        String role = "{\"roleId\":\"r" + unique + "\",\"roleName\":\"Hero" + unique + "\",\"zoneId\":7,\"zoneName\":\"S" + unique
                + "\",\"balance\":0,\"roleFight\":\"1\",\"vipLevel\":\"0\",\"roleSex\":1,\"roleJob\":2,\"roleJobName\":\"mage\","
                + "\"roleExtion\":\"{}\",\"roleCTime\":\"\",\"roleLevelMTime\":\"\",";
        game.submitExtraData(role + "\"dataType\":1,\"roleLevel\":\"1\"}");
        assertEquals("7", GameConsole.awaitRequest("tracking-server", "serverName", "S" + unique).getString("serverId"));
        game.submitExtraData(role + "\"dataType\":2,\"roleLevel\":\"1\"}");
        JSONObject created = GameConsole.awaitRequest("tracking-role", "roleId", "r" + unique);
        assertEquals("Hero" + unique, created.getString("roleName"));
        assertEquals("S" + unique, created.getString("serverName"));
        game.submitExtraData(role + "\"dataType\":3,\"roleLevel\":\"12\"}");
        assertEquals("12", GameConsole.awaitRequest("tracking-open-server", "roleId", "r" + unique).getString("level"));
        GameConsole.awaitRequest("get-url", "roleId", "r" + unique);
        game.submitExtraData(role + "\"dataType\":4,\"roleLevel\":\"20\"}");
        assertEquals("r" + unique, eventData("event_roleLevelUpgrade").getString("param3"));
        assertEquals(20, eventData("event_roleLevel20").getInt("param5"));
    }

    @Test
    public void submitExtraDataTracksAServerChosenBeforeAnyRole() throws Exception {
        game.submitExtraData("{\"dataType\":1,\"roleId\":\"\",\"roleName\":\"\",\"roleLevel\":\"\",\"zoneId\":8,\"zoneName\":\"S" + unique
                + "\",\"balance\":0,\"roleFight\":\"\",\"vipLevel\":\"\",\"roleSex\":0,\"roleJob\":0,\"roleJobName\":\"\","
                + "\"roleExtion\":\"{}\",\"roleCTime\":\"\",\"roleLevelMTime\":\"\"}");
        assertEquals("8", GameConsole.awaitRequest("tracking-server", "serverName", "S" + unique).getString("serverId"));
    }

    @Test
    public void submitExtraDataEntersTheGameWhenTheRoleTimeIsADate() throws Exception {
        game.submitExtraData("{\"dataType\":3,\"roleId\":\"r" + unique + "\",\"roleName\":\"Hero\",\"roleLevel\":\"12\",\"zoneId\":7,"
                + "\"zoneName\":\"S1\",\"balance\":0,\"roleFight\":\"1\",\"vipLevel\":\"0\",\"roleSex\":1,\"roleJob\":2,"
                + "\"roleJobName\":\"mage\",\"roleExtion\":\"{}\",\"roleCTime\":\"2024-05-29 10:00:00\",\"roleLevelMTime\":\"\"}");
        assertEquals("12", GameConsole.awaitRequest("tracking-open-server", "roleId", "r" + unique).getString("level"));
    }

    @Test
    public void gameExtendTracksEventsAndOpensUrls() throws Exception {
        game.extend(3, "https://example.com/notice");
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/notice", opened.getDataString());
        game.extend(2, "{\"eventName\":\"tutorial" + unique + "\",\"eventValue\":\"done\"}");
        assertEquals("done", eventData("tutorial" + unique).getString("tutorial" + unique));
        Map<String, Object> values = new HashMap<>();
        values.put("stage", 3);
        QuatetiaSDK.trackEvent2("stage" + unique, values);
        GameConsole.awaitRequest("tracking-customer-event-cp", "trackingCustomerEvent", "stage" + unique);
    }

    @Test
    public void resourceLoadingIsReportedAsCdnAndErrorsAsCdnError() throws Exception {
        QuatetiaSDK.onGameResourceLoadError("timeout " + unique);
        assertEquals("timeout " + unique, eventData("cdnError").getString("er"));
        QuatetiaSDK.onGameResourceLoading("pack" + unique, "v1", 100, 40, 2.5f);
        // the reporter sends what was recorded every 30 s
        JSONObject record = null;
        for (long end = System.currentTimeMillis() + 40_000; record == null; GameConsole.settle()) {
            for (JSONObject request : StandInServer.get().requests("tracking-customer-event")) {
                String data = URLDecoder.decode(request.getString("data"), "UTF-8");
                if ("cdn".equals(request.getString("trackingCustomerEvent")) && data.contains("pack" + unique)) {
                    record = new JSONArray(new JSONObject(data).getString("data")).getJSONObject(0);
                }
            }
            assertTrue("no cdn report", System.currentTimeMillis() < end);
        }
        assertEquals("40", record.getString("current"));
        assertEquals("v1", record.getString("version"));
    }

    @Test
    public void odmServiceShowsTheServersPageAndTellsTheCallbackOnClose() throws Exception {
        SdkSessionState.accountId = "odm" + unique;
        final List<Boolean> blocked = new ArrayList<>();
        QuatetiaSDK.setOdmServiceCallback(new OdmServiceCallback() {
            @Override
            public void odmHandleBlock(boolean isBlock) {
                blocked.add(isBlock);
            }
        });
        QuatetiaSDK.showOdmService();
        GameConsole.awaitRequest("get-url", "accountId", "odm" + unique);
        GameConsole.settle();
        WebView page = (WebView) GameConsole.findView("webview");
        assertEquals(StandInServer.get().url("odm?accountId=odm" + unique), shadowOf(page).getLastLoadedUrl());
        GameConsole.findView("btnBack").performClick();
        for (int i = 0; i < 100 && blocked.isEmpty(); i++) {
            GameConsole.settle();
        }
        assertEquals("[true]", blocked.toString());
        assertNull(GameConsole.topDialog());
        // the player binds an e-mail and a phone on the page: the next close unblocks
        HttpURLConnection form = (HttpURLConnection) new URL(StandInServer.get().url("odm")).openConnection();
        form.setDoOutput(true);
        form.getOutputStream().write(("accountId=odm" + unique + "&email=a%40b.c&phone=123").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, form.getResponseCode());
        QuatetiaSDK.showOdmService();
        GameConsole.settle();
        GameConsole.findView("btnBack").performClick();
        for (int i = 0; i < 100 && blocked.size() < 2; i++) {
            GameConsole.settle();
        }
        assertEquals("[true, false]", blocked.toString());
    }

    @Test
    public void odmServiceTellsThePlayerWhenTheServerAnswersWithoutAPage() throws Exception {
        SdkSessionState.accountId = "odm" + unique;
        StandInServer.get().on("get-url", new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                return new JSONObject().put("resultCode", 500).put("message", "busy");
            }
        });
        try {
            QuatetiaSDK.showOdmService();
            GameConsole.awaitRequest("get-url", "accountId", "odm" + unique);
            for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
                GameConsole.settle();
            }
            assertEquals(game.getString(R.string.quatetia_network_error), ShadowToast.getTextOfLatestToast());
            assertNull(GameConsole.topDialog());
        } finally {
            CoreEvents.register(StandInServer.get());
        }
    }

    @Test
    public void theOdmPageOpensOtherSitesInTheBrowserAndGoesBackInItsPagesBeforeClosing() throws Exception {
        SdkSessionState.accountId = "odm" + unique;
        QuatetiaSDK.showOdmService();
        GameConsole.awaitRequest("get-url", "accountId", "odm" + unique);
        GameConsole.settle();
        WebView page = (WebView) GameConsole.findView("webview");
        String odm = shadowOf(page).getLastLoadedUrl();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/help");
        assertEquals(odm, shadowOf(page).getLastLoadedUrl());
        assertEquals("https://example.com/help", shadowOf(game).getNextStartedActivity().getDataString());
        // the player sent the page's form: its answer is the second page
        shadowOf(page).pushEntryToHistory(odm);
        shadowOf(page).pushEntryToHistory(StandInServer.get().url("odm"));
        Dialog dialog = GameConsole.topDialog();
        GameConsole.findView("btnBack").performClick();
        GameConsole.settle();
        assertTrue(dialog.isShowing());
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        GameConsole.findView("btnBack").performClick();
        GameConsole.settle();
        assertFalse(dialog.isShowing());
    }
}
