package org.drademex.mentiroso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Timer;
import java.util.TimerTask;

import org.drademex.mentiroso.util.GlobalBean;

public class SplashActivity extends Activity {
	/**
	 * Counts 500 ms waits; the default 10000 is about 83 minutes, so in practice the wait ends
	 * when another screen sets it to 0. Only other screens write it; the wait counts on its own.
	 */
	public static volatile int veces = 10000;
	/**
	 * Result code returned to the caller when the splash closes; other screens set it before
	 * ending the wait.
	 */
	public static int result = 0;
	public static boolean refrescado = false;
	public static boolean parametros = false;	
	private long splashDelay = 2000; 
	private Timer timer;

	private Tracker mTracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		GlobalBean.d("Splah oncreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		TimerTask task = new TimerTask() { @Override public void run() {
			// Runs on the Timer thread after a 2 s delay, polling veces until another screen
			// lowers it to 0, or the waits reach it, or this screen is destroyed.
			for (int n=0; n<veces && !isDestroyed(); n++){
				try {Thread.sleep(500);} catch (Exception e) {e.printStackTrace();}
			}				
			
			setResult(result, new Intent());
			finish();
		}};
		timer = new Timer();
		timer.schedule(task, splashDelay);   
		
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
	    mTracker = application.getDefaultTracker();				
	}
	
	protected void onDestroy() {
	    GlobalBean.d("Splah onDestroy" + veces);
	    timer.cancel();
	    super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
	}
	
    protected void onResume() {
    	super.onResume();
		mTracker.setScreenName("Pantalla~SplashActivity");
    	mTracker.send(new HitBuilders.ScreenViewBuilder().build());    	
	}    
}
