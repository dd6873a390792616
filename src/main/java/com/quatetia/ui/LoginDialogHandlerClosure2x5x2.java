package com.quatetia.ui;

import app.sdk.ApiRequestFactory;
import app.sdk.DataCallback;
import app.sdk.DebugLog;

import java.util.Map;

class LoginDialogHandlerClosure2x5x2 implements DataCallback {
	final LoginDialogHandlerClosure2x5 parent;

	LoginDialogHandlerClosure2x5x2(LoginDialogHandlerClosure2x5 parent) {
		this.parent = parent;
	}

	@Override
	public void onSuccess(Map<String, String> results) {
		String accessToken = results.get("token");
		LoginDialogHandlerClosure2.access$4000(this.parent.handler, ApiRequestFactory.thirdPartyLogin(LoginDialogHandler.ThirdPartyType.google.name(), accessToken, null, results.get("id"), null, null, null));
	}
	
	@Override
	public void onError(String result)
	{
		DebugLog.log(result);
		if (this.parent.handler.errorCallback != null) {
			this.parent.handler.errorCallback.onError(String.format("Google login failed (%s)", new Object[] { result }));
		}
	}
	
	@Override
	public void onFailure() {}
}
