/*
 * Slides one number sprite of the view's match to the right, one unit every 20 ms, repainting
 * after each step. Once its X passes percentWidth(90.625f), the sprite is hidden and its X is
 * reset for the next run. A follow-up action chosen by the index ganador is then posted to the UI
 * thread, and the loop ends. running starts false, so setRunning(true) must be called before
 * start() or run() returns at once.
 */
package org.drademex.mentiroso.util.thread;

import android.app.Activity;

import org.drademex.mentiroso.GCMIntentService;
import org.drademex.mentiroso.tablero.TableroOnlineView;
import org.drademex.mentiroso.util.GlobalBean;

public class NumeroThread extends Thread {
	
	private TableroOnlineView tableroview;
	private boolean running;
	private int ganador;

	public void setRunning(boolean _running) {
		running = _running;
	}
		
	public NumeroThread (TableroOnlineView _tv, int _ganador) {
		tableroview = _tv;
		ganador = _ganador;
	}
	
	@Override
	public void run() {
		
		GlobalBean.d("NumThread run: Starting paint numero Ganador=" + Integer.toString(ganador));
		
		while (running) {
            try {
                    Thread.sleep(20);
            } catch (Exception e) {
            		e.printStackTrace();
            }
            
			// About 50 units per second at one unit per 20 ms tick, plus the time each pass takes.
			tableroview.getPartida().numero[ganador].setX(tableroview.getPartida().numero[ganador].getX()+1);

			tableroview.postInvalidate();

            if (tableroview.getPartida().numero[ganador].getX() > GlobalBean.getDim().percentWidth(90.625f)) {
           		tableroview.getPartida().numero[ganador].setVisible(false);
           		// Indices 2 and above restart at percentWidth(15.00f); 0 and 1 restart at
           		// percentWidth(62.5f).
           		if (ganador > 1) {
           			tableroview.getPartida().numero[ganador].setX(GlobalBean.getDim().percentWidth(15.00f));
           		} else {
           			tableroview.getPartida().numero[ganador].setX(GlobalBean.getDim().percentWidth(62.5f));                    	
           		}
           		// For indices other than 2 and 3, getCont runs on the UI thread, but only while
           		// getJugada() is below 19.
           		if ((ganador != 2) && (ganador != 3)) {
           			if (tableroview.getPartida().getJugada() < 19) {
		           		((Activity)tableroview.getContext()).runOnUiThread(new Runnable() {
		           			public void run() {
		           				tableroview.getPartida().getCont();
		           			}
		           		});
           			}
           		} 
                    
           		// Indices 2 and 3 refresh the match instead, and only when the sprite's number is
           		// 130 and GCMIntentService.post_activity is null.
           		if ((ganador == 2) && (tableroview.getPartida().numero[ganador].getNumero() == 130) 
           				&& (GCMIntentService.post_activity == null)) {
           			((Activity)tableroview.getContext()).runOnUiThread(new Runnable() {
           				public void run() {
           					tableroview.refrescaPartida(false);
           				}
	           		});
           		}
           		
           		if ((ganador == 3) && (tableroview.getPartida().numero[ganador].getNumero() == 130) 
           				&& (GCMIntentService.post_activity == null)) {
	           		((Activity)tableroview.getContext()).runOnUiThread(new Runnable() {
	           			public void run() {
	           				tableroview.refrescaPartida(false);
	           			}
	           		});

	           	}
               		
                   running = false;
           	}
		}
	}
}
