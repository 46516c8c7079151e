// Stand-in for Facebook Audience Network's AdError: an ad service, not rebuilt here.
package com.facebook.ads;

/**
 * No getters here, unlike Audience Network's getErrorCode and getErrorMessage.
 */
public class AdError {

    /** The only answer of the stand-in: there is no ad to show. */
    static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int code;
    private final String message;

    private AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
