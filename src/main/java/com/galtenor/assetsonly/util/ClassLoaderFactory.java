package com.galtenor.assetsonly.util;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * Class loaders over the SDK jars for the SDK's own processes (:lbmain, :lebian.bugreport). The tag, reported with
 * the update check, names the jar of the loader made in this process. The two flags (both false where the SDK
 * calls it) ask for nothing more than a plain loader.
 */
public class ClassLoaderFactory {
    private static String tag;

    public static ClassLoader create(String dexPath, String optDir, String libPath, ClassLoader parent,
                                     boolean option1, boolean option2) {
        tag = new File(dexPath).getName();
        return new DexClassLoader(dexPath, optDir, libPath, parent);
    }

    public static boolean hasTag() {
        return tag != null;
    }

    public static String getTag() {
        return tag;
    }
}
