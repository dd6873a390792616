/*
 * Stand-in for the Facebook SDK's LoginManager: a login opens Facebook's login screen (stand-in FacebookActivity) for
 * a result; the result comes back through the app's CallbackManager to the callback registered here.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    /** The request code of Facebook's login screen (CallbackManagerImpl.RequestCodeOffset.Login). */
    public static final int LOGIN_REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();
    private AccessToken current;

    public static LoginManager getInstance() {
        return instance;
    }

    public synchronized void logOut() {
        current = null;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
                    AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"));
                    synchronized (LoginManager.this) {
                        current = token;
                    }
                    callback.onSuccess(new LoginResult(token));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onError(new FacebookException("Facebook returned no access token"));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }
}
