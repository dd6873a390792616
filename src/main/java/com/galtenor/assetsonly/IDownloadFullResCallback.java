package com.galtenor.assetsonly;

/**
 * The answer to LebianSdk.downloadFullRes: the runtime's result, -5 SDK jars absent, -6 error, -7 no answer
 * within 10 s.
 */
public interface IDownloadFullResCallback {
    void onDownloadResult(int result);
}
