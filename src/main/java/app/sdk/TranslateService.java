/*
 * Translates content at a path between two languages, reporting through a callback.
 */
package app.sdk;

import com.quatetia.sdk.interf.TranslationCallback;

public interface TranslateService {
    void translate(String path, String from, String to, TranslationCallback callback);
}
