package com.galtenor.assetsonly.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galtenor.assetsonly.preferences.PreferencesHelper;
import com.sun.net.httpserver.HttpExchange;
import com.unity3d.player.GameConsole;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import server.LebianServer;
import server.StandInServer;

/** The SDK jars' update check that the app's start runs (BaseService against the update server). */
@RunWith(RobolectricTestRunner.class)
public class BaseServiceTest {
    private Application app;
    private SdkModuleManager sdk;

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sdk = SdkModuleManager.getInstance(app);
    }

    @After
    public void unpublish() {
        LebianServer.modules.clear();
    }

    /** Waits for the check's download of the module to be over (served that often and no longer listed). */
    private static void awaitDownload(final LebianServer.Module module, final int requests) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return module.served >= requests && DownloadManager.getInstance().getStatus(module.tp) == 0;
            }
        });
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
        }
        GameConsole.settle();
    }

    @Test
    public void startDownloadsANewerModuleChecksItUnpacksItAndRecordsItsVersion() throws Exception {
        int version = sdk.getMainVer() + 1;
        LebianServer.Module module = LebianServer.publish("main", version);
        GameConsole.start();
        awaitDownload(module, 1);
        File jar = new File(sdk.getDownloadDir() + "main/" + SdkModuleManager.MAIN_JAR);
        assertEquals(version, BaseUtil.getInstance(app).getJarVersion(jar.getPath()));
        assertEquals(version, sdk.getMainVer());
        assertFalse(new File(sdk.getDownloadDir(), "main-" + version + ".zip.dload").exists());
    }

    @Test
    public void anInterruptedDownloadIsResumedFromWhereItStopped() throws Exception {
        int version = sdk.getMainVer() + 1;
        LebianServer.Module module = LebianServer.publish("main", version);
        File partial = new File(sdk.getDownloadDir(), "main-" + version + ".zip.dload");
        partial.getParentFile().mkdirs();
        Files.write(partial.toPath(), Arrays.copyOf(module.zip, module.zip.length / 2));
        GameConsole.start();
        awaitDownload(module, 1);
        assertEquals(1, module.served);
        assertEquals(version, sdk.getMainVer());
    }

    @Test
    public void aFailedCheckRefreshesTheDomainsAndIsTriedAgain() throws Exception {
        int version = sdk.getMainVer() + 1;
        LebianServer.Module module = LebianServer.publish("main", version);
        LebianServer.failures = 1;
        GameConsole.start();
        awaitDownload(module, 1);
        assertEquals(0, LebianServer.failures);
        assertEquals(".localhost:" + StandInServer.PORT + "/lebian/",
                PreferencesHelper.getString(app, "lebian_module_base", "sDomain", null));
        assertEquals(version, sdk.getMainVer());
    }

    @Test
    public void aZipWhoseMd5DoesNotMatchIsRefusedAndKeptOut() throws Exception {
        int version = sdk.getMainVer();
        LebianServer.Module module = LebianServer.publish("main", version + 1);
        module.md5 = LebianServer.md5(new byte[0]);
        GameConsole.start();
        awaitDownload(module, 3);
        assertEquals(3, module.served);
        String jar = sdk.getDownloadDir() + "main/" + SdkModuleManager.MAIN_JAR;
        assertTrue(BaseUtil.getInstance(app).getJarVersion(jar) <= version);
        assertFalse(new File(sdk.getDownloadDir(), "main-" + (version + 1) + ".zip.dload").exists());
        assertEquals(version, sdk.getMainVer());
        assertTrue(sdk.sdkExists());
    }

    @Test
    public void aZipThatCannotBeUnpackedKeepsItsModulesVersionWhenAnotherModuleIsUpdated() throws Exception {
        int version = sdk.getMainVer();
        LebianServer.Module main = LebianServer.publish("main", version + 1);
        Arrays.fill(main.zip, (byte) 0);
        main.md5 = LebianServer.md5(main.zip);
        final LebianServer.Module must = LebianServer.publish("must", sdk.getMustVer() + 1);
        // the must zip is served once the main module's download is over
        StandInServer.start().route(must.path, new StandInServer.Route() {
            @Override
            public StandInServer.Reply serve(HttpExchange exchange, byte[] body) throws Exception {
                for (int i = 0; i < 500 && DownloadManager.getInstance().getStatus("main") != 0; i++) {
                    Thread.sleep(20);
                }
                must.served++;
                return new StandInServer.Reply(200, "application/zip", must.zip);
            }
        });
        GameConsole.start();
        awaitDownload(must, 1);
        assertEquals(version, sdk.getMainVer());
        assertEquals(must.version, sdk.getMustVer());
    }
}
