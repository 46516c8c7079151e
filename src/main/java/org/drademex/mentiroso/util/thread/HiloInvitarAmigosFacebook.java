/*
 * Invites the Facebook friends ticked in the InvitarAmigosAdapter of the given ListView. run
 * builds a stream.publish Bundle with a JSON attachment of app name, market URL and invite text.
 * It then walks the adapter data twice: once to count the selected rows, once to send INVITANDO
 * progress messages and gather their ids. The gathered ids go to the server in one POST with the
 * user's email and token, and the reply goes to the handler under tipo. On any exception the
 * handler gets a null reply under tipo, and the progress dialog is dismissed in both outcomes.
 */
package org.drademex.mentiroso.util.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.drademex.mentiroso.R;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.listview.InvitarAmigosAdapter;
import org.drademex.mentiroso.util.manager.ConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HiloInvitarAmigosFacebook extends Thread {
	
	/**
	 * Read once when the object is created and used for the app name and invite text.
	 */
	Resources res = GlobalBean.getDim().getRes();
	
	String url ="";
	
	ProgressDialog pg;
	
	ListView lista_buscaramigos;
	
	Activity act;
	
	int tipo;
	
	ConnectionManager cm;
	
	Handler handler;
	
	public HiloInvitarAmigosFacebook(ProgressDialog pg, ListView lista_buscaramigos, Activity act, Handler handler, String url, int tipo)
	{
		this.pg = pg;
		this.lista_buscaramigos = lista_buscaramigos;
		this.act = act;
		this.tipo = tipo;
		this.url = url;
		
		cm = new ConnectionManager(act);
		this.handler = handler;
	}
	
	public void run ()
	{
		try {

             Bundle parameters = new Bundle();
             
             JSONObject attachment = new JSONObject();
             // A JSONException is ignored, so the attachment may lack some keys.
             try 
             {
                 attachment.put("name", res.getString(R.string.app_name));
                 attachment.put("href", GlobalBean.getParamServer().get("MARKET_URL"));
                 attachment.put("description", res.getString(R.string.text_invitar_facebook));
                 
             } catch (JSONException e)  {
            	 
             }
             
             parameters.putString("attachment", attachment.toString());
             parameters.putString("message", "");
             parameters.putString("method", "stream.publish");
             
             // Each row is a HashMap with String values under "selected", "idfacebook" and
             // "nombre"; a row counts as selected only when "selected" is exactly "true".
             ArrayList datos = ((InvitarAmigosAdapter)lista_buscaramigos.getAdapter()).getData();
             
             // Cuenta los seleccionados
             Iterator itRec = datos.iterator();
             // Counted first so every progress message can carry the total.
             int total = 0;
             while (itRec.hasNext())
            	{
            		HashMap hsh = (HashMap)itRec.next();
            		
            		String selected = (String)hsh.get("selected");
            		if ("true".equals(selected))
            		{
            			total++;
            		}
            			
            	}
             
             Iterator itDat = datos.iterator();
             // Ids are joined with a trailing separator: selecting "11" and "22" gives "11|22|".
             String idInvitados = "";
             int i=0;
             while (itDat.hasNext())
            	{
            		HashMap hsh = (HashMap)itDat.next();
  					String idDest = (String)hsh.get("idfacebook");
  					String nombreDest = (String)hsh.get("nombre");
             		String selected = (String)hsh.get("selected");
             		if ("true".equals(selected))
 					 {
             			GlobalBean.d("Invitar: enviando a "+nombreDest+", id: "+idDest);
             			parameters.putString("target_id", idDest);
             			
             			// actualiza los seleccionados para nuestra BBDD
             			idInvitados += idDest + "|";
             			
             			// actualiza barra de progreso
             			 Message msg = new Message();
             			 // i starts at 0 and grows only for selected rows, so three selections
             			 // send "0|3", "1|3" and "2|3".
             			 MensajeHilo mh = new MensajeHilo(MensajeHilo.INVITANDO, i+"|"+total);
             			 msg.obj = mh;
             			 handler.sendMessage(msg);
             			 
             			 i++;
 					 }
            	}
  
             
             Message msg = new Message();
             
             // Stays "" when nothing is selected; no POST is made, but the handler still gets a
             // message under tipo.
             String respuesta = "";
             
             // envia al servidor todos los invitados de una pasada
             if (!"".equals(idInvitados))
             {
            	 
     			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    			// With no logged-in user this throws, and the catch sends the null reply instead.
    			params.add(new BasicNameValuePair("email",GlobalBean.getUsuario().getEmail()));
    			params.add(new BasicNameValuePair("token",GlobalBean.getUsuario().getToken()));
    			params.add(new BasicNameValuePair("invitados",idInvitados));
 			
    			respuesta = cm.postData(url, params);
             }
             
			 MensajeHilo mh = new MensajeHilo(tipo, respuesta);
			 msg.obj = mh;
			 handler.sendMessage(msg);	
              
             
			// Dismissed only after the final reply message has been queued to the handler.
			if (pg!=null)
				pg.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
			// The handler shows the failure as it shows a reply that is not OK.
			Message msg = new Message();
			msg.obj = new MensajeHilo(tipo, (String) null);
			handler.sendMessage(msg);
			if (pg!=null)
				pg.dismiss();
		}
	}
}
