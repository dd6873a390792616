/*
 * Shows a dialog holding a WebView that loads a payment page whose URL comes from a server
 * request. show creates the instance, and initialize sets up the WebView, dialog and back button
 * and starts that request before the dialog is shown. The response handler either loads the
 * returned paymentUrl or shows an error alert, while page and request events toggle a progress
 * view by posting to the views. The page can close the dialog through the JavaScript bridge, and
 * closing reports onPaymentClosed to the caller.
 */
package app.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.network.HttpRequest;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentWebDialog implements HttpCallback {
    private PaymentCallback callback;
    /**
     * Created in initialize; showDialog and dismiss do nothing while it is null.
     */
    private Dialog dialog;
    private PaymentParam paymentParam;
    private View progressView;
    private View rootView;
    private WebView webView;

    /**
     * onPaymentError fires only after the user confirms the error alert and carries the message
     * that alert showed.
     */
    public interface PaymentCallback {
        void onPaymentClosed();

        void onPaymentError(String str);
    }

    public static void show(final Activity activity, PaymentParam paymentParam, PaymentCallback paymentCallback) {
        PaymentWebDialog paymentWebDialog = new PaymentWebDialog();
        paymentWebDialog.initialize(activity, paymentParam, paymentCallback);
        paymentWebDialog.showDialog();
    }

    private void initialize(final Activity activity, PaymentParam paymentParam, PaymentCallback paymentCallback) {
        this.paymentParam = paymentParam;
        this.callback = paymentCallback;
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        this.rootView = layoutInflater.inflate(ResourceUtil.getLayoutId(layoutInflater.getContext(), "quatetia_base_view_web"), null);
        this.webView = (WebView) this.rootView.findViewById(ResourceUtil.getViewId(activity.getApplicationContext(), "webview"));
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Exposes this object's @JavascriptInterface methods, closeWindow here, to page scripts
        // under the name java.
        this.webView.addJavascriptInterface(this, "java");
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        this.webView.getSettings().setBuiltInZoomControls(false);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override // android.webkit.WebViewClient
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url.startsWith("sms:")) {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // Example: sms:12345?body=Hi%20there splits into sms:12345 and Hi%20there,
                        // which is decoded to "Hi there" and passed as the sms_body extra.
                        String[] parts = url.split("\\?body=");
                        if (scheme.equalsIgnoreCase("sms") && parts.length > 1) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(parts[0]));
                            intent.putExtra("sms_body", URLDecoder.decode(parts[1]));
                        }
                        // If no activity can take the intent, the exception is swallowed and the
                        // link still counts as handled.
                        activity.startActivity(intent);
                    } catch (Exception ignored) {
                    }
                    return true;
                }
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    webView.loadUrl(url);
                    return true;
                }
                return true;
            }

            @Override // android.webkit.WebViewClient
            public void onPageFinished(WebView webView, String str) {
                super.onPageFinished(webView, str);
                // Page start shows the progress view and page finish hides it, so it covers each
                // navigation, including redirects loaded by the branch above.
                PaymentWebDialog.this.postHideProgress();
            }

            @Override // android.webkit.WebViewClient
            public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
                super.onPageStarted(webView, str, bitmap);
                PaymentWebDialog.this.postShowProgress();
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override // android.webkit.WebChromeClient
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
            }

            @Override // android.webkit.WebChromeClient
            public boolean onJsAlert(WebView webView, String str, String str2, JsResult jsResult) {
                // Returning false leaves WebView's default handling of alert and confirm in place.
                return false;
            }

            @Override // android.webkit.WebChromeClient
            public boolean onJsConfirm(WebView webView, String str, String str2, JsResult jsResult) {
                return false;
            }
        });
        this.dialog = new Dialog(activity, ResourceUtil.getStyleId(activity, "quatetia_dialog_custom_style"));
        this.dialog.setContentView(this.rootView);
        this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override // android.content.DialogInterface.OnCancelListener
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling reports closed here directly, because the dialog is already going
                // away and dismiss() would find it not showing.
                PaymentWebDialog.this.callback.onPaymentClosed();
            }
        });
        Window window = this.dialog.getWindow();
        if (window != null) {
            // Resizing for the soft keyboard keeps page form fields visible while typing.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        this.rootView.findViewById(ResourceUtil.getViewId(activity, "btnBack")).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // The back button steps back through WebView history first and closes the dialog
                // only when there is no earlier page.
                if (PaymentWebDialog.this.webView != null && PaymentWebDialog.this.webView.canGoBack()) {
                    PaymentWebDialog.this.webView.goBack();
                } else {
                    PaymentWebDialog.this.dismiss();
                }
            }
        });
        this.progressView = this.rootView.findViewById(ResourceUtil.getViewId(activity, "progress_view"));
        // The request runs before showDialog is called; any errors it reports still reach the user
        // through the alert posted to the WebView.
        requestPaymentUrl();
    }

    @JavascriptInterface
    public void closeWindow() {
        DebugLog.log("JavascriptInterface: closePayWindow");
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                PaymentWebDialog.this.dismiss();
            }
        });
    }

    private void showDialog() {
        // Prevents showing the same dialog twice.
        if (this.dialog == null || this.dialog.isShowing()) {
            return;
        }
        this.dialog.show();
    }

    private void requestPaymentUrl() {
        HttpRequest request;
        // The Gamota endpoint is used only when that module is registered and the stored flag
        // isOpenGamotaPayment is exactly "1"; otherwise tppPayment is used.
        if (ModuleRegistry.getInstance().getGamotaModule() != null && "1".equals(ConfigStore.getString("isOpenGamotaPayment"))) {
            request = ApiRequestFactory.gamotaPay(this.paymentParam);
        } else {
            request = ApiRequestFactory.tppPayment(this.paymentParam);
        }
        // This object receives onStart, onResponse and onError for the request.
        request.setListener(this);
        request.start();
    }

    private void showError(final String message) {
        if (this.webView != null) {
            // Posting runs the alert on the UI thread, whatever thread reported the error.
            this.webView.post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    // The alert is attached to whichever activity ActivityTracker reports as
                    // current, not to the one passed to show.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTracker.getCurrentActivity(), 0);
                    builder.setTitle("Error");
                    builder.setCancelable(false);
                    builder.setMessage(message);
                    builder.setPositiveButton(ResourceUtil.getStringId(PaymentWebDialog.this.webView.getContext(), "quatetia_payment_option_confirm"), new DialogInterface.OnClickListener() {
                        @Override // android.content.DialogInterface.OnClickListener
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Calling dialog.dismiss() directly rather than this.dismiss() keeps
                            // onPaymentClosed from also firing, so the caller sees only
                            // onPaymentError.
                            PaymentWebDialog.this.dialog.dismiss();
                            PaymentWebDialog.this.callback.onPaymentError(message);
                            builder.create().dismiss();
                        }
                    });
                    builder.show();
                }
            });
        }
    }

    private void loadUrl(final String str) {
        // Posting keeps the WebView call on the UI thread, since it is called from the HTTP
        // response callback.
        this.rootView.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                PaymentWebDialog.this.webView.loadUrl(str);
            }
        });
    }

    private void postShowProgress() {
        // Both WebViewClient and HTTP callbacks go through these posted helpers, so visibility
        // changes always happen on the UI thread.
        this.rootView.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                PaymentWebDialog.this.showProgress();
            }
        });
    }

    private void showProgress() {
        // Skips the change when already visible, so repeated show calls are harmless.
        if (this.progressView == null || this.progressView.getVisibility() == View.VISIBLE) {
            return;
        }
        this.progressView.setVisibility(View.VISIBLE);
    }

    private void postHideProgress() {
        this.rootView.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                PaymentWebDialog.this.hideProgress();
            }
        });
    }

    private void hideProgress() {
        // Skips the change when already gone.
        if (this.progressView == null || this.progressView.getVisibility() == View.GONE) {
            return;
        }
        this.progressView.setVisibility(View.GONE);
    }

    public void dismiss() {
        // Only a showing dialog is dismissed and reported, so repeated calls from the back button
        // or the bridge report onPaymentClosed once per showing.
        if (this.dialog == null || !this.dialog.isShowing()) {
            return;
        }
        this.dialog.dismiss();
        this.callback.onPaymentClosed();
    }

    @Override // app.sdk.HttpCallback
    public void onStart(HttpRequest httpRequest) {
        // Progress stays up while the request is in flight; onError or the loaded page finishing
        // hides it.
        postShowProgress();
    }

    @Override // app.sdk.HttpCallback
    public void onResponse(HttpRequest httpRequest, JSONObject response) {
        // Any resultCode other than 200, including a missing one (optInt gives 0), is an error,
        // and the first entry of a non-empty data array replaces message; for example, resultCode
        // 400 with message "Bad" and data ["Card declined"] shows "Card declined".
        if (response.optInt("resultCode") != 200) {
            String message = response.optString("message");
            JSONArray errors = response.optJSONArray("data");
            if (errors != null && errors.length() > 0) {
                message = errors.optString(0);
            }
            showError(message);
            return;
        }
        // On success, data holds an object with paymentUrl, which is loaded on the UI thread.
        loadUrl(response.optJSONObject("data").optString("paymentUrl"));
    }

    @Override // app.sdk.HttpCallback
    public void onError(HttpRequest httpRequest, Exception exc) {
        postHideProgress();
        // The message passed on can be null if the exception carries none.
        showError(exc.getMessage());
    }
}
