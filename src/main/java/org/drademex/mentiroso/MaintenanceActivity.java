/*
 * Shows a blocking message screen for one of five modes read from the launching intent:
 * maintenance, no internet, new version, problems or expired token. The mode sets the text and
 * what the retry button does, and exit is always available. Results go back both through setResult
 * and through SplashActivity's static result and veces fields. Setting veces to 0 ends the splash
 * screen's wait loop. Every path that closes the screen also clears GlobalBean's open-maintenance
 * flag.
 */
package org.drademex.mentiroso;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.drademex.mentiroso.login.MenuLoginActivity;
import org.drademex.mentiroso.login.UsuarioBean;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.drademex.mentiroso.util.manager.ConnectionManager;
import org.drademex.mentiroso.util.manager.SoundManager;

public class MaintenanceActivity extends Activity implements View.OnClickListener{
	/**
	 * Intent extra keys read in onCreate: the mode number and the result code to return on a
	 * successful retry.
	 */
	public static final String MODO			= "org.drademex.mentiroso.modo";
	public static final String RETURNCODE	= "org.drademex.mentiroso.returcode";	
	public static final int    NORETURNCODE	= -1;
		
	/**
	 * Modes outside 0 to 4 change no text, and retry then takes the final else branch in
	 * clickAction.
	 */
	public static final int MODOMANTENIMIENTO = 0;
	public static final int MODONOINTERNET	  = 1;
	public static final int MODOVERSION		  = 2;	
	public static final int MODOPROBLEMAS	  = 3;
	public static final int MODOTOKEN		  = 4;	

	private int returnCode;
	private int modo;
	private Tracker mTracker;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_maintenance);		

		// A missing mode extra is treated as plain maintenance.
		modo = getIntent().getIntExtra(MODO, MODOMANTENIMIENTO);
	    returnCode = getIntent().getIntExtra(RETURNCODE, NORETURNCODE);

	    if(returnCode==NORETURNCODE)returnCode = -1;		

		Typeface font = GlobalBean.getFont();		
		TextView letraReintentar= (TextView) findViewById(R.id.maintenance_letra_reintentar);
		TextView txtReintentar 	= (TextView) findViewById(R.id.maintenance_reintentar);
		TextView letraSalir 	= (TextView) findViewById(R.id.maintenance_letra_salir);
		TextView txtSalir 		= (TextView) findViewById(R.id.maintenance_salir);	
		TextView texto 			= (TextView) findViewById(R.id.maintenance_txt);	
		TextView txtCabecera 	= (TextView) findViewById(R.id.cabeceramain);	
		
		letraSalir.setTypeface(font);
		txtSalir.setTypeface(font);
		letraReintentar.setTypeface(font);
		txtReintentar.setTypeface(font);
		texto.setTypeface(font);
		txtCabecera.setTypeface(font);
		
		letraSalir.setOnClickListener(this);
		txtSalir.setOnClickListener(this);
		txtReintentar.setOnClickListener(this);
		letraReintentar.setOnClickListener(this);
		
		Resources res = this.getResources();
		if(modo==MODONOINTERNET){
			texto.setText(res.getString(R.string.maintenance_intenet));			
		}else if(modo==MODOPROBLEMAS){
			texto.setText(res.getString(R.string.maintenance_problemas));
		}else if(modo==MODOVERSION){
			texto.setText(res.getString(R.string.maintenance_version));	
			letraReintentar.setText(res.getString(R.string.letra_actualizar));
			txtReintentar.setText(res.getString(R.string.resto_actualizar));			
		}else if(modo==MODOTOKEN){
			// Token mode drops the current user as soon as the screen opens, before the user
			// chooses anything.
			GlobalBean.setUsuario(0, null);
			texto.setText(res.getString(R.string.maintenance_token));			
		}else if(modo==MODOMANTENIMIENTO){
			// Maintenance mode hides retry, so exit is the only way out. Problems mode keeps
			// retry.
			letraReintentar.setVisibility(TextView.GONE);
			txtReintentar.setVisibility(TextView.GONE);			
		}
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
	    mTracker = application.getDefaultTracker();			
	}

	@Override
	public void onBackPressed() {
	}
	public void onClick(View v) {
		try{
			// A missing sound manager must not stop the click from being handled.
			GlobalBean.getSoundManager().playSound(SoundManager.PULSABOTON);
		}catch(NullPointerException e){
			e.printStackTrace();
		}		

		switch (v.getId()) {
	        case R.id.maintenance_letra_reintentar:clickAction();break;
	        case R.id.maintenance_reintentar     :clickAction();break;	        
	        case R.id.maintenance_letra_salir    :clickActionSalir();break;
	        case R.id.maintenance_salir  		 :clickActionSalir();break;	 

	        default:break;
		}
	}

	private void clickAction(){
		Intent resultado = new Intent();
		// No-internet mode returns the caller's returnCode. For example, with no RETURNCODE extra
		// it returns -1.
		if(modo==MODONOINTERNET){
			ConnectionManager cm = new ConnectionManager(this);	
			// With no connection the screen stays open; it returns only once a connection is
			// found, and a waiting splash then ends as after a full load.
			if(cm.verificaConexion(this)){
				SplashActivity.result = RESULT_OK;
				SplashActivity.veces = 0;
				setResult(returnCode, resultado);
				GlobalBean.setOpenMaintenanceActivity(false);
				finish();
			}				
		}else if(modo==MODOVERSION){
			// The store link comes from server parameters, and this screen stays open beneath it.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalBean.getParamServer().get("MARKET_URL_INTERNA")));
			startActivity(intent);
		}else if(modo==MODOTOKEN){
			GlobalBean.d("Reintentar MODO TOKEN");
			// Puts an empty user in place, clears the stored login and opens the login screen
			// without its splash, so the user logs in again.
			GlobalBean.setUsuario(0, new UsuarioBean());
			
			ConfiguracionManager conf = new ConfiguracionManager(MaintenanceActivity.this);
			conf.setLogado(false);
			conf.setDatosLogin("");
			
			MenuLoginActivity.muestraSplash = false;
			
			Intent activityInicial = new Intent(MaintenanceActivity.this, MenuLoginActivity.class);	        	
			
        	startActivity(activityInicial);	
        	GlobalBean.setOpenMaintenanceActivity(false);
			finish();
		}else{
			// Maintenance, problems and unknown modes hand the splash 123 and return NORETURNCODE
			// to the caller.
			SplashActivity.result = 123;
			SplashActivity.veces = 0;		
			setResult(NORETURNCODE, resultado);
			GlobalBean.setOpenMaintenanceActivity(false);
			finish();
		}	
	}
	public void clickActionSalir(){
		// Exit reports 10 both to the splash and as this activity's result.
		SplashActivity.result = 10;		
		SplashActivity.veces = 0;	
		setResult(10, new Intent());
		GlobalBean.setOpenMaintenanceActivity(false);
		finish();
	}
	
	@Override
    protected void onPause() {
		super.onPause();
		// Cleared on pause so the GCM service never shows its dialog on a screen that is not in
		// front.
		GCMIntentService.other_activity = null;
	}
	
    protected void onResume() {
    	super.onResume();
    	GCMIntentService.other_activity = this;
		mTracker.setScreenName("Pantalla~MaintenanceActivity");
    	mTracker.send(new HitBuilders.ScreenViewBuilder().build());    	
	}
}
