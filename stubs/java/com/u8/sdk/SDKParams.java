/*
 * Stand-in for the U8 framework's SDKParams: the channel's key/value params, read from the asset
 * developer_config.properties that ships with the app.
 */
package com.u8.sdk;

import android.content.Context;

import com.u8.sdk.log.Log;

import java.io.InputStream;
import java.util.Properties;

public class SDKParams {
    private final Properties params = new Properties();

    public SDKParams(Context context) {
        try (InputStream in = context.getAssets().open("developer_config.properties")) {
            params.load(in);
        } catch (Exception e) {
            Log.e("U8SDK", "developer_config.properties could not be read", e);
        }
    }

    public String getString(String key) {
        return params.getProperty(key, "").trim();
    }
}
