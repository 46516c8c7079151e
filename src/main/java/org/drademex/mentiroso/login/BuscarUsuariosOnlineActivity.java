/*
 * Fetches, on a background HiloHtml thread, the user records returned by the game servlet for the
 * current user and shows them in a list. refrescaLista sends the request and is called from
 * onCreate, from every pull-to-refresh and from a tap on the header. Each call shows the spinner
 * and hides the refresh image until a reply reaches the handler. On the main thread, handleMessage
 * parses the reply, rebuilds the adapter, hides the spinner, shows the refresh image again and
 * ends the pull indicator. While the activity is resumed it is registered in
 * GCMIntentService.other_activity and reports a screen view.
 */
package org.drademex.mentiroso.login;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.drademex.mentiroso.AnalyticsApplication;
import org.drademex.mentiroso.Dimension;
import org.drademex.mentiroso.GCMIntentService;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.listview.BuscarUsuariosOnlineAdapter;
import org.drademex.mentiroso.util.listview.Utility;
import org.drademex.mentiroso.util.manager.ParametrosManager;
import org.drademex.mentiroso.util.thread.HiloHtml;
import org.drademex.mentiroso.util.thread.MensajeHilo;
import org.apache.http.message.BasicNameValuePair;

public class BuscarUsuariosOnlineActivity extends Activity implements View.OnClickListener {
	 	ListView lista_buscaroponentes;
	  	PullToRefreshScrollView mPullRefreshScrollView;
	    ScrollView mScrollView;
	    ProgressBar progressbar;

	    private Tracker mTracker;

		 /**
		  * Bound to the main thread because it is created without a Looper while the activity is
		  * built. Only BUSCAUSUARIOSONLINE replies are acted on.
		  */
		 Handler handler = new Handler(){
				@Override
			     public void handleMessage(Message men){
					super.handleMessage(men);

			    	 MensajeHilo mh = (MensajeHilo)men.obj;
			    	 String ver = mh.getHtml();
			      	 String [] arrRes;
			      	 ParametrosManager par;

			   		 switch(mh.getAccion()){
				   		 case MensajeHilo.BUSCAUSUARIOSONLINE:
				   			 	
				   			 	Dimension dim = new Dimension(0,0, getResources());
				   			 	
				   				ArrayList<HashMap<String, String>> usuarios = new ArrayList<HashMap<String, String>>();
				   				
				   				// Only an exactly empty reply gives the placeholder row (id
				   				// "EMPTY" with the no-users text). A non-empty reply whose records
				   				// all parse to empty maps leaves the list with no rows.
				   				if("".equals(ver)){
				   					HashMap<String, String> usu = new HashMap<String, String>();
				   					usu.put("id", "EMPTY");
				   					usu.put("nombre", getString(R.string.buscando_nohay2));
				   					usuarios.add(usu);
				   					
				   				}else{
				   					// Each "<br/>"-separated piece is logged and parsed, including
				   					// empty ones such as the middle of "a<br/><br/>b". Pieces are
				   					// dropped only when their parsed map is empty.
				   					arrRes = ver.split("<br/>");
				   					 for(int i = 0; i < arrRes.length; i++){
				   						 GlobalBean.d(arrRes[i]);
							    		 // This field list has hace after id_facebook and has no
							    		 // aplicacion, so the maps carry different keys from those
							    		 // on the recent-opponents screen.
							    		 par = new ParametrosManager("id|nombre|apellido1|apellido2|email|pais|com_aut|ciudad|pueblo|puntos|id_facebook|hace|ID_PERFIL", arrRes[i]);
							    		 if(!par.getDato().isEmpty())
							    			 usuarios.add(par.getDato());
							    	 }
				   					
				   				}
				   				
				   			 	 
				   			 	 BuscarUsuariosOnlineAdapter adapter = new BuscarUsuariosOnlineAdapter(BuscarUsuariosOnlineActivity.this, usuarios, dim);              
				   			 	 lista_buscaroponentes.setAdapter(adapter);
				   			 	 lista_buscaroponentes.setOnItemClickListener(adapter);
				   				 lista_buscaroponentes.setDivider(null);
				   				 Utility.setListViewHeightBasedOnChildren(lista_buscaroponentes);
				   				 
				   				 progressbar.setVisibility(ProgressBar.GONE);
				   				 ImageView btn = (ImageView)findViewById(R.id.btnrefrescar);
				   				 // The refresh image that refrescaLista hid is shown again only
				   				 // here, once a reply has arrived.
				   				 btn.setVisibility(ImageView.VISIBLE);
				   				 mPullRefreshScrollView.onRefreshComplete();
				   			break;

			   		 }
			     }
    	 };
    	 
    	
    // Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usuariosonline);
       
        Typeface font = GlobalBean.getFont(); 
        
        TextView txtCabBuscarOponente = (TextView)findViewById(R.id.cabecerausuariosonline);
        lista_buscaroponentes = (ListView)findViewById(R.id.lista_usuariosonline);

        // Registering the header as a click target makes a tap on it reload the list through
        // onClick.
        txtCabBuscarOponente.setOnClickListener(this);
        txtCabBuscarOponente.setTypeface(font);
        
        progressbar = (ProgressBar)findViewById(R.id.progressbar);
       
		// progressbar must be assigned before this call, because refrescaLista sets its visibility
		// straight away.
		refrescaLista();
        
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				refrescaLista();
            }
        });
        mScrollView = mPullRefreshScrollView.getRefreshableView();
        
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }
    
    /**
    * Evento de click
    */
   @Override
   public void onClick(View v)
   {
       switch (v.getId()){
       // Only the header triggers a reload, and any other id does nothing.
       case R.id.cabecerausuariosonline:
    	   refrescaLista();
    	   break;
       }
   }
   
   @Override
	protected void onPause() {
	    super.onPause();
	    // Cleared on pause so that GCMIntentService.other_activity refers to this screen only
	    // while it is resumed.
	    GCMIntentService.other_activity = null;
	}
	
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Set again on every resume, and the screen view is then sent to the tracker assigned in
	    // onCreate.
	    GCMIntentService.other_activity = this;
	    
	    mTracker.setScreenName("Pantalla~BuscarUsuariosOnlineActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	/**
	 * Starts one request per call. Repeated calls before a reply each start another HiloHtml
	 * thread, and each reply rebuilds the list.
	 */
	public void refrescaLista(){
		progressbar.setVisibility(ProgressBar.VISIBLE);
		ImageView btn = (ImageView)findViewById(R.id.btnrefrescar);
		// INVISIBLE hides the image while loading but keeps its layout space.
		btn.setVisibility(ImageView.INVISIBLE);
        
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Sends a fixed ACTION code along with the current user's id, token and email.
		params.add(new BasicNameValuePair("ACTION", "34"));
		params.add(new BasicNameValuePair("ID", Integer.toString(GlobalBean.getUsuario().getId())));
		params.add(new BasicNameValuePair("token", GlobalBean.getUsuario().getToken()));
		params.add(new BasicNameValuePair("email", GlobalBean.getUsuario().getEmail()));

		String url = GlobalBean.getUriGameServlet();
		
		GlobalBean.d("Buscar en " + url);

		// The reply comes back to the handler field tagged BUSCAUSUARIOSONLINE.
		HiloHtml hh = new HiloHtml(null, BuscarUsuariosOnlineActivity.this, handler, url, params, MensajeHilo.BUSCAUSUARIOSONLINE);
		hh.start();
		
	}

}
