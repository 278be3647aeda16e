// Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue, with only the members this project calls.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {

    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value;
    }
}
