package com.quatetia.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cy.xngame.R;
import com.cy.xngame.XNGameNativeActivity;
import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.util.UtilActivity;
import com.quatetia.vip.view.FeedbackActivity;
import com.sun.net.httpserver.HttpExchange;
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
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import app.sdk.ConfigStore;
import app.sdk.ImagePickerDialog;
import app.sdk.VipWebDialog;
import server.StandInServer;
import server.VipEvents;

/** The VIP club page, its image upload and the customer-service screen (QuatetiaSDK.openVipCustomerService). */
@RunWith(RobolectricTestRunner.class)
public class VipTest {
    private XNGameNativeActivity game;
    private final String unique = Long.toString(System.nanoTime(), 36);
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void start() {
        UnityPlayer.messages.clear();
        game = GameConsole.start();
    }

    /** Logs in as a guest and opens the VIP page, which shows the server's vip-club URL for the account. */
    private WebView openVipPage() throws Exception {
        game.loginCustom("{\"server\":\"1\"}");
        GameConsole.settle();
        GameConsole.findView("guest_btn").performClick();
        String accountId = new JSONObject(new JSONObject(GameConsole.awaitSent("OnInlogS", 1)).getString("strParams")).getString("accountId");
        QuatetiaSDK.openVipCustomerService();
        GameConsole.settle();
        WebView page = (WebView) GameConsole.findView("webview");
        assertEquals(StandInServer.get().url("vip?accountId=" + accountId), shadowOf(page).getLastLoadedUrl());
        return page;
    }

    private static VipWebDialog bridge(WebView page) {
        return (VipWebDialog) shadowOf(page).getJavascriptInterface("java");
    }

    /**
     * The gallery (MediaStore) gets a picture; the page (with no page: the customer-service screen) asks to upload
     * pictures and the player answers the permission request.
     */
    private File askToUpload(WebView page, int answer) throws Exception {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, unique + ".png");
        File picture;
        try (Cursor cursor = game.getContentResolver().query(game.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            picture = new File(cursor.getString(0));
        }
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        if (page != null) {
            bridge(page).uploadImages(2);
        } else {
            GameConsole.findView("picture_btn").performClick();
        }
        GameConsole.settle();
        Activity util = GameConsole.topActivity();
        assertTrue(util instanceof UtilActivity);
        String[] asked = shadowOf(util).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.READ_MEDIA_IMAGES), Arrays.asList(asked));
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(asked);
        }
        util.onRequestPermissionsResult(shadowOf(util).getLastRequestedPermission().requestCode, asked, new int[]{answer});
        GameConsole.settle();
        return picture;
    }

    @Test
    public void openVipCustomerServiceShowsTheVipClubPageThatItsBridgeCloses() throws Exception {
        WebView page = openVipPage();
        Dialog dialog = GameConsole.topDialog();
        bridge(page).closeVipWindow();
        GameConsole.settle();
        assertFalse(dialog.isShowing());
        assertNull(GameConsole.topDialog());
    }

    /** The player picks the gallery's first picture in the picker and taps Done. */
    private static void pickFirstPicture() {
        ((View) GameConsole.findView("imageView").getParent()).performClick();
        GameConsole.findView("done_btn").performClick();
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowserAndAPictureThatFailsToLoadLeavesThePage() throws Exception {
        WebView page = openVipPage();
        String vip = shadowOf(page).getLastLoadedUrl();
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.shouldOverrideUrlLoading(page, vip + "&tab=2");
        assertEquals(vip + "&tab=2", shadowOf(page).getLastLoadedUrl());
        // another site goes to the browser, not into the page with the app's bridge
        client.shouldOverrideUrlLoading(page, "https://example.com/event");
        assertEquals(vip + "&tab=2", shadowOf(page).getLastLoadedUrl());
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/event", browser.getDataString());
        // a picture of the page (not the page itself) fails to load
        WebResourceRequest picture = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return method.getName().equals("getUrl") ? Uri.parse(StandInServer.get().url("images/gone.png")) : false;
                    }
                });
        client.onReceivedError(page, picture, null);
        assertEquals(vip + "&tab=2", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theCustomerServiceScreenSendsTheMessageAndOpensAloneWhenTheConfigTurnsThePageOff() throws Exception {
        bridge(openVipPage()).openCustomerService();
        GameConsole.settle();
        assertTrue(GameConsole.topActivity() instanceof FeedbackActivity);
        ((TextView) GameConsole.findView("message_et")).setText("Where is my gift? " + unique);
        GameConsole.findView("send_btn").performClick();
        GameConsole.awaitRequest("message-report", "message", "Where is my gift? " + unique);
        GameConsole.settle();
        assertEquals("Customer service will answer you soon", ShadowToast.getTextOfLatestToast());
        assertSame(game, GameConsole.topActivity());

        // isOpenFeedback "0": the customer-service screen instead of the page
        JSONObject config = new JSONObject(ConfigStore.get("agqrasldfserwe", "{}")).put("isOpenFeedback", "0");
        ConfigStore.put("agqrasldfserwe", config.toString());
        QuatetiaSDK.openVipCustomerService();
        GameConsole.settle();
        assertTrue(GameConsole.topActivity() instanceof FeedbackActivity);
    }

    @Test
    public void uploadImagesSendsThePickedPictureAndThePageGetsTheServersPath() throws Exception {
        WebView page = openVipPage();
        // the player touches the screen: the picker's window is in touch mode (no item selected by focus)
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        File picture = askToUpload(page, PackageManager.PERMISSION_GRANTED);
        assertTrue(GameConsole.topDialog() instanceof ImagePickerDialog);
        ((View) GameConsole.findView("imageView").getParent()).performClick();
        TextView done = (TextView) GameConsole.findView("done_btn");
        assertEquals("Done (1/2)", done.getText().toString());
        done.performClick();
        for (int i = 0; i < 100 && !shadowOf(page).getLastLoadedUrl().startsWith("javascript:"); i++) {
            GameConsole.settle();
        }
        String script = shadowOf(page).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:setUploadPath(\"") && script.endsWith("\")"));
        // the page gets the server's answers (one a picture) as a list
        String paths = new JSONArray("[" + script.substring(script.indexOf('(') + 1, script.length() - 1) + "]").getString(0);
        assertTrue(paths, paths.startsWith("[" + StandInServer.get().url("images/")) && paths.endsWith(".png]"));
        // the server serves the picture the app compressed and sent at the path it answered
        try (InputStream in = new URL(paths.substring(1, paths.length() - 1)).openStream()) {
            assertTrue(Arrays.equals(Files.readAllBytes(new File(app.getCacheDir(), picture.getName()).toPath()), in.readAllBytes()));
        }
    }

    @Test
    public void anUploadThatTheServerAnswersWithAnErrorSendsThePageNoPath() throws Exception {
        // the server answers the first upload with an error page, the second with its own error answer
        final List<String> answers = new ArrayList<>(Arrays.asList("503", "40020"));
        StandInServer.get().route("/upload", new StandInServer.Route() {
            @Override
            public StandInServer.Reply serve(HttpExchange exchange, byte[] body) throws Exception {
                if (answers.remove(0).equals("503")) {
                    return new StandInServer.Reply(503, "text/html", "<html><body>Service Unavailable</body></html>".getBytes(StandardCharsets.UTF_8));
                }
                return new StandInServer.Reply(200, "text/plain", Base64.getEncoder().encode(
                        StandInServer.fail(40020, "The picture is refused").toString().getBytes(StandardCharsets.UTF_8)));
            }
        });
        try {
            WebView page = openVipPage();
            ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
            askToUpload(page, PackageManager.PERMISSION_GRANTED);
            pickFirstPicture();
            for (int i = 0; i < 100 && answers.size() > 1; i++) {
                GameConsole.settle();
            }
            GameConsole.settle();
            assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http"));
            bridge(page).uploadImages(2);
            GameConsole.settle();
            pickFirstPicture();
            for (int i = 0; i < 100 && !answers.isEmpty(); i++) {
                GameConsole.settle();
            }
            GameConsole.settle();
            assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http"));
        } finally {
            VipEvents.register(StandInServer.get());
        }
    }

    @Test
    public void aPictureWhoseFileIsGoneShowsTheNetworkErrorOnTheCustomerServiceScreen() throws Exception {
        bridge(openVipPage()).openCustomerService();
        GameConsole.settle();
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        TextView status = (TextView) GameConsole.findView("status_tv");
        // the gallery still lists the picture, but its file is gone
        assertTrue(askToUpload(null, PackageManager.PERMISSION_GRANTED).delete());
        pickFirstPicture();
        for (int i = 0; i < 100 && status.getText().length() == 0; i++) {
            GameConsole.settle();
        }
        assertEquals(game.getString(R.string.quatetia_network_error), status.getText().toString());
    }

    @Test
    public void denyingThePermissionOrCancellingThePickerSendsNothing() throws Exception {
        WebView page = openVipPage();
        Dialog vip = GameConsole.topDialog();
        int uploads = StandInServer.get().requests("upload-image").size();
        askToUpload(page, PackageManager.PERMISSION_DENIED);
        assertTrue(GameConsole.topDialog() instanceof AlertDialog);
        GameConsole.topDialog().dismiss();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        bridge(page).uploadImages(2);
        GameConsole.settle();
        assertTrue(GameConsole.topDialog() instanceof ImagePickerDialog);
        GameConsole.back();
        GameConsole.settle();
        assertSame(vip, GameConsole.topDialog());
        assertEquals(uploads, StandInServer.get().requests("upload-image").size());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http"));
    }
}
