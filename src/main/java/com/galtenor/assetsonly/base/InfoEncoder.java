package com.galtenor.assetsonly.base;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

/**
 * The device report of the update check: the fields of a ReportInfo as JSON, in Base64, as the SDK's error report
 * sends its data.
 */
class InfoEncoder {
    static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    static String encode(ReportInfo info) {
        return Base64.encodeToString(new Gson().toJson(info).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
