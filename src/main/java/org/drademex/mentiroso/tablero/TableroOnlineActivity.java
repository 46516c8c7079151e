/*
 * Runs the online match board. onCreate builds a full-screen window, opens a game socket when
 * sockets are active, and creates the board view with that socket. It may also show a banner ad,
 * depending on a server-supplied chance value. Child screens report back through onActivityResult,
 * whose request and result codes decide whether to play a move, reload the match, or stop the
 * board's worker threads and finish. While resumed, the activity publishes itself in
 * GCMIntentService.tablero_activity, and onDestroy clears it. The badge methods post their work
 * with runOnUiThread, so any thread can call them.
 */
package org.drademex.mentiroso.tablero;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;
import java.util.HashMap;

import org.drademex.mentiroso.AnalyticsApplication;
import org.drademex.mentiroso.GCMIntentService;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.client.ClienteComandos;
import org.drademex.mentiroso.client.ClienteJuegos;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.StringUtil;
import org.drademex.mentiroso.util.listview.BadgeView;
import org.drademex.mentiroso.util.manager.AdManager;
import org.drademex.mentiroso.util.thread.ErrorBean;
import org.drademex.mentiroso.util.thread.ErrorHilo;

public class TableroOnlineActivity extends Activity{
		
	/**
	 * Result codes read by onActivityResult: EXIT and 10 finish the board, SENDEXIT does nothing,
	 * REFRESCAEXIT and RESULT_OK reload the last move.
	 */
	public static final int EXIT=1;
	public static final int NOEXIT=2;
	public static final int REFRESCAEXIT=3;
	public static final int SENDEXIT=4;
	public static final int REFRESCAPARTIDA=5;
	/**
	 * Intent extra keys; onCreate reads only ID_PARTIDA from the launching intent.
	 */
	public static final String NOREADMSJ = "org.drademex.mentiroso.tablero.noreadmsj";
	public static final String BILLING_COMP = "org.drademex.mentiroso.tablero.billing_comp";
	public static final String JUGADA="org.drademex.mentiroso.tablero.jugada";
	public static final String TURNO="org.drademex.mentiroso.tablero.turno";
	public static final String PUNTOS_USU="org.drademex.mentiroso.tablero.puntos_usu";
	public static final String PUNTOS_OPO="org.drademex.mentiroso.tablero.puntos_opo";
	public static final String HORIZONTAL="org.drademex.mentiroso.tablero.horizontal";
	public static final String VERTICAL="org.drademex.mentiroso.tablero.vertical";
	public static final String NUM_JUG="org.drademex.mentiroso.tablero.NUM_JUG";	
	public static final String ID_PARTIDA="org.drademex.mentiroso.tablero.id_partida";
	private TableroOnlineView tableroview;
	public BadgeView badge;
	/**
	 * Vertical badge margin, set in onCreate to 29.4% of the board height and replaceable through
	 * setBadgeY; both badge methods reuse it.
	 */
	private int badgeY;
	private AdManager ad;
	String id_partida;
	private Tracker mTracker; 
	/**
	 * Stays null when sockets are inactive, so every use is guarded by
	 * GlobalBean.isSocketActivo().
	 */
	ClienteJuegos cliSocket;
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // requestWindowFeature has to run before setContentView, or Android throws.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
	   getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
       setContentView(R.layout.tablero);
        LinearLayout gameLayout=(LinearLayout)findViewById(R.id.gamePanel);        
        id_partida = getIntent().getStringExtra(ID_PARTIDA);
        if(GlobalBean.isSocketActivo()){
	        // The registration message joins the register command, the match id and the user id
	        // with '|' separators.
	        cliSocket = new ClienteJuegos(GlobalBean.getServidorSocketIP(), GlobalBean.getServidorSocketPuerto(), ClienteComandos.registra + "|" + id_partida + "|" + GlobalBean.getUsuario().getId(), this);
	        cliSocket.conecta();
        }
        // The view gets cliSocket even when it is null because sockets are off.
        tableroview=new TableroOnlineView(this,cliSocket);
         HashMap<String,String> paramServer=GlobalBean.getParamServer();
         // probPubli defaults to 1; if the server parameter map is missing, the
         // NullPointerException is swallowed and the default stays.
         int probPubli=1;
         try{
          probPubli=StringUtil.parseInt(paramServer.get("PROB_PUBLI_TABLERO"));
         }catch(NullPointerException npe){}
         ad=new AdManager(this,GlobalBean.getTipoPubli());
         if(StringUtil.getAlea(probPubli)==1){
        	 try {
				ad.showAdsIfPossible();
			} catch (Exception e) {
				// An ad failure is reported on a separate ErrorHilo thread, so board setup still
				// continues.
				ErrorHilo errMgr=new ErrorHilo(new ErrorBean("TableroActivity","onCreate","Linea 96",e.toString(),Arrays.toString(Thread.currentThread().getStackTrace())));
			    errMgr.start();
			}
         }
         gameLayout.addView(tableroview);
         badge = new BadgeView(this,tableroview);      
         // Computed only after tableroview exists, because it needs the view's dim helper.
         badgeY=tableroview.dim.percentHeight(29.4f);                 
         AnalyticsApplication application = (AnalyticsApplication) getApplication();
     	 mTracker = application.getDefaultTracker();
    }
	
	public String getId_partida(){return id_partida;}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		        GlobalBean.d("onActivityResult and resultCode = "+resultCode);
				super.onActivityResult(requestCode, resultCode, data); 
				// Marks the overlay as closed before any branch runs, whatever result came back.
				tableroview.transparentActivityOpened=-1;
				// Request 101 wins over every result code: its resultCode is the move itself. For
				// example, request 101 with resultCode 1 calls juega(1) instead of taking the EXIT
				// branch.
				if(requestCode == 101){
					getTableroview().juega(resultCode);
			    }else if(resultCode == SENDEXIT){						
						// nothing to do
				}else if(resultCode == EXIT){					
						// On EXIT, an interstitial shows only if the random check passes and the
						// user's billing still has ads; then the timer, waiting and match threads
						// stop before finish().
						int probPubli=1;
						 HashMap<String,String> paramServer=GlobalBean.getParamServer();
						 try{
						  probPubli=StringUtil.parseInt(paramServer.get("PROB_PUBLI_MOV"));
						 }catch(Exception e){}
						 if(StringUtil.getAlea(probPubli)==1){
							 if(GlobalBean.getUsuario().getBilling().isPubli()){				
									ad.showInterstitialAdIfPossible();						
							 }
						 }
						if(tableroview.timethread!=null){
							tableroview.timethread.setRunning(false);
						}
						if(tableroview.waitingthread!=null){
							tableroview.waitingthread.setRunning(false);
						}
						if(tableroview.getPartida().thread!=null){
							tableroview.getPartida().thread.setRunning(false);
						}						
						finish();
				}else if(resultCode == REFRESCAEXIT){
					// REFRESCAEXIT reloads the move with true and RESULT_OK with false; that flag
					// is the only difference between them.
					tableroview.recibeJugada(true);					
			 	}else if(resultCode==RESULT_OK){
			 		tableroview.recibeJugada(false);
			 	}else if(resultCode==10){
			 		// En este caso se tiene que ejecutar un finish de la tableroactivity				 		
			 		if(tableroview.timethread!=null){
							tableroview.timethread.setRunning(false);
						}
						if(tableroview.waitingthread!=null){
							tableroview.waitingthread.setRunning(false);
						}
						if(tableroview.getPartida().thread!=null){
							tableroview.getPartida().thread.setRunning(false);
						}	
			 		finish();
			 	}
				
	}	
	
	@Override
	protected void onDestroy() {
	    	GlobalBean.d("Tablero Destroying...");
	    	// Clears the static reference set in onResume, so GCMIntentService no longer points at
	    	// this board.
	    	GCMIntentService.tablero_activity=null;
	    	// Stops five threads, including both blinking threads, which the EXIT path leaves
	    	// running.
	    	if(tableroview.timethread!=null){
				tableroview.timethread.setRunning(false);
			}
			if(tableroview.getPartida().thread!=null){
				tableroview.getPartida().thread.setRunning(false);
			}
			if(tableroview.getPartida().parpadeaThread!=null){
				tableroview.getPartida().parpadeaThread.setRunning(false);
			}
			if(tableroview.parpadeaBolitaThread!=null){
				tableroview.parpadeaBolitaThread.setRunning(false);
			}
			if(tableroview.waitingthread!=null){
				tableroview.waitingthread.setRunning(false);
			}					
			if(ad.getAdView()!=null)ad.destroy();			
			if(GlobalBean.isSocketActivo()){
				cliSocket.desconecta();
			}			
	    	super.onDestroy();	 
	    	// Runs after super.onDestroy and starts from the root view, so the whole window
	    	// hierarchy is detached.
	    	unbindDrawables(tableroview.getRootView());
	    	System.gc();
	}
	
	/**
	 * Works depth-first: it clears the background drawable callback of each view, recurses into
	 * children, then empties each ViewGroup after its children are done.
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
	protected void onStop() {
	    	GlobalBean.d("Tablero Stopping...");
	    	super.onStop();
		}
	
		@Override
		protected void onPause() {	    	
			GlobalBean.d("Tablero Pausing...");
			// The AdMob view is paused before super.onPause and resumed after super.onResume,
			// mirroring the lifecycle order.
			if (ad.getAdViewAdmob() != null) {
				ad.getAdViewAdmob().pause();
			}
		    super.onPause(); 
		}
		
		@Override
		protected void onResume() {			
			GlobalBean.d("Tablero Resuming...");
			super.onResume();
			// Published on each resume, so notifications can reach the board while it is in front.
			GCMIntentService.tablero_activity=this;
			mTracker.setScreenName("Pantalla~" + "TableroActivity");
	        mTracker.send(new HitBuilders.ScreenViewBuilder().build());			
			// Hides the ad strip when the logged-in user's billing has no ads.
			if(GlobalBean.getUsuario()!=null&&!GlobalBean.getUsuario().getBilling().isPubli()){
				LinearLayout layoutPubli=(LinearLayout)findViewById(R.id.internLayout2);
				layoutPubli.setVisibility(View.GONE);			
			}
			if (ad.getAdViewAdmob() != null) {
				ad.getAdViewAdmob().resume();
			}
		}
		
		@Override
		public void onRestart(){
			super.onRestart();
		}
		
		/**
		 * @return the tableroview
		 */
		public TableroOnlineView getTableroview() {
			return tableroview;
		}

		public void setBadgeText(final int num_badge){
			runOnUiThread(new Runnable() {			     
			     @Override
				   public void run() {			     
			    	 // Example: num_badge 3 shows "+3", sliding in from 70 px left with a 1000 ms
			    	 // bounce; 0 or a negative count hides the badge instead.
			    	 badge.setText("+"+Integer.toString(num_badge));
					 // bottom-right position
					 badge.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
					 badge.setBadgeMargin(tableroview.dim.percentWidth(16), badgeY);					
					 TranslateAnimation anim = new TranslateAnimation(-70, 0, 0, 0);
				     anim.setInterpolator(new BounceInterpolator());
				   	 anim.setDuration(1000);
				     if(num_badge<=0){
						 badge.hide();
				     }else{
				    	 badge.show(anim);
				     }
				}
			});		
		}
		
		public void reloadBadge(){
			runOnUiThread(new Runnable() {			     
			     @Override
				   public void run() {			     
					 // Shows the badge again with whatever text it already has, even when the
					 // count is zero.
					 badge.setBadgeMargin(tableroview.dim.percentWidth(16), badgeY);
					 TranslateAnimation anim = new TranslateAnimation(-70, 0, 0, 0);
				     anim.setInterpolator(new BounceInterpolator());
				   	 anim.setDuration(1000);
				     badge.show(anim);
				}
			});		
		}
		
		@Override
		public void onBackPressed(){
			// A player who has surrendered or expired just leaves: timers stop, the socket closes,
			// and the activity finishes.
			if(tableroview.partida.getPlayerStatus(0).equals("RENDIDO")||tableroview.partida.getPlayerStatus(0).equals("EXPIRED")){
		    	if(tableroview.timethread!=null){
		    		tableroview.timethread.setRunning(false);
		    	}		
		    	if(tableroview.waitingthread!=null){
		    		tableroview.waitingthread.setRunning(false);
	    		}
		    	if(GlobalBean.isSocketActivo()){
		    		cliSocket.desconecta();
		    	}   			
				finish();
			}else{
				// Back counts as surrendering only when vez matches the current move number and
				// the turn is 0; otherwise the match is refreshed and vez is synced to the move
				// number.
				if(tableroview.vez==tableroview.getPartida().getJugada()&&tableroview.getPartida().getTurno()==0){			
					tableroview.rendirse();
				}else{
					tableroview.refrescaPartida(false);
					tableroview.vez=tableroview.getPartida().getJugada();
				}
			}
		}

		/**
		 * @param badgeY the badgeY to set
		 */
		public void setBadgeY(int badgeY) {
			this.badgeY = badgeY;
		}

}
