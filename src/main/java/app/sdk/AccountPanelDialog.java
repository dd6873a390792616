/*
 * Builds and shows a modal account panel from two inflated layouts: a base frame whose body
 * container holds one page, and an account-info page with switch, bind, delete and modify buttons
 * wired to the presenter. showDialog first caches the shared style config, which is read during
 * theming. setupDialog then binds the presenter's request listener, inflates and themes the views,
 * and puts the info page in the body before creating the dialog. Presenter callbacks toggle a
 * loading overlay or open a web page whose confirmation records the deletion and dismisses the
 * panel. Close, switch and bind dismiss the dialog and clear the field so later dismiss attempts
 * are skipped.
 */
package app.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class AccountPanelDialog {

    /**
     * Set to null after close, switch or bind dismiss it; every later use checks for null first.
     */
    private Dialog dialog;
    /**
     * Static, so each showDialog call replaces it for all instances; all button and background
     * colors are read from it.
     */
    private static StyleConfig themeManager;
    private AccountCallback presenter;
    private Runnable cancelCallback;
    private View rootView;
    private View accountInfoView;
    private View loadingView;
    /**
     * Holds the current page; showView clears it before adding, so it has at most one child, and
     * the back-key handler only closes the dialog when that child exists.
     */
    private ViewGroup bodyView;
    private View backButton;

    /**
     * The style config must be assigned before setupDialog, because applyTheme and
     * setupAccountInfo read colors from it.
     */
    public static void showDialog(Activity context, Runnable cancelCallback, AccountCallback presenter) {
        Context ctx = context.getApplicationContext();
        themeManager = StyleConfig.getInstance(ctx);
        AccountPanelDialog helper = new AccountPanelDialog();
        helper.setupDialog(context, cancelCallback, presenter);
        helper.show();
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * The presenter is stored before setupAccountInfo, which queries it. applyTheme must run
     * before showView because it assigns bodyView and backButton, which showView uses.
     */
    private void setupDialog(Activity context, Runnable cancelCallback, AccountCallback presenter) {
        this.cancelCallback = cancelCallback;
        bindPresenter(presenter);
        LayoutInflater inflater = context.getLayoutInflater();
        rootView = UiUtils.inflateLayout(inflater, "quatetia_view_account_base");
        accountInfoView = UiUtils.inflateLayout(inflater, "quatetia_view_account_info");
        applyTheme();
        setupAccountInfo();
        findLoadingView();
        showView(accountInfoView);
        dialog = new Dialog(context, ResourceUtil.getStyleId(context, "quatetia_dialog_custom_style"));
        dialog.setCanceledOnTouchOutside(false);
        // With cancelling off, neither an outside touch nor back closes the dialog by default; the
        // key listener below handles back itself.
        dialog.setCancelable(false);
        dialog.setContentView(rootView);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back key closes the dialog while the body holds a view
                boolean shouldDismiss = false;
                // Only ACTION_DOWN is checked, so one press dismisses once; returning true
                // consumes the key, otherwise it falls through and the non-cancelable dialog stays
                // open.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && bodyView.getChildAt(0) != null) {
                    shouldDismiss = true;
                    AccountPanelDialog.this.dialog.dismiss();
                }
                return shouldDismiss;
            }
        });
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        dialog.getWindow().getDecorView().setSystemUiVisibility(StyleConfig.getSystemUiFlags());
    }

    private void bindPresenter(AccountCallback presenter) {
        this.presenter = presenter;
        // Each callback posts its work to rootView, so view changes run on the UI thread whatever
        // thread the presenter calls from.
        presenter.setRequestListener(new AccountRequestListener() {
            @Override
            public void onStart() {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        // loadingView stays null when the base layout has no "loading_vp" view, so
                        // start and finish notices are then ignored.
                        if (loadingView == null) {
                            return;
                        }
                        loadingView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onFinish() {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView == null) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onPageUrl(final String url) {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The page opens over the tracked current activity; its confirm callback
                        // acts only while the dialog field is set, records the deletion in
                        // SdkDataManager, then dismisses without clearing the field.
                        WebDialog.showWithConfirm(ActivityTracker.getCurrentActivity(), url, new TaskCallback() {
                            @Override
                            public void run() {
                                if (dialog != null) {
                                    SdkDataManager.getInstance().handleAccountDeleted();
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private void applyTheme() {
        View outBody = UiUtils.findView(rootView, "out_body");
        bodyView = (ViewGroup) UiUtils.findView(rootView, "body");
        backButton = UiUtils.findView(rootView, "back_btn");
        (outBody == null ? bodyView : outBody).setBackground(GradientDrawableHelper.createGradientRoundRadii(new int[]{themeManager.getBackgroundColor()}, UiUtils.buildTopBottomRadii(0, 20)));
        View logoBg = UiUtils.findView(rootView, "logo_bg");
        // Two layout variants are handled: one with "logo_bg" gets a primary-color gradient
        // header; the other themes "dialog_bg", draws the back button as an outlined button and
        // colors it and the title with the first primary color.
        if (logoBg != null) {
            logoBg.setBackground(GradientDrawableHelper.createGradientRoundRadii(themeManager.getColorPrimaries(), UiUtils.buildTopBottomRadii(20, 0)));
        } else {
            View dialogBg = UiUtils.findView(rootView, "dialog_bg");
            TextView title = (TextView) UiUtils.findView(rootView, "title");
            dialogBg.setBackground(GradientDrawableHelper.createGradientRoundRect(new int[]{themeManager.getBackgroundColor()}, 20));
            backButton.setBackground(GradientDrawableHelper.createStrokedRoundRect(themeManager.getColorPrimaries()[0], 20));
            ((Button)backButton).setTextColor(themeManager.getColorPrimaries()[0]);
            title.setTextColor(themeManager.getColorPrimaries()[0]);
        }
        View closeBtn = UiUtils.findView(rootView, "close_btn");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning to the info page also hides the back button, as showView does for that
                // page.
                showView(accountInfoView);
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel callback is run on the main thread before the dialog is dismissed and
                // the field cleared.
                if (cancelCallback != null) {
                    ThreadUtil.runOnMainThread(cancelCallback);
                }
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }

    private void setupAccountInfo() {
        TextView currentIdText = (TextView) UiUtils.findView(accountInfoView, "current_id_text");
        TextView bindStateText = (TextView) UiUtils.findView(accountInfoView, "bind_state_text");
        Button switchBtn = (Button) UiUtils.findView(accountInfoView, "switch_btn");
        Button bindBtn = (Button) UiUtils.findView(accountInfoView, "bind_btn");
        Button deleteBtn = (Button) UiUtils.findView(accountInfoView, "delete_btn");
        Button modifyBtn = (Button) UiUtils.findView(accountInfoView, "modify_btn");
        switchBtn.setBackground(GradientDrawableHelper.createStrokedRoundRect(themeManager.getColorPrimaries()[0], 20));
        bindBtn.setBackground(GradientDrawableHelper.createGradientRoundRect(themeManager.getColorPrimaries(), 20));
        deleteBtn.setBackground(GradientDrawableHelper.createGradientRoundRect(themeManager.getColorPrimaries(), 20));
        modifyBtn.setBackground(GradientDrawableHelper.createGradientRoundRect(themeManager.getColorPrimaries(), 20));
        switchBtn.setTextColor(themeManager.getColorPrimaries()[0]);
        bindBtn.setTextColor(themeManager.getTextColorPrimary());
        deleteBtn.setTextColor(themeManager.getTextColorPrimary());
        modifyBtn.setTextColor(themeManager.getTextColorPrimary());
        // Modify is shown only when the presenter allows it; delete is hidden for guest accounts.
        modifyBtn.setVisibility(presenter.canModify() ? View.VISIBLE : View.GONE);
        deleteBtn.setVisibility(presenter.isGuestAccount() ? View.GONE : View.VISIBLE);
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.switchAccount();
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        currentIdText.setText(presenter.getAccountId());
        // The label is set from a string resource id chosen by the bound state.
        bindStateText.setText(presenter.isBound() ? ResourceUtil.getStringId(accountInfoView.getContext(), "binded_text") : ResourceUtil.getStringId(accountInfoView.getContext(), "not_bind_text"));
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bound accounts do nothing here; otherwise the cancel callback is queued on the
                // main thread, then the bind is requested and the panel closed.
                if (!presenter.isBound()) {
                    if (cancelCallback != null) {
                        ThreadUtil.runOnMainThread(cancelCallback);
                    }
                    presenter.bindAccount();
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            }
        });
        // The button is hidden at setup for bound accounts; the check in its listener still guards
        // a state that changes later.
        if (presenter.isBound()) {
            bindBtn.setVisibility(View.GONE);
        }
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete and modify leave the dialog open; only the web-page confirmation in
                // onPageUrl closes it.
                presenter.deleteAccount();
            }
        });
        modifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.modifyAccount();
            }
        });
    }

    private void findLoadingView() {
        loadingView = UiUtils.findView(rootView, "loading_vp");
    }

    private void showView(View view) {
        // The back button shows only on pages other than the info page, since that page is the
        // root.
        if (view == accountInfoView) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
        // Clearing first keeps the body at one child, which the back-key check relies on.
        UiUtils.clearViews(bodyView);
        UiUtils.addView(bodyView, view);
    }
}
