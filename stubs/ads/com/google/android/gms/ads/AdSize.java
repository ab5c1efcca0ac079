// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdSize): only the member the app
// calls, under the name it uses.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize g = new AdSize();

    private AdSize() {
    }
}
