package com.quatetia.ui;

import android.text.TextUtils;

import app.sdk.ActivityTracker;
import app.sdk.ConfigStore;
import app.sdk.HttpCallback;
import app.sdk.LoginType;
import app.sdk.MessageListener;
import app.sdk.ModuleRegistry;
import app.sdk.ResourceUtil;
import app.sdk.SdkDataManager;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.network.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

class LoginDialogHandlerClosure2x1 implements HttpCallback {
	final LoginDialogHandlerClosure2 handler;

	LoginDialogHandlerClosure2x1(LoginDialogHandlerClosure2 handler) {
		this.handler = handler;
	}

	@Override
	public void onStart(HttpRequest request) {
		if (this.handler.errorCallback != null) {
			this.handler.errorCallback.onStart();
		}
	}
	
	@Override
	public void onResponse(final HttpRequest request, JSONObject json) {
		try {
			int code = json.optInt("resultCode");
			if (code == 200 || code == 40009)
			{
				if (this.handler.errorCallback != null) {
					this.handler.errorCallback.hideLoading();
				}
				
				if (request.getEvent().equals("password-reset-request"))
				{
					this.handler.errorCallback.onPasswordResetSent();
					return;
				}
				
				final JSONObject data = json.optJSONObject("data");
				
				final SdkUser user = new SdkUser(data);
				SdkDataManager.getInstance().setCurrentUser(user);
				

				Runnable loginCallback = new Runnable()
				{
					@Override
					public void run() {
						if (request.getEvent().equals("upgrade"))
						{
							SdkDataManager.getInstance().handleBindSuccess(data);
			            	SdkDataManager.getInstance().handleLoginSuccess(data);
		          		}else
						{
		            		if (user.getIsRegister() == 1) {
		            			SdkDataManager.getInstance().trackRegister(user);
		            		}else {
		            			SdkDataManager.getInstance().trackLogin(user);
		            		}
		            	SdkDataManager.getInstance().handleLoginSuccess(data);
		          		}
		          }
				};
				if (this.handler.errorCallback != null) {
					this.handler.errorCallback.onLoginReady(loginCallback);
			        this.handler.errorCallback.onLoginSuccess(user.getEmail(), user.getAccountId());
				} else {
					loginCallback.run();
				}
				
				if (!TextUtils.isEmpty(user.getEmail())) {
					ConfigStore.put("user_email", user.getEmail());
				}
				
				if (code == 40009)
	        	{
	        		String message = json.optString("message");
	        		LoginDialogHandlerClosure2.access$4100(this.handler, message);
	        	}
				
				if ((LoginDialogHandler.M_Login_type != LoginType.Token) && (LoginDialogHandler.M_Login_type!=null)) {
					ConfigStore.put("last_login_channel", LoginDialogHandler.M_Login_type.name());
				}
				return;
			}
			String message = json.optString("message");
			
			JSONArray data = json.optJSONArray("data");
			if (data != null)
			{
				if (data.length() > 0)
				{
					message = data.getString(0);
				}
			}
			if (this.handler.errorCallback != null) {
				this.handler.errorCallback.hideLoading();
				this.handler.errorCallback.onError(message);
			}
			return;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (this.handler.errorCallback != null) {
				this.handler.errorCallback.hideLoading();
				this.handler.errorCallback.onError(ActivityTracker.getApplication().getString(ResourceUtil.getStringId(ActivityTracker.getContext(), "quatetia_json_parse_error")));
			}
			
			return;
		} finally {
			if (this.handler.loginInProgress) {
				this.handler.loginInProgress = false;
			}
			// Re-register the Play Games token listener
			if (ModuleRegistry.getInstance().getFloatListener() != null)
			{
				ModuleRegistry.getInstance().getFloatListener().setMessageListener(new MessageListener()
				{
					@Override
					public void onMessage(String authCode)
					{
						ConfigStore.put("play_game_service_token", authCode);
					}
				});
			}
		}
	}
	
	@Override
	public void onError(HttpRequest request, Exception e) {
		if (this.handler.errorCallback != null) {
			this.handler.errorCallback.hideLoading();
			this.handler.errorCallback.onError("Login failed " + e.getLocalizedMessage());
		}
		if (this.handler.loginInProgress) {
			this.handler.loginInProgress = false;
		}
		if (ModuleRegistry.getInstance().getFloatListener() != null)
		{
			ModuleRegistry.getInstance().getFloatListener().setMessageListener(new MessageListener()
			{
				@Override
				public void onMessage(String authCode)
				{
					ConfigStore.put("play_game_service_token", authCode);
				}
			});
		}
	}
}
