/*
 * Sets up Firebase Remote Config with local defaults and a fetch interval, fetches and activates
 * once, and reports the outcome through RemoteConfigCallback. Values are then read with getLong,
 * which returns the activated value or the default from the map.
 */
package com.calbeza.labyrinth.labman.remoteconfig;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.Map;

public class RemoteConfigManager {

    private FirebaseRemoteConfig remoteConfig;

    public RemoteConfigManager(Activity context,
                        Map<String, Object> values,
                        boolean isDebugBuild,
                        final RemoteConfigCallback callback) {

        Log.d("FirebaseConfig", "Build");

        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Minimum seconds between fetches: an hour, or 10 in debug builds.
        long expiryAge = 3600L;
        if (isDebugBuild) {
            expiryAge = 10;
        }

        FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        settingsBuilder.setMinimumFetchIntervalInSeconds(expiryAge);
        remoteConfig.setConfigSettingsAsync(settingsBuilder.build());

        remoteConfig.setDefaultsAsync(values);

        // The listener is bound to the activity, so it runs on the main thread and is dropped if
        // the activity stops before the fetch completes.
        remoteConfig.fetchAndActivate().addOnCompleteListener(context, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    // Failure passes only the exception's message, which may be null.
                    callback.onFailure(task.getException().getMessage());
                }
            }
        });

    }

    /**
     * Before a fetch activates, this returns the default given in values, or 0 when the key has
     * none.
     */
    public long getLong(String key) {
        return remoteConfig.getLong(key);
    }

    public void logAllValues() {

        for (Map.Entry<String, FirebaseRemoteConfigValue> entry : remoteConfig.getAll().entrySet()) {
            Log.d("FirebaseConfig", entry.getKey() + " => " + entry.getValue().asString());
        }

    }

}
