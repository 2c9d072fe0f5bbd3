// Stand-in for the Google Mobile Ads SDK, which no registry serves: ads are not rebuilt. loadAd
// makes the ad loaded at once; show() on a loaded ad "closes" it straight away.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;
    private int shown;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            shown++;
            if (listener != null) {
                listener.onAdClosed();
            }
        }
    }

    /**
     * How many times an ad was shown (the stand-in's own, for looking at it).
     */
    public int getShownCount() {
        return shown;
    }
}
