/*
 * Loads one AdMob interstitial at a time and shows it on request, reloading after each dismissal.
 * load starts a request only when no request is running, ads are enabled, ready is set and no ad
 * is held. loadCallback stores the result in loadedAd and attaches fullScreenCallback to it.
 * Showing clears loadedAd and dismissal calls load again, so the cycle keeps one ad ready between
 * shows. The loading flag is cleared in both load outcomes, which is what lets the next load
 * through.
 */
package com.calbeza.labyrinth.labman.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class AdmobInterstitialAd extends BaseAd {

    /**
     * The ad waiting to be shown. It is null while none is held and is set back to null as soon as
     * one is shown; isLoaded reports exactly this.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd loadedAd;
    private boolean ready = false;
    private String adUnitId;
    private Context context;
    private boolean loading;


    public AdmobInterstitialAd(Context context, String adUnitId, boolean isTest) {

        this.context = context;
        // When isTest is true, the given adUnitId is ignored in favour of the fixed unit id below.
        this.adUnitId = isTest
                ? "ca-app-pub-3940256099942544/1033173712"
                : adUnitId;

        // ready must be set before load is called, or load's guard would return without making a
        // request.
        ready = true;
        load();

    }

    public void load() {

        Log.d("AdmobAds", "load ");

        if (loading) {
            // already loading
            return;
        }
        if (!enabled) {
            // ads disabled
            return;
        }
        if (!ready) {
            // not enabled
            return;
        }
        if (loadedAd != null) {
            // loaded already
            return;
        }

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Set before the asynchronous request, so a second load made before a callback arrives
        // returns at the first guard.
        loading = true;


        com.google.android.gms.ads.interstitial.InterstitialAd.load(
                context, adUnitId, adRequest, loadCallback
        );

    }

    @Override
    public void show(Activity activity) {
        if (!enabled) {
            // ads disabled
            return;
        }
        Log.d("AdmobAds", "show.. ");

        if (loadedAd == null) {
            Log.i("AdmobAds", "ad not ready");
            return;
        }

        loadedAd.show(activity);

    }

    private com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback loadCallback =
            new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            loadedAd = null;
            Log.i("AdmobAds", "onAdFailedToLoad : ");
            Log.i("AdmobAds", "code    = , " + loadAdError.getCode());
            Log.i("AdmobAds", "message = , " + loadAdError.getMessage());


            // A failed load is not retried here; the next attempt comes from a later call to load.
            if (listener != null) {
                listener.onLoadFailed();
            }

            loading = false;

        }

        @Override
        public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {

            // The listener runs before loadedAd is assigned, so isLoaded called inside onLoaded
            // still reports the previous state.
            if (listener != null) {
                listener.onLoaded();
            }

            if (loadedAd != null) {
                // clear the callback of the previously loaded ad
                loadedAd.setFullScreenContentCallback(null);
            }
            loadedAd = ad;
            Log.d("AdmobAds", "onAdLoaded");
            Log.d("AdmobAds", "Ad was loaded. : " + ad.getResponseInfo().getMediationAdapterClassName());

            loading = false;

            loadedAd.setFullScreenContentCallback(fullScreenCallback);
        }
    };

    private final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            // Called when ad is shown.
            loadedAd = null; // nullify immediately
            Log.d("AdmobAds", "The ad was shown.");
        }

        // loadedAd is left as it was, so a later show can try the same ad again, and no reload
        // starts.
        @Override
        public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
            // Called when ad fails to show.
            Log.d("AdmobAds", "The ad failed to show.");
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when the ad is dismissed.
            Log.d("AdmobAds", "The ad was dismissed.");

            if (listener != null) {
                listener.onDismissed();
            }

            // load passes its guards here because the showed callback already set loadedAd to
            // null.
            load();

        }
    };

    @Override
    public boolean isLoaded() {
        return loadedAd != null;
    }

}
