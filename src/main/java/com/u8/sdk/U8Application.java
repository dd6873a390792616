/*
 * Host Application that starts a module-loading SDK in onCreate. It then forwards creation,
 * base-context attachment, configuration changes and termination to the matching U8SDK methods.
 */
package com.u8.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.galtenor.assetsonly.LBSdkHelper;
import com.galtenor.assetsonly.LebianSdk;
import com.galtenor.assetsonly.base.SdkModuleManager;
import com.galtenor.assetsonly.life.LifeCycleHelper;

/**
 * 样例application
 * 注意：
 *       必须定义能够继承Application基类的类，并且在它的各个生命周期中把对应的方法通过U8SDK转发下去
 *       定义的类需要在manifest文件中的application节点的android:name中声明
 */
public class U8Application extends Application {
    // 在宿主的onCreate中使用U8SDK的onAppCreate(Application)转发调用
    @Override
    public void onCreate() {
        super.onCreate();
        // the Lebian small-package SDK: its module host, its jars extracted and loaded, privacy agreed, its update check
        LBSdkHelper.getInstance(this);
        // The loader steps run in a fixed sequence: init, then loading modules for this package
        // name, then the privacy flag, then startBase. Lifecycle registration follows once
        // startBase returns.
        SdkModuleManager lebian = SdkModuleManager.getInstance(this);
        lebian.init();
        lebian.load(getPackageName());
        LebianSdk.setPrivacyChecked(this);
        lebian.startBase();
        LifeCycleHelper.getInstance(this).registerLifeCycle(this);
        // U8SDK.onAppCreate is called last, after every loader step above has returned.
        U8SDK.getInstance().onAppCreate(this);
    }

    // 在宿主的attachBaseContext中使用U8SDK的onAppAttachBaseContext(Application, Context)转发调用
    @Override
    public void attachBaseContext(Context base) {
        // super runs first so the base context is attached before U8SDK receives it along with
        // this application.
        super.attachBaseContext(base);
        U8SDK.getInstance().onAppAttachBaseContext(this, base);
    }

    // 在宿主的onConfigurationChanged中使用U8SDK的onAppConfigurationChanged(Application, Configuration)转发调用
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        U8SDK.getInstance().onAppConfigurationChanged(this, newConfig);
    }

    // 在宿主的onTerminate中使用U8SDK的onTerminate()转发调用
    @Override
    public void onTerminate() {
        // super.onTerminate is not called here; only U8SDK is notified.
        U8SDK.getInstance().onTerminate();
    }


}
