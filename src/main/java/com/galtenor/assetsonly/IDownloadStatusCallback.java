package com.galtenor.assetsonly;

/** Each change of the runtime's download status (BwbxUtil.getDownloadStatus). */
public interface IDownloadStatusCallback {
    void onDownloadStatus(int status);
}
