/*
 * Fetches a profile image bitmap and posts it to the handler inside a MensajeHilo. The URL comes
 * from urlBase with XXXXXX replaced by id and TTTTTT by tam, while ids containing a dot use the
 * profile image server instead. If anything throws, the exception is logged and no message is
 * sent.
 */
package org.drademex.mentiroso.util.thread;

import android.os.Handler;
import android.os.Message;

import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.ImageUtil;

public class ImageHilo extends Thread {
	
	String url;
	String id;
	String tam;
	Handler handler;
	
	public ImageHilo(Handler handler, String urlBase, String id, String tam)
	{
		this.url = urlBase.replaceAll("XXXXXX", id);
		this.url = url.replaceAll("TTTTTT", tam);
		this.id = id;
		this.tam = tam;
		this.handler = handler;
	}
	
	public void run ()
	{
		try{
			
			GlobalBean.d(">>>>"+url);
			Message msg = new Message();
			MensajeHilo mh;
			
			if (id!=null && !"0".equals(id) && !"'".equals(id) && !id.contains("."))
				mh = new MensajeHilo(MensajeHilo.CARGAIMAGENFACEBOOK, ImageUtil.getImageBitmapFromFacebook(url));
			else
			if (id!=null && id.contains("."))
			{
				// For id "123.jpg", any size other than "large" gives
				// getUrlImagenesPerfil()+"/p/123.jpg"; "large" gives
				// getUrlImagenesPerfil()+"/123.jpg".
				if (!"large".equals(tam))
					url = GlobalBean.getUrlImagenesPerfil()+"/p/"+id;
				else
					url = GlobalBean.getUrlImagenesPerfil()+"/"+id;
				
				mh = new MensajeHilo(MensajeHilo.CARGAIMAGENFACEBOOK, ImageUtil.getImageBitmapFromFacebook(url));
			}
			else
				mh = new MensajeHilo(MensajeHilo.NOCARGAIMAGENFACEBOOK, ImageUtil.getImageBitmapFromFacebook(url));
			
			msg.obj = mh;
			handler.sendMessage(msg);

			GlobalBean.d("Imagen cargada!");
			
		}catch (Exception e)
		{
			e.printStackTrace();
			GlobalBean.d("Error cargando imagen: "+e.getMessage());
		}
	}
}
