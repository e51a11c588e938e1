/* Stand-in for Firebase Remote Config (not served): fetch settings; without a server none apply. */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        /**
         * Carries no fetch interval or timeout, unlike Firebase's settings, which always hold
         * them.
         */
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
