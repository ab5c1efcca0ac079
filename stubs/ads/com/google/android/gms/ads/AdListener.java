// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdListener): only the members the
// app calls.
package com.google.android.gms.ads;

public abstract class AdListener {

    public AdListener() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
