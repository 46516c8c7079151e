/*
 * Shows the player's ranking as a paged, swipeable list, with tabs for the ranking kinds and
 * buttons to jump to the first, last or own page. Each tab choice, and onCreate, starts a HiloHtml
 * thread that posts the user's credentials and ranking kind to the my-position URL, and the reply
 * comes back as a MYPOS message to handler. The handler parses the player's position, own page and
 * page total into myPage and myPageGeneralTotal, then rebuilds the ViewFlow through recargaLista.
 * The navigation buttons reuse those two fields and tipo, so they reflect the last reply received.
 */
package org.drademex.mentiroso.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.drademex.mentiroso.AnalyticsApplication;
import org.drademex.mentiroso.GCMIntentService;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.StringUtil;
import org.drademex.mentiroso.util.manager.AdManager;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.drademex.mentiroso.util.manager.MensajesManager;
import org.drademex.mentiroso.util.manager.ParametrosManager;
import org.drademex.mentiroso.util.segmented.SegmentedRadioGroup;
import org.drademex.mentiroso.util.thread.HiloHtml;
import org.drademex.mentiroso.util.thread.MensajeHilo;
import org.drademex.mentiroso.util.viewflow.AsyncAdapter;
import org.drademex.mentiroso.util.viewflow.TitleFlowIndicator;
import org.drademex.mentiroso.util.viewflow.ViewFlow;
import org.apache.http.message.BasicNameValuePair;

public class RankingActivity extends Activity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	/**
	 * Set only when an interstitial is chosen in onCreate, so it can be null.
	 */
	AdManager ad;
	
	/**
	 * segmentText picks the ranking kind and segmentNavega the page to jump to; onCheckedChanged
	 * tells them apart by identity.
	 */
	SegmentedRadioGroup segmentText,segmentNavega;
	private ViewFlow viewFlow;	
	/**
	 * Built with this activity at construction; onClick makes its own MensajesManager instead of
	 * using this one.
	 */
	MensajesManager msg=new MensajesManager(this);
	/**
	 * Zero-based view flow page holding the player, one less than the page number in the server
	 * reply.
	 */
	private int myPage=0;
	/**
	 * Starts at 1 so the navigation buttons build a one-page list before any reply arrives.
	 */
	private int myPageGeneralTotal=1;
	int tipo=0;
	//tipo   general(0), local(1), provincia(2), amigos(4), offline(5)
	ProgressDialog pg=null;
	
	/**
	 * Obtained in onCreate, which runs before onResume uses it.
	 */
	private Tracker mTracker;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage can touch views while HiloHtml runs on its own thread.
	 */
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message men) {
			super.handleMessage(men);
			// Every message sent here is expected to carry a MensajeHilo in obj; the cast fails
			// for anything else.
			MensajeHilo mh = (MensajeHilo) men.obj;
			String ver = mh.getHtml();
		
			// Only MYPOS replies are handled; any other action is ignored.
			switch(mh.getAccion()){
			case MensajeHilo.MYPOS:
				String arrVer[] = ver.split("\\|");
				// A reply counts only when it does not start with "-1" and has at least three
				// pipe-separated fields; for example "12|2|7" passes, while "-1|0|0" or "12|2"
				// leave the screen unchanged.
				boolean valida = !ver.startsWith("-1") && arrVer.length >2;
				if (valida) {
					// Field names in the same pipe-separated order as the reply, so "12|2|7" gives
					// position 12, page 2 and 7 pages.
					String params = "myposgeneral|mypagegeneral|totalgeneral";
					ParametrosManager parMgr = new ParametrosManager(params, ver);
					int posGeneral = Integer.parseInt(parMgr.get("myposgeneral"));
					int pageGeneral = Integer.parseInt(parMgr.get("mypagegeneral"));
					int pageGeneralTotal = Integer.parseInt(parMgr.get("totalgeneral"));
					// The reply page counts from 1, the view flow from 0, so page 2 becomes myPage
					// 1.
					myPage=pageGeneral-1;
					myPageGeneralTotal=pageGeneralTotal;
					// With page 5 of 3 total, myPage is 4, which exceeds 3 and hides the own-page
					// button.
					if(myPage>pageGeneralTotal){
						Button btnMiranking = (Button) findViewById(R.id.ranking_bt_propio);
						btnMiranking.setVisibility(View.GONE);
					}
					
					// Without a country code the country and province rankings cannot be
					// requested, so their tabs are hidden.
					if("".equals(GlobalBean.getUsuario().getCodPais())){
						Button btnPais = (Button) findViewById(R.id.ranking_bt_top_local);
						Button btnProv = (Button) findViewById(R.id.ranking_bt_top_provincia);
						btnPais.setVisibility(View.GONE);
						btnProv.setVisibility(View.GONE);
					}
					
					GlobalBean.d("My page: " + myPage);
					TextView rankingMipos = (TextView) findViewById(R.id.ranking_mypos);
					
					rankingMipos.setText((getString(R.string.myposition) +": "+posGeneral));
					
					// A positive position gives the full list of pageGeneralTotal pages opening at
					// page 0; a position of 0 or below gives a single page.
					if (posGeneral > 0) {
						recargaLista(0,tipo,pageGeneralTotal);
					} else {
						recargaLista(-1,tipo,pageGeneralTotal);
					}
					
					if (pg!=null) {
						pg.dismiss();
					}
				} 
				
				
				break;
			}
		}
		
		
	};
	
	/**
	 * Defaults the list to a single page.
	 */
	private void recargaLista(int pagina,int tipo){
		recargaLista(pagina,tipo,1);
	}
	
	/**
	 * pagina is the page to show first. A value of -1 or less makes a one-page list that opens at
	 * its default page, and any other value makes a list of total pages that opens at page pagina.
	 */
	private void recargaLista(int pagina,int tipo,int total) {
		// A fresh adapter per call, so the ranking kind and page count always match the arguments.
		AsyncAdapter adapter = new AsyncAdapter(this,tipo,total);
		
		if (pagina > -1) {
			adapter.setCount(total);
			viewFlow.setAdapter(adapter, pagina);
		} else {
			adapter.setCount(1);
			viewFlow.setAdapter(adapter);
		}
		// The indicator takes its titles from the same adapter so they follow the new list.
		TitleFlowIndicator indicator = (TitleFlowIndicator) findViewById(R.id.viewflowindic);
		indicator.setTitleProvider(adapter);
		viewFlow.setFlowIndicator(indicator);
		
	}
	
	
	
@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ranking);
		Typeface font = GlobalBean.getFont();
		
		TextView txtCabRanking = (TextView) findViewById(R.id.cabeceraranking);
		TextView txtOferta = (TextView) findViewById(R.id.publioferta);
		
		txtCabRanking.setTypeface(font);
		
		segmentText = (SegmentedRadioGroup) findViewById(R.id.segment_text);
        segmentNavega = (SegmentedRadioGroup)findViewById(R.id.segment_navega);
        
        txtOferta.setOnClickListener(this);
        
        segmentText.setOnCheckedChangeListener(this);
        segmentNavega.setOnCheckedChangeListener(this);
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		
		// This dialog is local and goes to HiloHtml; the pg field stays null here.
		ProgressDialog pg = ProgressDialog.show(this, "", getString(R.string.text_ranking_loading));
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("email",GlobalBean.getUsuario().getEmail()));
		params.add(new BasicNameValuePair("tipo","GENERAL"));
		params.add(new BasicNameValuePair("aplicacion", GlobalBean.getAplicacion()));
		params.add(new BasicNameValuePair("token", GlobalBean.getUsuario().getToken()));
		
		String url = GlobalBean.getUriMyPos();
		GlobalBean.d("Cargando my page "+ url);
		// The reply arrives at handler tagged MYPOS, where the list is first built.
		HiloHtml hh = new HiloHtml(pg,this,handler,url,params,MensajeHilo.MYPOS);
		hh.start();
		//Alertas de publi		
		//Si ya ha invitado ocultamos el texto de la oferta
		ConfiguracionManager conf = new ConfiguracionManager(this);
		
		// Once the user has invited friends the offer text is no longer shown.
		if (conf.haInvitado()) {
			txtOferta.setVisibility(View.GONE);
		}
		
		HashMap<String,String> paramServer = GlobalBean.getParamServer();
		// Stays 1 if the PROB_PUBLI_RANK lookup throws NullPointerException, for example when the
		// parameter map is null.
		int probPubli = 1;
		try {
			probPubli = StringUtil.parseInt(paramServer.get("PROB_PUBLI_RANK"));
		}catch(NullPointerException e){}
		
		// An interstitial is shown only when StringUtil.getAlea(probPubli) returns 1 and the
		// user's billing says ads apply.
		if (StringUtil.getAlea(probPubli) == 1 && GlobalBean.getUsuario().getBilling().isPubli()) {
			ad = new AdManager(RankingActivity.this, GlobalBean.getTipoPubli());
			ad.showInterstitialAdIfPossible();
		}
		
		AnalyticsApplication application = (AnalyticsApplication)getApplication();   
        mTracker = application.getDefaultTracker();
	}

@Override
public void onClick(View v) {
  switch(v.getId()){
  	case R.id.publioferta:
  		MensajesManager msg = new MensajesManager(this);
  	    
		DialogInterface.OnClickListener yes = new  
		   DialogInterface.OnClickListener() {
			        // Confirming opens the invitation of Facebook friends, which hides the offer once done.
			        public void onClick(DialogInterface dialog, int whichButton){
			        	startActivity(new Intent(RankingActivity.this, InvitarAmigosFacebookActivity.class));
			        }
			      
		    };
	 // Passing null as the second listener gives the refusing button no action.
	 msg.showConfirm(getString(R.string.oferta), getString(R.string.publiofertadetalle),yes,null);
  		break;
  }
}

@Override
public void onCheckedChanged(RadioGroup group, int checkedId) {
	// Each kind branch sets tipo, moves the navigation back to the first page and requests the
	// player's position again; RadioGroup.check notifies the listener when the selection changes,
	// so the list can also be rebuilt at page 0 before the new reply arrives.
	if (group == segmentText) {
		
		if(checkedId==R.id.ranking_bt_top_mundial){
			   tipo=0;
			   segmentNavega.check(R.id.ranking_bt_inicio);
			   ProgressDialog pg = ProgressDialog.show(this, "", getString(R.string.text_ranking_loading));
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("email",GlobalBean.getUsuario().getEmail()));
				params.add(new BasicNameValuePair("tipo","GENERAL"));
				params.add(new BasicNameValuePair("aplicacion", GlobalBean.getAplicacion()));
				params.add(new BasicNameValuePair("token", GlobalBean.getUsuario().getToken()));
				String url = GlobalBean.getUriMyPos();
				GlobalBean.d("Cargando my page "+ url);
				// Same handler and action as onCreate, so the reply for each kind is parsed
				// identically.
				HiloHtml hh = new HiloHtml(pg,RankingActivity.this,handler,url,params,MensajeHilo.MYPOS);
				hh.start();
		}else if(checkedId==R.id.ranking_bt_top_local){
			   tipo=1;
			   
			   segmentNavega.check(R.id.ranking_bt_inicio);
			   ProgressDialog pg = ProgressDialog.show(this, "", getString(R.string.text_ranking_loading));
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("email",GlobalBean.getUsuario().getEmail()));
				params.add(new BasicNameValuePair("tipo","PAIS"));
				// The country ranking adds the user's country code to the request.
				params.add(new BasicNameValuePair("pais",GlobalBean.getUsuario().getCodPais()));
				params.add(new BasicNameValuePair("aplicacion", GlobalBean.getAplicacion()));
				params.add(new BasicNameValuePair("token", GlobalBean.getUsuario().getToken()));
				String url = GlobalBean.getUriMyPos();
				GlobalBean.d("Cargando my page "+ url);
				HiloHtml hh = new HiloHtml(pg,RankingActivity.this,handler,url,params,MensajeHilo.MYPOS);
				hh.start();
		}else if(checkedId==R.id.ranking_bt_top_provincia){
			   tipo=2;
			   
			   segmentNavega.check(R.id.ranking_bt_inicio);
			   ProgressDialog pg = ProgressDialog.show(this, "", getString(R.string.text_ranking_loading));
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("email",GlobalBean.getUsuario().getEmail()));
				params.add(new BasicNameValuePair("tipo","PROVINCIA"));
				params.add(new BasicNameValuePair("pais",GlobalBean.getUsuario().getCodPais()));
				// The province ranking sends both country and province, taken from the user's
				// city.
				params.add(new BasicNameValuePair("provincia", GlobalBean.getUsuario().getCiudad()));
				params.add(new BasicNameValuePair("aplicacion", GlobalBean.getAplicacion()));
				params.add(new BasicNameValuePair("token", GlobalBean.getUsuario().getToken()));
				String url = GlobalBean.getUriMyPos();
				GlobalBean.d("Cargando my page "+ url);
				HiloHtml hh = new HiloHtml(pg,RankingActivity.this,handler,url,params,MensajeHilo.MYPOS);
				hh.start();
		}else if(checkedId==R.id.ranking_bt_top_offline){
			   tipo=5;
			   
			   segmentNavega.check(R.id.ranking_bt_inicio);
			   ProgressDialog pg = ProgressDialog.show(this, "", getString(R.string.text_ranking_loading));
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("email",GlobalBean.getUsuario().getEmail()));
				params.add(new BasicNameValuePair("tipo","OFFLINE"));
				params.add(new BasicNameValuePair("aplicacion", GlobalBean.getAplicacion()));
				params.add(new BasicNameValuePair("token", GlobalBean.getUsuario().getToken()));
				String url = GlobalBean.getUriMyPos();
				GlobalBean.d("Cargando my page "+ url);
				HiloHtml hh = new HiloHtml(pg,RankingActivity.this,handler,url,params,MensajeHilo.MYPOS);
				hh.start();
		}else if(checkedId==R.id.ranking_bt_top_facebook_friends){
			   tipo=4;
			   
			   segmentNavega.check(R.id.ranking_bt_inicio);
			   ProgressDialog pg = ProgressDialog.show(this, "", getString(R.string.text_ranking_loading));
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("email",GlobalBean.getUsuario().getEmail()));
				params.add(new BasicNameValuePair("tipo","AMIGOS"));
				params.add(new BasicNameValuePair("aplicacion", GlobalBean.getAplicacion()));
				// The friends ranking sends the user's numeric id as the amigos value.
				params.add(new BasicNameValuePair("amigos",Integer.toString(GlobalBean.getUsuario().getId())));
				params.add(new BasicNameValuePair("token", GlobalBean.getUsuario().getToken()));
				String url = GlobalBean.getUriMyPos();
				GlobalBean.d("Cargando my page "+ url);
				HiloHtml hh = new HiloHtml(pg,RankingActivity.this,handler,url,params,MensajeHilo.MYPOS);
				hh.start();
		}
		
	} else if (group == segmentNavega) {
		// These buttons use myPage, myPageGeneralTotal and tipo from the last parsed reply; with
		// the default total of 1 each button opens the single page 0.
		if(checkedId==R.id.ranking_bt_fin){
			GlobalBean.d("Fin");
			// The view flow's pages start at 0, so the last of myPageGeneralTotal pages is one less.
			recargaLista(myPageGeneralTotal-1,tipo,myPageGeneralTotal);
		}else if(checkedId==R.id.ranking_bt_inicio){
			GlobalBean.d("Inicio");
			recargaLista(0,tipo,myPageGeneralTotal);
		}else if(checkedId==R.id.ranking_bt_propio){
			GlobalBean.d("Bt propio");
			// Opens the list at the player's own page, for example page 1 when the reply said page
			// 2.
			recargaLista(myPage,tipo,myPageGeneralTotal);
		}
	}
	
	
	
}
@Override
protected void onPause() {
	super.onPause();
	// GCMIntentService.other_activity refers to this activity only between onResume and onPause.
	GCMIntentService.other_activity = null;
}

@Override
protected void onResume() {
	super.onResume();	
	GCMIntentService.other_activity = this;
	// Each time the screen comes to the front, a screen view is sent to analytics under this name.
	mTracker.setScreenName("Pantalla~RankingActivity");
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
}


}
