/*
 * Shows a progress bar and asks FacebookUtil for the list of users, handing it the handler. When
 * the handler receives a MensajeHilo with action BUSCAUSUARIOFACEBOOK, it takes the ready-made
 * list of user maps from the message. It sorts the list, binds it to BuscarAmigosFacebookAdapter,
 * hides the progress bar and removes the row dividers. buscar posts a name search to the server
 * with a different action code. Focus changes update GCMIntentService.other_activity and the
 * analytics tracker.
 */
package org.drademex.mentiroso.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.drademex.mentiroso.AnalyticsApplication;
import org.drademex.mentiroso.Dimension;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.util.FacebookUtil;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.UsuariosComparator;
import org.drademex.mentiroso.util.listview.BuscarAmigosFacebookAdapter;
import org.drademex.mentiroso.util.manager.MensajesManager;
import org.drademex.mentiroso.util.thread.HiloHtml;
import org.drademex.mentiroso.util.thread.MensajeHilo;
import org.apache.http.message.BasicNameValuePair;

/**
 * Lists users handed over in a prepared list through handler as action 21, shown with
 * BuscarAmigosFacebookAdapter.
 */
public class BuscarAmigosFacebookActivity extends Activity implements View.OnClickListener{
	ListView lista_buscaramigos;
	MensajesManager msg=new MensajesManager(this);
	ProgressBar progressbar;
	/**
	 * Built while the activity is constructed on the main thread, so its messages run on the UI
	 * thread. It is created before onCreate passes it to FacebookUtil.
	 */
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message men) {
			super.handleMessage(men);
	    	MensajeHilo mh=(MensajeHilo)men.obj;
	    	// Only BUSCAUSUARIOFACEBOOK is handled; messages with any other action are ignored and
	    	// the progress bar stays visible.
	    	switch(mh.getAccion()){
			case MensajeHilo.BUSCAUSUARIOFACEBOOK:
	    		// No text parsing is needed here, because the message already holds one map per
	    		// user.
	    		ArrayList<HashMap<String, String>> usuarios=mh.getLista();
				final Dimension dim=new Dimension(0,0,getResources());
                // Collections.sort reorders this list in place, so the list held by the message is
                // reordered too. With no key given, UsuariosComparator chooses the ordering
                // itself.
                Collections.sort(usuarios, new UsuariosComparator());
				BuscarAmigosFacebookAdapter adapter = new BuscarAmigosFacebookAdapter(BuscarAmigosFacebookActivity.this,usuarios,dim);
		    	lista_buscaramigos.setAdapter(adapter);
		    	// The adapter handles row taps as well as rows.
		    	lista_buscaramigos.setOnItemClickListener(adapter);
		    	// The bar made visible in onCreate is hidden only here, once the list is bound.
		    	progressbar.setVisibility(ProgressBar.INVISIBLE);
		    	lista_buscaramigos.setDivider(null);
			}
		}
	};
	private Tracker mTracker;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buscarusuariosporfacebook);
		
		Typeface font=GlobalBean.getFont();
		
		TextView txtCabBuscarAmigos = (TextView) findViewById(R.id.cabeceraamigosfacebook);
		lista_buscaramigos=(ListView) findViewById(R.id.lista_buscaramigos);
		txtCabBuscarAmigos.setTypeface(font);
		progressbar=(ProgressBar) findViewById(R.id.progressbar);
		// Shown before the request starts, so the screen shows progress until the handler receives
		// the list.
		progressbar.setVisibility(ProgressBar.VISIBLE);
		// The Facebook friends who play come to the handler as action 21
		FacebookUtil.amigosFacebook(this, handler, true);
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
	 * Sends the typed name and the logged-in user's id with action BUSCAUSUARIONICKEMAIL, using a
	 * progress dialog handed to HiloHtml. It reads an EditText by id from this screen's layout.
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
		HiloHtml hh=new HiloHtml(pg, this, handler, url, params, MensajeHilo.BUSCAUSUARIONICKEMAIL);
		hh.start();
	}
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so the static reference is held only while this screen is in the
        // foreground.
        org.drademex.mentiroso.GCMIntentService.other_activity=null;
    }
    @Override
    protected void onResume() {
        super.onResume();
        org.drademex.mentiroso.GCMIntentService.other_activity=this;
		// Set screen name.
        mTracker.setScreenName("Pantalla~"+BuscarAmigosFacebookActivity.class.getSimpleName());

        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
	
}
