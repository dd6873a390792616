package com.galtenor.assetsonly.base;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The module downloads under way, one per module type, each on its own DownloadThread. The instance is also the
 * monitor BaseService waits on until they are done.
 */
class DownloadManager {
    interface DownloadListener {
        void onTaskFinished(DownloadTask task);
    }

    private static DownloadManager instance;
    private final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();

    static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    synchronized void addTask(DownloadTask task, Context context) {
        tasks.put(task.type, task);
        new DownloadThread(this, task, context).start();
    }

    /** The state of the module's download; 0 when there is none (never started, or finished and removed). */
    synchronized int getStatus(String type) {
        DownloadTask task = tasks.get(type);
        return task == null ? 0 : task.state;
    }

    synchronized void removeTask(String type) {
        tasks.remove(type);
    }

    void onFinished(DownloadTask task) {
        task.listener.onTaskFinished(task);
    }
}
