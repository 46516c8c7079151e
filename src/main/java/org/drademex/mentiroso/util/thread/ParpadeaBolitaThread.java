/*
 * Blinks a marker on the board view every 500 ms through parpadeaBolita() and postInvalidate()
 * while running is true; setRunning(true) is needed before start().
 */
package org.drademex.mentiroso.util.thread;

import org.drademex.mentiroso.tablero.TableroOnlineView;
import org.drademex.mentiroso.util.GlobalBean;

public class ParpadeaBolitaThread extends Thread {
  
    private boolean running;
  	private TableroOnlineView tableroview;

    public ParpadeaBolitaThread(TableroOnlineView _tv) {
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
           		Thread.sleep(500);
           	} catch (Exception e) {
           		GlobalBean.d(e.toString());
           	}
           	tableroview.parpadeaBolita();
           	tableroview.postInvalidate();
           	
           	// A stop that arrives during the sleep still lets one last blink through, so
           	// visibility is forced back on to avoid leaving the marker hidden.
           	if (!running) {
               	tableroview.setBolitaVisible(true);
           	}
        }
    }
}
