package com.galtenor.assetsonly;

/**
 * The answer to LebianSdk.queryUpdate: the runtime's result (1 when it gives none), -1 error, -2 SDK jars
 * absent, -3 Lebian off, -4 no answer within 20 s.
 */
public interface IQueryUpdateCallback {
    void onUpdateResult(int result);
}
