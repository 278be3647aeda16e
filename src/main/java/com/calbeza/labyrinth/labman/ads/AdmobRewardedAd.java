/*
 * Keeps one AdMob rewarded ad loaded, shows it, and turns its events into LoadableAdListener
 * calls. loadAd requests an ad and, on success, stores it and attaches the full-screen callback.
 * Showing clears the stored ad, and dismissal goes through notifyDismissed, which loads the next
 * one. A reward is reported from the show call's reward listener and also when showing fails.
 */
package com.calbeza.labyrinth.labman.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class AdmobRewardedAd extends LoadableAd {

    private Context context;
    private String adUnitId;
    private boolean loading = false;

    private com.google.android.gms.ads.rewarded.RewardedAd rewardedAd;

    /**
     * The load starts before any listener can be set, so its result reaches a listener only if
     * setListener is called before the callback arrives.
     */
    public AdmobRewardedAd(Context context, String adUnitId, boolean isTest) {

        this.context = context;
        this.adUnitId = isTest
                ? "ca-app-pub-3940256099942544/5224354917"
                : adUnitId;

        loadAd();

    }

    /**
     * Must run after rewardedAd is assigned. Each loaded ad gets its own callback, which clears
     * rewardedAd on show and drives the reload.
     */
    private void setFullScreenCallback() {

        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                // Called when ad fails to show.
                Log.d("AdmobRewardedAds", "Ad failed to show.");

                // A failure to show clears the ad and still reports a reward to the listener. No
                // dismissal follows, so the next ad is loaded from here.
                rewardedAd = null;
                notifyRewardEarned();
                loadAd();

            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d("AdmobRewardedAds", "Ad was shown.");

                // Cleared on show rather than on dismissal, so isLoaded is false for the whole
                // time the ad is on screen.
                rewardedAd = null;

                if (listener != null) {
                    listener.onShown();
                }

            }

            @Override
            public void onAdDismissedFullScreenContent() {

                // Called when ad is dismissed.
                Log.d("AdmobRewardedAds", "Ad was dismissed.");

                // notifyDismissed also calls loadAd, which starts the next request.
                notifyDismissed();

            }
        });

    }

    public boolean isLoaded() {
        return rewardedAd != null;
    }

    protected void notifyRewardEarned() {
        if (listener != null) {
            listener.onRewardEarned();
        }
    }

    @Override
    public void loadAd() {

        // Only a request in flight blocks a new one. If an ad is already held, a new load replaces
        // it when it completes.
        if (loading) {
            // already loading
            return;
        }

        Log.d("AdmobRewardedAds", "load");

        loading = true;

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        com.google.android.gms.ads.rewarded.RewardedAd.load(context, adUnitId,
                adRequest, new com.google.android.gms.ads.rewarded.RewardedAdLoadCallback() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        Log.d("AdmobRewardedAds", loadAdError.getMessage());
                        rewardedAd = null;
                        // A failure is reported but not retried; rewardedAd stays null until
                        // loadAd is called again.
                        notifyLoadFailed();
                        loading = false;

                    }

                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.rewarded.RewardedAd ad) {

                        rewardedAd = ad;

                        Log.d("AdmobRewardedAds", "Ad was loaded. : " + ad.getResponseInfo().getMediationAdapterClassName());

                        // rewardedAd is set before notifyLoaded, so isLoaded is already true
                        // inside the listener's onLoaded.
                        notifyLoaded();
                        setFullScreenCallback();

                        loading = false;

                    }
                });

    }

    public void show(final Activity activity) {

        Log.d("AdmobRewardedAds", "show");

        // With no ad loaded, the call does nothing and no listener method runs.
        if (isLoaded()) {
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem item) {
                    // Handle the reward.
                    Log.d("AdmobRewardedAds", "The user earned the reward.");
                    notifyRewardEarned();
                }
            });
        }
    }

}
