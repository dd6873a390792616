/*
 * Connects a Facebook login wrapper to the SDK's module registry. Loading the class runs init and
 * initCallback at once, and runs them again each time the registry reports onConfigReady. Each run
 * re-initializes the wrapper with the current "FBid" and "FBclientToken" config values. The hooks
 * registered under FacebookLogin.loginAction forward activity results, activity creation,
 * initialization and event logging to the FacebookLogin singleton. All methods are private, so the
 * class acts only through its static initializer and the registered hooks.
 */
package com.quatetia.fb_login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import app.sdk.ActivityHooks;
import app.sdk.ActivityTracker;
import app.sdk.ConfigStore;
import app.sdk.DataCallback;
import app.sdk.FacebookLogin;
import app.sdk.ModuleRegistry;
import app.sdk.SdkStateListener;

import java.util.HashMap;
import java.util.Map;

public class FbLoginHandler
{
  static
  {
    ModuleRegistry.getInstance().addStateListener(new SdkStateListener()
    {
      @Override
      public void onConfigReady()
      {
        FbLoginHandler.init(ActivityTracker.getApplication());
        FbLoginHandler.initCallback();
      }
      
      @Override
      public void onLoggedIn() {}
    });
    init(ActivityTracker.getApplication());
    initCallback();
  }
  
  private static void initCallback()
  {
    ModuleRegistry.getInstance().register(FacebookLogin.loginAction, new ActivityHooks()
    {
      @Override
      public void onActivityResult(int requestCode, int resultCode, Intent data)
      {
        FbLoginHandler.onActivityResult(requestCode, resultCode, data);
      }
      
      @Override
      public void onCreate(Activity activity)
      {
        // onCreate starts a login with no listener. onInitialize starts a login whose outcome is
        // reported through the DataCallback.
        FbLoginHandler.loginReal(activity);
      }
      
      @Override
      public void onInitialize(Activity activity, DataCallback callback)
      {
        FbLoginHandler.login(activity, callback);
      }
      
      @Override
      public void onLogEvent(String eventName, Bundle params)
      {
        FbLoginHandler.event(eventName, params);
      }
    });
  }
  
  private static void init(Application application)
  {
    FacebookLogin.getInstance().init(application, ConfigStore.getValue("FBid"), ConfigStore.getValue("FBclientToken"));
  }
  
  /**
   * Maps the listener's outcomes onto the callback. Cancel becomes onFailure, error passes its
   * message through, and success delivers a map with the keys "token" and "id".
   */
  private static void login(Activity activity, final DataCallback callback)
  {
    FacebookLogin.getInstance().logInWithListener(activity, new FacebookLogin.LoginListener()
    {
      @Override
      public void onCancel()
      {
        callback.onFailure();
      }
      
      @Override
      public void onError(String message)
      {
        callback.onError(message);
      }
      
      @Override
      public void onSuccess(String token, String userId)
      {
        Map<String, String> result = new HashMap<>();
        result.put("token", token);
        result.put("id", userId);
        callback.onSuccess(result);
      }
    });
  }
  
  private static void loginReal(Activity activity)
  {
    FacebookLogin.getInstance().logIn(activity);
  }
  
  private static void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Forwards every activity result without filtering by request code and leaves it to the
    // wrapper to decide which results belong to its login flow.
    FacebookLogin.getInstance().onActivityResult(requestCode, resultCode, data);
  }
  
  private static void event(String eventName, Bundle params)
  {
    FacebookLogin.getInstance().logEvent(eventName, params);
  }
}
