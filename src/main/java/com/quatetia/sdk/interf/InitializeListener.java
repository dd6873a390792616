/*
 * Initialization reports either success or a failure message through these callbacks.
 */
package com.quatetia.sdk.interf;

public interface InitializeListener {
    void onInitializeSuccess();

    void onInitializeFailure(String err);
}
