package com.calbeza.labyrinth.labman.remoteconfig;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.c_2;
import com.google.android.gms.tasks.g;
import com.google.firebase.remoteconfig.k;
import com.google.firebase.remoteconfig.l;
import com.google.firebase.remoteconfig.m;

import java.util.Map;

/**
 * Sets the expiry and the defaults, then starts one fetch on construction and reports the result
 * through the callback.
 */
public class RemoteConfigManager {

    private k remoteConfig;

    public RemoteConfigManager(Activity context,
                        Map<String, Object> values,
                        boolean isDebugBuild,
                        final RemoteConfigCallback callback) {

        Log.d("FirebaseConfig", "Build");

        remoteConfig = k.f();

        // Debug builds use 10 instead of 3600, so values expire much sooner.
        long expiryAge = 3600L;
        if (isDebugBuild) {
            expiryAge = 10;
        }

        l.b_2 settingsBuilder = new l.b_2();
        settingsBuilder.a(expiryAge);
        remoteConfig.b(settingsBuilder.a());

        remoteConfig.a(values);

        // callback must be non-null, because both branches call it without a check.
        remoteConfig.c().a(context, new c_2<Boolean>() {
            @Override
            public void a(g<Boolean> task) {
                if (task.e()) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(task.a().getMessage());
                }
            }
        });

    }

    public long getLong(String key) {
        return remoteConfig.a(key);
    }

    public void logAllValues() {

        for (Map.Entry<String, m> entry : remoteConfig.d().entrySet()) {
            Log.d("FirebaseConfig", entry.getKey() + " => " + entry.getValue().a());
        }

    }

}
