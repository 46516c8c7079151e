// Stand-in for Facebook Audience Network's AdView: an ad service, not rebuilt here. The banner
// stays empty and takes no room.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * Loads nothing, unlike Audience Network, which requests an ad.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
