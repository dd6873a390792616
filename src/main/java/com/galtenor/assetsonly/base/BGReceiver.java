/*
 * Forwards selected broadcasts to BaseService. Each broadcast is wrapped in a new Intent with
 * "from" set to 2 and the original stored under "intent". A static flag limits registration to
 * once per process. Delivery is skipped when RuntimeState reports disabled, when there is no
 * intent or action, or when the global "USE_LEBIAN" setting is false. Connectivity broadcasts go
 * through a Handler delay so that a burst produces one forward.
 */
package com.galtenor.assetsonly.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.galtenor.assetsonly.util.Logger;
import com.galtenor.assetsonly.util.RuntimeState;

public class BGReceiver extends BroadcastReceiver {

    /**
     * This guard keeps repeated register calls from adding duplicate receivers. It is set only
     * after registration and is not reset anywhere in this class.
     */
    private static boolean registered = false;

    public static void register(Context context) {
        if (registered) {
            return;
        }
        BGReceiver receiver = new BGReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galtenor.open.action.appstate");
        intentFilter.addAction("com.galtenor.open.action.queryUpdate");
        intentFilter.addAction("com.galtenor.open.action.ss");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        ReceiverCompat.registerReceiver(context, receiver, intentFilter);
        registered = true;
    }

    /**
     * Handler() binds to the looper of the thread that constructs the receiver, so the delayed
     * forward runs on that thread, and that thread must have a Looper.
     */
    private Handler handler = new Handler();
    /**
     * These fields hold the latest connectivity broadcast and its context, and each new one
     * overwrites them. The runnable forwards whatever is stored when it fires.
     */
    private Context pendingContext;
    private Intent pendingIntent;
    private Runnable delayedRunnable = new Runnable() {
        @Override
        public void run() {
            forwardToService(pendingContext, pendingIntent);
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        if (RuntimeState.isDisabled()) {
            return;
        }
        if (intent == null || intent.getAction() == null) {
            return;
        }
        if (!GlobalSettingsHelper.getGlobalBoolean(context, "USE_LEBIAN", true)) {
            return;
        }
        // Connectivity changes are debounced: only the last one within 3 seconds is forwarded.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            pendingIntent = intent;
            pendingContext = context;
            // Removing the pending callback before posting again restarts the 3000 ms window. For
            // example, broadcasts at 0 s and 2 s give a single forward at 5 s that carries the
            // second intent.
            handler.removeCallbacks(delayedRunnable);
            handler.postDelayed(delayedRunnable, 3000L);
        } else {
            forwardToService(context, intent);
        }
    }

    /**
     * The "from" value of 2 lets BaseService tell where the request came from. If starting the
     * service throws, the error is logged and the broadcast is dropped.
     */
    private void forwardToService(Context context, Intent intent) {
        try {
            Logger.debug("BGReceiver", "BGReceiver " + intent.getAction());
            Intent newIntent = new Intent(context, BaseService.class);
            newIntent.putExtra("from", 2);
            newIntent.putExtra("intent", intent);
            BaseUtil.startService(newIntent, context);
        } catch (Exception e) {
            Logger.debug("BGReceiver", "startService e=" + e);
        }
    }
}
