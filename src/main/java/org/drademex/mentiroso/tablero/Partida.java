/*
 * Keeps the state of one card table for a bluffing game: each seat's hand, the pile in the centre,
 * the on-screen buttons and speech bubbles, and the turn counters. Seat 0 is the local player,
 * whose cards are face up and who drives the buttons; seats 1 to 3 are laid out by position around
 * the table. Cards reach a hand through one of the reparte methods and are laid out by
 * ordena_baraja and reorganiza_baraja. mueveCarta stages a card for the current play, and juega
 * adds the staged cards to the pile. A challenge runs miente, which starts a PartidaThread;
 * mientePost then gives the pile to the liar or to the challenger. siguienteTurno, mueveJugador
 * and the other empty methods are hooks that juega, descarta and mientePost call at their ends.
 */
package org.drademex.mentiroso.tablero;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.drademex.mentiroso.Dimension;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.tablerooffline.PartidaThread;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.drademex.mentiroso.util.manager.SoundManager;
import org.drademex.mentiroso.util.thread.ParpadeaThread;
import org.json.JSONObject;

public class Partida {
	/**
	 * Step between neighbouring cards, as a percentage of screen width. Every reorganiza_baraja
	 * call recomputes it, so it only reflects the last seat laid out.
	 */
	protected float separacion;
	private boolean privada;
	/**
	 * Per-seat value written by reorganiza_baraja. For seats 0 and 2 it is the number of rows used
	 * (1 to 3). For seats 1 and 3 it is the largest position index within a column.
	 * isReorganiza_baraja reads it.
	 */
	private int filas[];

	@SuppressWarnings("unchecked")
	public Partida(Resources res, View view, int NUM_JUG) {
		this.res = res;
		tableroview = (TableroView) view;
		jugada = 1;
		mano = -1;
		this.NUM_JUG = NUM_JUG;
		puntos = new int[NUM_JUG];
		for (int i = 0; i < NUM_JUG; i++) {
			puntos[i] = 0;
		}
		estadoJugador = new String[NUM_JUG];
		for (int i = 0; i < NUM_JUG; i++) {
			estadoJugador[i] = "WAIT";
		}
		newdim = GlobalBean.getDim();
		// Forty empty slots for the deck. enbaraja fills them, and reparte(int,int) draws from
		// them at index cont.
		lista = new TuplaCarta[40];
		for (int i = 0; i < 40; i++) {
			lista[i] = new TuplaCarta();
		}
		cont = 0;
		// Each single call on these two lists is synchronized. mis_cartas_centro is also handed to
		// ParpadeaThread in juega.
		cartas_centro = Collections.synchronizedList(new LinkedList<Carta>());
		mis_cartas_centro = Collections.synchronizedList(new LinkedList<Carta>());
		mis_cartas_centro_pos = new LinkedList<TuplaPosicion>();
		rect_centro = new Rect();
		// The centre area spans 28% to 70% of the width and 25% to 68% of the height.
		// calculaPosicionCarta falls back to its centre point.
		rect_centro.set(newdim.percentWidth(28), newdim.percentHeight(25),
				newdim.percentWidth(70), newdim.percentHeight(68));
		// One hand per seat plus one extra list at index NUM_JUG. The generic array creation is
		// the reason for the unchecked warning suppression.
		cartas_mesa = new List[NUM_JUG + 1];
		for (int j = 0; j < NUM_JUG; j++) {
			cartas_mesa[j] = new LinkedList<Carta>();
		}
		cartas_mesa[NUM_JUG] = new LinkedList<Carta>();

		// Eight buttons along botonesHeight. Other methods refer to them only by index. Button 5
		// sits directly right of button 4 by using 4's bitmap width. reorganiza_baraja later
		// raises buttons 2 to 7 as the local hand gains rows.
		botones = new Boton[8];
		botones[0] = new Boton(GlobalBean.getDim().getRes(), GlobalBean.getDim().percentWidth(15f),
				GlobalBean.getDim().botonesHeight, 0);
		botones[1] = new Boton(GlobalBean.getDim().getRes(), GlobalBean.getDim().percentWidth(29.06f),
				GlobalBean.getDim().botonesHeight, 1);
		botones[2] = new Boton(GlobalBean.getDim().getRes(), GlobalBean.getDim().percentWidth(63.56f),
				GlobalBean.getDim().botonesHeight, 2);
		botones[3] = new Boton(GlobalBean.getDim().getRes(), GlobalBean.getDim().percentWidth(77.63f),
				GlobalBean.getDim().botonesHeight, 3);
		botones[4] = new Boton(GlobalBean.getDim().getRes(), GlobalBean.getDim().percentWidth(13.03f),
				GlobalBean.getDim().botonesHeight, 4);
		botones[5] = new Boton(GlobalBean.getDim().getRes(),
				GlobalBean.getDim().percentWidth(13.03f) + botones[4].getBitmap().getWidth(),
				GlobalBean.getDim().botonesHeight, 5);
		botones[6] = new Boton(GlobalBean.getDim().getRes(), GlobalBean.getDim().percentWidth(59.49f),
				GlobalBean.getDim().botonesHeight, 6);
		// Centrado entre los botones 4 y 5, encima de ellos
		botones[7] = new Boton(GlobalBean.getDim().getRes(), (botones[4].getX() + botones[5].getX()) / 2,
				GlobalBean.getDim().botonesHeight - botones[4].getBitmap().getHeight(), 7);

		// One bubble per seat, indexed by seat number. The initial text is replaced through
		// setTexto in pintaBocadillo.
		bocadillos = new Bocadillo[4];
		bocadillos[0] = new Bocadillo(GlobalBean.getDim().getRes(), GlobalBean.getDim().percentWidth(25f),
				GlobalBean.getDim().percentHeight(61f), 2, "Prueba", 0f, 0f);
		bocadillos[1] = new Bocadillo(GlobalBean.getDim().getRes(), GlobalBean.getDim().percentWidth(71f),
				GlobalBean.getDim().percentHeight(50f), 2, "Prueba", 270f, 270f);
		bocadillos[2] = new Bocadillo(GlobalBean.getDim().getRes(), GlobalBean.getDim().percentWidth(60f),
				GlobalBean.getDim().percentHeight(25f), 2, "Prueba", 180f, 0f);
		bocadillos[3] = new Bocadillo(GlobalBean.getDim().getRes(), GlobalBean.getDim().percentWidth(31f),
				GlobalBean.getDim().percentHeight(35f), 2, "Prueba", 90f, 90f);

		numero = new org.drademex.mentiroso.tablerooffline.NumeroPaint[4];
		numero[0] = new org.drademex.mentiroso.tablerooffline.NumeroPaint(0, newdim.percentWidth(62.5f), 0, res);
		numero[1] = new org.drademex.mentiroso.tablerooffline.NumeroPaint(0, newdim.percentWidth(62.5f), 0, res);
		numero[2] = new org.drademex.mentiroso.tablerooffline.NumeroPaint(0, newdim.percentWidth(15f), 0, res);
		numero[3] = new org.drademex.mentiroso.tablerooffline.NumeroPaint(0, newdim.percentWidth(15f), 0, res);

		esFinal = false;
		// The blink thread is started here and runs alongside the game. juega feeds it the
		// opponents' freshly played cards and clears it for the local player.
		parpadeaThread = new ParpadeaThread(tableroview);
		parpadeaThread.setRunning(true);
		parpadeaThread.start();
		soundManager = GlobalBean.getSoundManager();
		lista_cartas = new JSONObject();
		setPrivada(false);
		filas = new int[NUM_JUG];
		for (int i = 0; i < NUM_JUG; i++) {
			filas[i] = 0;
		}
	}

	/**
	 * Number of cards dealt so far. It is also the deck index that the next card drawn by
	 * reparte(int,int) comes from.
	 */
	public int getCont() {
		return cont;
	}

	/**
	 * Orders cards by Carta's own compareTo. ordena_baraja uses it only when the sort option is
	 * on.
	 */
	public class OrdenComparator implements Comparator<Carta> {

		public OrdenComparator() {
		}

		public int compare(Carta o1, Carta o2) {
			return o1.compareTo(o2);
		}
	}

	/**
	 * Ascending Y. Collections.sort is stable, so for seat 0 the higher rows (smaller Y) come
	 * first and the order within a row is kept.
	 */
	public class PintaComparator0 implements Comparator<Carta> {

		public PintaComparator0() {
		}

		public int compare(Carta o1, Carta o2) {
			int ret = 0;
			if (o1.getY() > o2.getY()) {
				ret = 1;
			} else if (o1.getY() < o2.getY()) {
				ret = -1;
			}
			return ret;
		}
	}

	/**
	 * Ascending X, used for seat 1 and to put the local hand back in left-to-right order before it
	 * is re-laid out.
	 */
	public class PintaComparator1 implements Comparator<Carta> {

		public PintaComparator1() {
		}

		public int compare(Carta o1, Carta o2) {
			int ret = 0;
			if (o1.getX() > o2.getX()) {
				ret = 1;
			} else if (o1.getX() < o2.getX()) {
				ret = -1;
			}
			return ret;
		}
	}

	/**
	 * Descending Y, the mirror of PintaComparator0, used for seat 2.
	 */
	public class PintaComparator2 implements Comparator<Carta> {

		public PintaComparator2() {
		}

		public int compare(Carta o1, Carta o2) {
			int ret = 0;
			if (o1.getY() > o2.getY()) {
				ret = -1;
			} else if (o1.getY() < o2.getY()) {
				ret = 1;
			}

			return ret;
		}
	}

	/**
	 * Descending X, used for seat 3.
	 */
	public class PintaComparator3 implements Comparator<Carta> {

		public PintaComparator3() {
		}

		public int compare(Carta o1, Carta o2) {
			int ret = 0;
			if (o1.getX() < o2.getX()) {
				ret = 1;
			} else if (o1.getX() > o2.getX()) {
				ret = -1;
			}

			return ret;
		}
	}

	/**
	 * True when the hand has shrunk enough to need fewer rows: 3 rows with at most 20 cards, or 2
	 * rows with at most 10. For example, a 3-row hand with 20 cards gives true, and with 21 cards
	 * gives false.
	 */
	private boolean isReorganiza_baraja(int jugador) {
		boolean ret = false;
		if (filas[jugador] == 3 && cartas_mesa[jugador].size() <= 20) {
			ret = true;
		} else {
			if (filas[jugador] == 2 && cartas_mesa[jugador].size() <= 10) {
				ret = true;
			}
		}
		return (ret);
	}

	/**
	 * Lays the hand out in rows of ten for seats 0 and 2, and in columns of ten for seats 1 and 3.
	 * ratio is min(size, 10), so the spacing shrinks until a row is full. For example, seat 0 with
	 * 4 cards gets a separacion of 75/4 = 18.75% per card; with 10 or more cards it gets 7.5%. An
	 * empty hand runs no loop iteration.
	 */
	public void reorganiza_baraja(int jugador) {

		int x = 0;
		int y = 0;
		int num_cartas = cartas_mesa[jugador].size();
		int ratio;
		if(num_cartas >= 10) {
			ratio = 10;
		}
		else {
			ratio = num_cartas;
		}
		filas[jugador] = 0;
		if (jugador == 0 || jugador == 2) {
			separacion = (100 - (float) 25) / ratio;
			for (int i = 0; i < num_cartas; i++) {
				// Card index i maps to row y (1 to 3) and column x. From index 20 on, every card
				// stays in row 3, so from index 30 that row runs past ten columns.
				if (i >= 0 && i < 10) {
					y = 1;
					x = i;
				} else {
					if (i >= 10 && i < 20) {
						y = 2;
						x = i - 10;
					} else {
						y = 3;
						x = i - 20;
					}
				}
				// Seat 0's extra rows stack upward by 7% of the height each. Seat 2's extra rows
				// go downward by 3%.
				if (jugador == 0) {
					cartas_mesa[jugador].get(i).setY(
							newdim.cartasPosY[0]
									- (y - 1) * newdim.percentHeight(7));
					cartas_mesa[jugador].get(i).setX(
							newdim.cartasPosX[0] + newdim.percentWidth(separacion) * x);
				} else {
					cartas_mesa[jugador].get(i).setX(
							newdim.cartasPosX[2]
									+ newdim.percentWidth(separacion) * x);
					cartas_mesa[jugador].get(i).setY(
							newdim.cartasPosY[2] + (y - 1) * newdim.percentHeight(3));
				}

				if (filas[jugador] < y) {
					filas[jugador] = y;
				}

			}
		} else {
			if (jugador == 1 || jugador == 3) {
				// Side seats have 45% of the span to fill, against 75% for the top and bottom
				// seats. Their vertical step is measured with percentWidth.
				separacion = (100 - (float) 55) / ratio;
				for (int i = 0; i < num_cartas; i++) {
					if (i >= 0 && i < 10) {
						y = i;
						x = 1;
					} else {
						if (i >= 10 && i < 20) {
							y = i - 10;
							x = 2;
						} else {
							y = i - 20;
							x = 3;
						}
					}
					// Here y is the position within a column and x is the column number. Seat 1's
					// columns step 7% of the width to the left, and seat 3's step to the right.
					if (jugador == 1) {
						cartas_mesa[jugador].get(i).setY(
								newdim.cartasPosY[1]
										+ newdim.percentWidth(separacion) * y);
						cartas_mesa[jugador].get(i).setX(
								newdim.cartasPosX[1] - (x - 1) * newdim.percentWidth(7));
					} else {

						cartas_mesa[jugador].get(i).setY(
								newdim.cartasPosY[3]
										+ newdim.percentWidth(separacion) * y);
						cartas_mesa[jugador].get(i).setX(
								newdim.cartasPosX[3] + (x - 1) * newdim.percentWidth(7));
					}

					if (filas[jugador] < y) {
						filas[jugador] = y;
					}
				}
			}

		}
		// For the local seat, buttons 2 to 7 and bubble 0 rise by 7% of the height per extra row.
		// (num_cartas-1)/10 is already integer division, so Math.round changes nothing. For
		// example, 15 cards gives 14/10 = 1, which is one step up. 0 cards gives -1/10 = 0.
		switch (jugador) {
		case 0:
			botones[4].setY(GlobalBean.getDim().botonesHeight
					- Math.round((num_cartas - 1) / 10)
					* newdim.percentHeight(7));

			botones[2].setY(GlobalBean.getDim().botonesHeight
					- Math.round((num_cartas - 1) / 10)
					* newdim.percentHeight(7));
			botones[3].setY(GlobalBean.getDim().botonesHeight
					- Math.round((num_cartas - 1) / 10)
					* newdim.percentHeight(7));

			botones[5].setY(GlobalBean.getDim().botonesHeight
					- Math.round((num_cartas - 1) / 10)
					* newdim.percentHeight(7));
			botones[6].setY(GlobalBean.getDim().botonesHeight
					- Math.round((num_cartas - 1) / 10)
					* newdim.percentHeight(7));
			botones[7].setY(GlobalBean.getDim().botonesHeight - botones[4].getBitmap().getHeight()
					- Math.round((num_cartas - 1) / 10)
					* newdim.percentHeight(7));
			
			bocadillos[0].setY(GlobalBean.getDim().percentHeight(65)
					- Math.round((num_cartas - 1) / 10)
					* newdim.percentHeight(7));
			// Only the online table has a badge, and the context must then be a
			// TableroOnlineActivity. The badge sits at 29.5% of the height, shifted by (rows - 1)
			// steps of 7%. For example, 5 cards gives (0 - 1) × 7%, which is 7% higher. It is
			// reloaded only if it is currently shown.
			if (tableroview instanceof TableroOnlineView) {
				((TableroOnlineActivity) tableroview.getContext()).setBadgeY(tableroview.dim.percentHeight(29.5f)+(Math.round((num_cartas-1)/10)-1)*newdim.percentHeight(7));
				if (((TableroOnlineActivity) tableroview.getContext()).badge
						.isShown()) {
					((TableroOnlineActivity) tableroview.getContext())
							.reloadBadge();
				}
			}
			// The sort runs after the coordinates are set. Each card keeps its own X and Y, so
			// only the list order, and with it the drawing order, changes.
			Collections.sort(cartas_mesa[jugador], new PintaComparator0());
			break;
		case 1:
			Collections.sort(cartas_mesa[jugador], new PintaComparator1());
			break;
		case 2:
			Collections.sort(cartas_mesa[jugador], new PintaComparator2());
			break;
		case 3:
			Collections.sort(cartas_mesa[jugador], new PintaComparator3());
			break;
		}
	}

	/**
	 * The layout follows list order. Sorting first therefore decides which card ends up in which
	 * slot.
	 */
	public void ordena_baraja(int jugador) {
		// Ordena la baraja

		if (ConfiguracionManager.getOrdenar(tableroview.getContext())) {
			Collections.sort(cartas_mesa[jugador], new OrdenComparator());
		}
		reorganiza_baraja(jugador);
	}

	/**
	 * The shake animation always plays. The device vibration of 100 ms is gated by the getMusic
	 * setting.
	 */
	public void vibra() {
		Animation myAnimation = AnimationUtils.loadAnimation(
				tableroview.getContext(), R.anim.shake);
		tableroview.startAnimation(myAnimation);

		if (ConfiguracionManager.getMusic(tableroview.getContext())) {
			((Vibrator) tableroview.getContext().getSystemService(
					Context.VIBRATOR_SERVICE)).vibrate(100);
		}
	}

	public int getJugada() {
		return jugada;
	}

	public void setJugada(int jugada) {
		this.jugada = jugada;
	}

	public int getTurno() {
		return turno;
	}

	public void setTurno(int turno) {
		this.turno = turno;
	}

	public void plusCont() {
		cont++;
	}

	/**
	 * Never reports more than tiempoMovimiento. For example, segundos 35 with a limit of 30 reads
	 * as 30. minusSegundos can push the value below zero, and this method returns that as is.
	 */
	public int getSegundos() {
		return segundos > getTiempoMovimiento() ? getTiempoMovimiento()
				: segundos;
	}

	public void setSegundos(int segundos) {
		this.segundos = segundos;
	}
	
	public void minusSegundos() {
		this.segundos -= 1;
	}

	/**
	 * Linear search for the first card matching both palo and numero. It returns the hand index,
	 * which is the form mueveCarta takes, or -1 when there is no match.
	 */
	public int buscaCarta(int jug, int palo, int numero) {
		int ret = -1;
		for (int i = 0; i < cartas_mesa[jug].size(); i++) {
			Carta c = cartas_mesa[jug].get(i);
			if (c.getNumero() == numero && c.getPalo() == palo) {
				ret = i;
				break;
			}
		}
		return (ret);
	}

	public int getGanadorPartida() {
		return ganador_partida;
	}

	public void setGanadorPartida(int ganador_partida) {
		this.ganador_partida = ganador_partida;
	}

	/**
	 * i indexes the shuffled deck, so it must be 0 to 39 and enbaraja must have run first.
	 */
	public int getPaloLista(int i) {
		return (lista[i].getPalo());
	}

	public int getNumeroLista(int i) {
		return (lista[i].getNumero());
	}

	public int getNUM_JUG() {
		return this.NUM_JUG;
	}

	public void setNUM_JUG(int nUM_JUG) {
		this.NUM_JUG = nUM_JUG;
	}

	public int getMano() {
		return mano;
	}

	public void setMano(int mano) {
		this.mano = mano;
	}

	public void calculaPuntos() {

	}

	public void calculaTurno() {
		// Any seat from 0 to NUM_JUG-1, including seats whose state is EXPIRED or RENDIDO.
		turno = new Random().nextInt(NUM_JUG);
	}

	/**
	 * Steps forward with wrap-around and skips seats that are EXPIRED or RENDIDO. For example,
	 * with 4 seats, turno 3 and seat 0 RENDIDO, the result is 1. If every other seat is out, the
	 * NUM_JUG steps bring it back to turno.
	 */
	protected int calculaTurnoPlus() {
		// Siguiente jugador que sigue en la partida
		int turno_plus = turno;
		for (int i = 0; i < NUM_JUG; i++) {
			if (turno_plus == NUM_JUG - 1) {
				turno_plus = 0;
			} else {
				turno_plus++;
			}
			if (!estadoJugador[turno_plus].equals("EXPIRED")
					&& !estadoJugador[turno_plus].equals("RENDIDO")) {
				break;
			}
		}
		return (turno_plus);
	}

	/**
	 * Mirror of calculaTurnoPlus. mientePost uses it to find the active seat that played before
	 * the current turn.
	 */
	public int calculaTurnoMinus() {
		// Jugador anterior que sigue en la partida
		int turno_ant = turno;
		for (int i = 0; i < NUM_JUG; i++) {
			if (turno_ant == 0) {
				turno_ant = NUM_JUG - 1;
			} else {
				turno_ant--;
			}
			if (!estadoJugador[turno_ant].equals("EXPIRED")
					&& !estadoJugador[turno_ant].equals("RENDIDO")) {
				break;
			}
		}
		return (turno_ant);

	}

	// Calcula lugar en que cae la carta
	protected void calculaPosicionCarta(Carta carta) {
		int deltax = 0;
		int deltay = 0;
		int x, y;

		if (calculaProbabilidad(50)) {
			deltax = 1;
		} else {
			deltax = -1;
		}
		if (calculaProbabilidad(50)) {
			deltay = 1;
		} else {
			deltay = -1;
		}

		if (mis_cartas_centro.isEmpty()) {
			if (cartas_centro.isEmpty()) {
				x = rect_centro.centerX();
				y = rect_centro.centerY();
			} else {
				// Se coloca junto a la última carta del centro
				Carta c_ult = cartas_centro
						.get(cartas_centro.size() - 1);
				x = c_ult.getX() + newdim.percentWidth(3) * deltax;
				y = c_ult.getY() + newdim.percentHeight(3) * deltay;
			}
		} else {
			Carta c_ult = mis_cartas_centro
					.get(mis_cartas_centro.size() - 1);
			x = c_ult.getX() + newdim.percentWidth(3) * deltax;
			y = c_ult.getY() + newdim.percentHeight(3) * deltay;
			if (mis_cartas_centro.size() >= 2) {
				Carta c_penult = mis_cartas_centro
						.get(mis_cartas_centro.size() - 2);
				if ((x == c_penult.getX())
						&& (y == c_penult.getY())) {
					x = c_ult.getX() + deltax * 2 * newdim.percentWidth(3);
					y = c_ult.getY() + deltay * 2 * newdim.percentHeight(3);
				}
			}
		}

		if (!(rect_centro.contains(x, y))) {
			x = rect_centro.centerX();
			y = rect_centro.centerY();
		}

		carta.setX(x);
		carta.setY(y);
		carta.setDorsoTamano(true, 0);

	}

	/**
	 * nextInt(100)+1 lies in 1..100, so verdad is the percent chance of true. 50 gives even odds,
	 * 0 never gives true, and 100 or more always does.
	 */
	protected boolean calculaProbabilidad(int verdad) {

		boolean ret;
		Random rnd = new Random();
		int num_rnd = rnd.nextInt(100) + 1;

		if (num_rnd <= verdad) {
			ret = true;
		} else {
			ret = false;
		}

		return (ret);
	}

	/**
	 * Hides all four bubbles, then shows only the given seat's bubble. Passing -1 leaves them all
	 * hidden. Any other value must be 0 to 3.
	 */
	public void pintaBocadillo(int jugador, String texto, boolean texto_little) {
		for (int i = 0; i < 4; i++) {
			bocadillos[i].setVisible(false);
		}
		if (jugador != -1) {
			bocadillos[jugador].setVisible(true);
			bocadillos[jugador].setTexto(texto);
			bocadillos[jugador].setTexto_little(texto_little);
		}
	}

	/**
	 * cartas holds a count followed by "#"-separated entries. Each entry splits on spaces, with
	 * palo at index 1 and numero at index 2; index 0 is not read. Non-numeric fields throw
	 * NumberFormatException. The local lista shadows the deck field, so the shuffled deck is
	 * untouched. Cards start at offset 1 × delta from the seat origin, and each card advances
	 * cont.
	 */
	public void reparte(int jugador, String cartas) {
		// Reparte primera mano
		int y = 0;
		int x = 0;
		int deltax = 0;
		int deltay = 0;
		int tamano = -1;
		boolean rotate = false;
		boolean dorso = true;

		cartas_mesa[jugador].clear();
		switch (jugador) {
		case 0:
			y = newdim.cartasPosY[0];
			x = newdim.cartasPosX[0];
			deltax = newdim.cartasDeltaX[0];
			deltay = newdim.cartasDeltaY[0];
			dorso = false;
			tamano = 0;
			break;
		case 1:
			y = newdim.cartasPosY[1];
			x = newdim.cartasPosX[1];
			deltax = newdim.cartasDeltaX[1];
			deltay = newdim.cartasDeltaY[1];
			rotate = true;
			break;
		case 2:
			y = newdim.cartasPosY[2];
			x = newdim.cartasPosX[2];
			deltax = newdim.cartasDeltaX[2];
			deltay = newdim.cartasDeltaY[2];
			break;
		case 3:
			y = newdim.cartasPosY[3];
			x = newdim.cartasPosX[3];
			deltax = newdim.cartasDeltaX[3];
			deltay = newdim.cartasDeltaY[3];
			rotate = true;
			break;
		}
		String[] valores = null;
		String[] listacartas;
		listacartas = cartas.split("#");
		int num_cartas = Integer.parseInt(listacartas[0]);

		int limite = num_cartas;
		TuplaCarta[] lista = new TuplaCarta[num_cartas + 1];
		for (int i = 1; i <= limite; i++) {
			valores = listacartas[i].split(" ");
			if ((i <= num_cartas)) {
				lista[i] = new TuplaCarta();
				lista[i].setPalo(Integer.parseInt(valores[1]));
				lista[i].setNumero(Integer.parseInt(valores[2]));

				Carta c = new Carta(res, lista[i].getPalo(), (lista[i]
						.getNumero()), i * deltax + x, i * deltay + y, dorso,
						rotate);
				c.setTamano(tamano);
				// Primero nos aseguramos de que el jugador esta activo
				if (estadoJugador[jugador].equals("EXPIRED")
						|| estadoJugador[jugador].equals("RENDIDO")) {
					c.setVisible(false);
					// Deshabilitamos los botones si es mi jugador
					if (jugador == 0) {
						botones[4].setEnable(false);
						botones[5].setEnable(false);
					}
				}
				cartas_mesa[jugador].add(c);
				GlobalBean.d("reparte: jugador:" + Integer.toString(jugador)
						+ "carta:" + Integer.toString(i) + " cont: " + cont);
				plusCont();
			}
		}
		ordena_baraja(jugador);
	}

	/**
	 * cartas reads as count#num_cartas_centro#entries, with entries starting at token 2 in the
	 * same space-split form as in reparte. The pile is cleared first, so the positions chain from
	 * rect_centro's centre, unless cards are staged in mis_cartas_centro.
	 */
	public void reparteCentro(String cartas) {
		// Reparte las cartas en el centro
		String[] valores = null;
		String[] listacartas;
		listacartas = cartas.split("#");
		int num_cartas = Integer.parseInt(listacartas[0]);
		num_cartas_centro = Integer.parseInt(listacartas[1]);
		cartas_centro.clear();
		TuplaCarta[] lista = new TuplaCarta[num_cartas + 2];
		for (int i = 2; i <= num_cartas + 1; i++) {
			valores = listacartas[i].split(" ");
			if ((i <= num_cartas + 1)) {
				lista[i] = new TuplaCarta();
				lista[i].setPalo(Integer.parseInt(valores[1]));
				lista[i].setNumero(Integer.parseInt(valores[2]));

				Carta c = new Carta(res, lista[i].getPalo(), (lista[i]
						.getNumero()), 0, 0, false, false);
				c.setDorso(true);
				calculaPosicionCarta(c);
				cartas_centro.add(c);
			}
		}
		// Quitar de la lista del tablero los números de los que no quedan cartas
		Carta c;
		for (int i = 0; i<=9; i++) {
			boolean hay = false;
			for(int j = 0; j<NUM_JUG; j++) {
				Iterator<Carta> it = cartas_mesa[j].iterator();
				while(it.hasNext()) {
					c = it.next();
					if(c.getNumero() == i) {
						hay = true;
						break;
					}
				}
				if(hay == true) break;
			}
			Iterator<Carta> it = cartas_centro.iterator();
			while(it.hasNext()) {
				c = it.next();
				if(c.getNumero() == i) {
					hay = true;
					break;
				}
			}
			if(hay == false) {
				tableroview.quitaLista_numeros(String.valueOf(i+1));
			}
		}
	}

	/**
	 * Draws num_cartas cards from the shuffled deck starting at cont. This needs enbaraja to have
	 * run and cont + num_cartas to be at most 40, or lista is indexed out of bounds. Every seat is
	 * then re-laid out, not just this one.
	 */
	public void reparte(int jugador, int num_cartas) {
		// Reparte en cada jugada despues de las primeras
		int y = 0;
		int x = 0;
		int deltax = 0;
		int deltay = 0;
		int tamano = -1;
		boolean rotate = false;
		boolean dorso = true;
		switch (jugador) {
		case 0:
			y = newdim.cartasPosY[0];
			x = newdim.cartasPosX[0];
			deltax = newdim.cartasDeltaX[0];
			deltay = newdim.cartasDeltaY[0];
			dorso = false;
			tamano = 0;
			break;
		case 1:
			y = newdim.cartasPosY[1];
			x = newdim.cartasPosX[1];
			deltax = newdim.cartasDeltaX[1];
			deltay = newdim.cartasDeltaY[1];
			rotate = true;
			break;
		case 2:
			y = newdim.cartasPosY[2];
			x = newdim.cartasPosX[2];
			deltax = newdim.cartasDeltaX[2];
			deltay = newdim.cartasDeltaY[2];
			break;
		case 3:
			y = newdim.cartasPosY[3];
			x = newdim.cartasPosX[3];
			deltax = newdim.cartasDeltaX[3];
			deltay = newdim.cartasDeltaY[3];
			rotate = true;
			break;
		}
		for (int i = 0; i < num_cartas; i++) {
			Carta c = new Carta(res, getPaloLista(getCont()),
					(getNumeroLista(getCont())), i * deltax + x, i * deltay
							+ y, dorso, rotate);
			c.setTamano(tamano);
			cartas_mesa[jugador].add(c);
			GlobalBean.d("reparte: jugador:" + Integer.toString(jugador)
					+ "carta:" + Integer.toString(i) + " cont: " + cont);
			plusCont();
		}
		for (int i = 0; i < NUM_JUG; i++) {
			ordena_baraja(i);
		}
	}

	/**
	 * Deals each of the 40 (palo, numero) pairs into a free random slot. It relies on every
	 * isListada flag being false at the start, or the loop never ends.
	 */
	public void enbaraja() {

		// Enbaraja la baraja

		Random rnd = new Random();

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 10; j++) {

				boolean sigue = true;
				while (sigue) {
					// Random slots are retried until a free one is found, so the last of the 40
					// cards needs 40 tries on average.
					int num_rnd = rnd.nextInt(40);
					if (lista[num_rnd].isListada() == false) {
						lista[num_rnd].setListada(true);
						lista[num_rnd].setPalo(i);
						lista[num_rnd].setNumero(j);
						sigue = false;
					}
				}
			}
		}
		GlobalBean.d("Fin enbaraja");

	}
	
	public void siguienteTurno() {
		
	}
	
	public void mueveJugador() {
		
	}
	
	/**
	 * carta is an index into the seat's hand. Opponent cards go face down to a computed pile spot.
	 * For the local seat, the original position and the hand index are stored in
	 * mis_cartas_centro_pos instead.
	 */
	public void mueveCarta(int carta, int jugador) {
		GlobalBean.d("mueveCarta Entra carta=" + Integer.toString(carta)
				+ " jugada=" + Integer.toString(jugada) + " turno="
				+ Integer.toString(turno));

		if (jugador != 0) {
			calculaPosicionCarta(cartas_mesa[jugador].get(carta));
		} else {
			mis_cartas_centro_pos.add(new TuplaPosicion(cartas_mesa[jugador]
					.get(carta).getOrig_x(), cartas_mesa[jugador].get(carta)
					.getOrig_y(), carta));
		}
		cartas_mesa[jugador].get(carta).setTouched(false);
		if (jugador != 0)
			cartas_mesa[jugador].get(carta).setDorso(true);
		// The card must be staged before remove(int) drops it from the hand. The removal also
		// shifts every later index down by one.
		mis_cartas_centro.add(cartas_mesa[jugador].get(carta));

		cartas_mesa[jugador].remove(carta);

		soundManager.playSound(SoundManager.MOVER_CARTA);
		// After a local move, button 5 turns on and button 4 off. Button 7, if visible and on,
		// stays on only while cuentaCartas still finds four of one number.
		if(jugador == 0) {
			botones[5].setEnable(true);
			botones[4].setEnable(false);
			if(botones[7].isVisible() && botones[7].isEnable() == true) {
				int cuenta[];
				cuenta = cuentaCartas();
				if(cuenta[1] != 4) {
					botones[7].setEnable(false);
				}
			}
		}
	}
	
	/**
	 * Counts each numero (0 to 9) in the current turn's hand and returns {most frequent numero,
	 * its count}. The strict > keeps the lowest numero on a tie. For example, a hand of 3,3,5,5,5
	 * gives {5,3}, and an empty hand gives {-1,0}.
	 */
	public int[] cuentaCartas() {
		int max = 0, numero_max = -1;
		int lista_numeros[] = new int[10];
		for (int i=0; i<10; i++) {
			lista_numeros[i] = 0;
		}
		int ret[] = new int[2];
		Carta c_comp;
		for (int i=0; i<cartas_mesa[turno].size(); i++) {
			c_comp = cartas_mesa[turno].get(i);
			lista_numeros[c_comp.getNumero()]++;
		}
		for(int i=0; i<10; i++) {
			if (lista_numeros[i]>max) {
				max = lista_numeros[i];
				numero_max = i;
			}
		}
		ret[0] = numero_max;
		ret[1] = max;
		return ret;
	}
	
	/**
	 * Commits the staged cards to the pile. A negative newmano keeps the current declared number.
	 */
	public void juega(int jugador, int newmano, boolean envia) {
		if (jugador != 0) {
			parpadeaThread.addCartas(mis_cartas_centro);
		} else {
			parpadeaThread.clearCartas();
		}
		soundManager.playSound(SoundManager.PULSABOTONERA);
		if (newmano >= 0) {
			setMano(newmano);
		}

		// The size of this play is recorded before merging. mientePost later checks exactly that
		// many cards at the end of the pile.
		num_cartas_centro = mis_cartas_centro.size();
		cartas_centro.addAll(mis_cartas_centro);
		mis_cartas_centro.clear();
		if(isReorganiza_baraja(jugador)) {
			if(jugador == 0) {
				Collections.sort(cartas_mesa[jugador], new PintaComparator1());
			}
			reorganiza_baraja(jugador);
		}
		if (jugador == 0) {
			botones[5].setEnable(false);
		}
		// The bubble shows the tiro text, the count, and Carta.traduceCarta of the declared number
		// with that count.
		pintaBocadillo(jugador, res.getString(R.string.tiro)+ Integer.toString(num_cartas_centro) + " "
				+ Carta.traduceCarta(mano, num_cartas_centro), false);
		jugada++;
		
		siguienteTurno();
	}
	
	public JSONObject mueveAndroid() {
		return(lista_cartas);
	}
	
	/**
	 * Plays the draw sound, drops every card of the given numero, re-lays out the hand if it
	 * shrank a row, and updates the view's number list.
	 */
	public void descarta(int jugador, int numero, boolean envia) {
		
		soundManager.playSound(SoundManager.ROBAR);
		Carta c_comp;
		// Walks backward so that removing an index does not shift the entries still to be visited.
		for (int i=cartas_mesa[jugador].size()-1; i>=0; i--) {
			c_comp = cartas_mesa[turno].get(i);
			if(c_comp.getNumero()==numero) {
				cartas_mesa[turno].remove(i);
			}
		}
		if(isReorganiza_baraja(jugador)) {
			if(jugador == 0) {
				Collections.sort(cartas_mesa[jugador], new PintaComparator1());
			}
			reorganiza_baraja(jugador);
		}
		if(jugador == 0) {
			botones[7].setEnable(false);
			botones[7].setVisible(false);
			botones[4].setVisible(true);
		}
		// The number 8 uses the small text size in the bubble.
		if(numero == 8) {
			pintaBocadillo(jugador, "Descarto " + Carta.traduceCarta(numero, 2), true);
		}
		else {
			pintaBocadillo(jugador, "Descarto " + Carta.traduceCarta(numero, 2), false);
		}
		tableroview.quitaLista_numeros(Carta.traduceCarta(numero));
		mueveJugador();
	}
	
	public int getPuntos(int i) {
		return puntos[i];
	}

	public void setPuntos(int jugador, int puntos) {
		this.puntos[jugador] = puntos;
	}

	public void setPlayerStatus(int jugador, String status) {
		estadoJugador[jugador] = status;
	}

	public String getPlayerStatus(int jugador) {
		return estadoJugador[jugador];
	}
	
	public void finalPartidaRendirse() {
		
	}

	public void enviaRefrescaTiempo() {
		
	}

	/**
	 * Wraps a seat index by at most one lap. For example, with 4 seats, -1 becomes 3 and 4 becomes
	 * 0, but -5 becomes -1.
	 */
	public static int transformaPos(int pos, int NUM_JUG) {
		int ret = pos;
		if(pos < 0) {
			ret = pos + NUM_JUG;
		}
		else if(pos > NUM_JUG-1) {
			ret = pos - NUM_JUG;
		}
		return ret;
	}
	
	/**
	 * Only marks the challenge and starts a PartidaThread of type TIPO_MIENTE, wait 1000. The pile
	 * itself is resolved in mientePost, not here.
	 */
	public void miente(boolean envia) {
		// isMienting is set here and is not cleared anywhere in this class.
		isMienting=true;
		
		// On the local player's turn, every bubble is hidden instead of showing the "liar" text.
		if(turno == 0)
			pintaBocadillo(-1, "", false);
		else
			pintaBocadillo(turno, res.getString(R.string.miente), false);
		// Deshabilitar el botón 4 si el turno es del jugador local
		if(getTurno() == 0) {
			botones[4].setEnable(false);
		}
		
		setMueveAndroid(true);

		soundManager.playSound(SoundManager.ROBAR);
		
		// Each challenge creates and starts a new PartidaThread and overwrites p_thread.
		p_thread = new PartidaThread(tableroview, PartidaThread.TIPO_MIENTE, 1000);
		p_thread.start();
	}
	
	/**
	 * With mano at -1 there is no declared number, so no pile changes hands. Otherwise the last
	 * num_cartas_centro pile cards are checked against mano. For example, a pile of 7 with
	 * num_cartas_centro 3 checks indexes 4, 5 and 6.
	 */
	public void mientePost() {
		boolean miente = false;

		// Para saber si se debe coger la baraja porque viene de miente
		if (getMano() == -1) {
			// No se debe de coger la baraja
		} else {
			// A truthful play counts num_cartas_centro down to 0. A lie stops early and leaves it
			// at the remaining count.
			while (num_cartas_centro > 0) {
				if ((cartas_centro.get(cartas_centro.size()
						- (num_cartas_centro))).getNumero() != getMano()) {
					miente = true;
					break;
				}
				num_cartas_centro--;
			}
			setMano(-1);
			// Si ha mentido se lleva las cartas del centro el jugador anterior,
			// si no, el jugador en turno
			int jugador;
			if (miente) {
				jugador = calculaTurnoMinus();
			} else {
				jugador = getTurno();
			}

			// y las muestro en su mesa
			Iterator<Carta> it = cartas_centro.iterator();
			while (it.hasNext()) {
				Carta c = it.next();
				// Cards turn sideways for seats 1 and 3. They go face down for opponents and face
				// up for the local player.
				if (jugador == 0 || jugador == 2) {
					c.setRotate(false);
				} else {
					c.setRotate(true);
				}
				if (jugador != 0) {
					c.setDorsoTamano(true, -1);
				} else {
					c.setDorso(false);
				}
			}
			cartas_mesa[jugador].addAll(cartas_centro);
			cartas_centro.clear();
			// A ver si hace falta reorganizar la baraja
			if(isReorganiza_baraja(jugador)) {
				if(jugador == 0) {
					if(jugador == 0) {
						// Ordena la baraja por posición horizontal
						Collections.sort(cartas_mesa[jugador], new PintaComparator1());
					}
					
				}
			}
			// This always runs, even when isReorganiza_baraja is false, because the hand has just
			// grown. postInvalidate is used because it also works from a non-UI thread.
			reorganiza_baraja(jugador);
			tableroview.postInvalidate();
			
			parpadeaThread.clearCartas();
		}

		// A truthful play advances the turn, and clears mueveAndroid only when the turn is at the
		// last seat. A lie clears mueveAndroid only on the local turn and calls mueveJugador
		// instead.
		if (miente == false) {
			if (turnoIsLast() == true) {
				setMueveAndroid(false);
			}
			jugada++;
			siguienteTurno();
		} else {
			if (getTurno() == 0) {
				setMueveAndroid(false);
			}
			mueveJugador();
		}

	}

	public boolean isMueveAndroid() {
		return mueveAndroid;
	}

	public void setMueveAndroid(boolean mueveAndroid) {
		this.mueveAndroid = mueveAndroid;
	}
	
	public int getTiempoMovimiento() {
		return tiempoMovimiento;
	}

	public void setTiempoMovimiento(int tiempoMovimiento) {
		this.tiempoMovimiento = tiempoMovimiento;
	}

	/**
	 * True only for the highest seat index, NUM_JUG-1.
	 */
	public boolean turnoIsLast() {
		return (turno == NUM_JUG-1)?true:false;
	}
	
	public boolean esFinal() {
		return esFinal;
	}

	public void setEsFinal(boolean esFinal) {
		this.esFinal = esFinal;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public int getDifficulty() {
		return -1;
	}

	public boolean isPrivada() {
		return privada;
	}

	public void setPrivada(boolean privada) {
		this.privada = privada;
	}
	
	/**
	 * Seat states. The values set here are "WAIT", "EXPIRED" and "RENDIDO". The last two are
	 * skipped by the turn walkers and hide the seat's cards in reparte.
	 */
	private String[] estadoJugador;

	protected TuplaCarta[] lista;
	public JSONObject lista_cartas;

	/**
	 * cartas_centro is the committed pile. mis_cartas_centro holds the cards staged this turn
	 * until juega merges them.
	 */
	public List<Carta> cartas_centro;
	public List<Carta> mis_cartas_centro;


	/**
	 * Filled only for local-seat moves: the card's original position and its hand index at the
	 * time it was moved.
	 */
	public List<TuplaPosicion> mis_cartas_centro_pos;
	public Rect rect_centro;
	public List<Carta>[] cartas_mesa;

	protected int cont;
	/**
	 * Counts plays. It starts at 1 and is incremented by juega and by a challenge that finds the
	 * play truthful.
	 */
	protected int jugada;
	protected int ganador_partida;
	/**
	 * Number of cards in the latest play. mientePost reads it and counts it down.
	 */
	public int num_cartas_centro;
	protected int turno;
	protected int[] puntos;
	protected Dimension newdim;
	protected Resources res;
	public TableroView tableroview;
	public Boton[] botones;
	public Bocadillo[] bocadillos;
	public org.drademex.mentiroso.tablerooffline.NumeroPaint[] numero;

	protected int NUM_JUG;

	/**
	 * Declared number for the current pile, or -1 when none is declared or after a challenge is
	 * resolved.
	 */
	protected int mano;

	private int tiempoMovimiento;
	private int segundos;
	private String uuid = "";
	public boolean isMienting = false;
	private boolean mueveAndroid;
	protected boolean esFinal;
	public ParpadeaThread parpadeaThread; 

	public PartidaThread p_thread;
	protected SoundManager soundManager;
	
}
