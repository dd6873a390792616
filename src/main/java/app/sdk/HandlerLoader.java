package app.sdk;

import android.util.Log;

/**
 * <p>描述: 忽略错误的Class 加载包装</p>
 */
public class HandlerLoader {
    /**
     * Returns null instead of throwing when the class is absent, so callers must null-check the
     * result.
     */
    public static Class load(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.i("esf", String.format("Class %s not found", className));
            return null;
        }
    }
}
