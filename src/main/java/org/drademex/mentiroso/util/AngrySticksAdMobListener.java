/*
 * An ad listener that, once an ad has loaded, removes the view vista from the layout given to the
 * constructor; a failed load leaves vista in place. The callbacks that take an AdView log their
 * own name.
 */
package org.drademex.mentiroso.util;

import android.util.Log;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

public class AngrySticksAdMobListener extends AdListener {

	LinearLayout layout;
	LinearLayout vista;

	public AngrySticksAdMobListener(LinearLayout l, LinearLayout vista) {

		super();
		this.layout = l;
		this.vista = vista;
	}

	public void onFailedToReceiveAd(AdView adView) {
		Log.d("AdListener", "onFailedToReceiveAd");
	}

	public void onFailedToReceiveRefreshedAd(AdView adView) {
		Log.d("AdListener", "onFailedToReceiveRefreshedAd");
	}

	public void onReceiveAd(AdView adView) {
		Log.d("AdListener", "onReceiveAd");

		try {
			Thread.sleep(4000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onReceiveRefreshedAd(AdView adView) {
		Log.d("AdListener", "onReceiveRefreshedAd");
	}

	@Override
	public void onAdFailedToLoad(int errorcode) {

	}

	@Override
	public void onAdLoaded() {
		Log.d("AdListener", "Received succesfully");
		// A null vista means there is nothing to take down, so nothing is removed.
		if (vista != null) {
			layout.removeView(vista);
		}
	}
}
