/*
 * Searches for users by name or nick and lists them as friends. Tapping the search button or
 * pulling the scroll view down both call buscar. buscar sends the typed text and the logged-in
 * user's id to the search URL on a HiloHtml thread, passing along a progress dialog and the
 * handler. The handler receives the reply as a MensajeHilo. It splits the text into records,
 * parses each record into a map, sorts the maps by name, binds them to the list and ends the
 * pull-to-refresh. onResume and onPause keep GCMIntentService.other_activity pointing at this
 * screen only while it is in the foreground.
 */
package org.drademex.mentiroso.login;

import android.app.Activity;
import android.app.ProgressDialog;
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
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.UsuariosComparator;
import org.drademex.mentiroso.util.listview.BuscarAmigosAdapter;
import org.drademex.mentiroso.util.listview.Utility;
import org.drademex.mentiroso.util.manager.ParametrosManager;
import org.drademex.mentiroso.util.thread.HiloHtml;
import org.drademex.mentiroso.util.thread.MensajeHilo;
import org.apache.http.message.BasicNameValuePair;

/**
 * Screen that searches users by name or nick and lists them with BuscarAmigosAdapter; results
 * come back through handler as action 18.
 */
public class BuscarAmigosActivity extends Activity implements View.OnClickListener{
	/**
	 * The pull gesture reruns the search, and the handler calls onRefreshComplete once the results
	 * are bound so the refresh indicator stops.
	 */
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	ListView lista_buscaroponentes;
	/**
	 * Assigned at the end of onCreate and first used in onResume, which always runs after
	 * onCreate.
	 */
	private Tracker mTracker;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buscarusuariospornick);
		Typeface font=GlobalBean.getFont();
		
		TextView txtCabBuscarOponente = (TextView) findViewById(R.id.cabecerabuscarusuario);
		TextView txtIntro = (TextView) findViewById(R.id.buscar_nombre_label);
		txtCabBuscarOponente.setText(getString(R.string.buscar_amigos));
		Button btBuscar = (Button) findViewById(R.id.buscar_buscar);
    	this.lista_buscaroponentes = (ListView) findViewById(R.id.lista_buscaroponentes);
    	this.lista_buscaroponentes.setDivider(null);
		btBuscar.setOnClickListener(this);
		txtCabBuscarOponente.setTypeface(font);
		
		txtIntro.setTypeface(font);

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// The pull gesture and the button share buscar, so both start the same request.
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
	 * Reads the field at call time, so an empty field sends an empty "nombre". It needs
	 * GlobalBean.getUsuario() to return the logged-in user. The result arrives later through
	 * handler, tagged BUSCAUSUARIONICKEMAIL.
	 */
	private void buscar() {
		EditText edNombre=(EditText)findViewById(R.id.buscar_nameonick_edit);
		String nombre=edNombre.getText().toString();
		// The dialog is created on the UI thread and handed to HiloHtml together with the handler
		// and the action code.
		ProgressDialog pg=ProgressDialog.show(this, "", getString(R.string.buscando_usuarios));
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("nombre",nombre));
		// The int id is turned into text because name-value pairs carry strings.
		params.add(new BasicNameValuePair("id",Integer.toString(GlobalBean.getUsuario().getId())));
		
		String url=GlobalBean.getUriBuscarUsuByNickOrEmail();
		GlobalBean.d("Buscar en "+url);
		HiloHtml hh=new HiloHtml(pg, this, handler, url, params, MensajeHilo.BUSCAUSUARIONICKEMAIL);
		hh.start();
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
	 * the main thread, so handleMessage may touch views.
	 */
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message men) {
			super.handleMessage(men);
	    	// Every message is expected to carry a MensajeHilo in obj; any other object would fail
	    	// the cast.
	    	MensajeHilo mh=(MensajeHilo)men.obj;
	    	String ver=mh.getHtml();
	    	
	    	// Only the search action is handled; a message with any other action leaves the list
	    	// and the refresh indicator unchanged.
	    	switch(mh.getAccion()){
			case MensajeHilo.BUSCAUSUARIONICKEMAIL:
				final Dimension dim=new Dimension(0,0,getResources());
				ArrayList<HashMap<String, String>> usuarios=new ArrayList<HashMap<String,String>>();
				// Each record is one "<br/>"-separated chunk. For example, "a<br/>b<br/>" splits
				// into ["a","b"] because split drops trailing empty strings. Empty chunks at the
				// start or in the middle are skipped by the check below.
				String[] arrRes=ver.split("<br/>");
				for(int i=0;i<arrRes.length;i++){
					if(!arrRes[i].isEmpty()){
						// Each record is parsed against the pipe-separated list of field names. A
						// record that yields an empty map is dropped rather than shown as a blank
						// row.
						ParametrosManager par=new ParametrosManager("id|nombre|apellido1|apellido2|email|pais|com_aut|ciudad|pueblo|aplicacion|puntos|id_facebook|ID_PERFIL",arrRes[i]);
						if(!par.getDato().isEmpty())
							usuarios.add(par.getDato());
					}
				}
                // Sorted in place with UsuariosComparator keyed on "nombre" before the adapter
                // sees the list.
                Collections.sort(usuarios, new UsuariosComparator("nombre"));
				BuscarAmigosAdapter adapter = new BuscarAmigosAdapter(BuscarAmigosActivity.this,usuarios,dim);
				lista_buscaroponentes.setAdapter(adapter);
				// The adapter also serves as the row click listener, so taps on rows are handled
				// inside BuscarAmigosAdapter.
				lista_buscaroponentes.setOnItemClickListener(adapter);
                Utility.setListViewHeightBasedOnChildren(lista_buscaroponentes);
                mPullRefreshScrollView.onRefreshComplete();
				
				break;
			}
		}
		
	};
    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here and set again in onResume, so the static field refers to this activity only
        // between those two calls.
        org.drademex.mentiroso.GCMIntentService.other_activity=null;
    }
    @Override
    protected void onResume() {
        super.onResume();
        org.drademex.mentiroso.GCMIntentService.other_activity=this;
		// Set screen name.
        mTracker.setScreenName("Pantalla~"+BuscarAmigosActivity.class.getSimpleName());

        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
	
}
