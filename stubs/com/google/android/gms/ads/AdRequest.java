// Stand-in for Google Play services' AdRequest (AdMob): an ad service, not rebuilt here.
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code of "no ad to show", the only answer of the stand-ins. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /**
     * Takes no settings, unlike AdMob's, which has addTestDevice and addKeyword.
     */
    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
