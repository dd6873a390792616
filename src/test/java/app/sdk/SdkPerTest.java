package app.sdk;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new Application but keeps the app's static state. A real launch starts a new
 * process, so before each test's Application is created the SDK facade is made anew (and the pending `ipc`
 * flag of the last test cleared): QuatetiaSDK.init then boots the SDK on that Application as on a launch. A launch
 * also starts with nobody logged in: the Tianyou plug-in anew, no current user, no login in progress.
 */
public class SdkPerTest implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            Constructor<SdkFacade> constructor = SdkFacade.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            Field facade = Class.forName("app.sdk.SdkFacade$SingletonHolder").getDeclaredField("instance");
            facade.setAccessible(true);
            facade.set(null, constructor.newInstance());
            Field ipc = SdkDataManager.class.getDeclaredField("ipcRequesting");
            ipc.setAccessible(true);
            ipc.set(SdkDataManager.getInstance(), false);
            Field user = SdkDataManager.class.getDeclaredField("currentUser");
            user.setAccessible(true);
            user.set(SdkDataManager.getInstance(), null);
            Field tianyou = Class.forName("com.u8.sdk.TianyouSDK").getDeclaredField("instance");
            tianyou.setAccessible(true);
            tianyou.set(null, null);
            Object session = ModuleRegistry.getInstance().getSession();
            if (session != null) {
                Field inProgress = session.getClass().getDeclaredField("loginInProgress");
                inProgress.setAccessible(true);
                inProgress.set(session, false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
