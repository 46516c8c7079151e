/*
 * Shows rotating help tips as image toasts, chosen per screen. show() looks at which activity
 * built the manager, takes the stored help counter modulo that screen's tip count, and passes the
 * chosen string to showImageText. showImageText rolls against a server-given probability, checks
 * the help setting, then shows the toast from a worker thread after a delay. The counter kept by
 * ConfiguracionManager is bumped on each roll that passes, so successive calls walk through the
 * tips in order.
 */
package org.drademex.mentiroso.util.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import java.util.HashMap;

import org.drademex.mentiroso.GCMIntentService;
import org.drademex.mentiroso.MaintenanceActivity;
import org.drademex.mentiroso.MentirosoActivity;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.login.CrearPartidaActivity;
import org.drademex.mentiroso.login.LoginActivity;
import org.drademex.mentiroso.login.MenuLoginActivity;
import org.drademex.mentiroso.login.PartidasAbiertasActivity;
import org.drademex.mentiroso.tablero.TableroOnlineActivity;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.StringUtil;

public class HelpManager {
	
	MensajesManager mm;
	Activity activity;
	ConfiguracionManager cm; 
	
	/**
	 * The context must be an Activity because it is cast here, and show() picks tips by its
	 * concrete class.
	 */
	public HelpManager(Context cont){
		this.mm = new MensajesManager(cont);
		this.activity = (Activity)cont;
		this.cm = new ConfiguracionManager(cont);
	}

	public void showImageText(final String texto, final int time){
		//Mostramos la ayuda con la probabilidad indicada por el servidor
		int probPubli = 1;
		// Without server parameters the probability value stays 1 and is passed to
		// StringUtil.getAlea as is.
		HashMap<String, String> hsh = GlobalBean.getParamServer();
		if (hsh != null){
			probPubli = StringUtil.parseInt(hsh.get("PROB_PUBLI_AYUDA"));
		}
		if (StringUtil.getAlea(probPubli)==1 && cm.getAyuda()){
			new Thread() {
			    public void run() {
			        // A Toast needs a Looper on the thread that shows it; the loop() call at the
			        // end keeps this thread serving the toast's messages.
			        Looper.prepare(); // Needed!!
			    	try {
						// The 3 s pause comes before the screen checks, so they test whichever
						// activity is current after the delay.
						Thread.sleep(3000);
					} catch (Exception e) {GlobalBean.d(e.toString());}
					//Si contenemos una notificacion o el post_activity, no mostramos los mensajes
					if (GCMIntentService.post_activity == null){
						if(GCMIntentService.other_activity != null){
							// Help is suppressed while a post_activity is set and on the login,
							// login menu and maintenance screens; with no other_activity recorded
							// it is shown.
							if(!(GCMIntentService.other_activity instanceof LoginActivity) && !(GCMIntentService.other_activity instanceof MenuLoginActivity) && !(GCMIntentService.other_activity instanceof MaintenanceActivity))
								mm.showImageText(R.drawable.brisqueitor, texto, time);
						}else{
							mm.showImageText(R.drawable.brisqueitor, texto, time);
						}
							
					}
			        Looper.loop();
			    }
			}.start();
			// The counter advances as soon as the roll passes, even if the delayed checks later
			// skip the toast.
			cm.plusHelp();
		}
	}
	
	
	public void show(){
		if (GlobalBean.getDim() != null){
			Resources res = GlobalBean.getDim().getRes();
			if (activity instanceof MentirosoActivity){
				// Example: a help count of 4 gives 4 % 3 = 1, so hm_asa_1 is shown. The divisor in
				// each branch equals that screen's number of tips, and activities not listed here
				// get no help.
				switch(cm.getHelp()%3){
					case 0: showImageText(res.getString(R.string.hm_asa_0), 1); break;
					case 1: showImageText(res.getString(R.string.hm_asa_1), 1); break;
					case 2: showImageText(res.getString(R.string.hm_asa_2), 1); break;
				}
			}else if (activity instanceof CrearPartidaActivity){
				switch(cm.getHelp()%5){
					case 0: showImageText(res.getString(R.string.hm_cpa_0), 1); break;
					case 1: showImageText(res.getString(R.string.hm_cpa_1), 1); break;
					case 2: showImageText(res.getString(R.string.hm_cpa_2), 1); break;
					case 3: showImageText(res.getString(R.string.hm_cpa_3), 1); break;
					case 4: showImageText(res.getString(R.string.hm_cpa_4), 1); break;
				}
			}else if (activity instanceof PartidasAbiertasActivity){
				switch(cm.getHelp()%2){
					case 0: showImageText(res.getString(R.string.hm_paa_0), 1); break;
					case 1: showImageText(res.getString(R.string.hm_paa_1), 1); break;
				}
			}else if (activity instanceof TableroOnlineActivity){
				switch(cm.getHelp()%6){
					case 0: showImageText(res.getString(R.string.hm_ta_0), 1); break;
					case 1: showImageText(res.getString(R.string.hm_ta_1), 1); break;
					case 2: showImageText(res.getString(R.string.hm_ta_2), 1); break;
					case 3: showImageText(res.getString(R.string.hm_ta_3), 1); break;
					case 4: showImageText(res.getString(R.string.hm_ta_4), 1); break;
					case 5: showImageText(res.getString(R.string.hm_ta_5), 1); break;
				}
			}
		}
	}
}
