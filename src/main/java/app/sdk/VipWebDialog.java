/*
 * Shows a VIP web page in a dialog over an activity. The constructor builds the dialog, configures
 * the WebView and starts an HTTP request with this object as listener; onResponse takes data.url
 * from the reply, stores it in urlToLoad and loads it. Links on urlToLoad's host stay in the
 * WebView, others open externally. The page calls back through the JavaScript object "java" to
 * open a browser or customer service, close the window, or pick and upload images, whose result
 * returns to the page via setUploadPath. progressVisible is shared by the progress helpers and the
 * back button.
 */
package app.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.vip.view.FeedbackActivity;

import org.json.JSONObject;

public class VipWebDialog implements HttpCallback {
    private WebView webView;
    private Dialog dialog;
    private View contentView;
    private View progressView;
    private Activity activity;
    /**
     * Set when showProgress starts and cleared when hideProgress starts, before its fade ends;
     * handleBack reads it.
     */
    private boolean progressVisible;
    /**
     * Null until onResponse receives a non-empty url; link handling compares hosts against it.
     */
    private String urlToLoad;

    /**
     * Ignores a null activity; each call creates a new instance with its own dialog and request.
     */
    public static void show(Activity activity) {
        if (activity == null) {
            return;
        }
        new VipWebDialog(activity).showDialog();
    }


    @Override
    public void onStart(final HttpRequest request) {
        // Each HTTP callback posts its view work through ThreadUtil.runOnMainThread, because views
        // may only be touched on the main thread.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showProgress();
            }
        });
    }

    @Override
    public void onResponse(final HttpRequest request, final JSONObject response) {
        // Checked before posting: if the dialog is not showing, the reply is dropped and the
        // progress view is left as it is.
        if (dialog == null || !dialog.isShowing()) return;
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                // Expects a body like {"data":{"url":...}}; a missing data object or an empty url
                // leaves the WebView blank with progress hidden.
                JSONObject jsonObject = response.optJSONObject("data");
                if (jsonObject == null) return;
                String url = jsonObject.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    urlToLoad = url;
                    loadPage();
                }
            }
        });
    }

    @Override
    public void onError(final HttpRequest request, Exception e) {
        // A failed request only hides progress; nothing is loaded.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        });

    }

    /**
     * Order matters: setupWebView configures the view before setupViews starts the request, so the
     * request runs before showDialog displays the dialog.
     */
    private VipWebDialog(Activity activity) {
        this.activity = activity;
        contentView = activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId(activity, "quatetia_base_view_web"), null);
        webView = contentView.findViewById(ResourceUtil.getViewId(activity, "webview"));
        dialog = new Dialog(this.activity, ResourceUtil.getStyleId(this.activity, "quatetia_dialog_custom_style"));
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);

        setupWebView();
        setupViews();

        android.view.Window window = dialog.getWindow();
        if (window != null) {
            if (DeviceInfo.isLandscape(contentView.getContext())) {
                //横屏 靠起始边展示
                android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                // Landscape: width is 70% of the first value from DeviceInfo.getScreenSize,
                // truncated (1920 gives 1344), at full height and pinned to the start edge.
                lp.width = (int) (DeviceInfo.getScreenSize(contentView.getContext())[0] * 0.7);
                lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;

                lp.gravity = android.view.Gravity.START;
                dialog.getWindow().setAttributes(lp);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            } else {
                //全屏展示
                android.view.WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);

            }
        }
    }

    private void showDialog() {

        if (dialog != null) {
            dialog.show();
        }

    }

    private void setupWebView() {
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webView.addJavascriptInterface(this, "java");
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Compares hosts only, and TextUtils.equals treats two null hosts as equal. Both
                // branches return true, so same-host links are loaded explicitly through
                // view.loadUrl.
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(urlToLoad).getHost())) {
                    openBrowser(url);
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgress();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgress();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures replace the page with the error URL from the string
                // resources; failed subresources are ignored.
                if (!request.isForMainFrame()) return;
                webView.loadUrl(view.getContext().getString(ResourceUtil.getStringId(view.getContext(), "quatetia_webview_load_err_url")));
            }
        });


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        });
    }

    /**
     * progressView must be assigned before startRequest, because onStart calls showProgress, which
     * uses it.
     */
    private void setupViews() {
        AlphaAnimation myAnimation_Alpha = new AlphaAnimation(0.0f, 1.0f);
        myAnimation_Alpha.setDuration(200);
        contentView.startAnimation(myAnimation_Alpha);
        contentView.findViewById(ResourceUtil.getViewId(contentView.getContext(), "btnBack")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        contentView.findViewById(ResourceUtil.getViewId(contentView.getContext(), "top_bar")).setVisibility(View.GONE);
        progressView = contentView.findViewById(ResourceUtil.getViewId(contentView.getContext(), "progress_view"));
        startRequest(ApiRequestFactory.vipClub());
    }


    @JavascriptInterface
    public void openBrowser(String url) {
        try {
            DebugLog.log("Open browser with url: " + url);
            if (!URLUtil.isValidUrl(url)) {
                DebugLog.log("Not an valid url");
                return;
            }
            Context context = contentView.getContext();
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            DebugLog.log("Error opening browser: " + e.getLocalizedMessage());
        }
    }


    //打开客服
    @JavascriptInterface
    public void openCustomerService() {
        DebugLog.log("openCustomerService....");

        // Uses the activity from ActivityTracker rather than this dialog's activity field.
        Activity activity = ActivityTracker.getCurrentActivity();
        activity.startActivity(new Intent(ActivityTracker.getContext(), FeedbackActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @JavascriptInterface
    public void closeVipWindow() {
        DebugLog.log("JavascriptInterface: closeVipWindow");
        // Bridge methods run on a WebView background thread, so closing is posted to the main
        // thread.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                closeDialog();
            }
        });
    }

    //打开相册
    @JavascriptInterface
    public void uploadImages(int maxNum) {
        // Returns without picking when the ARC feature is present or no uploadUrl is stored;
        // maxNum goes to pickImages unchanged.
        if (ProcessUtils.hasArcFeature(activity.getApplicationContext())) {
            DebugLog.log("can not open gallery due to ARC");
            return;
        }

        final String uploadUrl = ConfigStore.getString("uploadUrl");
        if (uploadUrl == null) {
            DebugLog.log("error upload url is null");
            return;
        }
        ImagePickerHelper.getInstance().pickImages(activity, new ImagePicker.Listener() {
            @Override
            public void onCancel() {
                DebugLog.log("Cancel picking images");
            }

            @Override
            public void onPicked(String... imgPaths) {
                if (imgPaths == null || imgPaths.length < 1) {
                    DebugLog.log("No image selected");
                    return;
                }
                // Picked paths are uploaded in one ImageUploadTask; the success payload goes to
                // the page, while failure and cancel are only logged.
                ImageUploadTask.newInstance(uploadUrl, "upload-image", new ImageUploadTask.UploadCallback() {
                    @Override
                    public void onSuccess(String data) {
                        DebugLog.log("Upload image success");
                        sendUploadPath(data);
                    }

                    @Override
                    public void onFailure(String v) {
                        DebugLog.log("Upload image failure");
                    }
                }).execute(imgPaths);
            }
        }, maxNum);
    }

    private void sendUploadPath(final String path) {
        if (webView != null) {
            // Waits 1000 ms before calling the page's global setUploadPath; JSONObject.quote makes
            // the text a quoted, escaped JS string, e.g. a"b becomes "a\"b".
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:setUploadPath(" + JSONObject.quote(path) + ")");
                }
            }, 1000);
        }
    }

    private void loadPage() {
        webView.loadUrl(urlToLoad);
    }

    private void startRequest(HttpRequest request) {
        if (request == null) return;
        request.setListener(this);
        request.start();
    }

    /**
     * Fades the progress view in over 200 ms and marks it visible at once.
     */
    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        AlphaAnimation myAnimation_Alpha = new AlphaAnimation(0.0f, 1.0f);
        myAnimation_Alpha.setDuration(200);
        progressView.startAnimation(myAnimation_Alpha);
        progressVisible = true;
    }


    /**
     * progressVisible clears immediately, but the view becomes GONE only when the 200 ms fade
     * ends.
     */
    private void hideProgress() {
        AlphaAnimation myAnimation_Alpha = new AlphaAnimation(1.0f, 0.0f);
        myAnimation_Alpha.setDuration(200);
        myAnimation_Alpha.setAnimationListener(new Animation.AnimationListener() {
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
        progressView.startAnimation(myAnimation_Alpha);
        progressVisible = false;
    }

    private void closeDialog() {
        // Fades the content from full to 30% opacity over 100 ms, then dismisses the dialog in
        // onAnimationEnd.
        AlphaAnimation myAnimation_Alpha = new AlphaAnimation(1.0f, 0.3f);
        myAnimation_Alpha.setDuration(100);
        myAnimation_Alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentView.startAnimation(myAnimation_Alpha);
    }

    /**
     * Back acts in priority order: hide visible progress, else step back in WebView history, else
     * close the dialog. During a page load, one press hides progress and the next goes back.
     */
    private void handleBack() {
        if (progressVisible) {
            hideProgress();
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            closeDialog();
        }


    }

}
