/*
 * Downloads one task's URL to its save path on its own thread. When a partial file exists, it
 * resumes with an HTTP Range request if the server answers 206, and otherwise either accepts an
 * already-complete valid file or starts again from byte 0. The task's state field is shared: it is
 * checked before each attempt and after every buffer, so a value of 3 stops the work. This thread
 * writes 2 while working, 4 for a finished valid file and 5 on failure. Up to three attempts are
 * counted in retryCount, and the manager is notified through onFinished after the loop ends.
 */
package com.galtenor.assetsonly.base;

import android.content.Context;

import com.galtenor.assetsonly.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载线程
 */
class DownloadThread extends Thread {

    public static final String TAG = DownloadThread.class.getSimpleName();

    private DownloadManager manager;
    private DownloadTask task;
    private Context context;

    /**
     * The thread name includes task.id, so task must be non-null here.
     */
    DownloadThread(DownloadManager manager, DownloadTask task, Context context) {
        super("DownloadThread" + task.id);
        this.manager = manager;
        this.task = task;
        this.context = context;
    }

    @Override
    public void run() {
        HttpURLConnection conn;
        InputStream is;
        RandomAccessFile raf;
        long contentLength;
        int len;
        byte[] buff;
        // The pre-increment means a fresh task starts its first pass at retryCount 1. A task that
        // arrives with retryCount 3 or more, or with state 4, does no work and goes straight to
        // onFinished.
        while (++task.retryCount <= 3 && task.state != 4) {// 失败重试规则：最大重试3次，下载完成则停止
            Logger.info(TAG, "url=" + task.url + ", save=" + task.savePath + ", retry=" + task.retryCount);
            conn = null;
            is = null;
            raf = null;
            try {
                // State 3 is checked before any network work, so a stop set between attempts ends
                // the loop without another request.
                if (task.state == 3) {
                    break;
                }
                task.state = 2;
                URL url = new URL(task.url);
                conn = NetworkUtil.openConnection(url, context);
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(60000);
                conn.setReadTimeout(60000);
                // Identity encoding keeps getContentLength equal to the bytes actually written,
                // which the resume check and percent math rely on.
                conn.setRequestProperty("Accept-Encoding", "identity");
                File save = new File(task.savePath);
                save.getParentFile().mkdirs();
                long completeSize = 0;// 已下载大小
                if (save.exists()) {
                    // On the second or third attempt the old file is removed, so once it is
                    // deleted the length read below is 0 and the attempt starts from the first
                    // byte.
                    if (task.retryCount > 1) {// 重试时删除已下载文件
                        save.delete();
                    }
                    completeSize = save.length();// 如下载文件已存在，则修改下载大小
                    // For example, a 1000-byte partial file asks for bytes=1000- and later writes
                    // start at offset 1000.
                    conn.setRequestProperty("Range", "bytes=" + completeSize + "-");// 断点续传
                    // Any code other than 206 means the range was not honoured. A fresh
                    // connection's full length is then compared with the local size to tell a
                    // finished file from a stale one.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {// 判定是否支持断点续传
                        conn.disconnect();
                        conn = NetworkUtil.openConnection(url, context);
                        conn.setRequestProperty("Accept-Encoding", "identity");
                        // Equal sizes plus a valid task mark the file complete without
                        // downloading. State 4 then skips the copy block and ends the retry loop.
                        if (completeSize == conn.getContentLength() && task.isValid()) {
                            task.state = 4;
                            conn.disconnect();
                            break;
                        } else {// 舍弃已下载部分，全量下载
                            save.delete();
                            completeSize = 0;
                        }
                    }
                }
                if (task.state != 4) {
                    // A ranged reply reports only the remaining bytes, so the saved size is added
                    // back to get the total. For example, 1000 saved plus 3000 remaining gives
                    // 4000.
                    contentLength = conn.getContentLength() + completeSize;
                    is = new BufferedInputStream(conn.getInputStream());
                    raf = new RandomAccessFile(save, "rw");
                    // Seeking to the saved size places new bytes after the resumed part; the
                    // offset is 0 for a fresh download.
                    raf.seek(completeSize);
                    buff = new byte[1024 * 4];// 4096B=4KB
                    int progress = 0;
                    // Checking for state 3 on every 4 KB buffer lets a stop take effect
                    // mid-transfer, and the partial file stays on disk.
                    while ((len = is.read(buff)) != -1 && task.state != 3) {
                        completeSize += len;
                        raf.write(buff, 0, len);
                        // The float division avoids integer truncation before the multiply. For
                        // example, 2000 of 4000 bytes gives 50.
                        int percent = (int) ((float) completeSize / contentLength * 100.0F);// 获取百分比
                        if (percent != progress) {
                            progress = percent;
                        }
                    }
                    // After the stream ends, isValid decides between 5 and 4, and a stopped task
                    // keeps 3. State 5 lets the loop try again while attempts remain.
                    if (task.state != 3 && !task.isValid()) {
                        task.state = 5;
                    } else {
                        if (task.state != 3) task.state = 4;
                    }
                    conn.disconnect();
                }
            } catch (Exception e) {
                Logger.info(TAG, "url=" + task.url);
                // Any exception marks the attempt failed unless it was stopped, and the loop
                // retries while the count allows.
                if (task.state != 3) task.state = 5;
                e.printStackTrace();
            } finally {
                // Close errors are swallowed so cleanup never blocks the next attempt or the final
                // callback.
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (raf != null) {
                        raf.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (Exception e2) {
                }
            }
        }
        // This is reached after every exit from the loop, including both breaks.
        manager.onFinished(task);
    }
}
