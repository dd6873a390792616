/*
 * Downloads a URL to a file in a given directory and reports progress, completion or failure to a
 * caller-supplied listener. The single shared instance owns one OkHttpClient, and each download
 * call enqueues an asynchronous request on it. OkHttp runs the response callback on its own worker
 * thread, which streams the body to disk in 2048-byte chunks and calls onProgress as it goes. It
 * ends with exactly one of onComplete or onError.
 */
package app.sdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载器
 * 使用OkHttp实现文件下载功能
 */
public class FileDownloader {

    // OkHttp客户端
    private final OkHttpClient client = new OkHttpClient();

    // 单例实例
    private static FileDownloader instance;

    /**
     * 获取单例实例
     *
     * @return FileDownloader实例
     */
    public static FileDownloader getInstance() {
        // Created lazily on the first call; every later call returns the same object, so all
        // downloads share one OkHttpClient.
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    /**
     * 下载文件
     *
     * @param url 文件URL
     * @param dirPath 保存文件的目录路径
     * @param fileName 保存的文件名
     * @param listener 下载进度监听器
     */
    public void download(final String url, final String dirPath, final String fileName, final DownloadListener listener) {
        // 构建请求
        Request request = new Request.Builder().url(url).build();

        // 异步请求文件
        client.newCall(request).enqueue(new Callback() {
            // Called by OkHttp when the request cannot complete at all; the target directory and
            // file are not touched on this path.
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败时回调错误信息
                listener.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 初始化变量
                InputStream inputStream = null;
                long total = 0; // 总文件大小
                long sum = 0;  // 当前下载的总字节数
                File file = null;
                FileOutputStream fileOutputStream = null;

                int len;
                byte buf[] = new byte[2048]; // 缓冲区

                // 创建文件
                File dir = new File(dirPath);
                // Missing directories are created before the HTTP status is checked, so they
                // remain even when the request then fails.
                if (!dir.exists()) {
                    dir.mkdirs(); // 创建目录
                }
                file = new File(dir, fileName);

                try {
                    // 获取输入流
                    inputStream = response.body().byteStream();
                    // A non-2xx status becomes an IOException that the catch below hands to
                    // onError; the output file has not been opened yet, so an existing file at
                    // that path is left as it was.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // OkHttp returns -1 when the server sends no length; total then stays
                    // non-positive and no progress is reported, only completion.
                    total = response.body().contentLength(); // 获取文件大小

                    // Opening the stream truncates any existing file with this name, so a failure
                    // from here on leaves a partial file.
                    fileOutputStream = new FileOutputStream(file); // 创建文件输出流

                    // 开始下载
                    while ((len = inputStream.read(buf)) != -1) {
                        fileOutputStream.write(buf, 0, len); // 写入文件
                        sum += len; // 更新已下载大小
                        if (total > 0) {
                            // For example, 1024 bytes read out of 4096 gives 1024 / 4096 = 0.25,
                            // times 100 = 25; the cast drops any fraction.
                            int progress = (int) (sum * 1.0f / total * 100); // 计算进度
                            listener.onProgress(progress); // 回调进度信息
                        }
                    }

                    fileOutputStream.flush(); // 清空缓冲区
                    // Reached only after read returns -1; like every listener call here it runs on
                    // OkHttp's worker thread, so UI work must be moved to the main thread by the
                    // listener.
                    listener.onComplete(file); // 下载完成回调

                } catch (Exception e) {
                    // 捕获异常并回调错误信息
                    listener.onError(e);
                } finally {
                    // 关闭流资源
                    try {
                        // Errors while closing are swallowed so they cannot turn an already
                        // reported completion into a second, error callback.
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                        // 忽略关闭流时的异常
                    }
                }
            }
        });
    }

    /**
     * 下载监听器接口
     */
    public interface DownloadListener {
        /**
         * 下载进度更新
         *
         * @param progress 当前进度
         */
        void onProgress(int progress);

        /**
         * 下载完成
         *
         * @param file 下载完成的文件
         */
        void onComplete(File file);

        /**
         * 下载错误
         *
         * @param e 错误信息
         */
        void onError(Exception e);
    }
}
