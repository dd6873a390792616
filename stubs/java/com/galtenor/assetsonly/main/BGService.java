/*
 * Stand-in for the Lebian runtime's background service, com.galtenor.assetsonly.main.BGService in assetsonly.jar,
 * which the host starts with explicit intents. It answers the game-version query (gameverchk with queryUpdate) with
 * the broadcast com.galtenor.open.action.updateInfo, and opens or closes the downloader (BwbxUtil) for bwbxdla.
 * There is no game-version server here, so the query finds nothing and its answer carries no result: LebianSdk
 * then reports its own default (1). The other intents (the generic start, gamecontrol, crash reports) are taken
 * and left.
 */
package com.galtenor.assetsonly.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galtenor.assetsonly.main.bwbx.BwbxUtil;

public class BGService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if ("com.galtenor.open.action.gameverchk".equals(action) && intent.getBooleanExtra("queryUpdate", false)) {
            sendBroadcast(new Intent("com.galtenor.open.action.updateInfo").setPackage(getPackageName()));
        } else if ("com.galtenor.open.action.bwbxdla".equals(action)) {
            BwbxUtil.setOpen(!intent.getBooleanExtra("zipCancel", false) && !intent.getBooleanExtra("cancel", false));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
