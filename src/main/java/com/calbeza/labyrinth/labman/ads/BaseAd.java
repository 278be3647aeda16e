/*
 * Base for ads shown on an Activity. It holds one replaceable listener and an enabled flag that
 * subclasses check before loading or showing.
 */
package com.calbeza.labyrinth.labman.ads;

import android.app.Activity;

public abstract class BaseAd {

    protected AdListener listener;
    protected boolean enabled = true;

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public abstract void show(Activity activity);

    public abstract boolean isLoaded();

    public interface AdListener
    {
        void onLoaded();
        void onLoadFailed();
        void onDismissed();
    }

}
