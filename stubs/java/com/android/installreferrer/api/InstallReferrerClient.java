/*
 * Stand-in for the Play Install Referrer library (the members app.sdk.ExtraInitializer calls). The referrer that
 * the Play Store recorded for this install is the one a test (or the console) sets in `referrer`; while none is
 * set the Play Store is not on this host and the connection answers SERVICE_UNAVAILABLE. No network of its own.
 */
package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

public class InstallReferrerClient {
    public static class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
    }

    public static class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    /** The install's referrer, as the Play Store would give it; null: no Play Store. */
    public static ReferrerDetails referrer;
    private boolean connected;

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(InstallReferrerStateListener listener) {
        connected = referrer != null;
        listener.onInstallReferrerSetupFinished(connected ? InstallReferrerResponse.OK : InstallReferrerResponse.SERVICE_UNAVAILABLE);
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!connected) {
            throw new RemoteException("not connected");
        }
        return referrer;
    }

    public void endConnection() {
        connected = false;
    }
}
