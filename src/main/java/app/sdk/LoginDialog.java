package app.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The login and register dialog: guest, e-mail sign-in and sign-up, password reset, Facebook and Google login, the
 * last login, and the bind step that binds an e-mail to the account. It drives the session's LoginController and
 * hears its requests as the LoginCallback (called from the request threads).
 */
public class LoginDialog implements LoginCallback {
    private static final int STEP_MAIN = 0;
    private static final int STEP_SIMPLE = 1;
    private static final int STEP_EMAIL = 2;
    private static final int STEP_BIND = 3;

    private final Activity activity;
    private final LoginController controller;
    private final Dialog dialog;
    private final View rootView;
    private final TextView emailText;
    private final TextView passwordText;
    private int step;
    private Runnable completeLogin;

    /** The token login of the last user ("welcome back") when autoThirdLogin, else the dialog (at the bind step when needAutoRegister). */
    public static void show(Activity activity, LoginController controller, boolean autoThirdLogin, boolean needAutoRegister) {
        if (autoThirdLogin) {
            LoginFloatDialog.show(activity, controller);
        } else {
            showWithStep(activity, controller, needAutoRegister);
        }
    }

    public static void showWithStep(Activity activity, LoginController controller, boolean bindStep) {
        new LoginDialog(activity, controller).showStep(bindStep ? STEP_BIND : STEP_MAIN);
    }

    /** The dialog that offers the last login first. */
    public static void showSimple(Activity activity, LoginController controller) {
        new LoginDialog(activity, controller).showStep(STEP_SIMPLE);
    }

    private LoginDialog(Activity activity, LoginController controller) {
        this.activity = activity;
        this.controller = controller;
        rootView = UiUtils.inflateLayout(activity.getLayoutInflater(), "quatetia_view_login");
        emailText = UiUtils.findView(rootView, "email_et");
        passwordText = UiUtils.findView(rootView, "password_et");
        emailText.setText(controller.getLastEmail());
        ((TextView) UiUtils.findView(rootView, "last_login_tv")).setText(controller.getLastLoginText(activity));
        UiUtils.findView(rootView, "guest_btn").setVisibility(controller.isGuestHidden() ? View.GONE : View.VISIBLE);
        UiUtils.findView(rootView, "fb_btn").setVisibility(controller.isFacebookBound() ? View.VISIBLE : View.GONE);
        UiUtils.findView(rootView, "google_btn").setVisibility(controller.isGoogleBound() ? View.VISIBLE : View.GONE);
        TextView privacy = UiUtils.findView(rootView, "privacy_tv");
        if (!UiUtils.showPrivacyText(privacy, StyleConfig.getInstance(activity.getApplicationContext()))) {
            privacy.setVisibility(View.GONE);
        }
        for (String button : new String[]{"close_btn", "guest_btn", "email_btn", "fb_btn", "google_btn", "last_login_btn",
                "other_btn", "login_btn", "register_btn", "forget_btn", "back_btn"}) {
            UiUtils.findView(rootView, button).setOnClickListener(clickListener);
        }

        dialog = new Dialog(activity, ResourceUtil.getStyleId(activity, "quatetia_dialog_custom_style"));
        dialog.setContentView(rootView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
                if (step == STEP_EMAIL) {
                    showStep(STEP_MAIN);
                } else if (LoginDialog.this.controller.isBackCancelEnabled()) {
                    close();
                }
                return true;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                LoginDialog.this.controller.onDismiss();
            }
        });
        controller.setErrorCallback(this);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String name = v.getResources().getResourceEntryName(v.getId());
            String email = emailText.getText().toString().trim();
            String password = passwordText.getText().toString();
            if (name.equals("close_btn")) {
                close();
            } else if (name.equals("guest_btn")) {
                controller.guestLogin();
            } else if (name.equals("email_btn") || name.equals("other_btn")) {
                showStep(name.equals("email_btn") ? STEP_EMAIL : STEP_MAIN);
            } else if (name.equals("fb_btn")) {
                controller.facebookLogin();
            } else if (name.equals("google_btn")) {
                controller.googleLogin();
            } else if (name.equals("last_login_btn")) {
                if (!controller.tryLastLogin()) {
                    showStep(STEP_EMAIL);
                }
            } else if (name.equals("back_btn")) {
                if (step == STEP_BIND) {
                    close();
                } else {
                    showStep(STEP_MAIN);
                }
            } else if (name.equals("forget_btn")) {
                // the e-mail field also takes the support's debug code
                if (TextUtils.isEmpty(email)) {
                    UiUtils.checkEmail(activity, email);
                } else {
                    controller.loginWithCustomCode(email);
                }
            } else if (UiUtils.checkEmail(activity, email) && UiUtils.checkPassword(activity, password)) {
                UiUtils.hideKeyboard(v);
                if (name.equals("login_btn")) {
                    controller.normalLogin(email, password);
                } else {
                    controller.registerLogin(step == STEP_BIND, email, password);
                }
            }
        }
    };

    private void showStep(int step) {
        this.step = step;
        UiUtils.findView(rootView, "step_main").setVisibility(step == STEP_MAIN ? View.VISIBLE : View.GONE);
        UiUtils.findView(rootView, "step_simple").setVisibility(step == STEP_SIMPLE ? View.VISIBLE : View.GONE);
        UiUtils.findView(rootView, "step_email").setVisibility(step >= STEP_EMAIL ? View.VISIBLE : View.GONE);
        UiUtils.findView(rootView, "login_btn").setVisibility(step == STEP_EMAIL ? View.VISIBLE : View.GONE);
        UiUtils.findView(rootView, "forget_btn").setVisibility(step == STEP_EMAIL ? View.VISIBLE : View.GONE);
        ((TextView) UiUtils.findView(rootView, "register_btn")).setText(ResourceUtil.getStringId(activity,
                step == STEP_BIND ? "quatetia_bind" : "quatetia_register"));
        ((TextView) UiUtils.findView(rootView, "title")).setText(ResourceUtil.getStringId(activity,
                step == STEP_BIND ? "quatetia_bind_title" : "quatetia_login_title"));
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void close() {
        dialog.dismiss();
        controller.onClose();
    }

    /** Runs on the main thread while the dialog shows; a request answered after it closed changes nothing. */
    private void onScreen(final Runnable action) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    action.run();
                }
            }
        });
    }

    private void setLoading(final boolean loading) {
        onScreen(new Runnable() {
            @Override
            public void run() {
                UiUtils.findView(rootView, "loading_view").setVisibility(loading ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onStart() {
        setLoading(true);
    }

    @Override
    public void hideLoading() {
        setLoading(false);
    }

    @Override
    public void onError(final String message) {
        onScreen(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCancel() {
        onScreen(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onPasswordResetSent() {
        onScreen(new Runnable() {
            @Override
            public void run() {
                UiUtils.showToast(activity, ResourceUtil.getStringId(activity, "quatetia_password_reset_sent"));
                showStep(STEP_EMAIL);
            }
        });
    }

    @Override
    public void onLoginReady(Runnable completeLogin) {
        this.completeLogin = completeLogin;
    }

    @Override
    public void onLoginSuccess(String email, String accountId) {
        final Runnable complete = completeLogin;
        onScreen(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                if (complete != null) {
                    complete.run();
                }
            }
        });
    }
}
