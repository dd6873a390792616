package com.quatetia.ui;

import app.sdk.ConfigStore;
import app.sdk.LoginType;
import app.sdk.MessageListener;
import app.sdk.ModuleRegistry;

public class LoginDialogHandler {
    static LoginType M_Login_type;

    public enum ThirdPartyType {
        facebook, google, naver, huawei, oppo, qoo
    }

    static {
        if (ModuleRegistry.getInstance().getFloatListener() != null) {
            ModuleRegistry.getInstance().getFloatListener().setMessageListener(new MessageListener() {
                @Override
                public void onMessage(String authCode) {
                    ConfigStore.put("play_game_service_token", authCode);
                }
            });
        }
        //Register login dialog handler
        ModuleRegistry.getInstance().register(new LoginDialogHandlerClosure2());
    }
}
