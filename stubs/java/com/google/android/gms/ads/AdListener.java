// Stand-in for the Google Mobile Ads SDK, which no registry serves: ads are not rebuilt.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }
}
