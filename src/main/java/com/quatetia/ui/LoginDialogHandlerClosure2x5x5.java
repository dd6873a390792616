package com.quatetia.ui;

import app.sdk.ApiRequestFactory;
import app.sdk.DataCallback;
import app.sdk.DebugLog;

import java.util.Map;

class LoginDialogHandlerClosure2x5x5 implements DataCallback {
	final LoginDialogHandlerClosure2x5 parent;

	LoginDialogHandlerClosure2x5x5(LoginDialogHandlerClosure2x5 parent) {
		this.parent = parent;
	}

	@Override
	public void onSuccess(Map<String, String> results) {
		String accessToken = results.get("token");
		String idToken = results.get("idToken");
		LoginDialogHandlerClosure2.access$4000(this.parent.handler, ApiRequestFactory.thirdPartyLogin(LoginDialogHandler.ThirdPartyType.huawei.name(), accessToken, null, null, idToken, null, null));
	}
	
	@Override
	public void onError(String result)
	{
		DebugLog.log(result);
		if (this.parent.handler.errorCallback != null) {
			this.parent.handler.errorCallback.onError("Huawei login failed");
		}
	}
	
	@Override
	public void onFailure() {}
}
