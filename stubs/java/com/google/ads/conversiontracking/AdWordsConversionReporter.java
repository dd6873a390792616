/*
 * Stand-in for Google Ads' conversion tracking (an ad service; the member app.sdk.SdkDataManager calls): it keeps
 * the conversions it is given and sends nothing.
 */
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdWordsConversionReporter {
    /** The conversions reported: "id label value". */
    public static final List<String> reports = new ArrayList<>();

    public static synchronized void reportWithConversionId(Context context, String conversionId, String label, String value,
                                                           boolean repeatable) {
        reports.add(conversionId + " " + label + " " + value);
    }
}
