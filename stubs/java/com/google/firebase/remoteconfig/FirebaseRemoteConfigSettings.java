/* Stand-in for Firebase Remote Config's settings (see FirebaseRemoteConfig): built with the defaults. */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
