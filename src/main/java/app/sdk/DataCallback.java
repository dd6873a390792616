/*
 * Callback for a data request: error text, key-value success, or failure.
 */
package app.sdk;

import java.util.Map;

public interface DataCallback {
    void onError(String data);

    void onSuccess(Map<String, String> data);

    void onFailure();
}
