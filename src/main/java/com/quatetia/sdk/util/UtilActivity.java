/*
 * Routes a payment, permission or login request to the handler named by the "action_key" intent
 * extra, then closes once a result comes back. onCreate stores that extra in the action field and
 * binds the activity to PaymentManager, PermissionRequester or the module hooks from
 * ModuleRegistry. It finishes at once for unknown actions. onActivityResult reads the same field
 * to send the result to the matching handler and then always finishes. Permission results go to
 * PermissionRequester whatever the action.
 */
package com.quatetia.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import app.sdk.ActivityHooks;
import app.sdk.DebugLog;
import app.sdk.ModuleRegistry;
import app.sdk.PaymentManager;
import app.sdk.PermissionRequester;

public class UtilActivity extends Activity {
    private boolean firstResume = true;
    /**
     * Set once in onCreate and read again in onActivityResult to choose where the result goes.
     */
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // With no extra, action stays null and none of the branches below run.
            action = getIntent().getStringExtra("action_key");
            if (action != null) {
                // The enum does not override toString, so toString and name both give the constant
                // name; matching ignores case, so "hwiap" selects HwIap.
                if (action.equalsIgnoreCase(ActionType.HwIap.toString()) || action.equalsIgnoreCase(ActionType.OneStoreIab.toString())) {
                    // Huawei IAP + OneStore IAB
                    PaymentManager.getInstance().bindActivity(this);
                } else if (action.equalsIgnoreCase(ActionType.Permission.toString())) {
                    // Makes the window ignore touches, which then go to whatever window is behind
                    // it while the permission request runs.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    PermissionRequester.getInstance(this).attachActivity(this);
                } else if (action.equalsIgnoreCase(ActionType.TwitterLogin.name())
                        || action.equalsIgnoreCase(ActionType.LineLogin.name())
                        || action.equalsIgnoreCase(ActionType.HwPayLogin.name())
                        || action.equalsIgnoreCase(ActionType.HwLogin.name())
                        || action.equalsIgnoreCase(ActionType.FBLogin.toString())
                        || action.equalsIgnoreCase(ActionType.GoogleLogin.toString()) || action.equalsIgnoreCase(ActionType.OneStoreLogin.name())) {
                    // facebook+google+twitter+line+hwlogin+onestore
                    ActivityHooks hooks = ModuleRegistry.getInstance().getHooks(action);
                    // The window is made untouchable and the hooks get the activity only when the
                    // registry has hooks for this action.
                    if (hooks != null) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        hooks.onCreate(this);
                    }
                } else {
                    // Actions with no branch here, such as GoogleIab, QooLogin and QooIap, close
                    // the activity straight away.
                    this.finish();
                }

            }
        } catch (Exception e) {
            // Any failure while binding also closes the activity.
            e.printStackTrace();
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequester.getInstance(this).onPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // If action is null, equalsIgnoreCase throws and the catch block below finishes the
            // activity.
            if (action.equalsIgnoreCase(ActionType.TwitterLogin.name())
                    || action.equalsIgnoreCase(ActionType.LineLogin.name())
                    || action.equalsIgnoreCase(ActionType.HwPayLogin.name())
                    || action.equalsIgnoreCase(ActionType.HwLogin.name())
                    || action.equalsIgnoreCase(ActionType.FBLogin.toString())
                    || action.equalsIgnoreCase(ActionType.GoogleLogin.toString()) || action.equalsIgnoreCase(ActionType.OneStoreLogin.name())) {
                //facebook,google,twitter,line登录的回调
                ActivityHooks hooks = ModuleRegistry.getInstance().getHooks(action);
                if (hooks != null) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    hooks.onActivityResult(requestCode, resultCode, data);
                }
            } else if (action.equalsIgnoreCase(ActionType.HwIap.name()) ||
                    action.equalsIgnoreCase(ActionType.OneStoreIab.name())) {
                PaymentManager.getInstance().onActivityResult(requestCode, resultCode, data);
            }
            // Runs after every result, whichever branch matched, so each launch handles a single
            // result.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("UtilActivity onActivityResult Crash");
            UtilActivity.this.finish();
        }

    }

    /**
     * Constant names are the values accepted in the "action_key" extra, compared without regard to
     * case.
     */
    public enum ActionType {
        GoogleIab, FBLogin, GoogleLogin, Permission, OneStoreIab, OneStoreLogin, HwLogin, HwIap, HwPayLogin, LineLogin, TwitterLogin, QooLogin, QooIap
    }
}
