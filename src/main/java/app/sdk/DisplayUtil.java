package app.sdk;

import android.content.Context;

public class DisplayUtil {
    /** dp to pixels. */
    public static int toPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
