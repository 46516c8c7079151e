/*
 * Counts the match's seconds down once per second on the board view and repaints after each
 * decrement. At 5 and at 0 seconds it asks the view, on the UI thread, to send a time refresh when
 * GCMIntentService.post_activity is null. From 15 seconds down it turns both header paints red,
 * and it stops itself once seconds reach 0 or less.
 */
package org.drademex.mentiroso.util.thread;

import android.app.Activity;
import android.graphics.Color;

import org.drademex.mentiroso.GCMIntentService;
import org.drademex.mentiroso.tablero.TableroOnlineView;
import org.drademex.mentiroso.util.GlobalBean;

public class TimeThread extends Thread {
    
    private boolean running;
  	private TableroOnlineView tableroview;
  	
  	public TimeThread(TableroOnlineView _tv) {
  		tableroview = _tv;
  	}

  	public boolean isRunning() {
          return running;
  	}
  	
  	public void setRunning(boolean _b) {
  		running = _b;
  	}

  	@Override
  	public void run() {
   	
  		while(running) {
           	try {
           		Thread.sleep(1000);
           	} catch (Exception e) {
           		GlobalBean.d(e.toString());
           	}
           	
           	GlobalBean.d("TIMETHREAD " + tableroview.getPartida().getSegundos());

           	// The log above shows the value before this decrement, e.g. 6 logged, then 5 used for
           	// the checks below.
           	tableroview.getPartida().minusSegundos();
           	tableroview.postInvalidate();
           	 
           	if (((tableroview.getPartida().getSegundos() == 5) || 
           			(tableroview.getPartida().getSegundos() == 0)) && 
           			(GCMIntentService.post_activity == null)) {
           		((Activity)tableroview.getContext()).runOnUiThread(new Runnable() {
           			public void run() {
           				tableroview.enviaRefrescaTiempo();
           			}
           		});
           	}   
           	// The red color is set on shared GlobalBean paints and is not restored here.
           	if (tableroview.getPartida().getSegundos() <= 15 ) {
           		GlobalBean.getDim().p_cabecera_tiempo.setColor(Color.RED);
	           	GlobalBean.getDim().p_cabecera_cent.setColor(Color.RED);
           	}
           	if (tableroview.getPartida().getSegundos() <= 0 ) {
           		running = false;
           	}
        }
    }
}
