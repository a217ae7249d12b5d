// Stand-in for Firebase Remote Config (not served): no remote values, so every key reads empty.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
    private FirebaseRemoteConfig() {
    }

    public String getString(String key) {
        return "";
    }
}
