/*
 * Android entry point. It builds GameScreen with a debug flag read from the app's debuggable bit
 * and registers itself as the screen's navigator. It then sets up the two ad wrappers and the
 * remote config before handing the game to initialize. navigate is the only way in for the game's
 * ad requests: it hops onto the UI thread and shows the rewarded or interstitial ad by type
 * number.
 */
package com.calbeza.labyrinth.labman;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.calbeza.labyrinth.labman.ads.AdmobInterstitialAd;
import com.calbeza.labyrinth.labman.ads.AdmobRewardedAd;
import com.calbeza.labyrinth.labman.ads.LoadableAd;
import com.calbeza.labyrinth.labman.remoteconfig.RemoteConfigCallback;
import com.calbeza.labyrinth.labman.remoteconfig.RemoteConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the game on Android, shows the ads it asks for (1: rewarded video, 2: interstitial) and
 * fetches the remote config. GameConfig.videoReady follows whether a rewarded video is loaded.
 */
public class AndroidLauncher extends AndroidApplication implements GameScreen.Navigator {
	GameScreen game;
	AdmobInterstitialAd interstitial;
	AdmobRewardedAd rewarded;
	RemoteConfigManager remoteConfig;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// debug is true only when the build carries the FLAG_DEBUGGABLE bit.
		final boolean debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		game = new GameScreen("", debug);
		game.setNavigator(this);

		// Google's public test units.
		interstitial = new AdmobInterstitialAd(this, "ca-app-pub-3940256099942544/1033173712", true);
		rewarded = new AdmobRewardedAd(this, "ca-app-pub-3940256099942544/5224354917", true);
		// Every callback except onDismissed copies isLoaded into GameConfig.videoReady. The game
		// therefore sees the current state after a show, a reward, a load or a failed load.
		rewarded.setListener(new LoadableAd.LoadableAdListener() {
			@Override
			public void onShown() {
				GameConfig.videoReady = rewarded.isLoaded();
			}

			@Override
			public void onDismissed() {
			}

			@Override
			public void onRewardEarned() {
				GameConfig.videoReady = rewarded.isLoaded();
				// closeLevel runs on the libGDX render thread at the next frame, not on the thread
				// that delivers the ad callback.
				Gdx.app.postRunnable(game::closeLevel);
			}

			@Override
			public void onLoaded() {
				GameConfig.videoReady = rewarded.isLoaded();
			}

			@Override
			public void onLoadFailed() {
				GameConfig.videoReady = rewarded.isLoaded();
			}
		});

		// These defaults hold the local frame rate value for as long as no fetched value is
		// available.
		final Map<String, Object> defaults = new HashMap<>();
		defaults.put("max_frame_rate", GameConfig.maxFrameRate);
		remoteConfig = new RemoteConfigManager(this, defaults, debug, new RemoteConfigCallback() {
			@Override
			public void onSuccess() {
				remoteConfig.logAllValues();
			}

			@Override
			public void onFailure(final String message) {
				Log.w("FirebaseConfig", "fetch failed: " + message);
			}
		});

		// initialize comes last, after the navigator and the ad listeners are in place, so the
		// game never runs without them.
		initialize(game, new AndroidApplicationConfiguration());
	}

	@Override
	public void navigate(final int adType) {
		// The game calls navigate from its render thread, but the ads are shown from the Android
		// UI thread.
		runOnUiThread(() -> {
			if (adType == 1) {
				// A rewarded request with no loaded video is dropped silently. The interstitial is
				// shown without any such check, and other type numbers do nothing.
				if (rewarded.isLoaded()) {
					rewarded.show(this);
				}
			} else if (adType == 2) {
				interstitial.show(this);
			}
		});
	}
}
