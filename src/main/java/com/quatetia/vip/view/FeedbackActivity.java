package com.quatetia.vip.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetia.sdk.network.HttpRequest;

import org.json.JSONObject;

import java.util.ArrayList;

import app.sdk.ApiRequestFactory;
import app.sdk.ConfigStore;
import app.sdk.HttpCallback;
import app.sdk.ImagePicker;
import app.sdk.ImagePickerHelper;
import app.sdk.ImageUploadTask;
import app.sdk.ResourceUtil;

/**
 * The customer-service screen: the player writes a message, may attach pictures (uploaded to the config's
 * CSAOnlineUploadImg) and sends it to customer service (message-report to the config's CSAMessageReport).
 */
public class FeedbackActivity extends Activity implements HttpCallback {
    private EditText messageView;
    private TextView statusView;
    private final ArrayList<String> pictures = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "quatetia_activity_feedback"));
        messageView = findViewById(ResourceUtil.getViewId(this, "message_et"));
        statusView = findViewById(ResourceUtil.getViewId(this, "status_tv"));
        findViewById(ResourceUtil.getViewId(this, "picture_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePickerHelper.getInstance().pickImages(FeedbackActivity.this, new ImagePicker.Listener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onPicked(String... paths) {
                        if (paths.length > 0) {
                            upload(paths);
                        }
                    }
                }, 3);
            }
        });
        findViewById(ResourceUtil.getViewId(this, "send_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder message = new StringBuilder(messageView.getText().toString().trim());
                for (String picture : pictures) {
                    message.append('\n').append(picture);
                }
                if (message.length() == 0) {
                    return;
                }
                HttpRequest request = ApiRequestFactory.reportMessage(ConfigStore.getString("CSAMessageReport"), message.toString());
                request.setListener(FeedbackActivity.this);
                request.start();
            }
        });
        findViewById(ResourceUtil.getViewId(this, "close_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void upload(String[] paths) {
        ImageUploadTask.newInstance(ConfigStore.getString("CSAOnlineUploadImg"), "upload-image", new ImageUploadTask.UploadCallback() {
            @Override
            public void onSuccess(String result) {
                pictures.add(result);
                statusView.setText(getString(ResourceUtil.getStringId(FeedbackActivity.this, "quatetia_feedback_pictures"), pictures.size()));
            }

            @Override
            public void onFailure(String reason) {
                statusView.setText(ResourceUtil.getStringId(FeedbackActivity.this, "quatetia_network_error"));
            }
        }).execute(paths);
    }

    @Override
    public void onStart(HttpRequest request) {
    }

    @Override
    public void onResponse(HttpRequest request, final JSONObject response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (response.optInt("resultCode") == 200) {
                    Toast.makeText(FeedbackActivity.this, response.optString("message"), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    statusView.setText(response.optString("message"));
                }
            }
        });
    }

    @Override
    public void onError(HttpRequest request, final Exception e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusView.setText(e.getMessage());
            }
        });
    }
}
