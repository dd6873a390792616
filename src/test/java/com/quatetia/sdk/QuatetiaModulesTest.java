package com.quatetia.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;
import com.cy.xngame.R;
import com.cy.xngame.XNGameNativeActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quatetia.sdk.util.UtilActivity;
import com.quatetia.sdk.util.permission.PermissionCallback;
import com.unity3d.player.GameConsole;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.sdk.ConfigStore;
import app.sdk.SdkPerTest;
import server.StandInServer;

/** The modules that start on the server config (Firebase, FCM, network analysis), install tracking and permissions. */
@RunWith(RobolectricTestRunner.class)
public class QuatetiaModulesTest {
    private static final String REFERRER = "utm_source=standin&utm_campaign=" + Long.toString(System.nanoTime(), 36);
    private XNGameNativeActivity game;
    private int before;
    private final String unique = Long.toString(System.nanoTime(), 36);
    private final List<String> heard = new ArrayList<>();
    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            heard.add("granted");
        }

        @Override
        public void onPermissionDenied() {
            heard.add("denied");
        }
    };

    /** Each test's app is a new install, from the Play Store with this referrer. */
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
        InstallReferrerClient.referrer = new ReferrerDetails(REFERRER, 1700000000L, 1700000100L);
    }

    @AfterClass
    public static void noReferrer() {
        InstallReferrerClient.referrer = null;
    }

    @Before
    public void start() {
        UnityPlayer.messages.clear();
        synchronized (StandInServer.get()) {
            before = StandInServer.get().requests.size();
        }
        game = GameConsole.start();
    }

    /** The requests of an event the server received since this test's launch. */
    private List<JSONObject> since(String event) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (StandInServer.get()) {
            List<JSONObject> requests = StandInServer.get().requests;
            for (JSONObject request : requests.subList(before, requests.size())) {
                if (event.equals(request.optString("event"))) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    /** The first request of an event with this (URL-decoded) field value since this test's launch. */
    private JSONObject first(String event, String field, String value) throws Exception {
        for (long end = System.currentTimeMillis() + 40_000; System.currentTimeMillis() < end; GameConsole.settle()) {
            for (JSONObject request : since(event)) {
                if (value.equals(URLDecoder.decode(request.optString(field), "UTF-8"))) {
                    return request;
                }
            }
        }
        throw new AssertionError("no " + event + " with " + field + "=" + value);
    }

    /** The data of the first custom event of this name since this test's launch. */
    private JSONObject sent(String name) throws Exception {
        return new JSONObject(URLDecoder.decode(first("tracking-customer-event", "trackingCustomerEvent", name).getString("data"), "UTF-8"));
    }

    private static List<FirebaseAnalytics.Logged> firebase(String name) {
        List<FirebaseAnalytics.Logged> found = new ArrayList<>();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        synchronized (analytics) {
            for (FirebaseAnalytics.Logged logged : analytics.events) {
                if (logged.name.equals(name)) {
                    found.add(logged);
                }
            }
        }
        return found;
    }

    /** A new launch of the same install. */
    private static void launchAgain() {
        new SdkPerTest().onSetupApplicationState();
        QuatetiaSDK.init(RuntimeEnvironment.getApplication(), "10086");
        GameConsole.settle();
    }

    @Test
    public void firebaseGetsTheSdkEventsOnceTheConfigIsIn() {
        for (int i = 0; i < 100 && ConfigStore.get("customerChannelName").isEmpty(); i++) {
            GameConsole.settle();
        }
        GameConsole.settle();
        game.extend(2, "{\"eventName\":\"tutorial" + unique + "\",\"eventValue\":\"done\"}");
        GameConsole.settle();
        assertEquals("done", firebase("tutorial" + unique).get(0).params.getString("tutorial" + unique));
    }

    @Test
    public void remoteConfigSpendAndroidSendsPredictionPayer() {
        int predicted = firebase("prediction_payer").size();
        FirebaseRemoteConfig.publish("spend_android", "true");
        launchAgain();
        for (int i = 0; i < 100 && firebase("prediction_payer").size() == predicted; i++) {
            GameConsole.settle();
        }
        assertEquals(predicted + 1, firebase("prediction_payer").size());
    }

    @Test
    public void networkAnalysisReportsPingAndTracerouteOfTheConfiguredTargets() throws Exception {
        JSONObject ping = sent("netanalysis");
        assertEquals("127.0.0.1", ping.getString("target"));
        assertEquals("127.0.0.1", ping.getString("targetIp"));
        assertEquals(0, ping.getInt("packageLossRate"));
        JSONArray packets = ping.getJSONArray("records");
        assertEquals(4, packets.length());
        assertEquals("CMD_STATUS_SUCCESSFUL", packets.getJSONObject(3).getString("status"));
        JSONObject trace = sent("net-traceroute");
        assertEquals(StandInServer.HOST, trace.getString("target"));
        assertEquals(ping.getInt("index"), trace.getInt("index"));
        // loopback is one hop away
        JSONArray hops = trace.getJSONArray("result");
        assertEquals(1, hops.length());
        assertEquals("127.0.0.1", hops.getJSONObject(0).getString("ip"));
        JSONObject target = sent("net-ping");
        assertEquals(StandInServer.HOST, target.getString("target"));
        assertEquals(0, target.getInt("packageLossRate"));
    }

    @Test
    public void theFirstStartTracksTheInstallWithItsReferrerAndLaterStartsTrackOpen() throws Exception {
        JSONObject install = first("tracking-install", "campaign", REFERRER);
        String campaign = URLDecoder.decode(URLDecoder.decode(install.getString("campaignOther"), "UTF-8"), "UTF-8");
        assertTrue(campaign, campaign.startsWith("appInstallTime=1700000100&referrerClickTime=1700000000&"));
        launchAgain();
        first("tracking-open", "campaign", REFERRER);
        assertEquals(1, since("tracking-install").size());
    }

    @Test
    public void aPushMessageBecomesANotificationThatOpensTheGame() {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(game.getPackageName());
        ServiceInfo service = game.getPackageManager().resolveService(push, 0).serviceInfo;
        push.setComponent(new ComponentName(service.packageName, service.name));
        push.putExtra("from", "standin-sender").putExtra("gcm.notification.title", "Event " + unique)
                .putExtra("gcm.notification.body", "Come back");
        game.startService(push);
        GameConsole.settle();
        List<Notification> posted = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        Notification notification = posted.get(posted.size() - 1);
        assertEquals("Event " + unique, String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Come back", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(R.drawable.quatetia_push_icon, notification.getSmallIcon().getResId());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(XNGameNativeActivity.class.getName(), opens.getComponent().getClassName());
    }

    /** The player answers the permission request that UtilActivity made. */
    private void answer(int result) {
        Activity util = GameConsole.topActivity();
        assertTrue(util instanceof UtilActivity);
        ShadowActivity.PermissionsRequest request = shadowOf(util).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        util.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        GameConsole.settle();
        assertSame(game, GameConsole.topActivity());
    }

    @Test
    public void requestPermissionAsksThroughUtilActivityAndReportsTheAnswer() {
        QuatetiaSDK.requestPermission(game, Manifest.permission.POST_NOTIFICATIONS, callback);
        GameConsole.settle();
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals("[denied]", heard.toString());
        QuatetiaSDK.requestPermission(game, Manifest.permission.POST_NOTIFICATIONS, callback);
        GameConsole.settle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals("[denied, granted]", heard.toString());
        // granted now: no request
        QuatetiaSDK.requestPermission(game, Manifest.permission.POST_NOTIFICATIONS, callback);
        GameConsole.settle();
        assertEquals("[denied, granted, granted]", heard.toString());
        assertSame(game, GameConsole.topActivity());
    }

    @Test
    public void exactAlarmsNotAllowedShowThePromptToTheSettings() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        QuatetiaSDK.requestScheduleExtraAlarmPermission(game, alarms, "Reminders need exact alarms " + unique, callback);
        GameConsole.settle();
        assertEquals("Reminders need exact alarms " + unique, ((TextView) GameConsole.findView("message")).getText().toString());
        GameConsole.findView("button2").performClick();
        GameConsole.settle();
        assertEquals("[denied]", heard.toString());
        QuatetiaSDK.requestScheduleExtraAlarmPermission(game, alarms, "Reminders need exact alarms " + unique, callback);
        GameConsole.settle();
        GameConsole.findView("button1").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(game).getNextStartedActivity().getAction());
    }

    @Test
    public void theGameAsksForStorageThroughItsOwnCalls() throws Exception {
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        assertTrue(Arrays.asList(game.getPackageManager().getPackageInfo(game.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(storage));
        assertEquals("1", game.requestPermissions());
        game.requestStoragePermission();
        assertArrayEquals(new String[]{storage}, shadowOf(game).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        assertEquals("0", game.requestPermissions());
    }
}
