package com.galtenor.assetsonly.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The network state and the SDK's HTTP GETs.
 */
public class NetworkUtil {
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static HttpURLConnection openConnection(URL url, Context context) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    /** GETs the URL: code is the HTTP status (-1 when there was no answer), message the body. */
    static IntStringPair request(String url, Context context) {
        IntStringPair result = new IntStringPair();
        result.code = -1;
        HttpURLConnection conn = null;
        try {
            conn = openConnection(new URL(url), context);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            result.code = conn.getResponseCode();
            InputStream in = result.code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            result.message = body.toString("UTF-8");
        } catch (IOException e) {
            result.message = String.valueOf(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    static void requestGet(String url, Context context) {
        request(url, context);
    }
}
