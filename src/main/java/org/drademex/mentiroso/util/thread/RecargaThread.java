/*
 * Runs a one-second countdown and reports it to a Handler as MensajeHilo messages: MUESTRACUENTA
 * at start, a CUENTA text each second, then QUITACUENTA at the end.
 */
package org.drademex.mentiroso.util.thread;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import org.drademex.mentiroso.util.GlobalBean;

public class RecargaThread extends Thread {

	int tInicial = 0;
	int coinsRecargados = 0;
	private boolean running = false;

	Handler handler = null;
	private TextView text;
	
	public RecargaThread(Handler hand,int _tInicial, int coins) {
		tInicial = _tInicial;
		handler = hand;
		coinsRecargados = coins;
	}
	
	public void muestraReloj() {
		Message msg = new Message();
		msg.obj = new MensajeHilo(MensajeHilo.MUESTRACUENTA);
		handler.sendMessage(msg);
	}
	
	@Override
	public void run() {
		
		// run() sets the flag itself, so start() alone is enough; setRunning(false) stops it
		// early.
		running = true;
		String strActual;
		// The count starts three seconds below tInicial: tInicial 60 gives 57 ticks, the last
		// showing 0; a tInicial of 3 or less skips the loop and sends only MUESTRACUENTA and
		// QUITACUENTA.
		int tActual = tInicial - 3;
		
		Message msg = new Message();
		msg.obj = new MensajeHilo(MensajeHilo.MUESTRACUENTA);
		handler.sendMessage(msg);

		while (running && tActual>0 ) {
			 
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				GlobalBean.d(e.toString());
			}

			tActual = tActual - 1;

			try {

				strActual = "+" + GlobalBean.getCoinsRecarga() + " coins - " + GlobalBean.formateaHorasCortas(tActual);
				// A fresh Message each tick, since an Android Message that has already been sent
				// cannot be sent again.
				msg = new Message();
				msg.obj = new MensajeHilo(MensajeHilo.CUENTA, strActual);
				handler.sendMessage(msg);           		
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// QUITACUENTA is sent whether the loop ends by timeout or by setRunning(false).
		msg = new Message();
		msg.obj = new MensajeHilo(MensajeHilo.QUITACUENTA);
		handler.sendMessage(msg);
	}
	
	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean _running) {
		running = _running;
	}
	
}
