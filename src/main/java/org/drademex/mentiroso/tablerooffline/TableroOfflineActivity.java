/*
 * Full-screen activity that hosts a TableroOfflineView for an offline game against three CPU
 * players. onCreate reads the mode, sets the round counters, stores the CPU users in GlobalBean
 * slots 1 to 3, and may show an ad before adding the board. onActivityResult routes the result of
 * screens it opened: request 101 goes to the board's juega, and other requests use the result code
 * to start a new game (0), continue with a fresh board (2), stay (NOEXIT) or finish (EXIT). While
 * resumed it registers itself in GCMIntentService.tablero_activity; onDestroy clears that, stops
 * the board's blink thread and releases the ad and the view tree.
 */
package org.drademex.mentiroso.tablerooffline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import org.drademex.mentiroso.AnalyticsApplication;
import org.drademex.mentiroso.GCMIntentService;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.login.UsuarioBean;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.StringUtil;
import org.drademex.mentiroso.util.manager.AdManager;

public class TableroOfflineActivity extends Activity {
	//GAME

	public static final int DIFFICULTY_EASY		= 0;
	public static final int DIFFICULTY_MEDIUM	= 1;
	public static final int DIFFICULTY_HARD		= 2;
	
	/**
	 * Result codes handled in onActivityResult, together with the literal 0 (new game) and 2
	 * (continue).
	 */
	public final static int EXIT				=  1;
	public final static int NOEXIT				=  3;
	
	/**
	 * Intent extra keys; the only one this class reads itself is KEY_MODE.
	 */
	public final static String KEY_DIFFICULTY	= "org.drademex.mentiroso.difficulty";
	public final static String KEY_MODE			= "org.drademex.mentiroso.mode";
	public final static String KEY_NUM_JUG		= "org.drademex.mentiroso.num_jug";
	public final static String KEY_ASISTIR		= "org.drademex.mentiroso.asistir";
	public final static String KEY_PUNTUA		= "org.drademex.mentiroso.puntua";
	public final static String GANADOR_PARTIDA	= "org.drademex.mentiroso.ganador_partida";
	public final static String RONDA			= "org.drademex.mentiroso.ronda";
	public final static String RONDAS			= "org.drademex.mentiroso.rondas";
	public final static String PUNTOS_GANADOR	= "org.drademex.mentiroso.puntos_ganador";
	public final static String PUNTOS_PERDEDOR	= "org.drademex.mentiroso.puntos_perdedor";
	public final static String DIEZ_ULTIMAS		= "org.drademex.mentiroso.diez_ultimas";
	public final static String PUNTOS_TOT_0		= "org.drademex.mentiroso.puntos_tot_0";
	public final static String PUNTOS_TOT_1		= "org.drademex.mentiroso.puntos_tot_1";

	/**
	 * Game mode from the intent; it chooses the number of rounds and whether continuing advances
	 * the round.
	 */
	private int mode;
	/**
	 * Current round, starting at 1, and the total number of rounds.
	 */
	private int ronda;
	private int rondas;
	/**
	 * Two running point totals, reset to zero for each new game.
	 */
	private int[] puntos;
	private TableroOfflineView tableroview;
	private Tracker mTracker;

	protected static final int DIFFICULTY_CONTINUE		= -1;

	//Publi
	AdManager ad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);			
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tablero);

		// The default mode 0 gives a single round.
		mode = getIntent().getIntExtra(KEY_MODE, 0);

		// Needs mode already set, because the round count is derived from it.
		inicializaPartida();

		//Contenedores
		LinearLayout layout = (LinearLayout)findViewById(R.id.gamePanel);
		//Creación de jugadores virtuales
		for (int i=1;i<4;i++){
			// Three CPU users fill GlobalBean slots 1 to 3 before the board view is created.
			UsuarioBean nuevo = new UsuarioBean(0, "Android CPU " + i, "", "", "", "", "XXXXYYYY", "XXXXYYYY", "",
					"", "", "", "MENTIROSO", "", 0, 0, "0", "", "0");
			GlobalBean.setUsuario(i, nuevo);
		}
		tableroview =  new TableroOfflineView(this);
		//Decidir de manera aleatoria, y en funcion de los parametros generales si se muestra publi inter (ventana tablero) o no
		HashMap<String, String> paramServer = GlobalBean.getParamServer();
		// Falls back to 1 when the server parameters or the key are missing; only
		// NullPointerException is caught.
		int prob = 1;
		try {
			prob = StringUtil.parseInt(paramServer.get("PROB_PUBLI_TABLERO"));
		} catch (NullPointerException e) {}
		ad = new AdManager(this,GlobalBean.getTipoPubli());
		// The ad is shown only when StringUtil.getAlea(prob) returns 1.
		if (StringUtil.getAlea(prob) == 1){
			//Publi
			ad.showAdsIfPossible();
		}
		//Agregamos la vista del tablero
		layout.addView(tableroview);
		GlobalBean.d("View added");
		//Tracker
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();     	

	}
	
    @Override
    protected void onActivityResult(
        int requestCode, 
        int resultCode, 
        Intent data) {
            
		GlobalBean.d("onActivityResult and resultCode = " + resultCode);
    	super.onActivityResult(requestCode, resultCode, data);
    	// Reset before any branch, so every returning screen clears the board's
    	// transparent-activity marker.
    	tableroview.transparentActivityOpened = -1;
        
        if(requestCode == 101){
        	// Results of request 101 go straight to the board as its move.
        	tableroview.juega(resultCode);
        }else{
	    	//Publi
	    	HashMap<String, String> paramServer = GlobalBean.getParamServer();
	    	int prob = 1;
	    	try {
	    		// Any exception here keeps prob at 1.
	    		prob = StringUtil.parseInt(paramServer.get("PROB_PUBLI_MOV"));
	    	} catch (Exception e) {}
	    	int i = StringUtil.getAlea(prob);
	    	// The interstitial needs a draw of 1, a user whose billing includes ads, and an exit
	    	// result.
	    	if (i == 1 && GlobalBean.getUsuario().getBilling().isPubli() && resultCode == EXIT){
	    		ad.showInterstitialAdIfPossible();
	    	}
	    	
	    	if (resultCode == 0) {
	    		GlobalBean.d("RESULT_NEW_GAME");

	    		// A new game resets the totals and rounds, then swaps in a new board.
	    		inicializaPartida();
	    		
	    		tableroview =  new TableroOfflineView(this);		
				LinearLayout layout = (LinearLayout)findViewById(R.id.gamePanel);
				layout.removeAllViews();
	    		layout.addView(tableroview);
	    		
	    	} else if (resultCode == 2)	{
	    		// Continue keeps the totals. In modes above 2 the round advances; mode 5 has 5
	    		// rounds, so ronda goes from 1 to 2.
	    		GlobalBean.d("RESULT_CONTINUE");
	    		
	    		//Si estamos en una multiple, incrementamos la ronda actual
				if (mode > 2) 	plusRonda();
	    		
				tableroview =  new TableroOfflineView(this);
				LinearLayout layout = (LinearLayout)findViewById(R.id.gamePanel);
	    		layout.removeAllViews();
	    		layout.addView(tableroview);
	    		
	    	} else if (resultCode == NOEXIT) {
	    		
	    	} else if (resultCode == EXIT) {
	    		GlobalBean.d("FINISH");
	    		finish();
	    	}
        }
        
    }

	@Override
	protected void onDestroy() {
		GlobalBean.d("Game Destroying...");

        // Clears the static reference that onResume set.
        GCMIntentService.tablero_activity = null;
        // Stops the board's blink thread so it does not keep running after the activity is gone.
        if(tableroview.partida.parpadeaThread!=null)    tableroview.partida.parpadeaThread.setRunning(false);
        if (ad.getAdView() != null)		ad.destroy();
        
       super.onDestroy();
       // Called after super.onDestroy, starting from the board's root view.
       unbindDrawables(tableroview.getRootView());
       System.gc();
	}
	
    /**
     * Walks the tree depth first. It detaches background drawable callbacks, visits the children
     * before removing them, and then empties each ViewGroup.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            	unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
    
	@Override
	protected void onStop(){
		GlobalBean.d("Game Stopping...");

		super.onStop();
	}

	@Override
	protected void onPause(){
		GlobalBean.d("Game Pausing...");
		
		// The AdMob view is paused here and resumed in onResume.
		if (ad.getAdViewAdmob() != null)						ad.getAdViewAdmob().pause();
		
		super.onPause();
	}

	@Override
	protected void onResume(){
		GlobalBean.d("Game Resuming...");

		super.onResume();

        GCMIntentService.tablero_activity = this;

        mTracker.setScreenName("Pantalla~" + "TableroOfflineActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        
        //Si el billing es SP el internLayout2 no se muestra
        if (GlobalBean.getUsuario() != null && !GlobalBean.getUsuario().getBilling().isPubli()){
        	LinearLayout layout = (LinearLayout) findViewById(R.id.internLayout2);
        	layout.setVisibility(View.GONE);
        }
        
		if (ad.getAdViewAdmob() != null)						ad.getAdViewAdmob().resume();
        
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b=false;
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back surrenders the game, and returning true consumes the key so the default back
			// handling does not close the activity.
			tableroview.rendirse();
			b=true;
			break;
		default:
			b=super.onKeyDown(keyCode, event);
			break;
		}
		return b;
	}
	
	public int getRonda() {
		return ronda;
	}

	public void plusRonda(){
		this.ronda++;
	}

	public int getRondas() {
		return rondas;
	}

	/**
	 * Modes below 5 give 1 round, 5 or 6 give 5, and 7 or 8 give 10. Any higher mode leaves rondas
	 * unchanged, so it is 0 on the first call.
	 */
	private void inicializaPartida(){
		puntos =  new int[2];
		puntos[0] = 0;
		puntos[1] = 0;

		if (mode < 5){
			rondas = 1;
		}else if (mode == 5 || mode == 6){
			rondas = 5;
		}else if (mode == 7 || mode == 8){
			rondas = 10;
		}
		ronda = 1;
	}
	
	public TableroOfflineView getTableroview() {
		return tableroview;
	}

}
