package org.drademex.mentiroso.util.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.manager.ConnectionManager;
import org.apache.http.message.BasicNameValuePair;

/**
 * Posts parameters to a URL and delivers the response to a Handler as a MensajeHilo tagged with
 * tipo.
 */
public class HiloHtml extends Thread {
	
	String url = "";
	
	boolean calculaUbi = false;
	
	ProgressDialog pg;
	
	List<BasicNameValuePair> params;
	
	Handler handler;
	
	int tipo;
	
	ConnectionManager cm;
	
	Activity ctx;
	
	public HiloHtml(ProgressDialog pg, Activity ctx,Handler handler, String url,List<BasicNameValuePair> params, int tipo)
	{
		this.pg = pg;
		this.url = url;
		this.params = params;
		this.handler = handler;
		this.tipo = tipo;
		
		cm = new ConnectionManager(ctx);
		this.ctx = ctx;
	}
	
	public HiloHtml(ProgressDialog pg, Activity ctx,Handler handler, String url,List<BasicNameValuePair> params, int tipo, boolean calculaUbi)
	{
		this.calculaUbi = calculaUbi;
		this.pg = pg;
		this.url = url;
		this.params = params;
		this.handler = handler;
		this.tipo = tipo;
		
		cm = new ConnectionManager(ctx);
		this.ctx = ctx;
	}
	
	public void run ()
	{
		try {
			String res = "";
			
			// Adds the app version to the caller's list itself, so reusing the same list adds it
			// again.
			params.add(new BasicNameValuePair("version",GlobalBean.getVersion()));
			
			res = cm.postData(url, params);
		
			GlobalBean.d("URL: "+url);
			GlobalBean.d("Resultado del Hilo:"+res);
			Message msg = new Message();
			MensajeHilo mh = new MensajeHilo(tipo, res);
			msg.obj = mh;
			// The handler gets the message before the dialog closes; on an exception only the
			// dialog closes.
			handler.sendMessage(msg);
			// With calculaUbi the user's place is looked up (HiloUbicacion) once the handler has
			// taken the reply, so it goes to the user the reply leaves.
			if (calculaUbi)
				handler.post(new Runnable() { public void run() { new HiloUbicacion(ctx).start(); } });
			
			if (pg!=null)
				pg.dismiss();
			
		} catch (Exception e) {
			e.printStackTrace();
			if (pg!=null)
				pg.dismiss();
		}
	}
}
