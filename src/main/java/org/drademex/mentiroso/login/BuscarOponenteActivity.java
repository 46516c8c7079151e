/*
 * Searches for opponents by name or nick and can open a game board. Tapping the button or pulling
 * the scroll view down calls buscar, which posts the typed name and the user's id on a HiloHtml
 * thread with a progress dialog. The handler splits the reply text on "<br/>", logs each chunk and
 * parses it into a map of user fields. It sorts the maps by name, binds them to
 * BuscarUsuarioAdapter and ends the refresh. openTablero starts TableroOnlineActivity for a game
 * id with zeroed scores and fixed starting extras. onResume and onPause set and clear
 * GCMIntentService.other_activity.
 */
package org.drademex.mentiroso.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.drademex.mentiroso.AnalyticsApplication;
import org.drademex.mentiroso.Dimension;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.tablero.TableroOnlineActivity;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.UsuariosComparator;
import org.drademex.mentiroso.util.listview.BuscarUsuarioAdapter;
import org.drademex.mentiroso.util.listview.Utility;
import org.drademex.mentiroso.util.manager.ParametrosManager;
import org.drademex.mentiroso.util.thread.HiloHtml;
import org.drademex.mentiroso.util.thread.MensajeHilo;
import org.apache.http.message.BasicNameValuePair;

public class BuscarOponenteActivity extends Activity implements View.OnClickListener{
	/**
	 * Its refresh gesture reruns buscar, and the handler calls onRefreshComplete after the list is
	 * rebuilt.
	 */
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	ListView lista_buscaroponentes;
	/**
	 * Set at the end of onCreate and read in onResume, which always follows onCreate.
	 */
	private Tracker mTracker;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buscarusuariospornick);
		Typeface font=GlobalBean.getFont();
		
		TextView txtCabBuscarOponente = (TextView) findViewById(R.id.cabecerabuscarusuario);
		TextView txtIntro = (TextView) findViewById(R.id.buscar_nombre_label);
		Button btBuscar = (Button) findViewById(R.id.buscar_buscar);
    	this.lista_buscaroponentes = (ListView) findViewById(R.id.lista_buscaroponentes);
    	this.lista_buscaroponentes.setDivider(null);
		btBuscar.setOnClickListener(this);
		txtCabBuscarOponente.setTypeface(font);
		txtIntro.setTypeface(font);

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
		    @Override
		    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		        buscar();
		    }
		});
		mScrollView=mPullRefreshScrollView.getRefreshableView();
		// Obtain the shared Tracker instance.
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.buscar_buscar:
					buscar();
				break;

			default:
				break;
		}
		
	}

	/**
	 * Reads the field at call time, so an empty field sends an empty "nombre". It needs the
	 * logged-in user from GlobalBean. The result arrives through handler under
	 * BUSCAUSUARIONICKEMAIL.
	 */
	private void buscar() {
		EditText edNombre=(EditText)findViewById(R.id.buscar_nameonick_edit);
		String nombre=edNombre.getText().toString();
		ProgressDialog pg=ProgressDialog.show(this, "", getString(R.string.buscando_usuarios));
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("nombre",nombre));
		params.add(new BasicNameValuePair("id",Integer.toString(GlobalBean.getUsuario().getId())));
		
		String url=GlobalBean.getUriBuscarUsuByNickOrEmail();
		GlobalBean.d("Buscar en "+url);
		// HiloHtml receives the dialog, the handler and the action code; the reply comes back to
		// handler below.
		HiloHtml hh=new HiloHtml(pg, this, handler, url, params, MensajeHilo.BUSCAUSUARIONICKEMAIL);
		hh.start();
	}
	/**
	 * Created on the main thread while the activity is built, so it can update the list directly.
	 */
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message men) {
			super.handleMessage(men);
	    	MensajeHilo mh=(MensajeHilo)men.obj;
	    	String ver=mh.getHtml();
	    	// Only the search action is handled; any other action changes nothing on screen.
	    	switch(mh.getAccion()){
			case MensajeHilo.BUSCAUSUARIONICKEMAIL:
				final Dimension dim=new Dimension(0,0,getResources());
				ArrayList<HashMap<String, String>> usuarios=new ArrayList<HashMap<String,String>>();
				// For example, "a<br/>b<br/>" splits into ["a","b"] because split drops trailing
				// empty strings.
				String[] arrRes=ver.split("<br/>");
				for(int i=0;i<arrRes.length;i++){
					GlobalBean.d(arrRes[i]);
					// There is no empty check on the chunk here, so empty chunks are parsed too. A
					// chunk is kept only if ParametrosManager yields a non-empty map for it.
					ParametrosManager par=new ParametrosManager("id|nombre|apellido1|apellido2|email|pais|com_aut|ciudad|pueblo|aplicacion|puntos|id_facebook|ID_PERFIL",arrRes[i]);
					if(!par.getDato().isEmpty())
						usuarios.add(par.getDato());
				}
                // Sorted in place by the "nombre" key before it is bound.
                Collections.sort(usuarios, new UsuariosComparator("nombre"));
				BuscarUsuarioAdapter adapter = new BuscarUsuarioAdapter(BuscarOponenteActivity.this,usuarios,dim);
				lista_buscaroponentes.setAdapter(adapter);
				// BuscarUsuarioAdapter also receives row clicks.
				lista_buscaroponentes.setOnItemClickListener(adapter);
                Utility.setListViewHeightBasedOnChildren(lista_buscaroponentes);
                // Called after every result, whether the search began from the button or the pull
                // gesture.
                mPullRefreshScrollView.onRefreshComplete();
				
				break;
			}
		}
		
	};
	
	/**
	 * Opens the board for the given game id with turno 0, jugada 1 and both scores 0. The same
	 * fixed string literal is passed as both the vertical and the horizontal extra.
	 */
	public void openTablero(String id_partida){
		Intent intent=new Intent(this, TableroOnlineActivity.class);
		// The keys carry the tablero package prefix, and TableroOnlineActivity has to read these
		// exact keys.
		intent.putExtra("org.drademex.mentiroso.tablero.id_partida", id_partida);
		// Stored with the int overload of putExtra, so the receiver must read it as an int, not a
		// string.
		intent.putExtra("org.drademex.mentiroso.tablero.turno", 0);
		intent.putExtra("org.drademex.mentiroso.tablero.jugada", 1);
		intent.putExtra("org.drademex.mentiroso.tablero.vertical","LLLLLLLLLLLNNLLNNNLLNNLLLLLLLLLLLLLNNLLLNNLLLLLLLLLLLLLNNLLNNNLLNNNNLLNNNLLNNLLLLLLLLLLLLLNNLLLNNLLLLLLLLLLLLLNNLLNNNLLNNLLLLLLLLLLL");
		intent.putExtra("org.drademex.mentiroso.tablero.horizontal","LLLLLLLLLLLNNLLNNNLLNNLLLLLLLLLLLLLNNLLLNNLLLLLLLLLLLLLNNLLNNNLLNNNNLLNNNLLNNLLLLLLLLLLLLLNNLLLNNLLLLLLLLLLLLLNNLLNNNLLNNLLLLLLLLLLL");
		intent.putExtra("org.drademex.mentiroso.tablero.puntos_usu",0);
		intent.putExtra("org.drademex.mentiroso.tablero.puntos_opo",0);
		startActivity(intent);
	}
    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause and set on resume, so the static field refers to this screen only while
        // it is in the foreground.
        org.drademex.mentiroso.GCMIntentService.other_activity=null;
    }
    @Override
    protected void onResume() {
        super.onResume();
        org.drademex.mentiroso.GCMIntentService.other_activity=this;
		// Set screen name.
        mTracker.setScreenName("Pantalla~"+BuscarOponenteActivity.class.getSimpleName());

        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
	
}
