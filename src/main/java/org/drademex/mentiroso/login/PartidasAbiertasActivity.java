/*
 * Shows the open games offered by the game servlet, lets the player join one, and asks the server
 * to create a quick open game for normal or coin play. Every refresh (on resume, on a header tap
 * and on pull-to-refresh) runs RefrescaPartidasAbiertasTask, which posts ACTION 7, parses the
 * pipe-separated reply lines into maps and hands them to PartidasAbiertasAdapter. Joining goes
 * through apuntarsePartida, which records the game's billing flag in esConComplementos before
 * running apuntaPartidaTask (ACTION 8). The two quick-game buttons run enviaCreaPartidaTask
 * (ACTION 9). The create and join tasks share the ProgressDialog pg, and their success dialogs
 * close this screen.
 */
package org.drademex.mentiroso.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.drademex.mentiroso.AnalyticsApplication;
import org.drademex.mentiroso.Dimension;
import org.drademex.mentiroso.GCMIntentService;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.tienda.TiendaActivity;
import org.drademex.mentiroso.util.ConnectionException;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.listview.PartidasAbiertasAdapter;
import org.drademex.mentiroso.util.listview.Utility;
import org.drademex.mentiroso.util.manager.AdManager;
import org.drademex.mentiroso.util.manager.ConnectionManager;
import org.drademex.mentiroso.util.manager.HelpManager;
import org.drademex.mentiroso.util.manager.SoundManager;
import org.apache.http.message.BasicNameValuePair;

public class PartidasAbiertasActivity extends Activity implements View.OnClickListener  {
	
	/**
	 * One dialog shared by the create and join tasks, shown in their onPreExecute and dismissed on
	 * a reply or a connection error. The create task overwrites its message, so after a create the
	 * join task shows the creating-game text instead of the one set here.
	 */
	ProgressDialog pg;
	/**
	 * Its refresh listener calls refrescaLista. The refresh task's onPostExecute calls
	 * onRefreshComplete to stop the pull indicator, whatever the result.
	 */
	PullToRefreshScrollView mPullRefreshScrollView;	
	ScrollView mScrollView;
	private Tracker mTracker;
	/**
	 * Visible only while a refresh runs, swapped in place with the btnrefrescar view.
	 */
	ProgressBar progressbar;
	ListView partidasAbiertas;
	/**
	 * Set by apuntarsePartida and read only by apuntaPartidaTask.onPostExecute, where it chooses
	 * the plural coin label. enviaCreaPartidaTask declares its own field of the same name, which
	 * hides this one inside that task.
	 */
	boolean esConComplementos = false;
	private Dimension dim;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.partidasabiertas);
		
		// Built with zero sizes and the app resources, then passed to every new
		// PartidasAbiertasAdapter.
		dim = new Dimension(0, 0, getResources());
		
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		progressbar.setOnClickListener(this);    		
		
		// Starts with the joining text. enviaCreaPartidaTask replaces it with the creating text
		// before it shows the dialog.
		pg = new ProgressDialog(this);
		pg.setMessage(getString(R.string.text_apuntando_game));
		
		Typeface font = GlobalBean.getFont();
		TextView txtCabecera = (TextView) findViewById(R.id.cabecerapartidasabiertas);
		TextView txtRapidaCoin = (TextView) findViewById(R.id.txtshop_abiertas_coin);					
		TextView txtRapida = (TextView) findViewById(R.id.txtshop_abiertas);			
		
		ImageView imgCrea = (ImageView) findViewById(R.id.btnrapida_abiertas);
		ImageView imgCreaCoin = (ImageView) findViewById(R.id.btnrapida_coin);
		imgCrea.setOnClickListener(this);
		imgCreaCoin.setOnClickListener(this);
		
		txtRapida.setOnClickListener(this);
		txtRapidaCoin.setOnClickListener(this);
		
		txtCabecera.setTypeface(font);
		txtCabecera.setOnClickListener(this);
		
		partidasAbiertas = (ListView)findViewById(R.id.lista_partidasabiertas);
		
		// The help overlay is shown on creation and again in onRestart.
		HelpManager hm = new HelpManager(this);
		hm.show();
		
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // A pull runs the same refresh as the header tap and onResume.
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {        		
				refrescaLista();
			}
		});        
        mScrollView = mPullRefreshScrollView.getRefreshableView();
				
		// Get tracker.
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
	}
	
	/**
	 * Each call starts a new task. The single empty-string argument is ignored by doInBackground.
	 */
	public void refrescaLista() {
		RefrescaPartidasAbiertasTask task = new RefrescaPartidasAbiertasTask();						    	        
        task.execute(new String[] {""});			
	}
	
	/**
	 * Only the exact, case-sensitive string "true" marks a coin game. The empty string that the
	 * refresh stores when field 12 is missing leaves the flag false. The flag is stored on the
	 * activity before the task starts, so it is already in place when onPostExecute reads it.
	 */
	public void apuntarsePartida(String id_partida, String billing_comp) {
		if (billing_comp.equals("true")){
			esConComplementos = true;
		}
		else{
			esConComplementos=false;
		}
		apuntaPartidaTask task = new apuntaPartidaTask();	    	        
        task.execute(new String[] {id_partida});			
	}
	
	@Override
	public void onClick(View v) {
		
		// The click sound plays before the switch, so every registered view makes it, including
		// views with no case here.
		GlobalBean.getSoundManager().playSound(SoundManager.PULSABOTON);
		
		
		switch (v.getId()){
			case R.id.cabecerapartidasabiertas:
				refrescaLista();
			break;
			
			// A quick normal game is refused while GlobalBean.numPartidasRapidas is above zero.
			// The dialog's OK button only closes it.
			case R.id.btnrapida_abiertas:
			case R.id.txtshop_abiertas:
                //Partidas abiertas Normal
                if (GlobalBean.numPartidasRapidas>0){
                	String partidasrapidas = getString(R.string.limite_partidasrapidas);							
					AlertDialog alertDialog = new AlertDialog.Builder(PartidasAbiertasActivity.this)
					.create();
					
					alertDialog.setMessage(partidasrapidas);
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {									
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					alertDialog.show();
                }
                else{
                	// The point ceiling is the player's points rounded down to a hundred, plus
                	// 1000. For example, 1234 points gives 12, then (12+10)*100 = 2200.
                	int punTop = GlobalBean.getUsuario().getPuntos()/100;
    				punTop = (punTop+10)*100;
                    enviaCreaPartidaTask task = new enviaCreaPartidaTask();
                    // Seven arguments: empty opponent, move time 30, scoring on, MIN 1000, MAX
                    // punTop, ASISTIR "AV" and billing "false". Because there are more than four,
                    // the task sends ACTION 9.
                    task.execute(new String[]{"", Integer.toString(30), Boolean.toString(true), "1000", punTop+"", "AV", "false"});
                }
			break;                		

			// Same limit check and point ceiling as the normal quick game. Only the seventh
			// argument differs, and it sends billing "true".
			case R.id.btnrapida_coin:
			case R.id.txtshop_abiertas_coin:
                //Partidas abiertas para coins
                if (GlobalBean.numPartidasRapidas>0){
                	String partidasrapidas = getString(R.string.limite_partidasrapidas);							
					AlertDialog alertDialog = new AlertDialog.Builder(PartidasAbiertasActivity.this)
					.create();
					
					alertDialog.setMessage(partidasrapidas);
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {									
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					alertDialog.show();
                }
                else{
                	int punTop = GlobalBean.getUsuario().getPuntos()/100;
    				punTop = (punTop+10)*100;
                    enviaCreaPartidaTask task = new enviaCreaPartidaTask();
                    task.execute(new String[]{"", Integer.toString(30), Boolean.toString(true), "1000", punTop+"", "AV", "true"});
                }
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
	protected void onPause() {
		super.onPause();
		// The activity is registered with GCMIntentService.other_activity in both onPause and
		// onResume, so the service keeps a reference to it after it leaves the foreground.
		GCMIntentService.other_activity=this;
	}

	@Override
	protected void onResume() {		
		super.onResume();		
		// The list reloads on every resume, so it is fresh when the player returns from the shop
		// or from a game.
		refrescaLista();
		GCMIntentService.other_activity=this;
		
		// Set screen name.
		mTracker.setScreenName("Pantalla~PartidasAbiertasActivity");
		// Send a screen view.
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());			
	}
	
	public void onRestart(){
		
		super.onRestart();
		
		// Repeats the help overlay from onCreate each time the activity comes back from being
		// stopped.
		HelpManager hm = new HelpManager(this);
		hm.show();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		GlobalBean.d("onActivityResult and resultCode = "+resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 10 from a child activity closes this screen too. Any other code leaves
		// it open.
		if (resultCode == 10){
			finish();
		}
	}
	
	private class RefrescaPartidasAbiertasTask
	extends
	AsyncTask<String, Integer, ArrayList<HashMap<String, String>>> {

		@Override
		protected void onPreExecute() {
			// The refresh button stays hidden until onPostExecute, which restores it even when the
			// request failed.
			progressbar.setVisibility(View.VISIBLE);	
			(findViewById(R.id.btnrefrescar)).setVisibility(View.INVISIBLE);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				String... urls) {
			ConnectionManager cm = new ConnectionManager(PartidasAbiertasActivity.this);


			ArrayList<HashMap<String, String>> partidasAbiertas = new ArrayList<HashMap<String, String>>();
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// ACTION 7 asks for the open games, authenticated with the user id, token and email.
			params.add(new BasicNameValuePair("ACTION", "7"));
			params.add(new BasicNameValuePair("ID", Integer.toString(GlobalBean
					.getUsuario().getId())));
			params.add(new BasicNameValuePair("token", GlobalBean.getUsuario().getToken()));
			params.add(new BasicNameValuePair("email", GlobalBean.getUsuario().getEmail()));

			try {
				//Obtenemos la lista de partidas abiertas
				List<String> ls = cm.postDataList(GlobalBean.getUriGameServlet(),
						params);

				Iterator<String> it = ls.iterator();
				while (it.hasNext()) {
					String str = it.next();
					GlobalBean.d("Refresca Linea:"+str);

					// Blank lines add no entry.
					if (str.trim().length() == 0)
						continue;

					HashMap<String, String> dato = new HashMap<String, String>();

					// Maintenance lines add no entry. A reply holding only them therefore ends as
					// the EMPTY placeholder below.
					if (!str.trim().equals("MAINTENANCE_MODE")) {

						// The split is on a literal pipe, and Java drops trailing empty fields.
						// Fields 0 to 10 are required: a shorter line throws
						// ArrayIndexOutOfBoundsException, which is caught for that line alone, so
						// its map is never added and the loop continues.
						String[] resultados = str.split("\\|");
						try {

							dato.put("ID_PARTIDA", resultados[0]);							
							dato.put("ID_OPO", resultados[1]);
							dato.put("NOMBRE", resultados[2]);
							dato.put("APELLIDO1", resultados[3]);
							dato.put("APELLIDO2", resultados[4]);
							dato.put("PAIS", resultados[5]);
							dato.put("PUNTOS", resultados[6]);
							dato.put("TIME", resultados[7]);
							dato.put("TIEMPOMOVIMIENTO", resultados[8]);
							dato.put("PUNTUA", resultados[9]);
							dato.put("ASISTIR", resultados[10]);
							// Optional fields 11 to 13 become empty strings when missing. That
							// includes trailing empty fields removed by split: a line ending
							// "...|1||" has 11 fields, so IDFACEBOOK, BILLING_COMP and ID_PERFIL
							// are all "".
							if (resultados.length>11){
								dato.put("IDFACEBOOK", resultados[11]);
							}
							else
								dato.put("IDFACEBOOK", "");					
							dato.put("BILLING_COMP", resultados.length>12 ? resultados[12] : "");
							dato.put("ID_PERFIL", resultados.length>13 ? resultados[13] : "");
							
							partidasAbiertas.add(dato);

							GlobalBean.d("Prueba log "+str);
						} catch (ArrayIndexOutOfBoundsException e) {
							GlobalBean.d(e.toString());
						}
					}
				}
				// The adapter always receives at least one row. When nothing parsed, the single
				// row has ID_PARTIDA "EMPTY" and no other keys.
				if (partidasAbiertas.isEmpty()){
					GlobalBean.d("EMPTY");
					HashMap<String, String> dato = new HashMap<String, String>();
					dato.put("ID_PARTIDA", "EMPTY");
					partidasAbiertas.add(dato);
				}
			} catch (ConnectionException e) {
				pg.dismiss();
				partidasAbiertas = null;			
			}			
			return partidasAbiertas;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> values) {

			if (values != null){						
				// Each successful refresh builds a new adapter that is also the item click
				// listener. The height is recomputed only after setAdapter, because it depends on
				// the new rows.
				PartidasAbiertasAdapter adapterPA = new PartidasAbiertasAdapter(PartidasAbiertasActivity.this, values, dim);
				partidasAbiertas.setAdapter(adapterPA);
				partidasAbiertas.setOnItemClickListener(adapterPA);
				partidasAbiertas.setDivider(null);
				Utility.setListViewHeightBasedOnChildren(partidasAbiertas);
			}

			progressbar.setVisibility(View.INVISIBLE);		
			(findViewById(R.id.btnrefrescar)).setVisibility(View.VISIBLE);
			// Call onRefreshComplete when the list has been refreshed.    		
			mPullRefreshScrollView.onRefreshComplete();
		}
	}
	
	private class enviaCreaPartidaTask extends AsyncTask<String, Integer, String> {
	    /**
	     * Set in doInBackground from datos[6] and read in onPostExecute. AsyncTask runs
	     * onPostExecute after doInBackground returns, so the value is already there.
	     */
	    boolean esConComplementos = false;
		
		@Override
	    protected void onPreExecute() {
	    	// Overwrites the shared dialog's message. That text stays for later join attempts.
	    	pg.setMessage(getString(R.string.text_creating_game));
	        pg.show();
	    }

	    @Override
	    protected String doInBackground(String... datos){
	    	ConnectionManager cm = new ConnectionManager(PartidasAbiertasActivity.this);
	    	
	    	
	    	
	        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	        // Four or fewer arguments send ACTION 4, a challenge to the opponent in datos[0]. More
	        // than four send ACTION 9, an open game with MIN/MAX point limits. Both paths then
	        // read datos[6], so callers must pass seven values, as onClick does.
	        if (datos.length<=4) {
		        params.add(new BasicNameValuePair("ACTION", "4"));
		        params.add(new BasicNameValuePair("ID",Integer.toString(GlobalBean.getUsuario().getId())));
		        params.add(new BasicNameValuePair("OPO",datos[0]));    
		        params.add(new BasicNameValuePair("TIMEMOVE", datos[1]));
		        params.add(new BasicNameValuePair("PUNTUA", datos[2]));
		        params.add(new BasicNameValuePair("ASISTIR", datos[3]));
	        }
	        else {
		        params.add(new BasicNameValuePair("ACTION", "9"));
		        params.add(new BasicNameValuePair("ID",Integer.toString(GlobalBean.getUsuario().getId())));
		        params.add(new BasicNameValuePair("TIMEMOVE", datos[1]));
		        params.add(new BasicNameValuePair("PUNTUA", datos[2]));
		        params.add(new BasicNameValuePair("MIN", datos[3]));
		        params.add(new BasicNameValuePair("MAX", datos[4]));
		        params.add(new BasicNameValuePair("ASISTIR", datos[5]));
	        }
	        params.add(new BasicNameValuePair("BILLING_COMP", datos[6]));
	        esConComplementos = "true".equals(datos[6]);
		    params.add(new BasicNameValuePair("token",GlobalBean.getUsuario().getToken()));
		    params.add(new BasicNameValuePair("email",GlobalBean.getUsuario().getEmail()));
		    
			// Tells the server whether ads are showing, according to AdManager.
			if (AdManager.isShowingAds())
	        	params.add(new BasicNameValuePair("showAds", "YES"));
	        else
	        	params.add(new BasicNameValuePair("showAds", "NO"));
	        
	        String resultados;
	        
	        // datos[0] is empty for the quick games started from this screen.
	        GlobalBean.d("Solicitud de creacion de partida desde partidas abiertas: "+datos[0]);
	        try {
				resultados = cm.postData(GlobalBean.getUriGameServlet(), params);
			} catch (ConnectionException e) {
				pg.dismiss();
				resultados=null;			
			}					
	        return resultados;              
	    }

	    @Override
	    protected void onPostExecute(String resultados) {
	    	if (resultados != null){
	    		// The reply is pipe-separated, and its first field is the status.
	    		String[] ret = resultados.split("\\|");
	    		GlobalBean.d("El servidro devuelve:"+ret[0]);
		    	pg.dismiss();
		    	// On OK with billing active, the local coin balance drops by
		    	// GlobalBean.getPrecioApuntaPartida in both branches. The only difference is that
		    	// coin games get a plural "s" on the coin label. The OK button closes this screen.
		    	if (ret[0].trim().equals("OK")){	    		
		    		String creapartida_exito= getString(R.string.creapartida_exito);
		    		
		    		if (esConComplementos && GlobalBean.getUsuario().getBilling().isBilling()){
						GlobalBean.getUsuario().getBilling().decrementaCoins(GlobalBean.getPrecioApuntaPartida());
						creapartida_exito+="\n\n"+getString(R.string.bil_coste)+" "+GlobalBean.getPrecioApuntaPartida()+
								" "+getString(R.string.bil_coin)+"s";
					}						
					else{
						if (GlobalBean.getUsuario().getBilling().isBilling()){
							GlobalBean.getUsuario().getBilling().decrementaCoins(GlobalBean.getPrecioApuntaPartida());
							creapartida_exito+="\n\n"+getString(R.string.bil_coste)+" "+GlobalBean.getPrecioApuntaPartida()+
									" "+getString(R.string.bil_coin);
						}
					}	
                   
                    
					AlertDialog alertDialog = new AlertDialog.Builder(PartidasAbiertasActivity.this).create();
					alertDialog.setMessage(creapartida_exito);
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					      public void onClick(DialogInterface dialog, int which) {
					    	  finish();
					      }
					});
					alertDialog.show();
		    		
		    	} 
		    	else if (ret[0].trim().equals("KO") && ret[1].trim().equals("NOT_SALDO")){
		    		AlertDialog alertDialog = new AlertDialog.Builder(PartidasAbiertasActivity.this).create();
	                alertDialog.setTitle(getString(R.string.app_name));
	                alertDialog.setMessage(getString(R.string.bil_not_coin));
	                alertDialog.setButton2(getString(R.string.tienda),
	                        new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog,
	                                                int which) {
	                                Intent intent = new Intent(PartidasAbiertasActivity.this, TiendaActivity.class);
	                                startActivity(intent);
	                            }
	                });
	                alertDialog.setIcon(R.drawable.shop);
	                alertDialog.show();
		    	}
		    	else if (ret[0].trim().equals("MAX_PAR_X_USU")){
		    		
		    		AlertDialog alertDialog = new AlertDialog.Builder(PartidasAbiertasActivity.this).create();
		            alertDialog.setTitle(getString(R.string.app_name));
		            alertDialog.setMessage(getString(R.string.creapartida_limite));
		            alertDialog.setButton(getString(R.string.yes),
		                    new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog,
		                                            int which) { 
		                        	//Inicio de tienda
		                            finish();
		                            finish();       
		                            Intent intent = new Intent(PartidasAbiertasActivity.this, TiendaActivity.class);
	                                startActivity(intent);
		                        }
		            });
		            alertDialog.setButton2(getString(R.string.No),
		                    new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog,
		                                            int which) {
		                        }
		            });
		            alertDialog.setIcon(R.drawable.ic_launcher);
		            alertDialog.show();
		    	}
		    	else{
		          // Any other status is shown raw in a toast, and the screen stays open.
		          Toast.makeText(PartidasAbiertasActivity.this, "ERROR: "+ret[0], Toast.LENGTH_LONG).show();
		        }
		    }   
	    }
	}
	
	private class apuntaPartidaTask
    extends
    AsyncTask<String, Integer, String> {

        @Override
	    protected void onPreExecute() {	    	
	          // Shows the shared dialog with whatever message it last had.
	          pg.show();
	    }

        @Override
    protected String doInBackground(String... datos) {
    	ConnectionManager cm = new ConnectionManager(PartidasAbiertasActivity.this);
    	
    	

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // ACTION 8 joins the game whose id is in datos[0].
        params.add(new BasicNameValuePair("ACTION", "8"));
        params.add(new BasicNameValuePair("ID",Integer.toString(GlobalBean.getUsuario().getId())));
        params.add(new BasicNameValuePair("PARTIDA",datos[0]));
        params.add(new BasicNameValuePair("token",GlobalBean.getUsuario().getToken()));
        params.add(new BasicNameValuePair("email",GlobalBean.getUsuario().getEmail()));
        
        String resultados = null;
        
        if (AdManager.isShowingAds())
        	params.add(new BasicNameValuePair("showAds", "YES"));
        else
        	params.add(new BasicNameValuePair("showAds", "NO"));
        
        try {
			resultados = cm.postData(GlobalBean.getUriGameServlet(), params);
			GlobalBean.d(resultados);	
			// The game id is appended after a pipe so that index 1 always exists. For example,
			// "KO|NOT_SALDO" becomes "KO|NOT_SALDO|57" and is read as no balance. A bare "KO"
			// becomes "KO|57", matches nothing and falls through to a refresh.
			resultados = resultados+"|"+datos[0];
		} catch (ConnectionException e) {
			pg.dismiss();
			resultados = null;
		}	
                
        return resultados;              
    }

        @Override
    protected void onPostExecute(String values) {
    	if (values != null){
    		
    		String[] resultados = values.split("\\|");
    		
	    	pg.dismiss();
	    	// Coins are deducted locally only when billing is active and the price is above zero.
	    	// The cost text is still added when the price is zero. OK sets result code 0 and then
	    	// finishes, so the caller's onActivityResult sees 0.
	    	if (resultados[0].trim().equals("OK")){
	    		String creapartida_exito= getString(R.string.text_apuntado_game);
	    		
	    		if (esConComplementos && GlobalBean.getUsuario().getBilling().isBilling()){
					if (GlobalBean.getPrecioApuntaPartida()>0) {
						GlobalBean.getUsuario().getBilling().decrementaCoins(GlobalBean.getPrecioApuntaPartida());
					}
					creapartida_exito+="\n\n"+getString(R.string.bil_coste)+" "+GlobalBean.getPrecioApuntaPartida()+
							" "+getString(R.string.bil_coin)+"s";
				}						
				else{
					if (GlobalBean.getUsuario().getBilling().isBilling()){
						if (GlobalBean.getPrecioApuntaPartida()>0) {
							GlobalBean.getUsuario().getBilling().decrementaCoins(GlobalBean.getPrecioApuntaPartida());
						}
						creapartida_exito+="\n\n"+getString(R.string.bil_coste)+" "+GlobalBean.getPrecioApuntaPartida()+
								" "+getString(R.string.bil_coin);
					}
				}
                                
				AlertDialog alertDialog = new AlertDialog.Builder(PartidasAbiertasActivity.this).create();
				alertDialog.setMessage(creapartida_exito);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int which) {
				    	  Intent intent = new Intent();
				    	  setResult(0, intent);
				    	  finish();
				      }
				});
				alertDialog.show();
	    		
	    	} else if (resultados[0].trim().equals("MAX_PAR_X_USU")){    			
    			
	    		AlertDialog alertDialog = new AlertDialog.Builder(PartidasAbiertasActivity.this).create();
	            alertDialog.setTitle(getString(R.string.app_name));
	            alertDialog.setMessage(getString(R.string.creapartida_limite));
	            alertDialog.setButton(getString(R.string.yes),
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog,
	                                            int which) { 
	                        	//Inicio de tienda
	                            finish();
	                            finish();       
	                            Intent intent = new Intent(PartidasAbiertasActivity.this, TiendaActivity.class);
                                startActivity(intent);
	                        }
	            });
	            alertDialog.setButton2(getString(R.string.No),
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog,
	                                            int which) {
	                            finish();
	                        }
	            });
	            alertDialog.setIcon(R.drawable.ic_launcher);
	            alertDialog.show();

    		
    	} else if (resultados[0].trim().equals("MAX_PAR_RENDIDAS")){    			
    			
    		// MAX_PAR_RENDIDAS only informs the player. Accepting closes the dialog and keeps the
    		// list open.
    		AlertDialog alertDialog = new AlertDialog.Builder(PartidasAbiertasActivity.this).create();
	        alertDialog.setTitle(getString(R.string.app_name));
	        alertDialog.setMessage(getString(R.string.creapartida_limite_rendidas));
	        alertDialog.setButton2(getString(R.string.user_accept_label),
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog,
	                                        int which) {
	                    }
	        });
	        alertDialog.setIcon(R.drawable.ic_launcher);
	        alertDialog.show();
     		
	    } else if (resultados[0].trim().equals("KO") && resultados[1].trim().equals("NOT_SALDO")){
    		// Unlike the create task, the shop button here also closes this screen.
    		AlertDialog alertDialog = new AlertDialog.Builder(PartidasAbiertasActivity.this).create();
            alertDialog.setTitle(getString(R.string.app_name));
            alertDialog.setMessage(getString(R.string.bil_not_coin));
            alertDialog.setButton2(getString(R.string.tienda),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) { 
                            finish();
                            finish();       
                            Intent intent = new Intent(PartidasAbiertasActivity.this, TiendaActivity.class);
                            startActivity(intent);
                        }
            });
            alertDialog.setIcon(R.drawable.shop);
            alertDialog.show();
    	}
	    	
	    	
	    	else{	    		
	    		// Any other status, such as a game no longer available, reloads the list instead
	    		// of showing a message.
	    		refrescaLista();
	    	}
	    	
    	}    	    	
    }       
	}

}
