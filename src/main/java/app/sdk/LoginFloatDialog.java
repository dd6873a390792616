/*
 * Shows a non-cancelable floating dialog while a login runs, then greets the logged-in user and
 * closes itself. The static show method fills the shared theme, builds an instance, registers a
 * LoginCallback on the controller, inflates and styles three views, then shows the dialog and
 * starts auto-login. Controller events swap the dialog body between the loading view and the
 * logged-in view. After a success the dialog slides up three seconds later, closes and runs the
 * controller's ready runnable. An error closes it and opens LoginDialog instead. The buttons on
 * the logged-in view close it early and pass control on to LoginDialog or the ready runnable.
 */
package app.sdk;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 登录浮框界面
 */
public class LoginFloatDialog {
    // 样式主题、对话框视图与控件
    private static StyleConfig theme;
    /**
     * dialogView is the dialog's content root with a body container; loggedInView and loadingView
     * are the two panels showPanel swaps into that body.
     */
    private View dialogView;
    private View loggedInView;
    private View loadingView;

    /**
     * The controller from show; it receives the callback built in startLogin and is asked for
     * login state and the last login text.
     */
    private LoginController loginCallback;
    /**
     * Set to null after the error, switch and bind paths close the dialog; callbacks and the
     * delayed slide-out check it so they stop acting on a closed dialog.
     */
    private Dialog dialog;
    /**
     * Supplied by the controller through onLoginReady; run when the dialog closes after the
     * slide-out, or by the bind and account buttons.
     */
    private Runnable onSuccess;

    private ViewGroup bodyContainer;
    private TextView bindButton;
    private TextView switchButton;
    private TextView accountButton;

    // 显示浮框
    static void show(final Activity context, LoginController controller) {
        // 初始化主题
        theme = StyleConfig.getInstance(context.getApplicationContext());

        // The theme must be assigned before initDialog, since the background and button styling
        // read it.
        LoginFloatDialog floatLoginDialog = new LoginFloatDialog();
        floatLoginDialog.initDialog(context, controller);
        floatLoginDialog.showDialog();
    }

    private void initDialog(final Activity context, LoginController controller) {
        // The callback is registered before the views exist; success and error events are dropped
        // until the dialog is showing.
        startLogin(controller);

        // 加载布局
        LayoutInflater inflater = context.getLayoutInflater();
        dialogView = UiUtils.inflateLayout(inflater, "quatetia_view_float_base");
        loggedInView = UiUtils.inflateLayout(inflater, "quatetia_view_float_logined2");
        loadingView = UiUtils.inflateLayout(inflater, "quatetia_view_loading");


        // The body container that showPanel clears and refills.
        bodyContainer = (ViewGroup) UiUtils.findView(dialogView, "body");
        applyDialogBackground();
        bindViews();
        applyLoadingUiFlags();

        // The style id is looked up by name at runtime; since neither an outside touch nor back
        // can close the dialog, only the code paths here dismiss it.
        dialog = new Dialog(context, ResourceUtil.getStyleId(context, "quatetia_dialog_custom_style"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);

        // 应用窗口标志和可见性
        if (dialog.getWindow() != null) {
            // Applies the shared system UI flags to the dialog window so it matches the host
            // screen.
            dialog.getWindow().getDecorView().setSystemUiVisibility(StyleConfig.getSystemUiFlags());
        }
    }

    private void applyLoadingUiFlags() {
        // The loading view is inflated on its own and added to the body later, so it gets the
        // flags directly.
        loadingView.setSystemUiVisibility(StyleConfig.getSystemUiFlags());
    }

    private void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
        // autoLogin runs after show so that the isShowing checks in the success and error
        // callbacks pass.
        if (loginCallback != null) {
            loginCallback.autoLogin();
        }
    }

    private void startLogin(final LoginController controller) {
        loginCallback = controller;
        loginCallback.setErrorCallback(new LoginCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onLoginSuccess(final String displayName, final String userId) {
                // Events that arrive before the dialog is shown or after it closed are ignored.
                if (dialog == null || !dialog.isShowing()) {
                    return;
                }
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        showPanel(loggedInView);
                        if (bindButton != null) {
                            // The bind button shows only when there is no display name; the name
                            // shown falls back to the user id, so displayName "" with userId "u1"
                            // shows "u1" with bind visible.
                            bindButton.setVisibility(TextUtils.isEmpty(displayName) ? View.VISIBLE : View.GONE);
                        }
                        setAccountName(TextUtils.isEmpty(displayName) ? userId : displayName);
                        // When the controller reports an account login, only the account button
                        // stays; otherwise switch shows, and bind follows the display-name rule
                        // again.
                        if (loginCallback.isAccountLoggedIn()) {
                            switchButton.setVisibility(View.GONE);
                            accountButton.setVisibility(View.VISIBLE);
                            bindButton.setVisibility(View.GONE);
                        } else {
                            switchButton.setVisibility(View.VISIBLE);
                            accountButton.setVisibility(View.GONE);
                            if (bindButton != null) {
                                bindButton.setVisibility(TextUtils.isEmpty(displayName) ? View.VISIBLE : View.GONE);
                            }
                        }
                    }
                });
            }

            @Override
            public void onStart() {
                // Switches to the loading panel; showPanel moves the view swap to the main thread
                // itself.
                showPanel(loadingView);
            }

            @Override
            public void hideLoading() {
            }

            @Override
            public void onPasswordResetSent() {
            }

            @Override
            public void onError(final String result) {
                if (dialog == null || !dialog.isShowing()) {
                    return;
                }
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // With no saved last-login text the full step dialog opens; otherwise the
                        // short form opens.
                        if(TextUtils.isEmpty(loginCallback.getLastLoginText(loadingView.getContext().getApplicationContext()))){
                            LoginDialog.showWithStep((Activity) loadingView.getContext(), loginCallback, false);
                        }else {
                            LoginDialog.showSimple((Activity) loadingView.getContext(), loginCallback);
                        }
                        // Cleared after the next dialog opens so the pending slide-out and later
                        // events skip this one.
                        dialog = null;
                    }
                });
            }

            @Override
            public void onLoginReady(Runnable callback) {
                // Only stored here; it runs later from the slide-out end or from the bind and
                // account buttons.
                onSuccess = callback;
            }
        });
    }

    private void setAccountName(String name) {
        // Looked up on each call, and skipped if the layout has no such view.
        TextView usernameView = (TextView) UiUtils.findView(loggedInView, "user_account_tv");
        if (usernameView != null) {
            usernameView.setText(name);
        }
    }

    // 应用对话框背景
    private void applyDialogBackground() {
        View dialogBg = UiUtils.findView(dialogView, "dialog_bg");
        // A one-colour array with corner radius 30 for the dialog background.
        Drawable backgroundDrawable = GradientDrawableHelper.createGradientRoundRect(
                new int[]{theme.getBackgroundColor()},
                30.0F
        );
        dialogBg.setBackground(backgroundDrawable);
    }

    // 绑定控件并应用按钮样式
    private void bindViews() {
        bindButton = (TextView) UiUtils.findView(loggedInView, "bind_btn");
        switchButton = (TextView) UiUtils.findView(loggedInView, "switch_btn");
        accountButton = (TextView) UiUtils.findView(loggedInView, "account_btn");

        TextView tvUserNameView = (TextView) UiUtils.findView(loggedInView, "user_account_tv");
        // The user name uses the first theme primary colour; the buttons below get gradients of
        // all primaries.
        tvUserNameView.setTextColor(theme.getColorPrimaries()[0]);

        switchButton.setBackground(
                GradientDrawableHelper.createGradientRoundRect(
                        theme.getColorPrimaries(),
                        30.0F
                )
        );
        bindButton.setBackground(
                GradientDrawableHelper.createGradientRoundRect(
                        theme.getColorPrimaries(),
                        30.0F
                )
        );
        // The account button uses corner radius 20, the other two buttons 30.
        accountButton.setBackground(
                GradientDrawableHelper.createGradientRoundRect(
                        theme.getColorPrimaries(),
                        20.0F
                )
        );

        TextView tvUserView = (TextView) UiUtils.findView(loggedInView, "user_tv");
        TextView tvWelcomeView = (TextView) UiUtils.findView(loggedInView, "welcome_tv");

        // 应用文本颜色
        tvUserView.setTextColor(theme.getTextColorSecondary());
        tvWelcomeView.setTextColor(theme.getTextColorSecondary());

        switchButton.setTextColor(theme.getTextColorPrimary());
        bindButton.setTextColor(theme.getTextColorPrimary());
        accountButton.setTextColor(theme.getTextColorPrimary());

        // 设置点击事件
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switch closes this dialog and opens the step dialog with false, then clears the
                // field so the delayed slide-out does nothing.
                if (dialog != null) {
                    dialog.dismiss();
                }
                LoginDialog.showWithStep((Activity) v.getContext(), loginCallback, false);
                dialog = null;

            }
        });

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Bind runs the ready runnable before opening the step dialog with true.
                if (onSuccess != null) {
                    onSuccess.run();
                }
                LoginDialog.showWithStep((Activity) v.getContext(), loginCallback, true);
                dialog = null;
            }
        });

        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The account button does not clear the dialog field; the delayed slide-out then
                // finds it not showing and returns.
                if (onSuccess != null) {
                    onSuccess.run();
                }

                // the login is complete already: the account panel must not complete it again when it closes
                loginCallback.runWhenLoggedIn(null);
            }
        });


    }

    private void showPanel(View view) {
        if (view == loggedInView) {
            // Three seconds after the logged-in panel is shown, the dialog slides out, unless it
            // has already closed.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog == null || !dialog.isShowing()) {
                        return;
                    }
                    slideOutAndDismiss();
                }
            }, 3000);
        }

        // The swap runs on the main thread and removes the previous panel first; an exception is
        // printed and the body is left as it stands.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UiUtils.clearViews(bodyContainer);
                    UiUtils.addView(bodyContainer, view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 向上滑出后关闭对话框。
     */
    private void slideOutAndDismiss() {
        // Moves the whole content 300 pixels up over 600 milliseconds.
        ObjectAnimator animator = ObjectAnimator.ofFloat(dialogView, "translationY", -300);
        animator.setDuration(600);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 对话框仍然有效时关闭并执行成功回调。
                if (dialog != null) {
                    // Dismissal and the ready runnable happen only when the animation ends and
                    // only while the dialog field is still set.
                    dialog.dismiss();
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

}
