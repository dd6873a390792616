package app.sdk;

import android.content.Context;

public interface AppInitCallback {

    void onPreInit(Context context);

    void onInit(Context context);

    void onPostInit(Context context);

    void onReady(Context context);
}
