package app.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface ActivityHooks {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onInitialize(Activity activity, DataCallback success);

    void onCreate(Activity activity);

    void onLogEvent(String event, Bundle params);
}
