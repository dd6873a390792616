package com.quatetia.ui;

import app.sdk.ApiRequestFactory;
import app.sdk.ConfigStore;
import app.sdk.MessageListener;

class LoginDialogHandlerClosure2x5x3 implements MessageListener {
	final LoginDialogHandlerClosure2x5 parent;

	LoginDialogHandlerClosure2x5x3(LoginDialogHandlerClosure2x5 parent) {
		this.parent = parent;
	}

	@Override
	public void onMessage(String authCode) {
		if (authCode.isEmpty()) {
			if (this.parent.handler.errorCallback != null) {
				this.parent.handler.errorCallback.onError("Failed to retrieve authentication code.");
      		}
			return;
      	}
		ConfigStore.put("play_game_service_token", authCode);
		LoginDialogHandlerClosure2.access$4000(this.parent.handler, ApiRequestFactory.gpsLogin(authCode));
	}
}
