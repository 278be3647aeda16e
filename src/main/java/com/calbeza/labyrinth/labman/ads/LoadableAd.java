/*
 * Base for ads that load themselves. Subclasses implement loadAd and report through the notify
 * methods, each of which does nothing when no listener is set.
 */
package com.calbeza.labyrinth.labman.ads;

public abstract class LoadableAd {

    protected LoadableAdListener listener;

    public void setListener(LoadableAdListener listener) {
        this.listener = listener;
    }

    public abstract void loadAd();

    /**
     * Reloads after every dismissal, even with no listener, so the next ad is requested as soon as
     * one closes.
     */
    protected void notifyDismissed() {
        if (listener != null) {
            listener.onDismissed();
        }
        loadAd();
    }

    protected void notifyLoadFailed() {

        if (listener != null) {
            listener.onLoadFailed();
        }

    }

    protected void notifyLoaded() {
        if (listener != null) {
            listener.onLoaded();
        }

    }

    public interface LoadableAdListener {

        void onShown();

        void onDismissed();

        void onRewardEarned();

        void onLoaded();

        void onLoadFailed();

    }

}
