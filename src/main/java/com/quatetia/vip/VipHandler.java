package com.quatetia.vip;

import android.content.Context;
import android.content.Intent;

import com.quatetia.vip.view.FeedbackActivity;

import app.sdk.ActivityTracker;
import app.sdk.ModuleRegistry;
import app.sdk.ThreadUtil;
import app.sdk.VipWebDialog;

/**
 * The VIP module: QuatetiaSDK.openVipCustomerService opens the VIP club page (config isOpenFeedback "1") or the
 * customer-service screen.
 */
public class VipHandler {

    static {
        ModuleRegistry.getInstance().registerVip(new ModuleRegistry.VipModule() {
            @Override
            public void showFeedback() {
                Context context = ActivityTracker.getContext();
                context.startActivity(new Intent(context, FeedbackActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }

            @Override
            public void showFeedbackView() {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        VipWebDialog.show(ActivityTracker.getCurrentActivity());
                    }
                });
            }

            @Override
            public void logout() {
                // the page is asked for anew, for the account logged in, each time it opens
            }

            @Override
            public void setLevel(int level) {
                // the server has the level (tracking-open-server) and shows the page for it
            }
        });
    }
}
