/*
 * Checks AdmobInterstitialAd and AdmobRewardedAd under Robolectric. The static load and show
 * errors on the ad SDK classes are set to make loads or shows fail. Load and show results arrive
 * on the main looper, so each test runs idle() before it checks the events. Recorder appends each
 * listener call to events in order. Listeners are attached after the first idle() in some tests,
 * so the load that construction starts happens before any listener is attached and is not
 * recorded.
 */
package com.calbeza.labyrinth.labman.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdmobAdsTest {
	/**
	 * A new list per test instance, holding listener calls in the order they happened.
	 */
	private final List<String> events = new ArrayList<>();
	private Activity activity;

	private class Recorder implements BaseAd.AdListener, LoadableAd.LoadableAdListener {
		/**
		 * One recorder serves both ad types, so the interstitial's and the rewarded ad's events
		 * end up in the same list.
		 */
		@Override public void onLoaded() { events.add("loaded"); }
		@Override public void onLoadFailed() { events.add("failed"); }
		@Override public void onDismissed() { events.add("dismissed"); }
		@Override public void onShown() { events.add("shown"); }
		@Override public void onRewardEarned() { events.add("reward"); }
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void start() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void reset() {
		// The errors are static, so they are cleared after each test and loads succeed in the next
		// one.
		InterstitialAd.loadError = RewardedAd.loadError = null;
		InterstitialAd.showError = RewardedAd.showError = null;
	}

	@Test
	public void loadWhileLoadingSendsNoSecondRequest() {
		final AdmobInterstitialAd interstitial = new AdmobInterstitialAd(activity, "unit", false);
		interstitial.setListener(new Recorder());
		// Construction already starts a load. Calling load or loadAd again while it is pending
		// adds no request, so each ad reports "loaded" only once.
		interstitial.load();
		final AdmobRewardedAd rewarded = new AdmobRewardedAd(activity, "unit", false);
		rewarded.setListener(new Recorder());
		rewarded.loadAd();
		idle();
		assertEquals(List.of("loaded", "loaded"), events);
	}

	@Test
	public void showWithNoAdLoadedDoesNothing() {
		// Both loads fail with code 3 before the listeners are set, so that failure is not
		// recorded.
		InterstitialAd.loadError = RewardedAd.loadError = new LoadAdError(3, "No fill");
		final AdmobInterstitialAd interstitial = new AdmobInterstitialAd(activity, "unit", false);
		final AdmobRewardedAd rewarded = new AdmobRewardedAd(activity, "unit", false);
		idle();
		interstitial.setListener(new Recorder());
		rewarded.setListener(new Recorder());
		// With nothing loaded, show produces no callback at all.
		interstitial.show(activity);
		rewarded.show(activity);
		idle();
		assertEquals(List.of(), events);
	}

	@Test
	public void failedLoadIsReportedIgnoresARetryFromItsListenerAndAllowsALaterLoad() {
		InterstitialAd.loadError = RewardedAd.loadError = new LoadAdError(2, "Network error");
		final AdmobInterstitialAd interstitial = new AdmobInterstitialAd(activity, "unit", false);
		final AdmobRewardedAd rewarded = new AdmobRewardedAd(activity, "unit", false);
		interstitial.setListener(new Recorder() {
			@Override
			public void onLoadFailed() {
				super.onLoadFailed();
				InterstitialAd.loadError = null;
				// The retry inside onLoadFailed is ignored even though the error was cleared
				// first, so only one "failed" per ad is recorded and neither ad is loaded.
				interstitial.load();
			}
		});
		rewarded.setListener(new Recorder() {
			@Override
			public void onLoadFailed() {
				super.onLoadFailed();
				RewardedAd.loadError = null;
				rewarded.loadAd();
			}
		});
		idle();
		assertEquals(List.of("failed", "failed"), events);
		assertFalse(interstitial.isLoaded() || rewarded.isLoaded());

		// A load made outside the failure callback succeeds.
		interstitial.load();
		rewarded.loadAd();
		idle();
		assertTrue(interstitial.isLoaded() && rewarded.isLoaded());
	}

	@Test
	public void failedShowKeepsTheInterstitialAndStillRewardsThenLoadsTheNextVideo() {
		InterstitialAd.showError = RewardedAd.showError = new AdError(0, "Internal error");
		final AdmobInterstitialAd interstitial = new AdmobInterstitialAd(activity, "unit", false);
		final AdmobRewardedAd rewarded = new AdmobRewardedAd(activity, "unit", false);
		idle();
		interstitial.setListener(new Recorder());
		rewarded.setListener(new Recorder());
		// The interstitial's failed show sends no event and keeps the ad loaded.
		interstitial.show(activity);
		rewarded.show(activity);
		idle();
		// The rewarded ad still reports the reward despite the failed show, and then loads the
		// next video.
		assertEquals(List.of("reward", "loaded"), events);
		assertTrue(interstitial.isLoaded());
		assertTrue(rewarded.isLoaded());
	}
}
