// Stand-in for the mobile ads SDK (not served by any registry here): called members only; no ad ever loads.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
