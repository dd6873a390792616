package com.cy.xngame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.unity3d.player.GameConsole;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class XNGameNativeActivityTest {
    private XNGameNativeActivity game;

    @Before
    public void start() {
        UnityPlayer.messages.clear();
        game = GameConsole.start();
    }

    @Test
    public void bootSendsOnInitSuc() {
        String[] first = UnityPlayer.messages.get(0);
        assertArrayEquals(new String[]{"(smallsdk_callback)", "OnInitSuc", "{\"code\":\"1\"}"}, first);
    }

    @Test
    public void supportedCallsAreThoseOfTheTianyouUserPlugin() {
        assertTrue(game.isSupportLogout());
        assertFalse(game.isSupportExit());
        assertFalse(game.isSupportAccountCenter());
    }

    @Test
    public void networkInfoFollowsTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertEquals("1", game.getNetWorkInfo());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("2", game.getNetWorkInfo());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("0", game.getNetWorkInfo());
    }

    @Test
    public void loadBytesReadsAnAssetTheAppShips() {
        String config = new String(game.LoadBytes("developer_config.properties"), StandardCharsets.UTF_8);
        assertTrue(config.contains("U8_USER_PLUGIN=com.u8.sdk.TianyouUser"));
    }

    @Test
    public void loadBytesOfAnAssetTheAppLacksIsNull() {
        assertNull(game.LoadBytes("missing.bytes"));
    }

    @Test
    public void copyTextToClipboardSetsThePrimaryClip() {
        game.copyTextToClipboard("hello");
        GameConsole.settle();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void exitShowsTheGamesQuitDialog() {
        game.exit();
        GameConsole.settle();
        AlertDialog dialog = (AlertDialog) GameConsole.topDialog();
        assertEquals("一会再玩", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        GameConsole.findView("button1").performClick();
        GameConsole.settle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
    }

    /** Installs a default crash handler, as the system has before the game starts, that keeps what it is passed. */
    private static Throwable[] systemCrashHandler() {
        final Throwable[] passedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                passedOn[0] = throwable;
            }
        });
        return passedOn;
    }

    @Test
    public void uncaughtExceptionWritesTheCrashLogAndIsPassedOn() throws Exception {
        Throwable[] passedOn = systemCrashHandler();
        CrashHandler.getInstance().init(game);
        IllegalStateException crash = new IllegalStateException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, passedOn[0]);
        Field path = CrashHandler.class.getDeclaredField("PATH");
        path.setAccessible(true);
        File[] logs = new File((String) path.get(null)).listFiles();
        String log = new String(Files.readAllBytes(logs[logs.length - 1].toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("message:\nboom"));
        assertTrue(log.contains("IllegalStateException"));
    }

    @Test
    public void crashAfterTheGameIsCreatedAgainIsPassedOn() {
        Throwable[] passedOn = systemCrashHandler();
        CrashHandler.getInstance().init(game);
        GameConsole.activities.get(0).recreate();
        IllegalStateException crash = new IllegalStateException("boom again");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, passedOn[0]);
    }
}
