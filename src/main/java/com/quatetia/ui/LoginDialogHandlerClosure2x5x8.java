package com.quatetia.ui;

import app.sdk.ActivityTracker;
import app.sdk.LoginDialog;
import app.sdk.TaskCallback;

class LoginDialogHandlerClosure2x5x8 implements TaskCallback {
	final LoginDialogHandlerClosure2x5 parent;

	LoginDialogHandlerClosure2x5x8(LoginDialogHandlerClosure2x5 parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		LoginDialog.showWithStep(ActivityTracker.getCurrentActivity(), this.parent.selfRef, false);
	}
}
