/*
 * Registers, unregisters and sends broadcasts scoped to this app. Register and unregister both go
 * through the application context, so a receiver can be removed from a different component than
 * the one that added it. Null arguments make register and unregister return without doing
 * anything.
 */
package com.galtenor.assetsonly.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.galtenor.assetsonly.util.Logger;

public class ReceiverCompat {
    public static void unregisterReceiver(Context ctx, BroadcastReceiver receiver) {
        if (ctx == null || receiver == null) {
            return;
        }
        Context newCtx = ctx.getApplicationContext();
        try {
            // Unregistering a receiver that is not registered throws; the exception is logged and
            // dropped.
            newCtx.unregisterReceiver(receiver);
        } catch (Exception e) {
            Logger.info("LBContextCompat", "unregister wrong");
        }
    }

    public static void registerReceiver(Context ctx, BroadcastReceiver receiver, IntentFilter filter) {
        if (ctx == null || receiver == null || filter == null) {
            return;
        }

        Context newCtx = ctx.getApplicationContext();
        // From Android 13, RECEIVER_NOT_EXPORTED keeps other apps' broadcasts from reaching this
        // receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            newCtx.registerReceiver(receiver, filter, null, null, Context.RECEIVER_NOT_EXPORTED);
        } else {
            newCtx.registerReceiver(receiver, filter, null, null);
        }
    }

    public static void sendPackageBroadcast(Context context, Intent intent) {
        // Setting the package limits delivery to this app's receivers. Both context and intent
        // must be non-null.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
