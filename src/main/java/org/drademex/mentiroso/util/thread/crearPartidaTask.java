/*
 * Asks the game server to create a private match off the UI thread, then reports the outcome in a
 * dialog. doInBackground builds the form parameters from the stored user and the passed strings
 * and posts them. onPostExecute, back on the UI thread, reads ESTADO from the JSON reply. On OK
 * the creation price is deducted from the local coin balance and shown; otherwise an error dialog
 * appears and the reply is reported. Either dialog's OK button finishes the activity.
 */
package org.drademex.mentiroso.util.thread;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.drademex.mentiroso.R;
import org.drademex.mentiroso.util.ConnectionException;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.manager.AdManager;
import org.drademex.mentiroso.util.manager.ConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class crearPartidaTask extends AsyncTask<String, Integer, String> {

	Activity activity;
	
	/**
	 * The activity supplies the ConnectionManager, the string resources and the dialogs' context,
	 * and it is finished when the user closes a dialog.
	 */
	public crearPartidaTask(Activity _activity) {
		super();
		activity = _activity;
	}

	@Override
    protected void onPreExecute() {	
    }

    @Override
    protected String doInBackground(String... datos) {
    	
        ConnectionManager cm = new ConnectionManager(activity);
        
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("ACTION", "9"));	
    	params.add(new BasicNameValuePair("ID", Integer.toString(GlobalBean.getUsuario().getId())));
    	params.add(new BasicNameValuePair("TIMEMOVE",datos[1]));
    	params.add(new BasicNameValuePair("PRIVADA","true"));
    	params.add(new BasicNameValuePair("BILLING_COMP","false"));
    	params.add(new BasicNameValuePair("NUM_JUG",datos[2]));
    	
    	params.add(new BasicNameValuePair("token", GlobalBean.getUsuario().getToken()));
    	params.add(new BasicNameValuePair("email", GlobalBean.getUsuario().getEmail()));
    	
        // The server is told whether ads are currently showing, as YES or NO.
        if (AdManager.isShowingAds()) {
        	params.add(new BasicNameValuePair("showAds","YES"));
        } else {
        	params.add(new BasicNameValuePair("showAds","NO"));        	
        }
        
    	GlobalBean.d("Solicitud de creacion de partida desde thread: " + datos[0]);
    	
    	String resultado = null;
    	try {
    		// Only ConnectionException is caught; it leaves the result null, so no dialog appears
    		// and the activity stays open.
    		resultado = cm.postData(GlobalBean.getUriGameServlet(), params);
    	} catch (ConnectionException ce) {
    		// a null result is ignored in onPostExecute
    	}
    	return resultado;
    }

    @Override
    protected void onPostExecute(String resultados) {
    	
        if (resultados != null) {
    		
    		String creapartida_exito = "";
    		GlobalBean.d("El servidor devuelve:" + resultados);
    		
    		try {
    			JSONObject json = new JSONObject(resultados);
    			// A reply that is not valid JSON or lacks ESTADO throws here; the catch below only
    			// prints it, so no dialog is shown.
    			String retorno = json.getString("ESTADO");
        		
                if ("OK".equals(retorno)) {
                		
                	    // Coins are deducted locally only after the server says OK; with a price
                	    // of 5 the message is two newlines, then the bil_coste text, 5 and the
                	    // bil_coin text.
                	    GlobalBean.getUsuario().getBilling().decrementaCoins(GlobalBean.getPrecioCreaPartida());
    	            	creapartida_exito = creapartida_exito + "\n\n" + activity.getResources().getString(R.string.bil_coste) + " " +
    	            			GlobalBean.getPrecioCreaPartida() + " " + activity.getResources().getString(R.string.bil_coin);
                	
                	final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                	alertDialog.setMessage(creapartida_exito);
                	alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog, int which) {
                			activity.finish();
                		}
                	});
                	alertDialog.show();
                } else {
                	final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                	alertDialog.setMessage("Error creando partida");
                	alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog, int which) {
                			activity.finish();
                		}
                	});
                	// In debug builds the raw server reply appears in a toast; otherwise it goes
                	// to ErrorHilo with the current stack trace. The error dialog shows in both.
                	if (GlobalBean.isDebug()) {
                		Toast.makeText(activity, "ERROR " + resultados, Toast.LENGTH_LONG).show();
                	} else {
                		ErrorHilo eh =  new ErrorHilo(new ErrorBean("0","CREARPARTIDAACTIVITY",
                			"CREARPARTIDA","RETORNO: " +
    				                resultados, Arrays.toString(Thread.currentThread().getStackTrace())));
                		eh.start();
                	}
                	alertDialog.show();
                }    			
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        }
    }

 }
