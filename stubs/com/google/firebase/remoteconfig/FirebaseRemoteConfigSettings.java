// Stand-in for Firebase Remote Config's settings class (firebase-config); not the vendor's code.
// There is no server to fetch from, so the minimum fetch interval is accepted and not kept.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {

        /**
         * Unlike the real class, nothing here keeps the value, and there is no
         * getMinimumFetchIntervalInSeconds() to read it back.
         */
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
