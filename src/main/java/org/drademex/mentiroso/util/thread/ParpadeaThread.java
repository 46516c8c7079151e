/*
 * Blinks a replaceable set of cards on a view every 500 ms until stopped. The card list is guarded
 * by this object's monitor, so callers may swap it with addCartas or clearCartas while the loop
 * runs. Stopping, clearing or replacing first makes the current cards visible again.
 */
package org.drademex.mentiroso.util.thread;

import android.view.View;

import java.util.LinkedList;
import java.util.List;

import org.drademex.mentiroso.tablero.Carta;
import org.drademex.mentiroso.util.GlobalBean;

public class ParpadeaThread extends Thread {
  
    /**
     * volatile so a setRunning call from another thread is seen by the loop on its next check.
     */
    private volatile boolean running;
    private View tableroview;
    private List<Carta> cartas;
    
    public ParpadeaThread(View tableroview) {
  		super();
  		this.tableroview = tableroview;
  		cartas = new LinkedList<Carta>();
    }
    
    @Override
  	public void run() {
   	
       	while(running) {
           	try {
           		Thread.sleep(500);
           	} catch (Exception e) {
           		GlobalBean.d(e.toString());
           	}
           	
           	if (!cartas.isEmpty()) {
               	parpadea();
               	tableroview.postInvalidate();
               	
               	// Covers a stop that lands between the blink and this check.
               	if (!running) {
               		setVisible();
               	}
           	}
        }
    }
    
    public boolean isRunning() {
    	return running;
    }
    
    

	private synchronized void parpadea() {
		for (Carta c : cartas) {
			c.parpadea();
		}
	}
	
	private synchronized void setVisible() {
		for (Carta c : cartas) {
			c.setVisible(true);
		}
	}

	public void setRunning(boolean running) {
		this.running = running;
		
		if (!running) {
			if (!cartas.isEmpty()) {
				setVisible();
			}
		}
	}

	public synchronized void clearCartas() {
		if (!cartas.isEmpty()) {
			setVisible();
		}
		cartas.clear();
	}
	
	/**
	 * The given cards are copied into the thread's own list, so later changes to _cartas do not
	 * affect what blinks.
	 */
	public synchronized void addCartas(List<Carta> _cartas) {
		if (!cartas.isEmpty()) {
			setVisible();
		}
		cartas.clear();
		cartas.addAll(_cartas);
	}
  	
}
