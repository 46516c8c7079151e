/*
 * Offline game setup screen. onCreate styles the labels, fills the level and rule spinners from
 * resource arrays, and wires four text views as two buttons: one pair creates a game and one pair
 * clears the form. crearPartida turns the two spinner positions into a player count and a rule
 * code, then starts TableroOfflineActivity for a result. onActivityResult uses the returned code
 * to decide whether to stay, reset the form or close. onResume and onPause keep the push service's
 * active-screen reference and the analytics screen view in step with whether the screen is
 * visible.
 */
package org.drademex.mentiroso.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.drademex.mentiroso.AnalyticsApplication;
import org.drademex.mentiroso.GCMIntentService;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.tablerooffline.TableroOfflineActivity;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.manager.HelpManager;
import org.drademex.mentiroso.util.manager.MensajesManager;
import org.drademex.mentiroso.util.manager.SoundManager;

public class CrearPartidaOfflineActivity extends Activity implements View.OnClickListener {
    
    MensajesManager msg = new MensajesManager ( this );
    TextView restoCreateGame;
    ProgressDialog pg;
    boolean hayBuscaName;
    String creapartida_exito;
    /**
     * Passed as the request code when the board is started. Nothing in this class assigns it, so
     * it keeps the int default of 0, and onActivityResult never reads it.
     */
    int requestCode;
    int tiempoMovimiento;

    /**
     * Set at the end of onCreate and read in onResume, which the framework always calls after
     * onCreate.
     */
    private Tracker mTracker;

    /** Acciones al crear la aplicación, montar todo el interface.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.crearpartidaoffline);

        Typeface font = GlobalBean.getFont();
        TextView txtCabCrearPartida = (TextView) findViewById(R.id.cabeceracrearpartida);
        TextView txtRated = (TextView) findViewById(R.id.game_rated_check);
        TextView txtLevel = (TextView) findViewById(R.id.game_level_label);
        TextView letraCreateGame = (TextView) findViewById(R.id.game_letra_crearpartida);
        restoCreateGame = (TextView) findViewById(R.id.game_resto_crearpartida);
        TextView letraLimpiar = (TextView) findViewById(R.id.game_letra_limpiardatos);
        TextView restoLimpiar = (TextView) findViewById(R.id.game_resto_limpiardatos);
        TextView txtRegla = (TextView) findViewById(R.id.game_regla_label);


        // The letter and the rest of each button are separate views, so both get this listener and
        // onClick maps each pair to the same action.
        letraCreateGame.setOnClickListener(this);
        restoCreateGame.setOnClickListener(this); 
        letraLimpiar.setOnClickListener(this);
        restoLimpiar.setOnClickListener(this);


    	txtCabCrearPartida.setTypeface(font);
    	txtLevel.setTypeface(font);
    	txtRated.setTypeface(font);
    	txtRegla.setTypeface(font);	
        letraCreateGame.setTypeface(font);
        restoCreateGame.setTypeface(font);
        letraLimpiar.setTypeface(font);
        restoLimpiar.setTypeface(font);
        
        restoCreateGame.setText(getString(R.string.game_resto_crearmesa));
    	
        // Crear el ArrayAdapter usando el String y layout por defecto para el spinner 
        ArrayAdapter<CharSequence> adapterLevel = ArrayAdapter.createFromResource(this, R.array.level, android.R.layout.simple_spinner_item);
        ArrayAdapter<CharSequence> adapterRegla = ArrayAdapter.createFromResource(this, R.array.regla, android.R.layout.simple_spinner_item);
        // Aplica el adaptador al spinner
        Spinner levelSpinner = (Spinner) findViewById(R.id.game_level_spinner);
        Spinner reglaSpinner = (Spinner) findViewById(R.id.game_regla_spinner);
        
        levelSpinner.setAdapter(adapterLevel);
        reglaSpinner.setAdapter(adapterRegla);
 
        // Here the defaults are the first level and the second rule. limpiarDatos resets the rule
        // to the first entry, so the rule after a reset differs from the one shown when the screen
        // opens.
        levelSpinner.setSelection(0);
        reglaSpinner.setSelection(1);
        
        
        pg = new ProgressDialog(this);
        pg.setMessage(getString(R.string.text_creating_game));

        
        hayBuscaName = false;
        
		creapartida_exito = getString(R.string.creapartida_exito);
		
        HelpManager helpManager = new HelpManager(this);
        helpManager.show();
        
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        
    }

    @Override
	public void onClick(View v) {
	    // The global sound manager can be null here. In that case the click sound is skipped and
	    // the action below still runs.
	    if (GlobalBean.getSoundManager()!=null) {
	    	GlobalBean.getSoundManager().playSound(SoundManager.PULSABOTON);
	    }
	    
	    // Any other id gets no action beyond the sound.
	    switch (v.getId()) {
    	    case R.id.game_letra_limpiardatos:
    	    	limpiarDatos();
    	        break;
    	    case R.id.game_resto_limpiardatos:
    	    	limpiarDatos();
    	        break;
    	    case R.id.game_letra_crearpartida:
    	    	crearPartida();
    	        break;
    	    case R.id.game_resto_crearpartida:
    	    	crearPartida();
    	        break;
    	}
	}  
	  
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    		
	    GlobalBean.d("onActivityResult and resultCode = "+resultCode);
	    
	    super.onActivityResult(requestCode, resultCode, data);
	   
		// Only the result code matters. RESULT_OK (-1) keeps the screen and relabels the create
		// button, and 1 clears the form. Any other code, including RESULT_CANCELED (0), finishes
		// this activity; the default being listed first does not change that.
		switch(resultCode) {
	    	default:
	    		finish();
	    		break;
	        case RESULT_OK:
	        	// After a game comes back with OK, the create button text switches from
	        	// game_resto_crearmesa to game_resto_crearpartida.
	        	restoCreateGame.setText(getString(R.string.game_resto_crearpartida));
	            break;
	        case 1: // LIMPIAR DATOS
	            limpiarDatos();
	        	break;
		}
    }
    
    /**
     * FUNCION PARA LIMPIAR LOS DATOS DE LA CREACION DE PARTIDA
     */
    private void limpiarDatos() {
    	
        // Crear el ArrayAdapter usando el String y layout por defecto para el spinner 
        ArrayAdapter<CharSequence> adapterLevel = ArrayAdapter.createFromResource(this, R.array.level, android.R.layout.simple_spinner_item);
        ArrayAdapter<CharSequence> adapterRegla = ArrayAdapter.createFromResource(this, R.array.regla, android.R.layout.simple_spinner_item);
        // Aplica el adaptador al spinner
        Spinner levelSpinner = (Spinner) findViewById(R.id.game_level_spinner);
        Spinner reglaSpinner = (Spinner) findViewById(R.id.game_regla_spinner);
        
        // New adapters drop any earlier choice, and the selections below then put both spinners on
        // their first entry.
        levelSpinner.setAdapter(adapterLevel);
        reglaSpinner.setAdapter(adapterRegla);

        levelSpinner.setSelection(0);
        reglaSpinner.setSelection(0);
        
        
		
	}

	public void crearPartida() {
		
		Spinner spLevel = (Spinner) findViewById(R.id.game_level_spinner);
		Spinner spRegla = (Spinner) findViewById(R.id.game_regla_spinner);

    	String asistir;
    	// For an ArrayAdapter, getSelectedItemId returns the position. Rule position 0 maps to NA,
    	// 1 to AV, and every later position to AS.
    	if (spRegla.getSelectedItemId()==0)
			asistir = "NA";
		else if (spRegla.getSelectedItemId()==1)
			asistir = "AV";
		else 
			asistir = "AS";
    	
    	// The level position plus three gives the player count. For example, position 0 starts a
    	// three-player game and position 2 a five-player game.
    	int numJugadores = (int)spLevel.getSelectedItemId()+3;
		
		Intent intent = new Intent ( this, TableroOfflineActivity.class );
		intent.putExtra("org.drademex.mentiroso.num_jug", numJugadores);
		// This screen always sends mode 1, together with the player count and rule code.
		intent.putExtra("org.drademex.mentiroso.mode", 1);
		intent.putExtra("org.drademex.mentiroso.asistir", asistir);
		// Started for a result so that onActivityResult can react when the board closes.
		startActivityForResult ( intent, requestCode );
	}



    @Override
    protected void onResume() 
    {
       super.onResume();
 
       // Registers this screen as the one the push service treats as active; onPause clears it.
       GCMIntentService.other_activity = this;
 
       // The screen name is set before the hit is built, so the view is recorded under this
       // screen.
       mTracker.setScreenName("Pantalla~CrearPartidaOfflineActivity");
       mTracker.send(new HitBuilders.ScreenViewBuilder().build()); 
       
    }

    @Override
    protected void onPause() {
       super.onPause();
       GCMIntentService.other_activity = null;
    }
    
    
}
