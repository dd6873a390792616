/*
 * Sink for analytics events with bundled parameters, and for named numeric values.
 */
package app.sdk;

import android.os.Bundle;

public interface StatEventListener {
    void reportEvent(String name, Bundle params);

    void reportValue(double value, String name);
}
