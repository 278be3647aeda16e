/*
 * Runs AndroidLauncher under Robolectric to check how ad and remote-config events pass between the
 * game thread and the Android UI thread. Each test starts the activity with launch(), then calls
 * the static navigator from a separate thread, as the game loop would. It then idles the main
 * looper so that work posted to the UI thread runs. Rewards come back as runnables queued on the
 * launcher, which the test pops and runs in the game thread's place. Static ad load errors and
 * GameConfig.videoReady are shared across tests, so they are reset after each one.
 */
package com.calbeza.labyrinth.labman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.calbeza.labyrinth.labman.ads.BaseAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
	/**
	 * Counts closeLevel calls on the game installed by launch(), and the tests use it as the sign
	 * that a reward has been applied.
	 */
	private final int[] closed = new int[1];

	/** Starts the launcher; nothing draws, so libGDX's natives are not needed. */
	private AndroidLauncher launch() {
		// Set before the activity is built so that libGDX's startup skips loading native
		// libraries.
		GdxNativesLoader.disableNativesLoading = true;
		final AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		// The launcher's game is replaced after setup, so only later calls reach the counting
		// closeLevel.
		launcher.game = new GameScreen("", false) {
			@Override
			public void closeLevel() {
				closed[0]++;
			}
		};
		return launcher;
	}

	/**
	 * The navigate call runs on its own thread and is joined, so any UI work it needs must be
	 * posted to the main looper and stays pending until idle() runs.
	 */
	private static void fromGameThread(final int adType) throws InterruptedException {
		final Thread gl = new Thread(() -> GameScreen.navigator.navigate(adType));
		gl.start();
		gl.join();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void reset() {
		// These statics outlive a single test, and a leftover load error would make the next
		// launch's rewarded load fail.
		RewardedAd.loadError = null;
		GameConfig.videoReady = false;
	}

	@Test
	public void interstitialShowsOnTheUiThreadAfterRetryOrQuitAndTheNextOneLoads() throws InterruptedException {
		final AndroidLauncher launcher = launch();
		final int[] dismissedLoaded = new int[2];
		launcher.interstitial.setListener(new BaseAd.AdListener() {
			@Override
			public void onLoaded() {
				dismissedLoaded[1]++;
			}

			@Override
			public void onLoadFailed() {
			}

			@Override
			public void onDismissed() {
				dismissedLoaded[0]++;
			}
		});
		// Type 2 is the interstitial case named in the test.
		fromGameThread(2);
		// Nothing has been dismissed yet because the show is only posted to the UI thread and has
		// not run.
		assertEquals(0, dismissedLoaded[0]);
		idle();
		assertEquals(1, dismissedLoaded[0]);
		// The interstitial was dismissed once and one more load finished afterwards, so dismissing
		// it starts loading the next one.
		assertEquals(1, dismissedLoaded[1]);
		assertTrue(launcher.interstitial.isLoaded());
	}

	@Test
	public void watchedVideoHandsTheRewardToTheGameThreadAndTheNextVideoLoads() throws InterruptedException {
		final AndroidLauncher launcher = launch();
		// The launcher's rewarded load succeeds during setup and sets videoReady.
		assertTrue(GameConfig.videoReady);
		fromGameThread(1);
		idle();
		// The reward has not touched the game yet and sits as one runnable for the game thread.
		assertEquals(0, closed[0]);
		assertEquals(1, launcher.getRunnables().size);
		launcher.getRunnables().pop().run();
		assertEquals(1, closed[0]);
		assertTrue(launcher.rewarded.isLoaded());
		assertTrue(GameConfig.videoReady);
	}

	@Test
	public void videoOffersStayHiddenAndUnplayableUntilAVideoLoads() throws InterruptedException {
		// Code 3 with "No fill" makes the rewarded load in the launcher's setup fail.
		RewardedAd.loadError = new LoadAdError(3, "No fill");
		final AndroidLauncher launcher = launch();
		assertFalse(GameConfig.videoReady);
		fromGameThread(1);
		idle();
		// With no video loaded, a type-1 request queues no reward runnable.
		assertEquals(0, launcher.getRunnables().size);

		RewardedAd.loadError = null;
		// Clearing the error and loading again on the same rewarded object makes videoReady true
		// and lets a later request reward.
		launcher.rewarded.loadAd();
		idle();
		assertTrue(GameConfig.videoReady);
		fromGameThread(1);
		idle();
		launcher.getRunnables().pop().run();
		assertEquals(1, closed[0]);
	}

	@Test
	public void remoteConfigDefaultsAreFetchedActivatedOnceAndLogged() {
		final AndroidLauncher launcher = launch();
		assertEquals(GameConfig.maxFrameRate, launcher.remoteConfig.getLong("max_frame_rate"));
		// The value is logged exactly once, which shows the fetch and activate pass ran only once
		// on startup.
		assertEquals(1, ShadowLog.getLogsForTag("FirebaseConfig").stream()
				.filter(log -> log.msg.equals("max_frame_rate => " + GameConfig.maxFrameRate)).count());
	}
}
