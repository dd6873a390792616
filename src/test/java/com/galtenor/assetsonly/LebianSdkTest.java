package com.galtenor.assetsonly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cy.xngame.XNGameNativeActivity;
import com.galtenor.assetsonly.base.SdkModuleManager;
import com.galtenor.assetsonly.main.bwbx.BwbxUtil;
import com.unity3d.player.GameConsole;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.LebianServer;
import server.StandInServer;

/** The game's small-package calls, handed through U8Platform to LebianSdk and the Lebian runtime. */
@RunWith(RobolectricTestRunner.class)
public class LebianSdkTest {
    private XNGameNativeActivity game;

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void start() {
        UnityPlayer.messages.clear();
        game = GameConsole.start();
    }

    /** The values of the key in the OnPluginSuc messages so far. */
    private static List<String> pluginResults(String key) throws Exception {
        List<String> values = new ArrayList<>();
        for (String[] message : UnityPlayer.messages) {
            if (message[1].equals("OnPluginSuc") && new JSONObject(message[2]).has(key)) {
                values.add(new JSONObject(message[2]).getString(key));
            }
        }
        return values;
    }

    @Test
    public void getTotalSizeGivesTheResourcesSizeInMb() {
        assertEquals(BwbxUtil.TOTAL_SIZE / 1024 / 1024, game.getTotalSize());
    }

    @Test
    public void getDownloadProportionInfoSendsEachProportionOfTheDownload() throws Exception {
        game.getDownloadProportionInfo();
        game.openOrCloseDownload("open");
        GameConsole.settle();
        List<String> proportions = pluginResults("proportion");
        assertEquals(List.of("10", "20", "30"), proportions);
        assertEquals(BwbxUtil.getLbresDlSize() * 100 / BwbxUtil.TOTAL_SIZE, Long.parseLong(proportions.get(2)));
    }

    @Test
    public void getDownloadProportionInfoAskedAgainSendsEachProportionOnce() throws Exception {
        game.getDownloadProportionInfo();
        game.getDownloadProportionInfo();
        game.openOrCloseDownload("open");
        GameConsole.settle();
        assertEquals(List.of("10", "20", "30"), pluginResults("proportion"));
    }

    @Test
    public void downloadFullResAfterDestroyReportsTheDownloadersAnswer() {
        LebianSdk.destroy();
        final List<Integer> results = new ArrayList<>();
        LebianSdk.downloadFullRes(game, new IDownloadFullResCallback() {
            @Override
            public void onDownloadResult(int result) {
                results.add(result);
            }
        });
        GameConsole.settle();
        assertEquals(List.of(BwbxUtil.DOWNLOADING), results);
    }

    @Test
    public void openOrCloseDownloadAndIsSmallPkgReachTheDownloader() throws Exception {
        game.isSmallPkg();
        game.openOrCloseDownload("open");
        GameConsole.settle();
        long downloaded = BwbxUtil.getLbresDlSize();
        assertTrue(downloaded > 0);
        game.openOrCloseDownload("close");
        GameConsole.settle();
        assertEquals(downloaded, BwbxUtil.getLbresDlSize());
        game.openOrCloseDownload("open");
        for (int i = 0; i < 5; i++) {
            GameConsole.settle();
        }
        game.isSmallPkg();
        assertEquals(List.of("true", "false"), pluginResults("isSmallPkg"));
    }

    @Test
    public void queryUpdateReportsTheRuntimesAnswer() {
        final List<Integer> results = new ArrayList<>();
        LebianSdk.queryUpdate(game, new IQueryUpdateCallback() {
            @Override
            public void onUpdateResult(int result) {
                results.add(result);
            }
        }, null);
        GameConsole.settle();
        assertEquals(List.of(1), results);
    }

    @Test
    public void queryUpdateWithoutTheSdkJarsAnswersMinus2AndReportsTheError() throws Exception {
        File mainJar = new File(new File(SdkModuleManager.getInstance(game).getDownloadDir()).getParent(),
                SdkModuleManager.MAIN_JAR);
        assertTrue(mainJar.delete());
        int reports = LebianServer.reports.size();
        final List<Integer> results = new ArrayList<>();
        LebianSdk.queryUpdate(game, new IQueryUpdateCallback() {
            @Override
            public void onUpdateResult(int result) {
                results.add(result);
            }
        }, null);
        assertEquals(List.of(-2), results);
        for (int i = 0; i < 500 && LebianServer.reports.size() == reports; i++) {
            Thread.sleep(20);
        }
        JSONObject report = LebianServer.reports.get(reports);
        assertEquals(-1, report.getInt("errType"));
        assertTrue(report.getString("excpt").startsWith("SDK未准备好"));
        assertEquals(100023, report.getInt("chid"));
    }
}
