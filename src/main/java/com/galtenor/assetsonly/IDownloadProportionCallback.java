package com.galtenor.assetsonly;

/**
 * Each proportion (0..100) of the download the runtime reports; -1 Lebian off, -2 error, -3 SDK jars absent,
 * -4 privacy or permission missing, -6 download stopped.
 */
public interface IDownloadProportionCallback {
    void onDownloadProportion(int proportion);
}
