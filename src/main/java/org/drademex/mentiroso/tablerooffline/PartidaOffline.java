package org.drademex.mentiroso.tablerooffline;

import android.content.res.Resources;

import java.util.List;
import java.util.Random;

import org.drademex.mentiroso.tablero.Carta;
import org.drademex.mentiroso.tablero.Partida;
import org.drademex.mentiroso.util.GlobalBean;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offline game against the device: seat 0 is the human and every seat above 0 is played by a
 * PartidaThread that asks mueveAndroid() for a move.
 */
public class PartidaOffline extends Partida{
	
	private TableroOfflineView tableroview;
	private int difficulty;
	int ganador;
	public NumeroPaint[] numero;
	private boolean rendido;
	
	/**
	 * Buttons 0 and 1 are hidden and disabled, 4 and 5 are shown but disabled, and 7 stays hidden
	 * until mueveJugador() finds the human holding four of one number.
	 */
	public PartidaOffline(Resources res, TableroOfflineView tableroview, int difficulty, int NUM_JUG){
		super(res, tableroview, NUM_JUG);
		if(tableroview.dim!=null)
			this.newdim=tableroview.dim;
		this.tableroview = tableroview;
		this.difficulty = difficulty;
		
		setMueveAndroid(false);
		botones[0].setVisible(false); //Con esto quito el boton de "DESCARTE MINIMO"
		botones[1].setVisible(false); // Idem pero con el de "DESCARTE MAXIMO"
		botones[4].setVisible(true); //Y lo mismo para el enviar
		botones[5].setVisible(true);//Y lo mismo para el de miente		
		botones[7].setVisible(false);
		
		// Para que no haga nada cuando pulsamos el boton
		botones[0].setEnable(false);
		botones[1].setEnable(false);
		botones[4].setEnable(false);
		botones[5].setEnable(false);
		botones[7].setEnable(false);
	}

	@Override
	public void enbaraja(){
		// Deals 4 palos of 10 numbers onto the 40 slots of lista. Each card retries random slots
		// until it finds one not yet listada, so the last cards may need many draws. Every slot
		// must start unlisted or the loop never ends.
		Random rnd = new Random();
		for(int i=0; i <4; i++){
			for(int j=0;j <10;j++){					
				boolean sigue=true;
				while(sigue){
					int num_rnd = rnd.nextInt(40); //Hasta 0-39
					if(!lista[num_rnd].isListada()){
						lista[num_rnd].setListada(true);
						lista[num_rnd].setPalo(i); //Le ponemos que pertenezca a una baraja = i
						lista[num_rnd].setNumero(j); //La numeramos del 0-9
						sigue = false;
					}
				}
			}
		}
		// A new deal clears the surrender flag, so calculaPuntos() only multiplies the penalty for
		// the game that was given up.
		rendido=false;
		GlobalBean.d("Fin enbaraja");
	}

	@Override
	public void siguienteTurno() {
		// The previous seat is checked first, so a player who emptied their hand on the last move
		// wins before the current seat's empty hand is looked at.
		boolean continua=true;
		
		if(cartas_mesa[calculaTurnoMinus()].size()==0){ //Si el turno anterior se queda sin cartas, hemos encontrado un ganador
			ganador_partida = calculaTurnoMinus();
			esFinal=true;						
			continua=false;
			tableroview.finalPartida();		
		}else if(cartas_mesa[turno].size()==0){ //Si el turno actual se queda sin cartas, se le pregunta si miente.
			// miente is fixed to true, so this branch always continues and the else block below is
			// never reached.
			boolean miente=true;  // TODO Sacar preguntaMiente de "Activity()" y realizar cambios
			if(miente){
				continua=true;
			}else{
				continua=false;
				parpadeaThread.clearCartas();
				if(turno==0) //Si le toca al jugador con soporte en el juego (Humano), el siguiente TURNO ya se puede elegir
					botones[4].setEnable(false);				
				ganador_partida = turno; //El ganador es el jugador que no miente
				GlobalBean.d("ATENCION!!!! Pongo el es FINAL a TRUE"+Integer.toString(jugada));
				esFinal=true;						
				tableroview.finalPartida();
			}
		}else{ // Si no se queda sin cartas, por lo que el siguiente puede FACILITAR(mano=-1) o(COLOCAR-FACILITAR().mano!=-1)
			continua=true;
		}
		
		// DEJAR este IF igual, no tocar nada dentro
		if(continua){
			if(turno==(NUM_JUG-1)){ //Si es el ultimo jugador del bucle
				turno=0;
				if(mano!=-1) //Si es el mueve humano no lo tenia disponible
					botones[4].setEnable(true); //Dejamos disponible el boton de juega para el siguiente turno Humano
			}else{
				turno=turno+1;
			}
			mueveJugador();
		}
	}

	@Override
	public void mueveJugador() {
		// Device seats are run on a separate thread after about 1000 ms plus up to 1500 ms of
		// random wait, so the board repaints between moves. A hand emptied by a discard has nothing
		// to open with, so the turn passes on and the next play lets its empty hand win.
		if (cartas_mesa[turno].isEmpty()){
			siguienteTurno();
		}else if (turno > 0){ //Si es el turno de android
			setMueveAndroid(true);	
			p_thread = new PartidaThread(tableroview, PartidaThread.TIPO_MOVER, 1000);
			p_thread.start();
		}else{ //Si es el turno del humano
			setMueveAndroid(false);	
			
			// When the human opens the round with four of one number, button 7 is offered.
			if(mano==-1){
				int[] cuenta = cuentaCartas();
				if(cuenta[1]==4){
					botones[7].setVisible(true);
					botones[7].setEnable(true);
				}
			}
		}
	}

	@Override
	public JSONObject mueveAndroid(){
		Random rnd = new Random();
		//Si fuera a FACILITAR y el mueveAndroid() es 1
		JSONArray jsonArrCartas = new JSONArray();
		int newmano = -1; // Si encuentra MANO=-1
		int cuenta[];
		if(mano==-1){
			cuenta = cuentaCartas();
			GlobalBean.d("mueveAndroid() SALGO YO, CUENTA-->"+cuenta[1]);
			// With three of a number: half the time play 3, else half the time 2, else 1. Each
			// size is real cards or a bluff with other numbers at even odds, so a bluff is never
			// less likely than a true play.
			if(cuenta[1]==3){
				if(calculaProbabilidad(50)){
					if(calculaProbabilidad(50)){
						jsonArrCartas = buscaCartasNumero(cuenta[0], 3);
						newmano = cuenta[0];
					}else{
						jsonArrCartas = buscaCartasNoNumero(cuenta[0],3,rnd);
						newmano = cuenta[0];
					}
				}else if(calculaProbabilidad(50)){
					if(calculaProbabilidad(50)){
						jsonArrCartas = buscaCartasNumero(cuenta[0], 2);
						newmano = cuenta[0];
					}else{
						jsonArrCartas = buscaCartasNoNumero(cuenta[0],2,rnd);
						newmano = cuenta[0];
					}	
				}else{
					if(calculaProbabilidad(50)){
						jsonArrCartas = buscaCartasNumero(cuenta[0], 1);
						newmano = cuenta[0];
					}else{
						jsonArrCartas = buscaCartasNoNumero(cuenta[0],1,rnd);
						newmano = cuenta[0];
					}
				}
			}else if(cuenta[1]==2){
				if(calculaProbabilidad(75)){
					if(calculaProbabilidad(50)){
						jsonArrCartas = buscaCartasNumero(cuenta[0], 2);
						newmano = cuenta[0];
					}else{
						jsonArrCartas = buscaCartasNoNumero(cuenta[0],2,rnd);
						newmano = cuenta[0];
					}
				}else{
					if(calculaProbabilidad(50)){
						jsonArrCartas = buscaCartasNumero(cuenta[0], 1);
						newmano = cuenta[0];
					}else{
						jsonArrCartas = buscaCartasNoNumero(cuenta[0],1,rnd);
						newmano = cuenta[0];
					}	
				}
			}else if(cuenta[1]==1){
				if(calculaProbabilidad(50)){
					jsonArrCartas = buscaCartasNumero(cuenta[0], 1);
					newmano = cuenta[0];
				}else{
					jsonArrCartas = buscaCartasNoNumero(cuenta[0],1,rnd);
					newmano = cuenta[0];
				}
			}else if(cuenta[1]==4){
				jsonArrCartas = buscaCartasNumero(cuenta[0], 4);				
				newmano = cuenta[0];
			}
		}else{
			GlobalBean.d("mueveAndroid() YA HA SALIDO OTRO, CARTAS MANO-->"+buscaCartasMano());
			// Following: the branch depends on how many cards of the current mano this seat holds.
			// With none, the device always challenges once more than 4 cards are on the table.
			// Otherwise it challenges 50% of the time, else bluffs 1 card 20%, 2 cards 18% or 3
			// cards 12%.
			switch(buscaCartasMano()){
			case 0:
				if(cartas_centro.size()>4){
					miente(false);
				}else{
					if(calculaProbabilidad(50)){ //50%
						miente(false);
					}else{
						if(calculaProbabilidad(40)){ //FACILITAR = 1 CARTA
							jsonArrCartas = buscaCartasNoNumero(mano, 1, rnd);
						}else{
							if(calculaProbabilidad(60)){ //FACILITAR = 2 CARTAS
								jsonArrCartas = buscaCartasNoNumero(mano, 2, rnd);
							}else{ //FACILITAR = 3 CARTAS
								jsonArrCartas = buscaCartasNoNumero(mano, 3, rnd);
							}
						}
					}
				}
				break;
			case 1:
				if(calculaProbabilidad(50)){ //FACILITAR = 1 CARTA
					jsonArrCartas = buscaCartasNumero(mano, 1);
				}else{
					jsonArrCartas = buscaCartasNoNumero(mano, 1, rnd); //MIENTE = 1 CARTA
				}
				break;
			case 2:
				if(calculaProbabilidad(75)){ //75%
					if(calculaProbabilidad(75)){ //75% FACILITAR = 2 CARTA
						jsonArrCartas = buscaCartasNumero(mano, 2);
					}else{ //25% MINTE = 2 CARTA
						jsonArrCartas = buscaCartasNoNumero(mano, 2, rnd);
					}			
				}else{ //25%
					jsonArrCartas = buscaCartasNumero(mano, 1); //SOLO PUEDE FACILITAR = 1 CARTA
				}
				break;
			case 3:
				if(calculaProbabilidad(50)){ //50%
					if(calculaProbabilidad(75)){ //75% FACILITAR = 3 CARTA
						jsonArrCartas = buscaCartasNumero(mano, 3);
					}else{ //25% MINTE = 3 CARTA
						jsonArrCartas = buscaCartasNoNumero(mano, 3, rnd);
					}
				}else{ //50%
					if(calculaProbabilidad(50)){ //50% FACILITA 2 CARTAS
						jsonArrCartas = buscaCartasNumero(mano, 2);
					}else{ //50% FACILITA 1 CARTA
						jsonArrCartas = buscaCartasNumero(mano, 1);
					}
				}
				break;
			// Holding all four of mano means every other claim is false, so the device always
			// challenges.
			case 4:
				miente(false);
				break;
			default:
				break;
			}
		}
		// lista_cartas is a shared field and is overwritten on each call, not rebuilt.
		try{
			lista_cartas.put("CARTAS", jsonArrCartas);
			lista_cartas.put("NEWMANO", newmano);					
		}catch(JSONException e){
			e.printStackTrace();
		}
		GlobalBean.d("mueveAndroid() lista_cartas-->"+lista_cartas.toString());
		return lista_cartas;
	}
	
	//Salimos nosotros
	private JSONArray buscaCartasNumero(int numero, int cantidad){
		GlobalBean.d("buscaCartasNumero() Cantidad-->"+ cantidad);
		JSONArray jsonArrCartas = new JSONArray();
		for(int i=0; i<cartas_mesa[turno].size();i++){
			Carta c_comp = cartas_mesa[turno].get(i);
			if(c_comp.getNumero()==numero){
				if(jsonArrCartas.length()<cantidad){
					JSONObject jsonCarta = new JSONObject();
					try {
						jsonCarta.put("NUMERO", c_comp.getNumero());
						jsonCarta.put("PALO", c_comp.getPalo());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsonArrCartas.put(jsonCarta);
				}
			}
		}
		return jsonArrCartas;
	}
	
	/**
	 * Picks up to cantidad cards whose number differs, scanning the hand circularly from a random
	 * start. Example: size 5, start 3 visits 3,4,0,1,2. cantidad is capped at the hand size. If no
	 * other number exists it falls back to real cards of that number. The hand must not be empty,
	 * since nextInt(0) throws.
	 */
	private JSONArray buscaCartasNoNumero(int numero, int cantidad, Random rnd){
		GlobalBean.d("buscaCartasNoNumero() Cantidad-->"+ cantidad);
		JSONArray jsonArrCartas = new JSONArray();
		boolean find=false;
		if(cartas_mesa[turno].size()<cantidad)
			cantidad=cartas_mesa[turno].size();

		int s = cartas_mesa[turno].size();
		int i=rnd.nextInt(cartas_mesa[turno].size());
		for(int j=i; j<i+s;j++){
			if (!find){
				Carta c_comp = cartas_mesa[turno].get(j%s);
				if(c_comp.getNumero()!=numero){
					JSONObject jsonCarta = new JSONObject();
					try {
						jsonCarta.put("PALO", c_comp.getPalo());
						jsonCarta.put("NUMERO", c_comp.getNumero());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsonArrCartas.put(jsonCarta);
				}						
			}
			if(jsonArrCartas.length()==cantidad)
				find=true;
		}
		if(!find)
		{
			if(jsonArrCartas.length()==0){
				jsonArrCartas = buscaCartasNumero(numero,cantidad);
			}
		}
		return jsonArrCartas;
	}
	
	// Sale el ANDROID
	private int buscaCartasMano(){
		int ret=0;
		for(int i=0; i<cartas_mesa[turno].size();i++){
			Carta c_comp = cartas_mesa[turno].get(i);
			if(c_comp.getNumero()==mano){
				ret++;				
			}
		}
		return ret;
	}
	
	@Override
	public int getDifficulty(){
		return this.difficulty;
	}
	
	public List<Carta> cartas_mesa(int jugador){
		return cartas_mesa[jugador];
	}

	@Override
	public void calculaPuntos() {
		int ret;
		if (getGanadorPartida()==0){
			ret=(NUM_JUG*10)+cartas_mesa[turno].size();
		}else{
			if(rendido){
				ret=(-1)*NUM_JUG*(cartas_mesa[0].size());
			}else{
				ret=(-1)*cartas_mesa[0].size();
			}			
		}
		puntos[0]=ret;
	}

	@Override
	public void enviaRefrescaTiempo() {
		// No enviamos nada
	}

	@Override
	public void finalPartidaRendirse() {
		esFinal = true;
		rendido=true;
		tableroview.finalPartida();
	}

}
