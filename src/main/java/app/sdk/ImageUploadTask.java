package app.sdk;

import android.os.AsyncTask;
import android.util.Base64;

import com.quatetia.sdk.network.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Uploads each path as its own request, one after another. The result is Arrays.toString of each
 * response's data field, e.g. "[a, b]", or null on any failure. An empty path list yields "[]".
 */
public class ImageUploadTask extends AsyncTask<String, Integer, String> {

    private final String uploadUrl;
    private final String event;
    private final UploadCallback callback;

    public static ImageUploadTask newInstance(String uploadUrl, String event, UploadCallback callback) {
        return new ImageUploadTask(uploadUrl, event, callback);
    }

    private ImageUploadTask(String uploadUrl, String event, UploadCallback callback) {
        this.event = event;
        this.uploadUrl = uploadUrl;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... paths) {
        // 根据路径创建File对象
        File[] files = new File[paths.length];
        for (int i = 0; i < paths.length; i++) {
            files[i] = new File(paths[i]);
        }
        // Every file is checked before any upload, so one missing path sends nothing.
        if (!allFilesExist(files)) {
            return null;
        }
        return uploadFiles(files);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onProgressChanged(values);
    }

    @Override
    protected void onPostExecute(String s) {
        deliverResult(s);
    }

    private String uploadFiles(File[] files) {

        try {
            String[] results = new String[files.length];
            RequestBody[] bodies = buildBodies(files);
            Request[] requests = buildRequests(bodies);
            // Blocking calls on the background thread. The first failure returns null, even if
            // earlier files were already sent.
            for (int i=0; i < files.length; i++) {
                Call call = NetworkConfig.getInstance().getHttpClient().newCall(requests[i]);
                Response response = call.execute();
                try {
                    String resultJson = response.body().string();
                    // The body is Base64 text that decodes to JSON. Only resultCode 200 counts as
                    // success.
                    byte[] data = Base64.decode(resultJson, Base64.DEFAULT);
                    resultJson = new String(data);
                    DebugLog.log("Reponse for " + requests[i].url() +  ": " + resultJson);
                    JSONObject jo = new JSONObject(resultJson);
                    if (jo.optInt("resultCode") != 200) {
                        return null;
                    }
                    // optString gives "" when data is absent.
                    results[i] = jo.optString("data");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

            }

            return Arrays.toString(results);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Replaces each entry of the caller's files array with its compressed copy in the cache dir,
     * which keeps the same name. The compressed name must contain a dot for the extension lookups.
     */
    private RequestBody[] buildBodies(File[] files) throws IOException {


        RequestBody[] bodies = new RequestBody[files.length];
        for (int i=0; i<files.length; i++) {
            // 压缩图片
            // 构建MultipartBody
            String compressedFile = ImageCompressor.saveCompressed(files[i].getPath(), ActivityTracker.getContext().getCacheDir() + File.separator + files[i].getName(), 100);
            if (compressedFile == null) {
                throw new IOException("Image not saved: " + files[i]);
            }
            files[i] = new File(compressedFile);
        // Holds the raw file body until it is wrapped in the multipart body below.
        bodies[i] = RequestBody.create(MediaType.parse("application/octet-stream"), files[i]);
        String imgExtension = compressedFile.substring(compressedFile.lastIndexOf('.') + 1);
        HashMap<String, String> params = new HashMap<>();
        params.put("ext", imgExtension);
        String postData = HttpRequest.buildSignedParams(params, event);
        DebugLog.log("json: " + postData);
        String fullFileName = files[i].getName();
        String dotExtension = fullFileName.substring(fullFileName.lastIndexOf('.'));
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("img", System.currentTimeMillis() + dotExtension, bodies[i])
                .addFormDataPart(NetworkConfig.generateRandomString(), Base64.encodeToString(postData.getBytes(), Base64.DEFAULT))
                .build();
        bodies[i] = body;
        }
        return bodies;
    }

    private Request[] buildRequests(RequestBody[] bodies) {
        Request[] requests = new Request[bodies.length];
        for (int i=0; i<bodies.length; i++) {
            requests[i] = new Request.Builder()
                    .url(uploadUrl)
                    .post(bodies[i])
                    .build();
        }
        return requests;
    }

    private boolean allFilesExist(File[] files) {
        for (File file : files) {
            if (file.exists()) continue;
            else return false;
        }
        return true;
    }

    @Override
    protected void onPreExecute() {
    }

    protected void onProgressChanged(Integer... values) {

    }

    /**
     * Runs on the main thread. A null callback drops the result; null data reports failure.
     */
    protected void deliverResult(String data) {
        DebugLog.log("upload finish data: " + data);
        if (callback == null) {
            DebugLog.log("upload callback is null");
            return;
        }
        if (data == null) {
            callback.onFailure("RESULT IS NULL");
            return;
        }
        callback.onSuccess(data);
    }

    public interface UploadCallback {
        void onSuccess(String result);
        void onFailure(String reason);
    }

}
