package app.sdk;

import android.util.Log;

public class ErrorLogger {
    public static void logError(String message) {
        Log.e("QuatetiaLog", message);
    }
}
