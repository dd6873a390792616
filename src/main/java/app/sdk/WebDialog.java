/*
 * Full-screen dialog around a WebView that loads one starting url, shows a progress overlay while
 * pages load, and exposes itself to page scripts as "java" so a page can close it or confirm. Each
 * static factory builds an instance and then shows it; the constructor inflates the layout,
 * configures the WebView, wires the views and starts the first load. Links to other hosts leave
 * the dialog for an external viewer. Closing fades the root view, then runs the static close
 * listener and dismisses the dialog.
 */
package app.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper Dialog for loading web pages. Will close direct after confirmed.
 */
public class WebDialog {

    public interface CloseListener {
        void onClose();
    }

    /**
     * Static, so it is shared by every WebDialog: setting it replaces the listener for all
     * dialogs, and it runs on each fade-out dismissal.
     */
    private static CloseListener closeListener;

    private Dialog dialog;
    private View rootView;

    private WebView webView;
    private View progressView;
    /**
     * True from onPageStarted until onPageFinished, or until a back press hides the overlay;
     * onBackPressed checks it first.
     */
    private boolean loading;
    /**
     * The starting url: its host decides which links stay inside, and the back button reloads it
     * after a rule page.
     */
    private String url;

    /**
     * Show web dialog
     * @param activity activity
     * @param url url
     * @return WebDialog instance
     */
    public static WebDialog show(Activity activity, String url) {
        // A null activity yields null and no dialog, so callers must check the result.
        if(activity == null) {
            return null;
        }

        WebDialog webDialog = new WebDialog(activity, url);
        webDialog.showDialog();
        return webDialog;
    }

    /**
     * Show web dialog and set confirm listener
     * @param activity activity
     * @param url url
     * @param listener on confirm Listener
     * @return WebDialog instance
     */
    public static WebDialog showWithConfirm(Activity activity, String url, TaskCallback listener) {
        if(activity == null) {
            return null;
        }

        WebDialog webDialog = new WebDialog(activity, url);
        webDialog.setConfirmListener(listener);
        webDialog.showDialog();
        return webDialog;
    }

    public static WebDialog showWithOptions(Activity activity, String url, TaskCallback listener, boolean closeOnBack) {
        if(activity == null) {
            return null;
        }

        WebDialog webDialog = new WebDialog(activity, url);
        webDialog.setConfirmListener(listener);
        // Set after construction, but the key listener and onBackPressed read the field on each
        // back press. With false, only the page's closeWindow or confirm can dismiss the dialog.
        webDialog.setCloseOnBack(closeOnBack);
        webDialog.showDialog();
        return webDialog;
    }

    public static void setCloseListener(CloseListener closeListener) {
        WebDialog.closeListener = closeListener;
    }

    /**
     * if close dialog when press back, default is close
     */
    private boolean closeOnBack = true;

    private WebDialog(Activity activity, String url) {
        rootView = activity.getLayoutInflater().inflate(
                ResourceUtil.getLayoutId(activity, "quatetia_base_view_web"), null);

        webView = rootView.findViewById(ResourceUtil.getViewId(activity, "webview"));
        this.url = url;

        dialog = new Dialog(activity, ResourceUtil.getStyleId(activity, "quatetia_dialog_custom_style"));
        dialog.setContentView(rootView);
        dialog.setCanceledOnTouchOutside(false);
        //set back listener
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The hardware back key dismisses directly when closeOnBack is set, skipping the
                // loading and history checks that the top bar's back button goes through. The down
                // event is consumed even when closeOnBack is false, so the dialog's default back
                // handling does not get it.
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    if(keyCode == KeyEvent.KEYCODE_BACK) {
                        if(closeOnBack) {
                            dismissWithAnimation();
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        // WebView clients are set before setupViews starts the first load, so the first
        // onPageStarted already shows the progress view, which setupViews assigns just before
        // loading.
        setupWebView();
        setupViews();

        Window window = dialog.getWindow();
        if(window != null) {
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wl);
        }
    }

    public void setCloseOnBack(boolean closeOnBack) {
        this.closeOnBack = closeOnBack;
    }

    private void showDialog() {
        if(dialog != null) {
            dialog.show();
        }
    }

    private void setupWebView() {
        //enable JS and expose this object to pages as "java"
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts call the @JavascriptInterface methods below through window.java. Those
        // calls arrive off the main thread, which is why closeWindow and confirm post their work
        // to it.
        webView.addJavascriptInterface(this, "java");

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);

        // Remote inspection of web content is turned on only for debuggable builds on API 19 and
        // later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Example: with the starting url on host a and a link to host b, the hosts differ,
                // so the link goes to an external ACTION_VIEW intent and the WebView does not load
                // it. If no app can handle the intent, the click does nothing.
                if(!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebDialog.this.url).getHost())) {
                    try {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException ignored) {
                    }
                    return true;
                }
                // Same-host links are loaded here by hand. The flag is recomputed for each such
                // link: it is true when the url holds "rule" followed anywhere later by "html", as
                // in a path ending rules/terms.html, and false otherwise.
                Pattern p = Pattern.compile("rule(.*?)html");
                Matcher m = p.matcher(url);
                isRuleUrl = m.find();
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading();
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        });
    }

    private void setupViews() {
        //anim
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(200);
        rootView.startAnimation(anim);

        //back button event
        rootView.findViewById(ResourceUtil.getViewId(rootView.getContext(), "btnBack"))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rootView.findViewById(ResourceUtil.getViewId(rootView.getContext(), "top_bar")).setVisibility(View.VISIBLE);

        //progress
        progressView = rootView.findViewById(ResourceUtil.getViewId(rootView.getContext(), "progress_view"));
        // The first load begins here, inside the constructor, before the dialog is shown.
        loadUrl();
    }

    private void loadUrl() {
        webView.loadUrl(url);
    }

    private void showLoading() {
        progressView.setVisibility(View.VISIBLE);

        // The overlay fades in over 200 ms, but loading is set at once, not when the fade ends.
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(200);
        progressView.startAnimation(anim);
        loading = true;
    }

    private void hideLoading() {
        AlphaAnimation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        progressView.startAnimation(anim);
        // loading is cleared as soon as the fade starts, while the overlay itself is hidden only
        // when the 200 ms fade ends.
        loading = false;
    }

    private void dismissWithAnimation() {
        // Fades to 30% opacity over 100 ms; only when that ends does the close listener run,
        // before the dialog is dismissed.
        AlphaAnimation anim = new AlphaAnimation(1f, 0.3f);
        anim.setDuration(100);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if(closeListener != null) {
                    closeListener.onClose();
                }

                if(dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView.startAnimation(anim);
    }

    @JavascriptInterface
    public void closeWindow() {
        DebugLog.log("JavascriptInterface: closeWindow");
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dismissWithAnimation();
            }
        });
    }

    @JavascriptInterface
    public void confirm() {
        DebugLog.log("JavascriptInterface: confirm");
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The confirm callback runs before the fade starts; with no callback set, confirm
                // just closes the dialog.
                if(confirmListener != null) {
                    confirmListener.run();
                }
                dismissWithAnimation();
            }
        });
    }

    private TaskCallback confirmListener;
    public void setConfirmListener(TaskCallback confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Set or cleared on each same-host link; onBackPressed also clears it after reloading the
     * starting url.
     */
    private boolean isRuleUrl = false;

    /**
     * The top-bar back button works in order: a shown overlay is only hidden while the page keeps
     * loading; after a rule page the starting url is reloaded; otherwise the WebView steps back
     * through its history; with no history the dialog closes if closeOnBack allows. Example: from
     * the start page the user opens rules.html, so the first back press reloads the start page.
     */
    private void onBackPressed() {
        if(loading) {
            hideLoading();
        } else {
            if(isRuleUrl) {
                loadUrl();
                isRuleUrl = false;
            } else {
                if(webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else if(dialog != null && dialog.isShowing() && closeOnBack) {
                    dismissWithAnimation();
                }
            }
        }
    }
}
