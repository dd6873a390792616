/*
 * Translation callbacks: start, translated text on success, or failure message.
 */
package com.quatetia.sdk.interf;

public interface TranslationCallback {
    void onTranslateStart();

    void onTranslateSuccess(String content);

    void onTranslateFailed(String msg);
}
