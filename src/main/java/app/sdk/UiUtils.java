/*
 * Static UI helpers for an SDK that refers to layouts, views and strings by resource name,
 * resolving each name to an id through ResourceUtil at call time. Form checks show a short toast
 * for the first rule an input breaks and return false. showPrivacyText builds a tinted, clickable
 * agreement sentence whose links open a WebDialog. Its URLs come from ConfigStore, with string
 * resources as fallback. The radii builders return eight-value arrays for rounded corners.
 */
package app.sdk;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UiUtils {
    public static void clearViews(ViewGroup parent){
        parent.removeAllViews();
    }
    public static void addView(ViewGroup parent, View view){
        parent.addView(view);
    }
    public static View inflateLayout(LayoutInflater inflater, String layoutName){
        int layoutId = ResourceUtil.getLayoutId(inflater.getContext(), layoutName);
        // Inflating with a null root means layout params declared on the layout's root element are
        // not applied, so the caller must attach the view and supply params.
        View view = inflater.inflate(layoutId, null);
        return view;
    }
    public static  <T extends View> T findView(View parent, String viewName){
        int viewId = ResourceUtil.getViewId(parent.getContext(), viewName);
        return parent.findViewById(viewId);
    }

    public static void hideKeyboard(View view) {
        try {
            // A failure here, such as a null service or window token, is caught and only logged,
            // so callers never see an exception.
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 校验密码
     */
    public static boolean checkPassword(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            showToast(context, ResourceUtil.getStringId(context, "quatetia_passwd_empty_error"));
            return false;
        }
        // Emptiness is checked first, so null or "" gets the empty message; a length of 5, such as
        // "abc12", gets the length message instead.
        if (password.length() < 6) {
            showToast(context, ResourceUtil.getStringId(context, "quatetia_common_passwd_length_err"));
            return false;
        }
        return true;
    }
    /**
     * 校验邮箱
     */
    public static boolean checkEmail(Context context, String email) {
        if (TextUtils.isEmpty(email)) {
            showToast(context, ResourceUtil.getStringId(context, "quatetia_email_empty_error"));
            return false;
        }
        if (!isEmailValid(email)) {
            showToast(context, ResourceUtil.getStringId(context, "quatetia_email_format_error"));
            return false;
        }
        return true;
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;
        try {
            String check = ".*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern pattern = Pattern.compile(check);
            Matcher matcher = pattern.matcher(email);
            // A null email makes matcher throw, which the catch turns into false.
            isValid = matcher.matches();
        } catch (Exception ignore) {
        }
        return isValid;
    }

    /**
     * 显示用户声明和隐私声明
     * @param textView 需要显示文本的控件
     * @param style 用于设置字体颜色等属性
     * @return 是否设置了文本
     */
    public static boolean showPrivacyText(TextView textView, StyleConfig style) {
        // Either an existing registered dialog or the config flag "isClosePolicyHtml" set to "1"
        // leaves the view untouched and returns false.
        if (ModuleRegistry.getInstance().getDialog() != null) {
            return false;
        }

        if ("1".equals(ConfigStore.getString("isClosePolicyHtml"))) {
            return false;
        }

        SpannableStringBuilder clickSpanStr = new SpannableStringBuilder();
        String str = textView.getContext().getString(ResourceUtil.getStringId(textView.getContext(), "quatetia_privacy_content_dialog"));
        String userStr = textView.getContext().getString(ResourceUtil.getStringId(textView.getContext(), "quatetia_privacy_title_one"));
        String privacyStr = textView.getContext().getString(ResourceUtil.getStringId(textView.getContext(), "quatetia_privacy_title_two"));

        // The format string must produce text containing both titles, because indexOf supplies the
        // span offsets and only the first occurrence of each title is styled.
        String clickStr = String.format(str, userStr, privacyStr);
        clickSpanStr.append(clickStr);
        ForegroundColorSpan fcs = new ForegroundColorSpan(style.getColorPrimaries()[0]);
        int userStartIndex = clickStr.indexOf(userStr);
        int privacyStartIndex = clickStr.indexOf(privacyStr);
        // 使用自定义的span点击事件
        LinkSpan userSpan = new LinkSpan() {
            @Override
            public void onClick(View v) {
                // The URL is read when the link is tapped, not when the text is built, so later
                // ConfigStore changes take effect; an empty value falls back to the bundled
                // string.
                String url = ConfigStore.getString("userProtectHtml");
                if (TextUtils.isEmpty(url)) {
                    url = textView.getContext().getString(ResourceUtil.getStringId(textView.getContext(), "quatetia_user_protect_url"));
                }
                WebDialog.show(ActivityTracker.getCurrentActivity(), url);
            }
        };

        LinkSpan privacySpan = new LinkSpan() {
            @Override
            public void onClick(View v) {
                String url = ConfigStore.getString("privacyPolicyHtml");
                if (TextUtils.isEmpty(url)) {
                    url = textView.getContext().getString(ResourceUtil.getStringId(textView.getContext(), "quatetia_privacy_protocol_url"));
                }
                WebDialog.show(ActivityTracker.getCurrentActivity(), url);
            }
        };

        clickSpanStr.setSpan(fcs, userStartIndex, userStartIndex + userStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // A second color span instance is needed because attaching one span object again would
        // move it rather than add a new range.
        clickSpanStr.setSpan(new ForegroundColorSpan(style.getColorPrimaries()[0]), privacyStartIndex, privacyStartIndex + privacyStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        clickSpanStr.setSpan(userSpan, userStartIndex, userStartIndex + userStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        clickSpanStr.setSpan(privacySpan, privacyStartIndex, privacyStartIndex + privacyStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        textView.setText(clickSpanStr);
        // Without this movement method the taps on the link spans would not be delivered as
        // clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return true;
    }

    public static float[] buildTopBottomRadii(int top, int bottom) {
        // Eight values give four corner pairs: the first four take top, the last four bottom, so
        // (8, 0) yields {8,8,8,8,0,0,0,0}.
        return new float[]{
                top, top, top, top,
                bottom, bottom, bottom, bottom
        };
    }

    public static float[] buildLeftRightRadii(int left, int right) {
        // The first and last pairs take left and the middle two take right, so (4, 10) yields
        // {4,4,10,10,10,10,4,4}.
        return new float[]{
                left, left, right, right, right, right, left, left
        };
    }
}
