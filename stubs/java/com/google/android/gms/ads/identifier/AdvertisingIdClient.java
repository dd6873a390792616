/*
 * Stand-in for Google Play services' advertising id client (the members app.sdk.DeviceInfo calls): the device's
 * advertising id is made at random once, as Play services makes it, and stays the same while the process runs.
 * No network of its own.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final Info device = new Info(UUID.randomUUID().toString());

    public static class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        return device;
    }
}
