/*
 * Shows the player's mailbox of coin messages, or, when the NOJUEGA extra is "Y", a list of
 * friends who don't play, and lets the player tick rows and accept them. Each row is a HashMap
 * with the keys id, nombre, tag, idfacebook and selected. The list is shared with
 * VerMensajesAdapter, whose checkboxes and this activity's select-all control both write the
 * selected flag. On accept, selected coin requests go first through a Facebook request dialog
 * whose completion runs EnviaMensajeTask, and selected gifts are accepted through AceptarCoinsTask
 * only after its OK reply; with no requests selected, gifts go straight to AceptarCoinsTask. The
 * g-prefixed fields carry the selected lists across the asynchronous dialog.
 */
package org.drademex.mentiroso.buzon;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sromku.simple.fb.SimpleFacebook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.drademex.mentiroso.AnalyticsApplication;
import org.drademex.mentiroso.GCMIntentService;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.util.ConnectionException;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.StringUtil;
import org.drademex.mentiroso.util.manager.ConnectionManager;
import org.drademex.mentiroso.util.manager.MensajesManager;
import org.drademex.mentiroso.util.paneles.EligeFacebookActivity;
import org.drademex.mentiroso.util.thread.ErrorBean;
import org.drademex.mentiroso.util.thread.ErrorHilo;
import org.apache.http.message.BasicNameValuePair;

public class MensajesActivity extends Activity implements View.OnClickListener {

	private ListView listview;
	CheckBox chk_marcar_todos;
	private Tracker mTracker;
	
	private String TAG="pruebaFacebook";

	/**
	 * Comma-terminated Facebook ids (gPedirCoins, gDarCoins) and message ids (gIdsPedirCoins,
	 * gIdsDarCoins) are saved in onClick before the request dialog opens, so the dialog listener
	 * and EnviaMensajeTask can read them after it closes; an empty string means nothing to send.
	 */
	String gPedirCoins="";
	String gIdsPedirCoins="";
	String gDarCoins="";
	String gIdsDarCoins="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mensajes_activity);
		
		Typeface font=GlobalBean.getFont();
		
		TextView txtCabChat=(TextView) findViewById(R.id.chat_cabecera);
		txtCabChat.setTypeface(font);
		
		chk_marcar_todos=(CheckBox)findViewById(R.id.chk_marcar_todos);
		TextView lbl_marcar=(TextView)findViewById(R.id.lbl_marcar_todos);
		ImageView img_cerrar=(ImageView) findViewById(R.id.img_cerrar);
		img_cerrar.setOnClickListener(this);
		chk_marcar_todos.setOnClickListener(this);
		lbl_marcar.setOnClickListener(this);
		Button aceptarButton=(Button) findViewById(R.id.msg_aceptar);
		aceptarButton.setOnClickListener(this);
		// An empty list until the messages or friends load, so marking or accepting before finds no row.
		listview=(ListView) findViewById(R.id.msg_listview);
		listview.setAdapter(new VerMensajesAdapter(this, new ArrayList<HashMap<String, String>>()));
		
		// Only the exact value "Y" picks the friends list; a missing extra gives null and falls
		// through to the mailbox.
		String noJuegan=getIntent().getStringExtra("NOJUEGA");
		if ("Y".equals(noJuegan)) {
			VerAmigosNoJueganTask nj=new VerAmigosNoJueganTask();
			nj.execute();
			txtCabChat.setText(getString(R.string.amigos_no_juegan));
		} else {
			VerMensajesTask vt=new VerMensajesTask();
			vt.execute();
		}
		
		
		// mTracker must be set here because onResume, which follows onCreate, sends a screen hit
		// through it.
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
    	mTracker = application.getDefaultTracker();
	}
	
	/**
	 * Runs when the Facebook request dialog closes: an error or cancel is only reported through
	 * ErrorHilo and leaves the list as it is, while a reply carrying a "request" id sends the
	 * saved request ids to the server.
	 */
	WebDialog.OnCompleteListener onCompleteListener = new WebDialog.OnCompleteListener() {

        public void onComplete(Bundle values, FacebookException error) {
            if (error != null) {
                if (error instanceof FacebookOperationCanceledException) {
                	ErrorHilo errMgr=new ErrorHilo(new ErrorBean("0", "MENSAJESACTIVITY", "DARCOINS", "RETORNO: " + "FacebookOperationCanceledException", Arrays.toString(Thread.currentThread().getStackTrace())));
                	errMgr.start();
                } 
                else { 
                	ErrorHilo errMgr=new ErrorHilo(new ErrorBean("0", "MENSAJESACTIVITY", "DARCOINS", "RETORNO: " + "ELSE", Arrays.toString(Thread.currentThread().getStackTrace())));
                	errMgr.start();
                }
            } else { 
                final String requestId = values.getString("request");
                // A completed dialog without a request id sends nothing, so saved gifts are not
                // accepted either.
                if (requestId != null) {
                	EnviaMensajeTask env=new EnviaMensajeTask();
                	// Passes the message ids of the selected request rows as the optional fourth
                	// argument; it is empty when all of them are friends-list rows.
                	env.execute(""+GlobalBean.getUsuario(0).getId(), gPedirCoins, "tag_dar_coins", gIdsPedirCoins);
                }
            }   
        }

    };

    SimpleFacebook.OnInviteListener onInviteListener = new SimpleFacebook.OnInviteListener() {

        @Override
        public void onException(Throwable throwable) {
        }

        @Override
        public void onFail(String reason) {
        }

        @Override
        public void onComplete(List<String> invitedFriends, String requestId) {
        }

        @Override
        public void onCancel() {
            
        }
    };
    
	/**
	 * Copies the select-all checkbox state into every row's selected flag, which getView and the
	 * accept handler read. It also ticks the checkbox of the list child view at the same index as
	 * each row when one exists; rows without a child view pick up the flag the next time getView
	 * draws them.
	 */
	void cambiaSeleccion() {
		List lista=((VerMensajesAdapter)listview.getAdapter()).getData();
		Iterator itLista=lista.iterator();
		int index=0;
		boolean checked=chk_marcar_todos.isChecked();
		while (itLista.hasNext()) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> hsh=(HashMap<String, String>) itLista.next();
			hsh.put("selected", ""+checked);
			
			RelativeLayout itemLayout = (RelativeLayout)listview.getChildAt(index);
			if (itemLayout != null) {
				CheckBox cb = (CheckBox)itemLayout.findViewById(R.id.buscar_invite_check);
				if (cb != null) cb.setChecked(checked);
			}
			index++;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_cerrar:
			finish();
			break;
		case R.id.chk_marcar_todos:
			cambiaSeleccion();
			break;
		case R.id.lbl_marcar_todos:
			// The label toggles the checkbox by hand and then applies it, so tapping the text acts
			// like tapping the box.
			CheckBox cb=(CheckBox) findViewById(R.id.chk_marcar_todos);
			cb.setChecked(!cb.isChecked());
			cambiaSeleccion();
			break;
		case R.id.msg_aceptar:
			// Collects the rows whose selected value is the string "true". Any selected row sets
			// haSeleccionado, but only rows tagged tag_dar_coins or tag_pedir_coins go into the id
			// lists. For example, a selected gift row with idfacebook 11 and id 5 plus a selected
			// request row with idfacebook 22 and id 7 give darCoins "11,", idsDarCoins "5,",
			// pedirCoins "22," and idsPedirCoins "7,", each keeping its trailing comma.
			List lista=((VerMensajesAdapter)listview.getAdapter()).getData();
			Iterator itLista=lista.iterator();
			boolean haSeleccionado=false;
			String darCoins="";
			String idsDarCoins="";
			String pedirCoins="";
			String idsPedirCoins="";
			while (itLista.hasNext()) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> hsh=(HashMap<String, String>) itLista.next();
				String sel=hsh.get("selected");
				String tag=hsh.get("tag");
				String idM=hsh.get("id");
				String idFacebook=hsh.get("idfacebook");
				if ("true".equals(sel)) {
					haSeleccionado=true;
				}
				if ("true".equals(sel) && "tag_dar_coins".equals(tag)) {
					darCoins=darCoins+idFacebook+","; // Para facebook
					idsDarCoins=idsDarCoins+idM+","; // Para eliminar el mensaje
				} else if ("true".equals(sel) && "tag_pedir_coins".equals(tag)) {
					pedirCoins=pedirCoins+idFacebook+",";
					if (idM!=null) idsPedirCoins=idsPedirCoins+idM+","; // friends who don't play have no message
				}
			}
			if (!haSeleccionado) {
				Toast.makeText(this, getString(R.string.no_ha_seleccionado), Toast.LENGTH_LONG).show();
			} else if (! "".equals(pedirCoins)) {
				SimpleFacebook mSimpleFacebook = SimpleFacebook.getInstance(this);
				
				// Saved before the login check, so the values stay set even when the player is
				// asked to connect instead.
				gPedirCoins=pedirCoins;
				gIdsPedirCoins=idsPedirCoins;
				gDarCoins=darCoins;
				gIdsDarCoins=idsDarCoins;
				
				if (mSimpleFacebook != null && mSimpleFacebook.isLogin()) {

            	   	// The dialog text replaces XXX in toma_coins with the coin amount from
            	   	// GlobalBean, and onCompleteListener takes over when the dialog closes.
            	   	mSimpleFacebook.sendRequestDialog(pedirCoins, getString(R.string.toma_coins).replaceAll("XXX", ""+GlobalBean.getCoinsMensaje()), onCompleteListener);
				} else {
					// Without a Facebook login, a confirm dialog offers to open
					// EligeFacebookActivity; declining does nothing and keeps the list as it is.
					final MensajesManager msg=new MensajesManager(this);
					
					DialogInterface.OnClickListener yes=new DialogInterface.OnClickListener() {						
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							Intent intent = new Intent(MensajesActivity.this, EligeFacebookActivity.class);
							startActivity(intent);
						}
					};
					DialogInterface.OnClickListener no=new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
						}
					};
					msg.showConfirm(getString(R.string.amigos_conectate_a_facebook), getString(R.string.amigos_quieres_conectarte), yes, no);
				}
			} else if (! "".equals(darCoins)) { // Si se deben dar coins, paso por servidor AL FINAL
				// This path passes its lists straight to AceptarCoinsTask, so the saved gift
				// fields are emptied.
				gDarCoins="";
				gIdsDarCoins="";
            	
            	AceptarCoinsTask ac=new AceptarCoinsTask();
            	ac.execute(""+GlobalBean.getUsuario(0).getId(), darCoins, idsDarCoins);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Loads the mailbox from the server and swaps in an adapter over the parsed rows, showing the
	 * progress bar while it runs.
	 */
	private class VerMensajesTask extends AsyncTask<String, List, List>{
		ProgressBar pb;
		@Override
		protected void onPreExecute() {
			pb=(ProgressBar) findViewById(R.id.pbMensajes);
			pb.setVisibility(ProgressBar.VISIBLE);
		}

		@Override    
	    protected List doInBackground(String... param) {
			ConnectionManager cm=new ConnectionManager(MensajesActivity.this);
			List dev=new ArrayList();
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ACTION", "GETMENSAJES"));
			params.add(new BasicNameValuePair("id", Integer.toString(GlobalBean.getUsuario(0).getId())));
			
			String ret="";
			try {
				ret=cm.postData(GlobalBean.getUriMensajesServlet(), params);		
				if (ret != null && ret.startsWith("OK")) {
					String[] lista=ret.split("\\$");
					String[] listaInterna;
					for (int i=1; i<lista.length; i++) {
						HashMap hsh=new HashMap();
						listaInterna=lista[i].split("\\|");
						String tag=listaInterna[4];
						int cuanto=StringUtil.parseInt(listaInterna[5]);
						String strMensaje="";
						if ("tag_dar_coins".equals(tag)) {
							strMensaje=getString(R.string.dar_coins).replaceAll("XXX", ""+cuanto);
						} else if ("tag_pedir_coins".equals(tag)) {
							strMensaje=getString(R.string.pedir_coins).replaceAll("XXX", ""+cuanto);
						}
						hsh.put("id", listaInterna[0]);
						hsh.put("nombre", listaInterna[1]+" "+strMensaje);
						hsh.put("tag", tag);
						hsh.put("idfacebook", listaInterna[2]);
						dev.add(hsh);
					}
				} else {
					if (GlobalBean.isDebug()) {
						// The toast is posted with runOnUiThread because doInBackground runs off
						// the UI thread.
						MensajesActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(MensajesActivity.this, "ERROR", Toast.LENGTH_LONG).show();
							}
						});
					}
					ErrorHilo errMgr=new ErrorHilo(new ErrorBean("0", "TABLEROVIEW", "ENVIAMOVIMIENTOTASK", "RETORNO: " + ret, Arrays.toString(Thread.currentThread().getStackTrace())));
		        	errMgr.start();
				}
			} catch (ConnectionException e) {
			}
			
	        // A non-OK reply or a ConnectionException leaves dev empty, so an empty list is shown.
	        return dev;
	    }

	    @Override
	    protected void onPostExecute(List ret) {
	    	if (ret != null) {

	    		listview = (ListView) findViewById(R.id.msg_listview);
    	 
	    		// The adapter is also the item click listener, so tapping a row toggles its
	    		// selected flag.
	    		VerMensajesAdapter adapter = new VerMensajesAdapter(MensajesActivity.this, ret);
	    		listview.setOnItemClickListener(adapter);
	    		listview.setAdapter(adapter);
	    	} else {
	    		Toast.makeText(MensajesActivity.this, "ERROR: " + ret, Toast.LENGTH_LONG).show();
	    	}
			if (pb != null) {
				pb.setVisibility(ProgressBar.GONE);
			}
	    }
	}

	/**
	 * Loads the friends list; unlike VerMensajesTask, it never shows the progress bar and parses
	 * the reply on the UI thread.
	 */
	private class VerAmigosNoJueganTask extends AsyncTask<String, String, String> {
		ProgressBar pb;
		@Override
		protected void onPreExecute() {
			pb=(ProgressBar) findViewById(R.id.pbMensajes);
		}

		@Override    
	    protected String doInBackground(String... param) {
			ConnectionManager cm=new ConnectionManager(MensajesActivity.this);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ACTION", "GETAMIGOSNOJUEGAN"));
			params.add(new BasicNameValuePair("id", Integer.toString(GlobalBean.getUsuario(0).getId())));
			
			String ret=null;
			try {
				ret=cm.postData(GlobalBean.getUriAmigosServlet(), params);		
			} catch (ConnectionException e) {}
			
	        return ret;
	    }

	    @Override
	    protected void onPostExecute(String ret) {
	    	// Uses the same $ and | layout as the mailbox. Each row becomes a preselected
	    	// tag_pedir_coins row with a name and Facebook id but no id key, and the select-all
	    	// box is ticked to match.
	    	if (ret != null && ret.startsWith("OK")) {
	    		String[] lista=ret.split("\\$");
				String[] listaInterna;
				List<HashMap<String, String>> dev=new ArrayList<HashMap<String, String>>();
				for (int i=1; i<lista.length; i++) {
					HashMap<String, String> hsh=new HashMap<String, String>();
					listaInterna=lista[i].split("\\|");
					int cuanto=StringUtil.parseInt(listaInterna[5]);
					hsh.put("nombre", listaInterna[1]);
					hsh.put("tag", "tag_pedir_coins");
					hsh.put("idfacebook", listaInterna[2]);
					hsh.put("selected", "true");
					dev.add(hsh);
				}
	    		listview = (ListView) findViewById(R.id.msg_listview);
    	 
	    		VerMensajesAdapter adapter = new VerMensajesAdapter(MensajesActivity.this, dev);
	    		listview.setOnItemClickListener(adapter);
	    		listview.setAdapter(adapter);
	    		
	    		((CheckBox) findViewById(R.id.chk_marcar_todos)).setChecked(true);
	    	} else {
	    		// When GlobalBean.isDebug() is true, only the toast shows; otherwise the failure
	    		// is reported through ErrorHilo.
	    		if (GlobalBean.isDebug()) {
	    			Toast.makeText(MensajesActivity.this, "ERROR", Toast.LENGTH_LONG).show();
				} else {
					ErrorHilo errMgr=new ErrorHilo(new ErrorBean("0", "MENSAJESACTIVITY", "VerAmigosNoJueganTask", "RETORNO: " + ret, Arrays.toString(Thread.currentThread().getStackTrace())));
		        	errMgr.start();
				}
	    	}
			if (pb != null) {
				pb.setVisibility(ProgressBar.GONE);
			}
	    }
	}
	
	/**
	 * Sends the saved request ids to the server, then chains to AceptarCoinsTask for saved gifts
	 * or finishes the activity when there are none.
	 */
	private class EnviaMensajeTask extends AsyncTask<String, String, String> {
		ProgressBar pb;
		@Override
		protected void onPreExecute() {
			pb=(ProgressBar) findViewById(R.id.pbMensajes);
		}

		@Override    
	    protected String doInBackground(String... param) {
			ConnectionManager cm=new ConnectionManager(MensajesActivity.this);
			// Expects the user id, the Facebook ids and the tag, plus an optional fourth value of
			// message ids that defaults to an empty string.
			String id=param[0];
			String idsFacebook=param[1];
			String tag=param[2];
			String idsMsg="";
			if (param.length == 4) {
				idsMsg=param[3];
			}
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ACTION", "ENVIAMENSAJE"));
			params.add(new BasicNameValuePair("id", id));
			params.add(new BasicNameValuePair("idfacebook", idsFacebook));
			params.add(new BasicNameValuePair("tag", tag));
			params.add(new BasicNameValuePair("idsMsg", idsMsg));
			
			String ret=null;
			try {
				ret=cm.postDataPost(GlobalBean.getUriMensajesServlet(), params);		
			} catch (ConnectionException e) {}
			
	        // Null means the post threw ConnectionException.
	        return ret;
	    }

	    @Override
	    protected void onPostExecute(String ret) {
	    	if (ret != null && ret.startsWith("OK")) {
	    		// Accepting the gifts waits for this OK, so a failed send leaves them unaccepted
	    		// and the activity open.
	    		if (! "".equals(gDarCoins)) {
	    			AceptarCoinsTask ac=new AceptarCoinsTask();
	            	ac.execute(""+GlobalBean.getUsuario(0).getId(), gDarCoins, gIdsDarCoins);	    		
	    		} else {
	    			gDarCoins="";
	    			gIdsDarCoins="";
	    			finish();
	    		}
	    	} else {
	    		if (GlobalBean.isDebug()) {
					Toast.makeText(MensajesActivity.this, "ERROR: " + ret, Toast.LENGTH_LONG).show();
				} else {
					ErrorHilo errMgr=new ErrorHilo(new ErrorBean("0", "MENSAJESACTIVITY", "DARCOINS", "RETORNO: " + "ONPOSTEXECUTE", Arrays.toString(Thread.currentThread().getStackTrace())));
		        	errMgr.start();
				}
	    	}
			if (pb != null) {
				pb.setVisibility(ProgressBar.GONE);
			}
	    }
	}
	
/**
 * Accepts the gifts on the server, stores the returned coin balance in the global user and closes
 * the activity with result code 100.
 */
private class AceptarCoinsTask extends AsyncTask<String, String, String> {
	ProgressBar pb;
	@Override
	protected void onPreExecute() {
		pb=(ProgressBar) findViewById(R.id.pbMensajes);
		pb.setVisibility(ProgressBar.VISIBLE);
	}

	@Override    
    protected String doInBackground(String... param) {
		ConnectionManager cm=new ConnectionManager(MensajesActivity.this);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("ACTION", "ACEPTARCOINS"));
		// The parameters are the user id, the comma-terminated Facebook ids and the message ids.
		String idU=param[0];
		String idsFacebook=param[1];
		String idsMsg=param[2];
		params.add(new BasicNameValuePair("id", idU));
		params.add(new BasicNameValuePair("ids", idsFacebook));
		params.add(new BasicNameValuePair("idsMsg", idsMsg));
		
		String ret=null;
		try {
			ret=cm.postDataPost(GlobalBean.getUriMensajesServlet(), params);		
			String[] lista=ret.split("\\|");
			// An OK reply such as "OK|250" carries the new balance in its second | field, so the
			// user's coins become 250.
			if (ret != null && ret.startsWith("OK")) {
				// Actualizo los coins del usuario global con el saldo devuelto
				int saldo=StringUtil.parseInt(lista[1]);
				GlobalBean.getUsuario(0).getBilling().setCoins(saldo);
			} else {
				if (GlobalBean.isDebug()) {
					MensajesActivity.this.runOnUiThread(new Runnable() {
				        public void run() {
				            Toast.makeText(MensajesActivity.this, "ERROR", Toast.LENGTH_LONG).show();
				        }
				    });
				}
				ErrorHilo errMgr=new ErrorHilo(new ErrorBean("0", "TABLEROVIEW", "ENVIAMOVIMIENTOTASK", "RETORNO: " + ret, Arrays.toString(Thread.currentThread().getStackTrace())));
	        	errMgr.start();
				// Any failure becomes null, so onPostExecute keeps the activity open.
				ret=null;
			}
		} catch (ConnectionException e) {
			ret=null;
		}
		
        return ret;
    }

    @Override
    protected void onPostExecute(String ret) {
    	if (ret != null && ret.startsWith("OK")) {
    		Intent intent = new Intent();
    		// Returns result code 100 with an empty intent to the activity that started this one.
    		setResult(100, intent);
    		finish();
		} else {
    		if (GlobalBean.isDebug()) {
    			Toast.makeText(MensajesActivity.this, "ERROR: " + ret, Toast.LENGTH_LONG).show();
			}
    	}
		if (pb != null) {
			pb.setVisibility(ProgressBar.GONE);
		}
    }
}
	
	@Override
	protected void onResume() {
		super.onResume();
		GCMIntentService.other_activity=this;
		// Hit para Google Analytics
		mTracker.setScreenName("Pantalla~BuzonActivity");
    	mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
