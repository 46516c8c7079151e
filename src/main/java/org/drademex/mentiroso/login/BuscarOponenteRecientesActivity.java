/*
 * Fetches, on a background HiloHtml thread, the user records returned by the recent-users URL for
 * the current user's id and shows them in a list. onCreate and every pull-to-refresh start the
 * same request and pass the handler field. The handler's handleMessage runs on the main thread: it
 * splits the reply into records, builds the adapter, hides the spinner and ends the pull
 * indicator. While the activity is resumed it is registered in GCMIntentService.other_activity and
 * a screen view is sent to the analytics tracker, and onPause clears that registration.
 */
package org.drademex.mentiroso.login;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import org.drademex.mentiroso.util.listview.BuscarUsuariosRecientesAdapter;
import org.drademex.mentiroso.util.listview.Utility;
import org.drademex.mentiroso.util.manager.ParametrosManager;
import org.drademex.mentiroso.util.thread.HiloHtml;
import org.drademex.mentiroso.util.thread.MensajeHilo;
import org.apache.http.message.BasicNameValuePair;

public class BuscarOponenteRecientesActivity extends Activity implements View.OnClickListener {
	 	/**
	 	 * The list that receives a freshly built adapter on every reply.
	 	 */
	 	ListView lista_buscaroponentes;
	  	PullToRefreshScrollView mPullRefreshScrollView;
	    ScrollView mScrollView;
	    ProgressBar progressbar;

	    /**
	     * Assigned at the end of onCreate, so it is set before onResume uses it.
	     */
	    private Tracker mTracker;

		 /**
		  * Created with no Looper argument while the activity is being built, so it is bound to
		  * the main thread and handleMessage may touch views. It expects men.obj to be a
		  * MensajeHilo, and any action other than BUSCAOPONENTERECIENTE is ignored.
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
				   		 case MensajeHilo.BUSCAOPONENTERECIENTE:
				   			 	Dimension dim = new Dimension(0,0, getResources());
				   			 	
				   				ArrayList<HashMap<String, String>> usuarios = new ArrayList<HashMap<String, String>>();
				   				// Records are separated by "<br/>". For "a<br/><br/>b" the split
				   				// gives "a", "", "b", and the empty middle piece is skipped below.
				   				// Trailing separators add no pieces because String.split drops
				   				// trailing empty strings.
				   				arrRes = ver.split("<br/>");
				   			 	 for(int i = 0; i < arrRes.length; i++){
					    				 if(!arrRes[i].isEmpty()){
					    					 // Each record is parsed against this pipe-separated
					    					 // field list into a map keyed by those names. Records
					    					 // whose map comes back empty are dropped.
					    					 par = new ParametrosManager("id|nombre|apellido1|apellido2|email|pais|com_aut|ciudad|pueblo|aplicacion|puntos|id_facebook|ID_PERFIL", arrRes[i]);
					    					 if(!par.getDato().isEmpty())
					    						 usuarios.add(par.getDato());
					    				 }
					    				 
					    			 }

				   			 	 // Si no hay usuarios recientes saco el mensaje de que no hay usuarios
				   			 	 if(usuarios.size() == 0){
				   			 		// A placeholder row with id "EMPTY" and the no-users text, so
				   			 		// an empty reply still gives the list one row.
				   			 		HashMap<String, String> usu = new HashMap<String, String>();
				   			 		usu.put("id", "EMPTY");
				   			 		usu.put("nombre", getString(R.string.buscando_nohay));
				   			 		usuarios.add(usu);
				   			 	 }
				   			 	 
				   			 	 BuscarUsuariosRecientesAdapter adapter = new BuscarUsuariosRecientesAdapter(BuscarOponenteRecientesActivity.this, usuarios, dim);              
				   			 	 lista_buscaroponentes.setAdapter(adapter);
				   			 	 // The same adapter also handles item taps.
				   			 	 lista_buscaroponentes.setOnItemClickListener(adapter);
				   				 lista_buscaroponentes.setDivider(null);
				   				 // Runs after setAdapter so the height is worked out from the new
				   				 // rows.
				   				 Utility.setListViewHeightBasedOnChildren(lista_buscaroponentes);
				   				 
				   				 progressbar.setVisibility(ProgressBar.GONE);
				   				 // Ends the pull indicator. This is also called after the first
				   				 // load from onCreate, when no pull was in progress.
				   				 mPullRefreshScrollView.onRefreshComplete();
				   			break;

			   		 }
			     }
    	 };
    	 
    	
    // Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usuariosrecientes);
       
        Typeface font = GlobalBean.getFont(); 
        
        TextView txtCabBuscarOponente = (TextView)findViewById(R.id.cabecerausuariosrecientes);
        lista_buscaroponentes = (ListView)findViewById(R.id.lista_usuariosrecientes);

        txtCabBuscarOponente.setTypeface(font);
        
        progressbar = (ProgressBar)findViewById(R.id.progressbar);
        progressbar.setVisibility(ProgressBar.VISIBLE);
        
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Only the current user's id is sent.
		params.add(new BasicNameValuePair("id", Integer.toString(GlobalBean.getUsuario().getId())));

		String url = GlobalBean.getUriBuscarUsuReciente();
		
		GlobalBean.d("Buscar en " + url);

		// The handler field receives the reply tagged BUSCAOPONENTERECIENTE, so handleMessage
		// takes the list branch.
		HiloHtml hh = new HiloHtml(null, BuscarOponenteRecientesActivity.this, handler, url, params, MensajeHilo.BUSCAOPONENTERECIENTE);
		hh.start();
        
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

				// A pull repeats the onCreate request with a freshly read URL and id. The spinner
				// is not shown again here, only the pull indicator.
				String url = GlobalBean.getUriBuscarUsuReciente();
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("id", Integer.toString(GlobalBean.getUsuario().getId())));

				HiloHtml hh = new HiloHtml(null, BuscarOponenteRecientesActivity.this, handler, url, params, MensajeHilo.BUSCAOPONENTERECIENTE);
				hh.start();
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
       }
   }
   
   @Override
	protected void onPause() {
	    super.onPause();
	    // Cleared on pause so that GCMIntentService.other_activity points at this activity only
	    // between onResume and onPause.
	    GCMIntentService.other_activity = null;
	}
	
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // The counterpart of onPause: it is set again on every resume, and a screen view is then
	    // reported.
	    GCMIntentService.other_activity = this;
	    
	    mTracker.setScreenName("Pantalla~BuscarOponenteRecientesActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	    
		
	}
	

}
