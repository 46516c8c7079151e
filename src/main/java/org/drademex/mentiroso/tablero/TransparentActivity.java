/*
 * Shows an overlay dialog whose text, button labels, click handlers and image all come from the
 * ParametrosActivityBean held in GlobalBean. When the bean carries a bitmap, that image is shown
 * with a share button. Without one, a win, loss or clock picture, or none, is shown and sharing is
 * hidden. The chat button opens ChatActivity for the match and carries a badge with the unread
 * count passed in NEWCHATMSJ. While resumed, the activity is registered in
 * GCMIntentService.post_activity.
 */
package org.drademex.mentiroso.tablero;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sromku.simple.fb.SimpleFacebook;

import java.util.Collection;
import java.util.HashMap;

import org.drademex.mentiroso.AnalyticsApplication;
import org.drademex.mentiroso.GCMIntentService;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.chat.ChatActivity;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.ParametrosActivityBean;
import org.drademex.mentiroso.util.StringUtil;
import org.drademex.mentiroso.util.listview.BadgeView;
import org.drademex.mentiroso.util.manager.AdManager;
import org.drademex.mentiroso.util.manager.MensajesManager;
import org.drademex.mentiroso.util.manager.SoundManager;
import org.drademex.mentiroso.util.thread.MensajeHilo;

public class TransparentActivity extends Activity implements View.OnClickListener{

	public static final String NEWCHATMSJ = "org.drademex.mentiroso.tablero.TAnewChatMsj"; 
  public static final String PARTIDA = "org.drademex.mentiroso.tablero.TApartida";	
	
	Bitmap bmp;
	ParametrosActivityBean par;
	BadgeView badge;
	String id_partida;
	int newChatMsj;
	ProgressDialog pg;
	AdManager anuncioPubli;
	private Tracker mTracker;
	MensajesManager msg;
	SoundManager soundManager;
	
	/**
	 * Receives MensajeHilo results on the main thread. For COMPARTIRIMAGEN it dismisses the
	 * progress dialog if one exists and shows the ta_compartido message.
	 */
	Handler handler = new Handler(){
		  @Override
		  public void handleMessage(Message men){
				  super.handleMessage(men);
				  MensajeHilo mh = (MensajeHilo)men.obj;
				  switch(mh.getAccion()){
				  	// wall post result
				  	case MensajeHilo.COMPARTIRIMAGEN:
						 if(pg!=null)pg.dismiss();
						 if("true".equals(mh.getHtml())){						    							
							msg.showText(getString(R.string.ta_compartido),1);
					 	 }else{							
					 		msg.showText(getString(R.string.ta_compartido),1);
					 	 }
					 	break;
				  }  	   	
		  }
    };
    	  
    /**
     * Facebook publish callbacks: a failure shows "ERROR " followed by the message, completion
     * dismisses the progress dialog and shows the shared text, and the other two callbacks do
     * nothing.
     */
    SimpleFacebook.OnPublishListener onPublishListener = new SimpleFacebook.OnPublishListener() {
		
			@Override
			public void onThinking() {
			}		
			@Override
			public void onException(Throwable arg0) {
			}		
			@Override
			public void onFail(String message) {
					msg.showText("ERROR "+message, 1);
			}		
			@Override
			public void onComplete(String id) {				
				if(pg!=null)pg.dismiss();
				msg.showText(getString(R.string.ta_compartido),1);					
			}
		};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transparent_activity);
		msg = new MensajesManager(this);
		soundManager=GlobalBean.getSoundManager();
		id_partida = getIntent().getStringExtra(PARTIDA);
		// The unread chat count defaults to 0 when the extra is absent, which keeps the badge
		// hidden.
		newChatMsj = getIntent().getIntExtra(NEWCHATMSJ, 0);
		ImageView imPart=(ImageView)findViewById(R.id.imagenpartida);
		TextView texto=(TextView)findViewById(R.id.game_juegas);
		Button btCompartir=(Button)findViewById(R.id.game_share_button);
		Button btAceptar=(Button)findViewById(R.id.chat_send_button);
		Button btCancelar=(Button)findViewById(R.id.chat_cancel_button);
		ImageButton btChat=(ImageButton)findViewById(R.id.chat_button);
		par=GlobalBean.getParametrosActivity();
		texto.setText(par.getTexto());
		btAceptar.setText(par.getTextoAceptar());
		btCancelar.setText(par.getTextoCancelar());
		badge = new BadgeView(this,btChat);
		if(par.getBitmap()!=null){
			bmp = par.getBitmap();
			imPart.setImageBitmap(par.getBitmap());			
			btCompartir.setOnClickListener(this);
			// The share button is hidden only if a SimpleFacebook instance exists and is not
			// logged in; a null instance leaves it visible.
			SimpleFacebook sm = SimpleFacebook.getInstance();
			if(sm != null && !sm.isLogin()){				
				btCompartir.setVisibility(View.GONE);
			}
		}else{
			// Image priority is win, then loss, then clock; if none is set, the image view is
			// removed.
			if(par.isMuestraGana()){
				imPart.setImageResource(R.drawable.trofeoorochico);
			}else if(par.isMuestraPierde()){
				imPart.setImageResource(R.drawable.pierdechico);
			}else if(par.isMuestraReloj()){
				imPart.setImageResource(R.drawable.reloj);
			}else{
				imPart.setVisibility(View.GONE);
			}
			btCompartir.setVisibility(View.GONE);
		}
		// Buttons without a handler in the bean are hidden rather than left inert.
		if(par.getOnAceptar()!=null){
			btAceptar.setOnClickListener(par.getOnAceptar());
		}else{
			btAceptar.setVisibility(View.GONE);
		}		
		if(par.getOnCancel()!=null){
			btCancelar.setOnClickListener(par.getOnCancel());
		}else{
			btCancelar.setVisibility(View.GONE);
		}
		HashMap<String,String> paramServer=GlobalBean.getParamServer();
		int probPubli=1;
		// probPubli stays 1 when the server parameter map is null.
		if(paramServer!=null){
			probPubli=StringUtil.parseInt(paramServer.get("PROB_PUBLI_TRANS"));
		}
		anuncioPubli=new AdManager(this,GlobalBean.getTipoPubli());
		if(StringUtil.getAlea(probPubli)==1){
			anuncioPubli.showAdsIfPossible();
		}
		if(!par.isMuestraChat()){
			btChat.setVisibility(View.GONE);
		}		
		// The listener is attached even when the chat button is hidden.
		btChat.setOnClickListener(this);
		setBadgeText(newChatMsj);
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
    	mTracker = application.getDefaultTracker();
	}
	
	  /**
	   * Returns false at the first element missing from superset; an empty subset returns true.
	   */
	  private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		    for (String string : subset) {
		      if (!superset.contains(string)) {
		        return false;
		      }
		    }
		    return true;
      }
	
	@Override
	 public void onClick(View v) { 
     switch(v.getId()){ 	   
     	case R.id.game_share_button:
     		SimpleFacebook mSimpleFacebook = SimpleFacebook.getInstance();
     		if(mSimpleFacebook != null){
     			mSimpleFacebook.isLogin();
     		}			     	    		     		
     		// The share branch only plays the button sound after the login check.
     		soundManager.playSound(SoundManager.PULSABOTONERA);
         break;
     	case R.id.chat_button:
     		// The count resets before ChatActivity starts, so the badge is hidden when the user
     		// returns.
     		newChatMsj=0;
     		setBadgeText(newChatMsj);
     		Intent i = new Intent(this, ChatActivity.class);
     		i.putExtra("org.drademex.mentiroso.chat.partida",id_partida);
			startActivity(i);
     	break;
    }  
  }

	/**
	 * Touches views directly, unlike the board's badge methods, so it must be called on the UI
	 * thread. For example, num 2 shows "+2".
	 */
	public void setBadgeText(int num){
		badge.setText("+"+Integer.toString(num));
		 // bottom-right position
		 badge.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
	     if(num<=0){
			 badge.hide();
	     }else{
	    	 badge.show();
	     }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	        switch(keyCode){
		    case KeyEvent.KEYCODE_BACK:
		    	   	// Back is always consumed: it closes the overlay only when a bitmap is shown,
		    	   	// and otherwise does nothing.
		    	   	if(par.getBitmap()!=null)finish();		    	        	    	    
		    	break;
			 default:
					// Keys other than back go to the default handling.
					return super.onKeyDown(keyCode, event);
	        }
	        return true;
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	}
	
	@Override
	protected void onPause() {
		if(anuncioPubli.getAdViewAdmob()!=null)anuncioPubli.getAdViewAdmob().pause();
	    super.onPause(); 	
	    // Cleared after super.onPause, so GCMIntentService only sees this overlay while it is
	    // resumed.
	    GCMIntentService.post_activity=null;
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		GCMIntentService.post_activity=this;
		mTracker.setScreenName("Pantalla~" + "TransparetActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		// Users without ads lose both the banner layout and the paid-ad layout.
		if(GlobalBean.getUsuario()!=null&&!GlobalBean.getUsuario().getBilling().isPubli()){
			LinearLayout layoutPubli = (LinearLayout) findViewById(R.id.internLayout2);
			layoutPubli.setVisibility(View.GONE);
			LinearLayout layoutPubliPago = (LinearLayout) findViewById(R.id.publipago);
			layoutPubliPago.setVisibility(View.GONE);
		}
		if(anuncioPubli.getAdViewAdmob()!=null)anuncioPubli.getAdViewAdmob().resume();
	}
	
	@Override
	protected void onDestroy(){
		// The ad view is destroyed before super.onDestroy, and post_activity is cleared afterwards
		// as a second safeguard.
		if(anuncioPubli.getAdView()!=null)anuncioPubli.destroy();
		super.onDestroy();
		GCMIntentService.post_activity=null;
	}
	
}
