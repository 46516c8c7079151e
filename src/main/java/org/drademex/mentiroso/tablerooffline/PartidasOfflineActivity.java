/*
 * Shows the list of offline levels and rebuilds that list every time the screen resumes or its
 * header is tapped. onCreate loads the layout, gives the header a custom font and click handler,
 * shows the help overlay and gets the shared analytics tracker. onResume fills the ListView with
 * six fixed rows and sends a screen-view hit. A tapped row is handled by PartidasOfflineAdapter,
 * which serves as both adapter and item-click listener. When a child activity returns result code
 * 10, this screen closes too.
 */
package org.drademex.mentiroso.tablerooffline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.drademex.mentiroso.AnalyticsApplication;
import org.drademex.mentiroso.Dimension;
import org.drademex.mentiroso.GCMIntentService;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.listview.Utility;
import org.drademex.mentiroso.util.manager.HelpManager;
import org.drademex.mentiroso.util.manager.SoundManager;

public class PartidasOfflineActivity extends Activity implements View.OnClickListener{
	
	ListView partidasOffline;
	private Dimension dim;
	private Tracker mTracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.partidasoffline);
		// Built with zero sizes and only passed on to the adapter for its row layout.
		dim = new Dimension(0, 0, getResources());
				
		// The font asset is loaded on every onCreate and applied only to the header.
		Typeface font = Typeface.createFromAsset(this.getAssets(),"Bauhaus93.TTF");
		
		TextView txtCabecera = (TextView)findViewById(R.id.cabecerapartidasabiertas);		
		txtCabecera.setTypeface(font);
		// Tapping the header plays a sound and rebuilds the list (see onClick).
		txtCabecera.setOnClickListener(this);
		
		partidasOffline = (ListView)findViewById(R.id.lista_partidasabiertas);
		
		HelpManager hm = new HelpManager(this);
		hm.show();
		
		// Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
	}
	
	public void refrescaLista(){
		// Six rows make up three levels with two rows each. Both rows of a level share ID_PARTIDA
		// (0, 1 or 2) and PUNTUA "true", and differ only in ASISTIR ("false", then "true"). The
		// remaining keys are blank.
		ArrayList<HashMap<String, String>> partidasOfflineArray = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> dato1 = new HashMap<String, String>();
		HashMap<String, String> dato2 = new HashMap<String, String>();
		HashMap<String, String> dato3 = new HashMap<String, String>();
		HashMap<String, String> dato4 = new HashMap<String, String>();
		HashMap<String, String> dato5 = new HashMap<String, String>();
		HashMap<String, String> dato6 = new HashMap<String, String>();
		dato1.put("ID_PARTIDA", "0");
		dato1.put("NOMBRE", "Nivel 1");
		dato1.put("APELLIDO1", "");
		dato1.put("APELLIDO2", "");
		dato1.put("PAIS", " ");
		dato1.put("PUNTOS", "");
		dato1.put("TIME", "");
		dato1.put("TIEMPOMOVIMIENTO", "");
		dato1.put("PUNTUA", "true"); //puntua		
		dato1.put("ASISTIR", "false"); //asistir
		
		dato4.put("ID_PARTIDA", "0");
		dato4.put("NOMBRE", "Nivel 1");
		dato4.put("APELLIDO1", "");
		dato4.put("APELLIDO2", "");
		dato4.put("PAIS", " ");
		dato4.put("PUNTOS", "");
		dato4.put("TIME", "");
		dato4.put("TIEMPOMOVIMIENTO", "");
		dato4.put("PUNTUA", "true"); //puntua
		dato4.put("ASISTIR", "true"); //asistir
				
		dato2.put("ID_PARTIDA", "1");
		dato2.put("NOMBRE", "Nivel 2");
		dato2.put("APELLIDO1", "");
		dato2.put("APELLIDO2", "");
		dato2.put("PAIS", "");
		dato2.put("PUNTOS", "");
		dato2.put("TIME", "");
		dato2.put("TIEMPOMOVIMIENTO", "");
		dato2.put("PUNTUA", "true"); //puntua		
		dato2.put("ASISTIR", "false"); //asistir
		
		dato5.put("ID_PARTIDA", "1");
		dato5.put("NOMBRE", "Nivel 2");
		dato5.put("APELLIDO1", "");
		dato5.put("APELLIDO2", "");
		dato5.put("PAIS", "");
		dato5.put("PUNTOS", "");
		dato5.put("TIME", "");
		dato5.put("TIEMPOMOVIMIENTO", "");
		dato5.put("PUNTUA", "true"); //puntua
		dato5.put("ASISTIR", "true"); //asistir
				
		dato3.put("ID_PARTIDA", "2");
		dato3.put("NOMBRE", "Nivel 3");
		dato3.put("APELLIDO1", "");
		dato3.put("APELLIDO2", "");
		dato3.put("PAIS", "");
		dato3.put("PUNTOS", "");
		dato3.put("TIME", "");
		dato3.put("TIEMPOMOVIMIENTO", "");
		dato3.put("PUNTUA", "true"); //puntua		
		dato3.put("ASISTIR", "false"); //asistir
		
		dato6.put("ID_PARTIDA", "2");
		dato6.put("NOMBRE", "Nivel 3");
		dato6.put("APELLIDO1", "");
		dato6.put("APELLIDO2", "");
		dato6.put("PAIS", "");
		dato6.put("PUNTOS", "");
		dato6.put("TIME", "");
		dato6.put("TIEMPOMOVIMIENTO", "");
		dato6.put("PUNTUA", "true"); //puntua
		dato6.put("ASISTIR", "true"); //asistir
				
				
		// Insertion order sets display order: each level's ASISTIR=false row comes before its
		// ASISTIR=true row.
		partidasOfflineArray.add(dato1);
		partidasOfflineArray.add(dato4);		
		partidasOfflineArray.add(dato2);
		partidasOfflineArray.add(dato5);
		partidasOfflineArray.add(dato3);
		partidasOfflineArray.add(dato6);
		

		/* Pasamos el ArrayList al Adapter con los datos */
		PartidasOfflineAdapter adapterPA = new PartidasOfflineAdapter(this,partidasOfflineArray, dim);
		partidasOffline.setAdapter(adapterPA);
		
		// The same adapter object receives row clicks, so starting a game happens in
		// PartidasOfflineAdapter.
		partidasOffline.setOnItemClickListener(adapterPA);
		partidasOffline.setDivider(null);
		
		// Sets the ListView height from its rows instead of letting it scroll on its own.
		Utility.setListViewHeightBasedOnChildren(partidasOffline);
	}
	
	@Override
	public void onClick(View v) {
		GlobalBean.getSoundManager().playSound(SoundManager.PULSABOTON);
		switch(v.getId()){
			case R.id.cabecerapartidasabiertas:
				refrescaLista();
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		
		// other_activity points at this screen both on pause and on resume.
		GCMIntentService.other_activity = this;
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// A new adapter is built on each resume, so the list is recreated every time the user
		// comes back.
		refrescaLista();
		
		GCMIntentService.other_activity = this;
		
		// One screen-view hit is sent per resume, not per creation.
		mTracker.setScreenName("Pantalla~PartidasOfflineActivity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	public void onRestart(){
		super.onRestart();
		// The help overlay is shown again whenever the activity restarts after being stopped.
		HelpManager hm = new HelpManager(this);
		hm.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		GlobalBean.d("onActivityResult and resultCode = "+resultCode);
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only resultCode 10 has an effect. It finishes this screen as well, and any other code is
	    // just logged.
	    switch (resultCode){
	    	case 10: 
	    		finish(); 
	    		break; 
	    }			
	}
	
}
