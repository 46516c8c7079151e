/*
 * Help menu screen that gives a header and five pairs of labels the shared GlobalBean font, and
 * sends clicks on either view of a pair to the same destination. The instructions, terms of use
 * and privacy policy entries open a URL built from the server prefix plus a path for the current
 * locale. The configuration and suggestion entries start ConfiguracionActivity and SugessActivity.
 * While in the foreground the screen is stored in GCMIntentService.other_activity, set in onResume
 * and cleared in onPause, and each resume reports a screen view to the tracker taken in onCreate.
 */
package org.drademex.mentiroso.ayuda;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.drademex.mentiroso.AnalyticsApplication;
import org.drademex.mentiroso.GCMIntentService;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.manager.SoundManager;

public class AyudaActivity extends Activity implements View.OnClickListener{

	/**
	 * Created in onCreate from the base context and loaded with the PULSABOTONERA raw sound under
	 * that key.
	 */
	private SoundManager mSoundManager;
	/**
	 * Assigned at the end of onCreate, which always runs before the first onResume that uses it.
	 */
	private Tracker mTracker;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ayuda);
        
        mSoundManager = new SoundManager();
		mSoundManager.initSounds(getBaseContext());
		mSoundManager.addSound(SoundManager.PULSABOTONERA, R.raw.pulsabotonera);
		
        // One shared Typeface is applied to the header and to all ten clickable labels below.
        Typeface type = GlobalBean.getFont();
        TextView cabeceraayuda=(TextView)findViewById(R.id.cabeceraayuda);
        TextView letrainstrucciones=(TextView)findViewById(R.id.letrainstrucciones);
        TextView letraterminos=(TextView)findViewById(R.id.letraterminos);
        TextView letrapolitica=(TextView)findViewById(R.id.letrapoliticas);
        TextView letraconfiguracion=(TextView)findViewById(R.id.letraconfiguracion);
        TextView letrasugerencias=(TextView)findViewById(R.id.letrasugerencias);
        
        TextView txtinstrucciones=(TextView)findViewById(R.id.txtinstrucciones);
        TextView txtterminos=(TextView)findViewById(R.id.txtterminos);
        TextView txtpolitica=(TextView)findViewById(R.id.txtpoliticas);
        TextView txtconfiguracion=(TextView)findViewById(R.id.txtconfiguracion);
        TextView txtsugerencias=(TextView)findViewById(R.id.txtsugerencias);
        
        cabeceraayuda.setTypeface(type);
        letrainstrucciones.setTypeface(type);
        letraterminos.setTypeface(type);
        letrapolitica.setTypeface(type);
        letraconfiguracion.setTypeface(type);
        letrasugerencias.setTypeface(type);
        
        txtinstrucciones.setTypeface(type);
        txtterminos.setTypeface(type);
        txtpolitica.setTypeface(type);
        txtconfiguracion.setTypeface(type);
        txtsugerencias.setTypeface(type);
        
        // Both views of each row, the letra one and the txt one, get this activity as listener, so
        // a tap on either reaches the same branch in onClick.
        letrainstrucciones.setOnClickListener(this);
        letraterminos.setOnClickListener(this);
        letrapolitica.setOnClickListener(this);
        letraconfiguracion.setOnClickListener(this);
        letrasugerencias.setOnClickListener(this);
        
        txtinstrucciones.setOnClickListener(this);
        txtterminos.setOnClickListener(this);
        txtpolitica.setOnClickListener(this);
        txtconfiguracion.setOnClickListener(this);
        txtsugerencias.setOnClickListener(this);
        
        //Obtenemos el tracker de la aplicación
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		// The cast only works if the manifest declares AnalyticsApplication as the application
		// class; otherwise it throws ClassCastException.
		mTracker = application.getDefaultTracker();
    }

	@Override
	public void onClick(View v) {
		// The click sound plays only when a global sound manager has been set; the navigation
		// below runs either way.
		if(GlobalBean.getSoundManager() != null) {
			GlobalBean.getSoundManager().playSound(SoundManager.PULSABOTON);
		}
		// Each destination has two case labels with identical bodies, one per view of its row; any
		// other id starts nothing.
		switch (v.getId()) {
			case R.id.letrainstrucciones:
				// The URI is the server prefix joined directly to the locale-specific instructions
				// path, with no separator added here. ACTION_VIEW lets the system choose an app
				// for it, and startActivity throws ActivityNotFoundException if no app can handle
				// it.
				Intent browserIntentLI = new Intent( Intent.ACTION_VIEW,
				Uri.parse( GlobalBean.getServidor() + GlobalBean.getUriInstrucciones(GlobalBean.getLocale()) ) );
				startActivity( browserIntentLI );
				break;
				
			case R.id.txtinstrucciones:
				Intent browserIntentTI = new Intent( Intent.ACTION_VIEW,
				Uri.parse( GlobalBean.getServidor() + GlobalBean.getUriInstrucciones(GlobalBean.getLocale()) ) );
				startActivity( browserIntentTI );
				break;
				
			case R.id.letraconfiguracion:
				// Configuration stays inside the app through an explicit intent, so no external
				// app is involved.
				Intent intentConfiguracion = new Intent(this, ConfiguracionActivity.class);
    			startActivity(intentConfiguracion); 
				break;
				
			case R.id.txtconfiguracion:
				Intent intentConfiguracion2 = new Intent(this, ConfiguracionActivity.class);
    			startActivity(intentConfiguracion2); 
				break;
				
			case R.id.letraterminos:
				Intent browserIntentLT = new Intent( Intent.ACTION_VIEW,
				Uri.parse( GlobalBean.getServidor() + GlobalBean.getUriTerminosdeuso(GlobalBean.getLocale()) ) );
				startActivity( browserIntentLT );
				break;
				
			case R.id.txtterminos:
				Intent browserIntentTT = new Intent( Intent.ACTION_VIEW,
				Uri.parse( GlobalBean.getServidor() + GlobalBean.getUriTerminosdeuso(GlobalBean.getLocale()) ) );
				startActivity( browserIntentTT );
				break;
				
			case R.id.letrapoliticas:
				Intent browserIntentLP = new Intent( Intent.ACTION_VIEW,
				Uri.parse( GlobalBean.getServidor() + GlobalBean.getUriPoliticaprivacidad(GlobalBean.getLocale()) ) );
				startActivity( browserIntentLP );
				break;
				
			case R.id.txtpoliticas:
				Intent browserIntentTP = new Intent( Intent.ACTION_VIEW,
				Uri.parse( GlobalBean.getServidor() + GlobalBean.getUriPoliticaprivacidad(GlobalBean.getLocale()) ) );
				startActivity( browserIntentTP );
				break;
				
			case R.id.letrasugerencias:
				Intent intentSugerencias = new Intent(this, SugessActivity.class);
    			startActivity(intentSugerencias);
				break;
				
			case R.id.txtsugerencias:
				Intent intentSugerencias2 = new Intent(this, SugessActivity.class);
    			startActivity(intentSugerencias2);
				break;
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The next activity's onResume runs after this onPause, so clearing the reference here
		// does not erase the one the next screen sets.
		GCMIntentService.other_activity = null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		GCMIntentService.other_activity = this;
		
		//Indica al analytics la medición del tiempo de sesión dentro de la página de ayuda
		mTracker.setScreenName("Pantalla~AyudaActivity");
		// A screen view is sent on every resume, including returns from the browser or from the
		// sub-screens, always under the same screen name.
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
}
