/*
 * Relays a wrapped Intent on request. onStartCommand reads an int "method" extra and a parcelable
 * "param" Intent. It starts that Intent as an activity for 1, as a service through
 * BaseUtil.startService for 2, or as a package broadcast through ReceiverCompat for 3. Binding
 * returns an empty binder and only logs.
 */
package com.galtenor.assetsonly.base;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.galtenor.assetsonly.util.Logger;

public class AssistService extends Service {
    private final static String logTag = AssistService.class.getSimpleName();

    public class AssistBinder extends Binder {

    }

    /**
     * One binder instance is returned from every onBind. It declares no methods, so a bound client
     * gets a connection and nothing callable.
     */
    private AssistBinder binder = new AssistBinder();

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug(logTag, "onBind");
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(logTag, "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(logTag, "onStartCommand");
        // Any failure, such as a null intent or a missing "param" extra, is caught and only
        // logged. The service then still returns normally.
        try {
            // An absent extra yields 0, and 0 or any value outside 1 to 3 matches no branch, so
            // nothing is forwarded and only the log line runs.
            int method = intent.getIntExtra("method", 0);
            if (method == 1) {
                Intent param = intent.getParcelableExtra("param");
                startActivity(param);
            } else if (method == 2) {
                Intent param = intent.getParcelableExtra("param");
                BaseUtil.startService(param, this);
            } else if (method == 3) {
                Intent param = intent.getParcelableExtra("param");
                ReceiverCompat.sendPackageBroadcast(this, param);
            }
            Logger.debug(logTag, "method=" + method);
        } catch (Exception e) {
            Logger.debug(logTag, "onStartCommand e=" + e);
        }
        // START_NOT_STICKY does not ask the system to recreate the service after it is killed, and
        // each request here is handled once.
        return START_NOT_STICKY;
    }
}
