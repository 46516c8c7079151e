/*
 * Runs one device turn, or the reveal after a "liar" call, on its own thread so the board can
 * repaint between steps. For TIPO_MOVER it waits, asks the board's Partida for a move as JSON
 * (CARTAS and NEWMANO), then acts on the card count. One to three cards are moved one by one and
 * then played with juega. Four cards are discarded, and zero cards only triggers a repaint. For
 * TIPO_MIENTE it turns the centre cards face up, waits, calls mientePost and clears isMienting.
 * Failures are reported through ErrorHilo instead of being rethrown.
 */
package org.drademex.mentiroso.tablerooffline;

import java.util.Arrays;
import java.util.Random;

import org.drademex.mentiroso.tablero.Carta;
import org.drademex.mentiroso.tablero.Partida;
import org.drademex.mentiroso.tablero.TableroOnlineView;
import org.drademex.mentiroso.tablero.TableroView;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.thread.ErrorBean;
import org.drademex.mentiroso.util.thread.ErrorHilo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartidaThread extends Thread {
	
	public static final int TIPO_MOVER=0;
	public static final int TIPO_MIENTE=1;
	
	private TableroView gamePanel;
	private Random rnd;
	private int tipo;
	private int wait_time;
	
	/**
	 * wait is the base delay used only before a TIPO_MOVER move; espera adds up to 1499 ms more.
	 */
	public PartidaThread(TableroView gamePanel, int tipo, int wait){
		this.gamePanel = gamePanel;
		rnd = new Random();
		this.tipo=tipo;
		this.wait_time = wait;
	}
	
	public void run(){		
		GlobalBean.d("PartidaThread run: Espera antes del mueve Android turno:"+gamePanel.partida.getTurno());
		try{
			// Repaints before any waiting so the board shows the state left by the previous turn.
			gamePanel.postInvalidate();
			Partida p=gamePanel.partida;
			if(tipo==TIPO_MOVER){
				espera(wait_time);					
				JSONObject lista_cartas = p.mueveAndroid();
				JSONArray cartas = new JSONArray();
				int newmano=-1;
				// If NEWMANO or CARTAS is missing, newmano stays -1 and cards stays empty, so the
				// zero-card branch runs.
				try{
					newmano = lista_cartas.getInt("NEWMANO");
					cartas = lista_cartas.getJSONArray("CARTAS");
				}catch(JSONException e){e.printStackTrace();}
				
				if(cartas.length()>0 && cartas.length()<4){//FACILITA 1-2-3 CARTAS
					boolean fallo=false;
					for(int i=0;i<cartas.length();i++){
						int indice=-1,palo=-1,numero=-1;
						JSONObject carta;
						
						try {
							carta = (JSONObject)cartas.get(i);
							// Going through String.valueOf accepts PALO/NUMERO stored as either
							// numbers or numeric strings. If the lookup throws, both stay -1 and
							// buscaCarta is asked for -1/-1.
							palo = Integer.valueOf(String.valueOf(carta.get("PALO")));
							numero = Integer.valueOf(String.valueOf(carta.get("NUMERO")));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// An index of -1 means the hand has no such card. The move is abandoned
						// and juega is skipped.
						indice=p.buscaCarta(p.getTurno(), palo, numero);
						if(indice!=-1){
							try{
								p.mueveCarta(indice, p.getTurno());
							}catch(IndexOutOfBoundsException e){
								ErrorHilo errMgr = new ErrorHilo(new ErrorBean(p.getUuid(),"PartidaThread","TIPO_MOVER","IndexOutOfBoundsException "+palo+ " "+numero+ " "+e.toString(),Arrays.toString(Thread.currentThread().getStackTrace())));
								errMgr.start();
								fallo=true;
								break;
							}
							gamePanel.postInvalidate();
							// Each moved card is repainted and followed by a 300–1799 ms pause, so
							// a three-card play shows three separate steps.
							espera(300);
						}else{
							ErrorHilo errMgr = new ErrorHilo(new ErrorBean(p.getUuid(),"PartidaThread","TIPO_MOVER","Carta = -1 "+palo+ " "+numero,Arrays.toString(Thread.currentThread().getStackTrace())));
							errMgr.start();
							fallo=true;
							break;
						}							
					}
					// juega runs only when every listed card was moved. After a failure only an
					// online board is refreshed.
					if(!fallo){
						p.juega(p.getTurno(), newmano, false); // No hemos mentido
						p.enviaRefrescaTiempo();
					}else if(gamePanel instanceof TableroOnlineView){
						((TableroOnlineView)gamePanel).refrescaPartida(true);
					}
				}else if(cartas.length()==4){
					p.descarta(p.getTurno(), newmano, false);//DESCARTA 4 CARTAS
					gamePanel.postInvalidate();
				}else if(cartas.length()==0){
					gamePanel.postInvalidate();
					GlobalBean.d("mueveAndroid() Sólo 1 --> MIENTE");
				}else{
					GlobalBean.d("mueveAndroid() Sólo 1 --> ALGUN PROBLEMA REVISAR");
				}
				
				// Device mode is switched off only when the current turn is the last one.
				if(p.turnoIsLast())
					p.setMueveAndroid(false); //si el android ha trabajado correctamente ponemos que ya no mueve
				GlobalBean.d("PartidaThread  Sale del runn: Espera despues del mueve Android");
			}else if(tipo==TIPO_MIENTE){//Miente
				for(Carta c: p.cartas_centro)
					c.setDorso(false);
				gamePanel.postInvalidate();
				espera(1500);
				try{
					p.mientePost();
					p.enviaRefrescaTiempo();
				}catch(IndexOutOfBoundsException e){
					if(gamePanel instanceof TableroOnlineView)
						((TableroOnlineView)gamePanel).refrescaPartida(true);
					ErrorHilo errMgr = new ErrorHilo(new ErrorBean(p.getUuid(),"PartidaThread","TIPO_MIENTE","IndexOutOfBoundsException mientePost() "+e.toString(),Arrays.toString(Thread.currentThread().getStackTrace())));
					errMgr.start();
				}
				// Cleared even when mientePost threw, so the caller is not left waiting.
				p.isMienting=false;
			}			
		}finally{
			GlobalBean.d("PartidaThread Finally");
		}
	}
	
	/**
	 * The actual wait is milisegundos plus 0–1499 ms of random extra, so device turns do not run at a fixed
	 * pace.
	 */
	private void espera(int milisegundos){
		try {
			// Example: espera(1000) sleeps between 1000 and 2499 ms.
			Thread.sleep(rnd.nextInt(1500)+milisegundos);
		} catch (InterruptedException e) {
			GlobalBean.d("PartidaThread: Excepcion in espera()");
			e.printStackTrace();
		}
	}
}
