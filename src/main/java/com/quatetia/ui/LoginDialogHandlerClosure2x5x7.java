package com.quatetia.ui;

import app.sdk.ActivityTracker;
import app.sdk.Callback2;
import app.sdk.LoginDialog;

class LoginDialogHandlerClosure2x5x7 implements Callback2 {
	final LoginDialogHandlerClosure2x5 parent;

	LoginDialogHandlerClosure2x5x7(LoginDialogHandlerClosure2x5 parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		LoginDialog.showWithStep(ActivityTracker.getCurrentActivity(), this.parent.selfRef, true);
	}
}
