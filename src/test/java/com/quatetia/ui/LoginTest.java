package com.quatetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cy.xngame.R;
import com.cy.xngame.XNGameNativeActivity;
import com.facebook.FacebookActivity;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.interf.AccountListener;
import com.unity3d.player.GameConsole;
import com.unity3d.player.UnityPlayer;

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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.sdk.SdkFacade;
import app.sdk.SdkPerTest;
import app.sdk.WebDialog;
import server.CoreEvents;
import server.LoginEvents;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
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

    /** A new launch of the game: a new process (the SDK boots again, nobody logged in), the stored values stay. */
    private XNGameNativeActivity relaunch() {
        for (int i = GameConsole.activities.size() - 1; i >= 0; i--) {
            GameConsole.activities.get(i).pause().stop().destroy();
        }
        new SdkPerTest().onSetupApplicationState();
        RuntimeEnvironment.getApplication().onCreate();
        return GameConsole.start();
    }

    /** The last login the game was told of: {accountId, token, ext}, once it has been told of the given number. */
    private static JSONObject loggedIn(int count) throws Exception {
        return new JSONObject(new JSONObject(GameConsole.awaitSent("OnInlogS", count)).getString("strParams"));
    }

    private static void tap(String id) {
        GameConsole.findView(id).performClick();
        GameConsole.settle();
    }

    private static void type(String id, String text) {
        ((TextView) GameConsole.findView(id)).setText(text);
    }

    /** Runs what is due on the main thread (the clock stands) until the view shows. */
    private static View awaitView(String id) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (GameConsole.topDialog() != null) {
                try {
                    View view = GameConsole.findView(id);
                    if (view.isShown()) {
                        return view;
                    }
                } catch (IllegalArgumentException notYet) {
                    // not on the screen yet
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no view " + id);
    }

    /** The page a web dialog shows calls java.confirm(). */
    private static void confirmPage(String url) {
        WebView page = (WebView) GameConsole.findView("webview");
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        ((WebDialog) shadowOf(page).getJavascriptInterface("java")).confirm();
        GameConsole.settle();
    }

    @Test
    public void guestLoginReachesTheGameAndTheNextStartLogsInWithTheToken() throws Exception {
        game.loginCustom("{\"server\":\"" + unique + "\"}");
        GameConsole.settle();
        tap("guest_btn");
        JSONObject login = loggedIn(1);
        JSONObject account = LoginEvents.accounts.get(login.getString("accountId"));
        assertEquals(account.getString("token"), login.getString("token"));
        assertEquals(unique, login.getJSONObject("ext").getString("server"));
        assertEquals("robolectric", login.getJSONObject("ext").getString("model"));
        assertNull(GameConsole.topDialog());

        UnityPlayer.messages.clear();
        relaunch().loginCustom("{\"server\":\"again" + unique + "\"}");
        // "welcome back" with the account while the token login runs, then the dialog slides away
        assertEquals(login.getString("accountId"), ((TextView) awaitView("user_account_tv")).getText().toString());
        GameConsole.settle();
        assertEquals(login.getString("accountId"), GameConsole.awaitRequest("token", "token", login.getString("token")).getString("accountId"));
        assertEquals(login.getString("accountId"), loggedIn(1).getString("accountId"));
        assertEquals("again" + unique, loggedIn(1).getJSONObject("ext").getString("server"));
        assertNull(GameConsole.topDialog());
    }

    @Test
    public void emailSignUpThenSignInOnANewStartWithTheServersChecks() throws Exception {
        String email = unique + "@example.com";
        game.loginCustom("{\"server\":\"1\"}");
        GameConsole.settle();
        tap("email_btn");
        type("email_et", "");
        tap("login_btn");
        assertEquals(game.getString(R.string.quatetia_email_empty_error), ShadowToast.getTextOfLatestToast());
        type("email_et", email);
        type("password_et", "secret" + unique);
        tap("register_btn");
        String accountId = loggedIn(1).getString("accountId");
        assertEquals(email, LoginEvents.accounts.get(accountId).getString("email"));

        game.logout();
        GameConsole.settle();
        // reported once, through the SDK's didLogout
        assertEquals("[{\"code\":\"1\"}]", GameConsole.sent("OnOutlog").toString());

        UnityPlayer.messages.clear();
        relaunch().loginCustom("{\"server\":\"2\"}");
        GameConsole.settle();
        tap("email_btn");
        // the last e-mail is filled in
        assertEquals(email, ((TextView) GameConsole.findView("email_et")).getText().toString());
        type("password_et", "wrong" + unique);
        tap("login_btn");
        GameConsole.awaitRequest("signin", "email", email);
        GameConsole.settle();
        assertEquals("The password is wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(GameConsole.sent("OnInlogS").isEmpty());
        type("password_et", "secret" + unique);
        tap("login_btn");
        assertEquals(accountId, loggedIn(1).getString("accountId"));
    }

    @Test
    public void aGuestBindsAnEmail() throws Exception {
        game.loginCustom("{\"server\":\"1\"}");
        GameConsole.settle();
        tap("guest_btn");
        final String accountId = loggedIn(1).getString("accountId");
        assertFalse(QuatetiaSDK.accountIsBinded());
        final AccountListener tianyou = SdkFacade.getInstance().getAccountListener();
        final List<String> bound = new ArrayList<>();
        QuatetiaSDK.setAccountListener(new AccountListener() {
            @Override
            public void didLoginSuccess(String id, String token) {
                tianyou.didLoginSuccess(id, token);
            }

            @Override
            public void didAccountDeleted(String id) {
                tianyou.didAccountDeleted(id);
            }

            @Override
            public void didLogout() {
                tianyou.didLogout();
            }

            @Override
            public void didBindSuccess(String id, String token) {
                bound.add(id);
            }
        });

        QuatetiaSDK.showBindDialog();
        GameConsole.settle();
        assertEquals(game.getString(R.string.quatetia_bind), ((TextView) GameConsole.findView("register_btn")).getText().toString());
        type("email_et", "bind" + unique + "@example.com");
        type("password_et", "secret" + unique);
        tap("register_btn");
        GameConsole.awaitRequest("upgrade", "accountId", accountId);
        for (int i = 0; i < 100 && bound.isEmpty(); i++) {
            GameConsole.settle();
        }
        assertEquals("[" + accountId + "]", bound.toString());
        assertTrue(QuatetiaSDK.accountIsBinded());
        assertEquals("bind" + unique + "@example.com", LoginEvents.accounts.get(accountId).getString("email"));
    }

    @Test
    public void facebookLogsInTheDevicesFacebookUser() throws Exception {
        game.loginCustom("{\"server\":\"1\"}");
        GameConsole.settle();
        // nobody is signed in to Facebook: the login is cancelled and the dialog stays
        int thirdLogins = StandInServer.get().requests("third").size();
        tap("fb_btn");
        assertEquals(thirdLogins, StandInServer.get().requests("third").size());
        assertEquals(1, GameConsole.activities.size());
        assertTrue(GameConsole.findView("fb_btn").isShown());
        assertTrue(GameConsole.sent("OnInlogS").isEmpty());

        FacebookActivity.user = "fb" + unique;
        AppEventsLogger.events.clear();
        try {
            tap("fb_btn");
            JSONObject third = GameConsole.awaitRequest("third", "thirdId", "fb" + unique);
            assertEquals("facebook", third.getString("thirdType"));
            assertEquals("fb" + unique, LoginEvents.accounts.get(loggedIn(1).getString("accountId")).getString("thirdId"));
            // the SDK's events go to Facebook too: a new account is a registration
            boolean registered = false;
            for (Object[] event : new ArrayList<>(AppEventsLogger.events)) {
                registered |= "event_register".equals(event[0]);
            }
            assertTrue(registered);
        } finally {
            FacebookActivity.user = null;
        }
        assertEquals(1, GameConsole.activities.size());
        assertNull(GameConsole.topDialog());
    }

    @Test
    public void playGamesSignOutWhileTheClosedDialogAsksForThePlayerLeavesTheGameRunning() throws Exception {
        game.loginCustom("{\"server\":\"1\"}");
        GameConsole.settle();
        // signed in to Play Games when the dialog closes; signed out before the current player is fetched
        PlayGames.player = new Player("pg" + unique, "Player " + unique);
        GameConsole.findView("close_btn").performClick();
        PlayGames.player = null;
        GameConsole.settle();
        assertTrue(GameConsole.sent("OnInlogS").isEmpty());
        assertNull(GameConsole.topDialog());
    }

    /** A new start with a stored user: the account button of the "welcome back" dialog opens the account panel. */
    private void openAccountPanel() throws Exception {
        UnityPlayer.messages.clear();
        relaunch().loginCustom("{\"server\":\"1\"}");
        awaitView("account_btn").performClick();
        GameConsole.settle();
    }

    @Test
    public void theKrAccountPanelDeletesTheAccountAndLogsTheGameOut() throws Exception {
        StandInServer.get().on("ipc", new StandInServer.Event() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                JSONObject config = CoreEvents.config(StandInServer.get());
                config.getJSONObject("json").put("krAccountCenterEnable", "1");
                return StandInServer.ok(config);
            }
        });
        try {
            // the agreement first, then the login
            relaunch().loginCustom("{\"server\":\"1\"}");
            GameConsole.settle();
            // the back key leaves the agreement up
            GameConsole.back();
            GameConsole.settle();
            confirmPage(StandInServer.get().url("agreement"));
            tap("guest_btn");
            String accountId = loggedIn(1).getString("accountId");

            // the "welcome back" dialog's account button: the login completes once, closing the panel adds nothing
            openAccountPanel();
            tap("close_btn");
            assertEquals(accountId, loggedIn(1).getString("accountId"));
            openAccountPanel();
            assertEquals(accountId, ((TextView) GameConsole.findView("current_id_text")).getText().toString());
            // the profile page, closed: the panel is back, its loading done
            tap("modify_btn");
            GameConsole.awaitRequest("vip-profile", "accountId", accountId);
            GameConsole.settle();
            WebView profile = (WebView) GameConsole.findView("webview");
            assertEquals(StandInServer.get().url("account/profile?accountId=" + accountId), shadowOf(profile).getLastLoadedUrl());
            ((WebDialog) shadowOf(profile).getJavascriptInterface("java")).closeWindow();
            GameConsole.settle();
            assertEquals(View.GONE, GameConsole.findView("loading_vp").getVisibility());
            tap("delete_btn");
            GameConsole.awaitRequest("delete", "accountId", accountId);
            GameConsole.settle();
            // the player confirms on the server's page
            HttpURLConnection form = (HttpURLConnection) new URL(StandInServer.get().url("account/delete")).openConnection();
            form.setDoOutput(true);
            form.getOutputStream().write(("accountId=" + accountId).getBytes(StandardCharsets.UTF_8));
            assertEquals(200, form.getResponseCode());
            confirmPage(StandInServer.get().url("account/delete?accountId=" + accountId));
            assertNull(LoginEvents.accounts.get(accountId));
            assertEquals(1, GameConsole.sent("OnOutlog").size());
        } finally {
            CoreEvents.register(StandInServer.get());
        }
    }
}
