/*
 * A full-screen dialog that cannot be cancelled by the user; it hosts a picker view created by
 * ImagePickerHelper for the given mode and relays the picker's result to the caller's listener.
 * onCreate builds the view, sizes it to the screen height minus the status bar and gives it focus.
 * The dialog dismisses itself before passing on either a cancel or a picked result. The Back key
 * is turned into a cancel request to the picker rather than closing the dialog directly.
 */
package app.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import java.lang.reflect.Field;

public class ImagePickerDialog extends Dialog {

    private Activity activity;
    private ImagePicker.Listener listener;
    private ImagePicker pickerView;
    private int pickerMode;

    public ImagePickerDialog(Activity context, int mode, ImagePicker.Listener listener) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        this.activity = context;
        this.listener = listener;
        this.pickerMode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Outside taps and default Back handling cannot close the dialog; closing happens through
        // the picker callbacks below.
        setCancelable(false);

        initPicker();
    }

    private void initPicker() {
        pickerView = ImagePickerHelper.getInstance().createPicker(activity, pickerMode);

        // Stays 0 if the reflective lookup fails, and the picker then takes the full display
        // height.
        int statusBarHeight = 0;
        // status bar height is read from the internal dimension resource
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            // The field value is read from an instance of the internal R class, then resolved to
            // pixels through the activity's resources.
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = activity.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For example, a 2400 px tall display with a 96 px status bar gives a 2304 px picker.
        int heightPixels = activity.getResources().getDisplayMetrics().heightPixels - statusBarHeight;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPixels);
        addContentView(pickerView, lp);
        pickerView.setFocusable(true);
        pickerView.requestFocus();
        pickerView.setImagePickerListener(new ImagePicker.Listener() {
            @Override
            public void onCancel() {
                // The dialog is dismissed first; with a null listener the cancel is dropped.
                ImagePickerDialog.this.dismiss();
                if (listener != null)
                    listener.onCancel();
            }

            @Override
            public void onPicked(String... path) {
                ImagePickerDialog.this.dismiss();
                if (listener != null)
                    listener.onPicked(path);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the Back key's ACTION_DOWN is consumed and reported as handled; every other key
        // event gets the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            pickerView.cancel();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
