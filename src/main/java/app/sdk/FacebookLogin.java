/*
 * Single shared wrapper around the Facebook SDK for login and app-event logging. init must run
 * first: it sets the app id and client token, initializes the SDK and creates the logger that
 * logEvent needs. logInWithListener registers a callback on the lazily created CallbackManager and
 * then starts UtilActivity. The login result reaches that callback only after onActivityResult
 * forwards activity results to the same manager.
 */
package app.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quatetia.sdk.util.UtilActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FacebookLogin {


    /**
     * The holder class is loaded, and the instance built, on the first getInstance call, and the
     * JVM's class initialization makes that creation happen once even across threads.
     */
    static class InstanceHolder {
        private static final FacebookLogin INSTANCE = new FacebookLogin();
    }

    public static FacebookLogin getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Passed as the action_key extra when UtilActivity is started for login.
     */
    public final static String loginAction = UtilActivity.ActionType.FBLogin.name();

    private AppEventsLogger logger;


    public void logIn(Activity context) {

        // A FBServiceType of "1" requests gaming profile, picture and friends permissions, and any
        // other value requests public profile and email.
        if(ConfigStore.getString("FBServiceType").equals("1")) {
            LoginManager.getInstance().logInWithReadPermissions(
                    context, Arrays.asList("gaming_profile", "gaming_user_picture", "user_friends"));
        }else {
            LoginManager.getInstance().logInWithReadPermissions(
                    context, Arrays.asList("public_profile", "email"));
        }


    }

    public interface LoginListener {

        void onSuccess(String token, String userId);

        void onCancel();

        void onError(String message);
    }

    private CallbackManager callbackManager;


    public void logInWithListener(Activity context, LoginListener listener) {

        // Returns without calling the listener when the SDK is not initialized or has no app id,
        // so the caller then gets no success, cancel or error.
        if (!FacebookSdk.isInitialized() || FacebookSdk.getApplicationId() == null || FacebookSdk.getApplicationId().length() == 0) {
            Log.e("Facebook SDK",  "FacebookSdk.isInitialized() is not initialized");
            return;
        }

        // Clears any current session first, so the login goes through the login flow again.
        LoginManager.getInstance().logOut();

        LoginManager.getInstance().registerCallback(getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleSuccess(loginResult);

            }

            @Override
            public void onCancel() {
                listener.onCancel();
                Log.e("Facebook SDK",  "User cancel");

            }

            @Override
            public void onError(FacebookException exception) {
                listener.onError(exception.getMessage());
            }

            public void handleSuccess(LoginResult loginResult) {
                listener.onSuccess(loginResult.getAccessToken().getToken(),
                        loginResult.getAccessToken().getUserId());
            }
        });

        Intent intent = new Intent(context, UtilActivity.class);
        intent.putExtra("action_key", loginAction);
        context.startActivity(intent);
    }

    public CallbackManager getCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    public void init(Application application, String id, String token) {
        // Skips when the id or token is empty or the SDK is already initialized, so a repeat call
        // changes nothing, and the same message is logged in all three cases.
        if (TextUtils.isEmpty(id)
                || FacebookSdk.isInitialized()
                || TextUtils.isEmpty(token)) {
            Log.e("Facebook SDK",  "facebook id/clientToken is not set");
            return;
        }

        FacebookSdk.setApplicationId(id);
        FacebookSdk.setClientToken(token);
        FacebookSdk.sdkInitialize(application.getApplicationContext());

        AppEventsLogger.activateApp(application);

        logger = AppEventsLogger.newLogger(application.getApplicationContext());

        if (ConfigStore.isFlagSet("abcdefghijklmnopqrst123")) {
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
    }


    public void logEvent(String key, Bundle value) {
        // Events are dropped silently before SDK initialization, and with an error log if the SDK
        // is up but init never created the logger.
        if (!FacebookSdk.isInitialized()) {
            return;
        }

        if (logger == null) {
            Log.e("Facebook SDK",  "appEventsLogger is null");
            return;
        }
        logger.logEvent(key, value);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getCallbackManager() == null) {
            return;
        }
        // Hands results to the shared manager, which invokes the callback registered in
        // logInWithListener.
        getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }
}
