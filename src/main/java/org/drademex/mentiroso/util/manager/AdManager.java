/*
 * Builds and shows advertising for one activity, using either an AdMob or a Facebook Audience
 * Network banner chosen once in the constructor and remembered in muestraFacebook, which the later
 * methods consult to pick the network. showAdsIfPossible puts the chosen banner into the
 * activity's internLayout2 and loads it, and may reveal the publipago view, whose clicks reach
 * onClick and open uriMarketSinPubli. Interstitials are created, loaded and shown on load on each
 * call, and rewarded video runs through cargaVideo, which hands an AndrositoRewardedListener back
 * to this manager. The static fields are shared by all instances, and destroy releases whichever
 * banner exists.
 */
package org.drademex.mentiroso.util.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.drademex.mentiroso.R;
import org.drademex.mentiroso.util.AngrySticksAdMobListener;
import org.drademex.mentiroso.util.GlobalBean;

public class AdManager implements View.OnClickListener {

	// Reestricciones de publicidad
	private static boolean showAds = true;
	private static String adId = GlobalBean.getAdMobID();
	private static String fcId = GlobalBean.getFcANID();
	private static String testDevice = "53A5CB427DB7F5679BA040D918E81DB7";
	private static String uriMarketPago = "market://details?id=org.drademex.mentiroso";//Google Play
	/**
	 * Both "NO" and the empty string mean there is no paid no-ads link, and with either value
	 * showAdsIfPossible keeps the publipago view hidden.
	 */
	private static String uriMarketSinPubli = "NO";
	AndrositoRewardedListener androAd;
	RewardedVideoAd mAd;

	private AdView adViewAdmob; //Administrador de composicion la publicidad del tablero
    private com.facebook.ads.AdView adViewFb;
	private boolean muestraFacebook = true;
	String TAG = "Pruebas video";
	private Activity activity; //Actividad asignada

	public static String getTestDevice() {
		return testDevice;
	}
	public static boolean isShowingAds() {
		return showAds;
	}
	public static String getUriMarketSinPubli() {
		return uriMarketSinPubli;
	}
	public static void setUriMarketPago(String uriMarketPago) {
		// Writes uriMarketSinPubli, the value that showAdsIfPossible tests and onClick opens, for
		// every instance since the field is static.
		AdManager.uriMarketSinPubli = uriMarketPago;
	}

	/** Constructor con actividades */
	public AdManager(Activity activity, String txtTipo) {
		this.activity = activity;
		// Any txtTipo other than exactly "ADMOB", null included, selects the Facebook banner.
		if("ADMOB".equals(txtTipo)) {
			muestraFacebook = false;
	        adViewAdmob = new AdView(activity);
	        adViewAdmob.setAdUnitId(adId);
	        adViewAdmob.setAdSize(AdSize.SMART_BANNER);
		}
		else {
			muestraFacebook = true;
			// Tablets get the height-90 Facebook banner size and other devices get the height-50
			// one.
			if(!GlobalBean.getDim().isTablet()) {
				adViewFb = new com.facebook.ads.AdView(activity, fcId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
			}
			else {
				adViewFb = new com.facebook.ads.AdView(activity, fcId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
			}
		}
    }

    public boolean isVideoLoaded() {
        // Stays false until cargaVideo has run and the rewarded ad has finished loading.
        return mAd!=null && mAd.isLoaded();
    }

    public void cargaVideo() {
        // Each call replaces the listener, and that listener calls showVideo as soon as the load
        // completes unless a board activity is registered.
        mAd = MobileAds.getRewardedVideoAdInstance(activity);
        androAd = new AndrositoRewardedListener(this);
        mAd.setRewardedVideoAdListener(androAd);
        mAd.loadAd(GlobalBean.getAdMobIDVideo(), new AdRequest.Builder().build());

    }

    public void showVideo() {
    	try {
			if(mAd.isLoaded()) {
                mAd.show();
            }
		}
        catch(NullPointerException e) {
			e.printStackTrace();
		}
    }
	
	/** Método que configura los anuncios */
	public void showAdsIfPossible() {
		/* Si la publicidad no está restringida */
		if(showAds) {
			/* Cogemos el layout creado para los controles del tablero */
	        LinearLayout layout = (LinearLayout) activity.findViewById(R.id.internLayout2);
	        if(!muestraFacebook) {
		        AdRequest adRequest = new AdRequest.Builder().build();
		        
		        LinearLayout vista = (LinearLayout) activity.findViewById(R.id.publipago);
		        // publipago starts hidden and is revealed only when a no-ads link is set; with the
		        // default "NO" it stays GONE.
		        vista.setVisibility(View.GONE);
		        GlobalBean.d(uriMarketSinPubli);
		        if(!uriMarketSinPubli.equals("NO") && !uriMarketSinPubli.equals("")) {
		        	GlobalBean.d("Entro por que es distinto");
		        	vista.setVisibility(View.VISIBLE);
			        vista.setOnClickListener(this);
			        // The AdMob banner gets this listener only when the no-ads link exists, and
			        // the listener receives both the banner layout and the publipago view.
			        adViewAdmob.setAdListener(new AngrySticksAdMobListener(layout, vista));
		        }
		        
		        layout.addView(adViewAdmob);
			    layout.setVisibility(View.VISIBLE);
			    layout.setFocusable(true);
		        adViewAdmob.loadAd(adRequest);
	        }
	        else {
	        	
		        LinearLayout vista = (LinearLayout) activity.findViewById(R.id.publipago);
		        vista.setVisibility(View.GONE);
		        if(!uriMarketSinPubli.equals("NO") && !uriMarketSinPubli.equals("")) {
		        	GlobalBean.d("Entro por que es distinto");
		        	vista.setVisibility(View.VISIBLE);
			        vista.setOnClickListener(this);
		        }
	        	
	        	layout.addView(adViewFb);
			    layout.setVisibility(View.VISIBLE);
			    layout.setFocusable(true);

				adViewFb.loadAd();
	        	
	        }
		}
	}
    
    public void showInterstitialAdIfPossible() {
		/* Si la publicidad no está restringida */
		if(showAds) {
	        if(!muestraFacebook) {
		        // A new interstitial is built on each call and is not kept; the listener shows it
		        // the moment it loads, and a load failure is only logged.
		        final InterstitialAd interstitial = new InterstitialAd(activity);
				interstitial.setAdUnitId(GlobalBean.getAdMobIDInter());
				
				AdRequest adRequest = new AdRequest.Builder().build();
				
				interstitial.setAdListener(new AdListener() {
		            @Override
		            public void onAdLoaded() {
		                GlobalBean.d("Inter - Receive Ad");
		                interstitial.show();
		            }
		 
		            @Override
		            public void onAdFailedToLoad(int errorcode) {
		                GlobalBean.d("Inter - failed to receive ad (" + errorcode + ")");
		            }
		 
		        });
				
				interstitial.loadAd(adRequest);
	        }
	        else {
	        	// As with AdMob, the interstitial is shown from onAdLoaded, while errors, display
	        	// and dismissal are ignored.
	        	final com.facebook.ads.InterstitialAd interstitial = new com.facebook.ads.InterstitialAd(activity, "YOUR_FACEBOOK_PLACEMENT_ID");
				interstitial.setAdListener(new InterstitialAdListener() {


					@Override
					public void onInterstitialDisplayed(Ad ad) {

					}

					@Override
					public void onInterstitialDismissed(Ad ad) {

					}

					@Override
					public void onError(Ad ad, AdError adError) {

					}

					@Override
					public void onAdLoaded(Ad ad) {
						interstitial.show();
					}

					@Override
					public void onAdClicked(Ad ad) {

					}
				});
				interstitial.loadAd();
				
	        }
		}
    }
    
    /** Separamos los elementos publicitarios manualmente cuando se finalice el juego */
	public void destroy() {
		// Compruebo el estado del anuncio
		if(adViewFb != null)
			adViewFb.destroy();
		if(adViewAdmob != null)
			adViewAdmob.destroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.publipago:
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,  Uri.parse(uriMarketSinPubli));  
	        	activity.startActivity(browserIntent);
	        	break;
		}
	}
	
	public void adClicked() {
		System.out.println("Ad: cli");
	}
	
	public AdView getAdViewAdmob() {
		return adViewAdmob;
	}
	public View getAdView() {
		// Returns the banner the constructor built, because the other network's field stays null.
		return this.muestraFacebook?this.adViewFb:this.adViewAdmob;
	}
	public Activity getActivity() {
		return activity;
	}
}
