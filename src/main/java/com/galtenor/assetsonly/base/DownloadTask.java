package com.galtenor.assetsonly.base;

/**
 * One download of a module zip. state: 1 waiting, 2 running, 3 cancelled, 4 done, 5 failed.
 */
class DownloadTask {
    private static int count;

    int id;
    String type;
    String url;
    String md5;
    String savePath;
    DownloadManager.DownloadListener listener;
    Object info;
    int retryCount;
    volatile int state = 1;

    DownloadTask(String type, String url, String md5, String savePath, DownloadManager.DownloadListener listener,
                 Object info) {
        synchronized (DownloadTask.class) {
            this.id = ++count;
        }
        this.type = type;
        this.url = url;
        this.md5 = md5;
        this.savePath = savePath;
        this.listener = listener;
        this.info = info;
    }

    /** The saved file is the one announced: its md5 is the task's. */
    boolean isValid() {
        return md5 != null && md5.equalsIgnoreCase(BaseUtil.fileMd5(savePath));
    }
}
