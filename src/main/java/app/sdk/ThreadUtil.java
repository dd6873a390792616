package app.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Description:切换线程操作
 */
public class ThreadUtil {

	private static Handler mainHandler = null;

	/**
	 * The handler is created on first use and bound to the main looper, so it can be called from
	 * any thread.
	 */
	public static void runOnMainThread(Runnable r) {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.post(r);
	}

	public static void runOnMainThreadDelayed(Runnable r, int delay) {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		// delay is in seconds and converted to milliseconds; for example, 3 posts after 3000 ms.
		mainHandler.postDelayed(r, delay * 1000);
	}

	public static void runOnNewThread(Runnable r) {
        new Thread(r).start();
	}



}
