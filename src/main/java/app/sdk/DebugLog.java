/*
 * Writes debug messages to logcat under a fixed tag, but only once logging is on, either in memory
 * or through a flag persisted in ConfigStore; enable() sets both.
 */
package app.sdk;

import android.util.Log;

public class DebugLog {
    public static boolean enabled = false;

    public static void log(String msg) {

        // While logging is off, every call rereads the persisted flag; once it is true it stays
        // true in memory.
        if (!enabled) {
            enabled = ConfigStore.getBoolean("abcdefghijklmnopqrst123");
        }
        if (!enabled) {
            return;
        }
        //按每段2000字符分段输出，最多100段
        int m = msg.length();
        int p = 0;
        int n = 2000;
        // Logs 2000-character chunks, e.g. 4500 chars gives [0,2000), [2000,4000), [4000,4500);
        // text past 100 chunks (200000 chars) is dropped.
        for (int i = 0; i < 100; i++) {
            if (m <= n) {
                Log.i("QuatetiaLog_10.0.529", msg.substring(p, m));
                break;
            } else {
                Log.i("QuatetiaLog_10.0.529", msg.substring(p, n));
                p = n;
                n += 2000;
            }
        }

    }

    public static void enable() {
        enabled = true;
        ConfigStore.putBoolean("abcdefghijklmnopqrst123", true);
    }





}
