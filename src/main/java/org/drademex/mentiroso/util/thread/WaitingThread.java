/*
 * Animates a waiting message on the board view by appending a cycling row of dots every 500 ms
 * while running is true.
 */
package org.drademex.mentiroso.util.thread;

import org.drademex.mentiroso.tablero.TableroOnlineView;
import org.drademex.mentiroso.util.GlobalBean;

public class WaitingThread extends Thread {

	private boolean running;
	private TableroOnlineView tableroview;

	public WaitingThread(TableroOnlineView _tv) {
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

		String puntos = "";
		while(running) {

			GlobalBean.d("WaitingThread");
			try {
				Thread.sleep(500);
			} catch (Exception e) {
				GlobalBean.d(e.toString());
			}

			// Cycles through empty, one, two and three dots and back, a four-step period of about
			// two seconds.
			if (puntos.equals("")) {
				puntos = ".";
			} else if (puntos.equals(".")) {
				puntos = "..";
			} else if (puntos.equals("..")) {
				puntos = "...";
			} else if (puntos.equals("...")) {
				puntos = "";
			}

			// Rebuilt from initWaitingText each tick so the dots never pile up.
			tableroview.waitingText = tableroview.initWaitingText + puntos;
			tableroview.postInvalidate();
		}
	}

}
