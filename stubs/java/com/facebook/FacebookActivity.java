/*
 * Stand-in for Facebook's login screen (FacebookActivity, or the Facebook app it hands over to): the person signed in
 * to Facebook on this device grants the app's login at once and the screen returns a new access token. Nobody is
 * signed in unless a test sets `user` (a Facebook user id); then the login is cancelled, as when the player backs out.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    /** The Facebook user id signed in on this device, or null. */
    public static volatile String user;
    private static int issued;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String signedIn = user;
        if (signedIn == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("user_id", signedIn)
                    .putExtra("access_token", "fb-" + signedIn + "-" + (++issued)));
        }
        finish();
    }
}
