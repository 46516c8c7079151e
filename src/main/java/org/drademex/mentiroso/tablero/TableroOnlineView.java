/*
 * Runs the online game board: it fetches the game state from the game servlet as JSON, redraws the
 * table from it, and sends the local player's moves back. A full refresh is sent with request code
 * 0. Its answer reaches notifyAsyncTaskMessage, which passes it to refrescaPartida(JSONObject,
 * JSONArray). That method parses the fields, finds the local player's server seat, rotates every
 * seat so the local player becomes 0, and hands the cards to actualizaTablero. Moves go over the
 * socket client when socket mode is on and connected, and over HTTP otherwise, each with its own
 * request code so the shared listener can tell the answers apart. The field
 * refrescaPartidaReparte, set before each refresh, decides whether the answer redeals hands and
 * reloads player data. TimeThread runs the local countdown and is replaced on each refresh.
 */
package org.drademex.mentiroso.tablero;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Display;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.drademex.mentiroso.Dimension;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.client.ClienteComandos;
import org.drademex.mentiroso.client.ClienteJuegos;
import org.drademex.mentiroso.login.UsuarioBean;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.ImageUtil;
import org.drademex.mentiroso.util.JSONAsyncTask;
import org.drademex.mentiroso.util.JSONAsyncTaskMessage;
import org.drademex.mentiroso.util.OnAsyncTaskMessage;
import org.drademex.mentiroso.util.StringUtil;
import org.drademex.mentiroso.util.manager.AdManager;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.drademex.mentiroso.util.manager.HelpManager;
import org.drademex.mentiroso.util.manager.MensajesManager;
import org.drademex.mentiroso.util.manager.SoundManager;
import org.drademex.mentiroso.util.thread.ErrorBean;
import org.drademex.mentiroso.util.thread.ErrorHilo;
import org.drademex.mentiroso.util.thread.ParpadeaBolitaThread;
import org.drademex.mentiroso.util.thread.ParpadeaThread;
import org.drademex.mentiroso.util.thread.TimeThread;
import org.drademex.mentiroso.util.thread.WaitingThread;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Board view for games against remote players; it is the surface callback and also the listener of
 * every JSONAsyncTask it starts, so all HTTP answers come back through notifyAsyncTaskMessage.
 */
public class TableroOnlineView 
	extends TableroView
	implements SurfaceHolder.Callback, OnAsyncTaskMessage
{
	public ProgressDialog progressDialog;
	/**
	 * Countdown thread for the local player's move; refrescaTiempo stops any previous one before
	 * starting a new one, and surfaceDestroyed stops it too.
	 */
	TimeThread timethread;
	int requestCode;
	WaitingThread waitingthread;
	ParpadeaThread parpadeathread;
	/**
	 * Server MANO value; -1 skips the speech bubble in actualizaTablero and selects the botones[7]
	 * branch in refrescaPartida.
	 */
	int mano;
	/**
	 * Stored already rotated by pos, so 0 always means the local player once a refresh has been
	 * parsed.
	 */
	int turno;
	int jugada;
	/**
	 * Hands kept as the raw strings of CARTAS_1..CARTAS_4, indexed by server seat, not rotated.
	 */
	String cartas0;
	String cartas1;
	String cartas2;
	String cartas3;
	String cartascentro;
	int contador;
	/**
	 * Server ESTADO; only the value 2 starts the countdown and the help screen, and every other
	 * value ends in openTransparentActivity.
	 */
	int estado;
	public int vez=-1;
	boolean refrescaPartidaActualizaPuntos=true;
	/**
	 * When true, the next parsed state redeals all hands and the centre and reloads player data,
	 * avatars and statuses; when false, only turn, buttons and points change. Each request path
	 * sets it before the answer arrives.
	 */
	public boolean refrescaPartidaReparte = true;
	// Set while a refresh that got no answer is retried, until a refresh is answered again.
	boolean reintento;
	public String waitingText = " ";
	public String initWaitingText = " "; 
	public String waitingText_sta1="";
	public String waitingText_sta2="";
	public boolean primeraJugada=true;
	public String latencia_ok="";
	public String latencia_ko="";
	public String latencia_m="";
	/**
	 * Server index of the local user inside USUARIOS, or -1 until the first answer; each seat s is
	 * mapped to the screen with Partida.transformaPos(s-pos, NUM_JUG), e.g. with pos 2 seat 3 uses
	 * transformaPos(1, NUM_JUG).
	 */
	public int pos=-1;
	Activity cont;
	public ConfiguracionManager cm;
	MensajesManager msg;
	ProgressDialog pg;
	ParpadeaBolitaThread parpadeaBolitaThread ;
	/**
	 * Flipped by ParpadeaBolitaThread through parpadeaBolita and passed to onDrawCabeceraTablero
	 * on every draw, which makes the header marker blink.
	 */
	private boolean bolitaVisible;
	public MensajesManager mm;
	
	/**
	 * Order matters: dim must exist before the dialog text and status strings are read from
	 * dim.getRes(). The dialog is shown before refrescaPartida(true) and stays up until the first
	 * answer is parsed. NUM_JUG passed to PartidaOnline is the inherited value; it is replaced by
	 * the server's JUGADORES later.
	 */
	public TableroOnlineView(Activity context, ClienteJuegos cli) {
		super(context);		
		cont=context;
		cliSocket = cli;			
		cm = new ConfiguracionManager(cont);			
		msg = new MensajesManager(cont);
		setBackgroundColor(Color.BLACK);
		setFocusable(true);	
		System.gc();
		// dim is built from the display width and height only when no inherited instance exists
		// yet.
		if (dim==null){
        	Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay(); 
        	dim = new Dimension(display.getWidth(), display.getHeight(),
        			getResources());
    	}
		drawTurno =false;				
		partida = new PartidaOnline(getResources(), this, NUM_JUG);	
		if (dim!=null){
			System.gc();
		}else{
			((Activity) getContext()).finish();
		}	
		// The blink thread starts at once and keeps toggling bolitaVisible for the life of the
		// view.
		parpadeaBolitaThread = new ParpadeaBolitaThread(this);
		parpadeaBolitaThread.setRunning(true);
		parpadeaBolitaThread.start();
		partida.botones[6].setEnable(false); //Botón de jugada rehecha deshabilitado
		pg = new ProgressDialog((Activity) getContext());
		pg.setMessage(dim.getRes().getString(R.string.text_loading));
		this.setDrawingCacheEnabled(true);
		this.bolitaVisible = true;	
		waitingText_sta1=dim.getRes().getString(R.string.ta_esperando_robe1);
		latencia_ok=dim.getRes().getString(R.string.ta_latencia_ok);
		latencia_m=dim.getRes().getString(R.string.ta_latencia_m);
		latencia_ko=dim.getRes().getString(R.string.ta_latencia_ko);
		initWaitingText = " ";		
		
		mm = new MensajesManager(this.getContext());
		GlobalBean.d("MainGamePanel create: turno="+Integer.toString(turno));
		pg.show();		
		refrescaPartida(true);
	}
	
	/**
	 * In socket mode the table is drawn with the live reconnecting and connected flags; otherwise
	 * both are passed as false.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (GlobalBean.isSocketActivo()){			
			dim.onDrawTablero(canvas, partida, false, cliSocket.isReconectando(),cliSocket.isConectado());
		}else{
			dim.onDrawTablero(canvas, partida, false, false, false);
		}
		dim.onDrawCabeceraTablero(canvas, usuarioImageView, this.drawTurno,
				this.partida, 0, false, this.bolitaVisible, partida.getNUM_JUG());
		// Connection text is drawn only in socket and debug mode; reconnecting is checked first,
		// so it wins over connected.
		if (GlobalBean.isSocketActivo() && GlobalBean.isDebug()){
			if (cliSocket.isReconectando()){
				canvas.drawText("Reconectando", dim.conectado_texto_x,
					dim.conectado_texto_y, dim.p_cabecera_izq);
			}else
			if (cliSocket.isConectado()){
				canvas.drawText("Conectado", dim.conectado_texto_x,
					dim.conectado_texto_y, dim.p_cabecera_izq);
			}else{
				canvas.drawText("Desconectado", dim.conectado_texto_x,
						dim.conectado_texto_y, dim.p_cabecera_izq);
			}
		}		
	}
	
	/**
	 * Leaves the board: plays the button sound, closes the socket when socket mode is on, then
	 * finishes the activity.
	 */
	public void cancelar(){
		partida.soundManager.playSound(SoundManager.PULSABOTONERA);
		if (GlobalBean.isSocketActivo()){
			cliSocket.desconecta();
		}
		((Activity) getContext()).finish();		
	}

	/**
	 * Opens the overlay with code 10 and the rotated turn; nothing is sent to the server here.
	 */
	@Override
	public void rendirse(){
		openTransparentActivity(10,turno,false);
	}
	
	/**
	 * Stops the call animation thread before asking the server for the new state, so it does not
	 * keep running over the refreshed board.
	 */
	public void recibeJugada(boolean refrescaPartidaReparte){
		this.refrescaPartidaReparte = refrescaPartidaReparte;
		getPartida().stopCanteThread();
		refrescaPartida(false);		
	}
	
	/**
	 * Sends ACTION 6 with only the game id as request code 0. The flag is stored first, because
	 * the answer is parsed later and reads the field, not this argument.
	 */
	public void refrescaPartida(boolean refrescaPartidaReparte){
		this.refrescaPartidaReparte = refrescaPartidaReparte;
		List mParams = new LinkedList();
		mParams.add(new BasicNameValuePair("ACTION", "6"));
		mParams.add(new BasicNameValuePair("PARTIDA", id_partida));
        JSONAsyncTask jsonTask = new JSONAsyncTask(((Activity) getContext()), 
        			GlobalBean.getUriGameServlet(), 0, mParams);
        jsonTask.setOnMessageListener(this);
        jsonTask.execute("");
	}

	/**
	 * Only signals the threads to stop with setRunning(false); it does not wait for them to end.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		GlobalBean.d("Surface is being destroyed");
		//Thread
		if (timethread!=null){
			timethread.setRunning(false);			
		}
		if (waitingthread!=null){
			waitingthread.setRunning(false);
		}
	}
		
	/**
	 * Applies a parsed state to the board. botones[3] is always enabled and botones[2] only on the
	 * local turn. When refrescaPartidaReparte is set, each server hand goes to its rotated seat,
	 * then the centre is dealt and the last call is shown.
	 */
	public void actualizaTablero(int turno, 
									int jugada, 
									int mano, 
									String cartas0,
									String cartas1,
									String cartas2,
									String cartas3,
									String cartascentro,
									int estado){	
		this.turno = turno;
		this.jugada = jugada;		
		this.cartas0 = cartas0;
		this.cartas1 = cartas1;
		this.cartas2 = cartas2;
		this.cartas3 = cartas3;
		this.cartascentro = cartascentro;
		partida.botones[3].setEnable(true); //Botón de miente / resetea
		// turno is already rotated here, so 0 is the local player.
		if (turno==0){
			partida.botones[2].setEnable(true);			
		}else{
			partida.botones[2].setEnable(false);			
		}
		if (refrescaPartidaReparte){
			// cartas0 belongs to server seat 0, so it is dealt to transformaPos(0-pos); the fourth
			// hand is dealt only in games of more than three players.
			partida.reparte(Partida.transformaPos(0-pos, NUM_JUG),cartas0);		
			partida.reparte(Partida.transformaPos(1-pos, NUM_JUG),cartas1);
			partida.reparte(Partida.transformaPos(2-pos, NUM_JUG),cartas2);
			if (NUM_JUG>3){
				partida.reparte(Partida.transformaPos(3-pos, NUM_JUG),cartas3);
			}
			partida.reparteCentro(cartascentro);						
			// The bubble goes on the seat from calculaTurnoMinus, with the tiro string followed by
			// Carta.traduceCarta(mano, 2).
			if (mano!=-1){
				partida.pintaBocadillo(partida.calculaTurnoMinus(), 
						dim.getRes().getString(R.string.tiro)+" "+
						Carta.traduceCarta(mano,2),false);
			}
		}
		// Cleared after any update, including ones without a redeal.
		primeraJugada=false;
		postInvalidate();
	}
	
	/**
	 * Sets the chat counter and the activity badge together; invalidate must run on the UI thread.
	 */
	@Override
	public void setNewChatMsj(int newChatMsj){
		((TableroOnlineActivity) getContext()).setBadgeText(newChatMsj);
		this.newChatMsj = newChatMsj;
		invalidate();
	}
	
	@Override
	public void plusNewChatMsj(){
		newChatMsj++;
		((TableroOnlineActivity) getContext()).setBadgeText(newChatMsj);
		invalidate();
	}
	
	/**
	 * Parses one server state. A missing key throws JSONException, which is caught at the end and
	 * leaves the board partly updated. Other exceptions, such as a non-numeric NOREADMSJ,
	 * propagate to notifyAsyncTaskMessage.
	 */
	public void refrescaPartida(JSONObject values, JSONArray usuarios){
        try {
        	//partida
        	NUM_JUG = values.getInt("JUGADORES");
        	// The player count from the server replaces the inherited one before any seat math
        	// uses it.
        	partida.setNUM_JUG(NUM_JUG);
        	turno = values.getInt("TURNO");
        	mano = values.getInt("MANO");
        	estado = values.getInt("ESTADO");
        	jugada = values.getInt("JUGADA");
        	cartas0 = values.getString("CARTAS_1");
        	cartas1 = values.getString("CARTAS_2");
        	cartas2 = values.getString("CARTAS_3");
        	cartas3 = values.getString("CARTAS_4");
        	cartascentro = values.getString("CARTAS_CENTRO");
        	newChatMsj= Integer.valueOf(values.getString("NOREADMSJ"));
        	int i=0;
        	//Calculamos pos
        	for(i=0;i<NUM_JUG;i++){
        		JSONObject object = usuarios.getJSONObject(i);
        		if (object.getInt("ID")==GlobalBean.getUsuario().getId()){
        			pos=i;
        			break;
        		}
        	}
        	// Rotates the server turn so the local player is 0; a TURNO equal to pos gives
        	// transformaPos(0, NUM_JUG).
        	turno = Partida.transformaPos(turno-pos, NUM_JUG);
        	// On the local turn the automatic move is switched off and the tirar and comprobar
        	// buttons are disabled.
        	if (turno==0){
        		partida.setMueveAndroid(false);
        		partida.botones[0].setEnable(false); //Botón tirar
            	partida.botones[1].setEnable(false); //Botón comprobar
        	}
        	partida.setTurno(turno);
        	partida.setJugada(jugada);
        	partida.setMano(mano);
        	partida.setPrivada(values.getBoolean("PRIVADA"));
        	partida.setTiempoMovimiento(values.getInt("TIEMPO_MOVIMIENTO"));
        	drawTurno=true;
        	// Only on a redeal: one UsuarioBean is built per seat, but only opponents are stored
        	// in GlobalBean under their rotated seat, so the logged-in user record is kept.
        	// Avatars are loaded for every seat, the local one included.
        	if (refrescaPartidaReparte){
        		for(i=0;i<NUM_JUG;i++){
            		JSONObject object = usuarios.getJSONObject(i);
            		UsuarioBean oponente = new UsuarioBean(object.getInt("ID"),
            				object.getString("NOMBRE"),
            				object.getString("APELLIDO1"),
            				object.getString("APELLIDO2"),
            				object.getString("EMAIL"),
            				null, 
            				object.getString("PAIS"),
            				object.getString("CODPAIS"),
            				object.getString("COMAUT"),
            				object.getString("CIUDAD"),
            				object.getString("PUEBLO"),
            				object.getString("CP"),
            				"ANGRYSTICKS",
            				null,
            				object.getInt("PUNTOS"),
            				0,
            				object.getString("IDFACEBOOK"), "",
            				object.getString("ID_PERFIL")
            				);
            		if (i!=pos){
            			GlobalBean.setUsuario(Partida.transformaPos(i-pos, NUM_JUG), oponente);
            		}
            		ImageUtil.pintaImagen(oponente.getIdPerfil(), oponente.getIdFacebook(), 
            				usuarioImageView[Partida.transformaPos(i-pos, NUM_JUG)], imageLoader);
            	}
        		partida.setPlayerStatus(Partida.transformaPos(0-pos, NUM_JUG),
        				values.getString("ESTADOJUGADOR_1"));
            	partida.setPlayerStatus(Partida.transformaPos(1-pos, NUM_JUG),
            			values.getString("ESTADOJUGADOR_2"));
            	partida.setPlayerStatus(Partida.transformaPos(2-pos, NUM_JUG),
            			values.getString("ESTADOJUGADOR_3"));
            	if (NUM_JUG>3){
            		partida.setPlayerStatus(Partida.transformaPos(3-pos, NUM_JUG),
            				values.getString("ESTADOJUGADOR_4"));
            	}
            	// Flag positions are recomputed for the player count just read.
            	dim.calculaBanderas(NUM_JUG);
            }
        	// The loading dialog is dismissed on every parsed answer, and an
        	// IllegalArgumentException from dismiss is ignored.
        	if (pg!=null){
        		try{
        			pg.dismiss();
        		}catch(IllegalArgumentException iae){
        			//do nothing
        		}        	
        	}
        	// actualizaTablero also reads refrescaPartidaReparte, so the flag set by the caller
        	// decides the redeal.
        	actualizaTablero(turno, jugada,  mano, cartas0, cartas1, cartas2, cartas3, cartascentro,  estado);
        	//Si el turno es mi y tengo opción de apuntarme activo el botón otravez
        	if (turno==0 && estado==2){
        		if (mano!=-1){
            		partida.botones[4].setEnable(true); //Botón otravez
            	}else{
            		// Without a current call, the redo button is shown and enabled only when
            		// cuentaCartas()[1] is exactly 4.
            		if (partida.cuentaCartas()[1]==4){
            			partida.botones[7].setVisible(true); //Botón rehacer jugada
            			partida.botones[7].setEnable(true); //Botón rehacer jugada
            		}            		
            	}
        	}        	
        	postInvalidate();
        	// The old countdown is stopped here in every case; only the estado 2 branch below
        	// starts a new one.
        	if (timethread!=null){
            	timethread.setRunning(false);
            }
        	//Arrancamos el del tiempo propio
        	if (estado==2 &&
        			!partida.getPlayerStatus(0).equals("EXPIRED")
        			&& !partida.getPlayerStatus(0).equals("RENDIDO")){
	        		new HelpManager((TableroOnlineActivity) getContext()).show();
	        		((TableroOnlineActivity) getContext()).setBadgeText(newChatMsj);
	        		refrescaTiempo(values.getInt("SEGUNDOS"));
        	}else{
        		partida.setPuntos(Partida.transformaPos(0-pos, NUM_JUG),
        				values.getInt("PUNTOS_OBT_1"));
	        	partida.setPuntos(Partida.transformaPos(1-pos, NUM_JUG),
	        			values.getInt("PUNTOS_OBT_2"));
	        	partida.setPuntos(Partida.transformaPos(2-pos, NUM_JUG),
	        			values.getInt("PUNTOS_OBT_3"));
	        	if (NUM_JUG>3){
	        		partida.setPuntos(Partida.transformaPos(3-pos, NUM_JUG),
	        				values.getInt("PUNTOS_OBT_4"));
            	}
	        	// Walks the rotated seats from 0 and marks the first one with positive points as
	        	// winner; if several have points, the lowest rotated index wins, and if none does,
	        	// no winner is set.
	        	for (i=0;i<NUM_JUG;i++){
	        		if(partida.getPuntos(i)>0){
	        			partida.setGanadorPartida(i);
	        			break;
	        		}
	        	}	        	
        		// EXPIRED opens overlay 8 and RENDIDO overlay 9; any other status opens the
        		// overlay numbered by estado, with the rotated turn.
        		if (partida.getPlayerStatus(0).equals("EXPIRED")){
        			openTransparentActivity(8,0,false);
        		}else if (partida.getPlayerStatus(0).equals("RENDIDO")){
        			openTransparentActivity(9,0,false);
        		}else{        		
        			openTransparentActivity(estado,turno,false);
        		}        		
        	}        	
		} catch (JSONException e1) {			
			e1.printStackTrace();
		}
	}

	/**
	 * Above 15 seconds both header paints are reset to white, so seg 20 whitens them while seg 10
	 * leaves their current colour. The old timer is stopped before a new TimeThread starts, so
	 * only one counts.
	 */
	public void refrescaTiempo(int seg){				
		partida.setSegundos(seg);		
		if (partida.getSegundos()>15){
			GlobalBean.getDim().p_cabecera_tiempo.setColor(Color.WHITE);
			GlobalBean.getDim().p_cabecera_cent.setColor(Color.WHITE);
		}
		if (timethread!=null){
			timethread.setRunning(false);
    	}
		timethread = new TimeThread(this);
		timethread.setRunning(true);
		timethread.start();
	}
	
	/**
	 * The cast holds because the constructor always creates a PartidaOnline.
	 */
	public PartidaOnline getPartida(){
    	return (PartidaOnline)partida;
    }
	
	/**
	 * Same request as getParamsRendirse, but without the showAds entry and with ID placed first.
	 */
	private List getParamsForRendirse(){
		List<BasicNameValuePair> mParams = new ArrayList();			
		mParams.add(new BasicNameValuePair("ACTION", "3"));
		mParams.add(new BasicNameValuePair("PARTIDA", id_partida));
		mParams.add(new BasicNameValuePair("ID", Integer.toString(GlobalBean.getUsuario().getId())));
		mParams.add(new BasicNameValuePair("token", GlobalBean.getUsuario().getToken()));
		mParams.add(new BasicNameValuePair("email", GlobalBean.getUsuario().getEmail()));
		return mParams;		
	}

	private List getParamsForMiente(){
		List<BasicNameValuePair> mParams = getParamsStandard();
		mParams.add(new BasicNameValuePair("ACTION", "12"));
		mParams.add(new BasicNameValuePair("PARTIDA", id_partida));
		return mParams;		
	}
	
	private List getParamsForDescarta(){
		List<BasicNameValuePair> mParams = getParamsStandard();
		mParams.add(new BasicNameValuePair("ACTION", "13"));
		mParams.add(new BasicNameValuePair("PARTIDA", id_partida));
		return mParams;
	}
	
	/**
	 * The whole move object is sent serialized under PARAMS, with ACTION 17.
	 */
	private List getParamsForJuega(JSONObject env){
		List<BasicNameValuePair> mParams = getParamsStandard();
		mParams.add(new BasicNameValuePair("ACTION", "17"));
		mParams.add(new BasicNameValuePair("PARTIDA", id_partida));
		mParams.add(new BasicNameValuePair("PARAMS", env.toString()));
		return mParams;
	}


	/**
	 * Unlike the other builders it sends no game id, and PRIVADA is always "true".
	 */
	private List getParamsForOtravez(String timemove, String numJugadores){
		List<BasicNameValuePair> mParams = getParamsStandard();
		mParams.add(new BasicNameValuePair("ACTION", "9"));
		mParams.add(new BasicNameValuePair("TIMEMOVE", timemove));
        mParams.add(new BasicNameValuePair("NUM_JUG", numJugadores));
        mParams.add(new BasicNameValuePair("PRIVADA", "true"));
		return mParams;
	}
	
	private List getParamsRendirse(){
		List<BasicNameValuePair> mParams = getParamsStandard();
		mParams.add(new BasicNameValuePair("ACTION", "3"));
		mParams.add(new BasicNameValuePair("PARTIDA", id_partida));
		return mParams;
	}

	/**
	 * Common head of every move request: the showAds flag from AdManager plus the user's ID, token
	 * and email; each builder appends its own ACTION after these.
	 */
	private List getParamsStandard(){
		List<BasicNameValuePair> mParams = new ArrayList();
		if (AdManager.isShowingAds()){
        	mParams.add(new BasicNameValuePair("showAds", "YES"));        	
        }else{
        	mParams.add(new BasicNameValuePair("showAds", "NO"));       
        }	
		mParams.add(new BasicNameValuePair("ID", GlobalBean.getUsuario().getId() + ""));
		mParams.add(new BasicNameValuePair("token", GlobalBean.getUsuario().getToken()));
		mParams.add(new BasicNameValuePair("email", GlobalBean.getUsuario().getEmail()));
		return mParams;
	}
	
	/**
	 * ACTION 14, answered as request code 4 with the remaining seconds in ESTADO_MENSAJE.
	 */
	private List getParamsRefrescaTiempo(){
		List<BasicNameValuePair> mParams = getParamsStandard();
		mParams.add(new BasicNameValuePair("ACTION", "14"));
		mParams.add(new BasicNameValuePair("PARTIDA", id_partida));
		mParams.add(new BasicNameValuePair("ID", Integer.toString(GlobalBean.getUsuario().getId())));
		return mParams;		
	}
	
	/**
	 * Three paths: plain HTTP (code 1) when socket mode is off; the socket command "miente|" plus
	 * the parameter list when the socket is connected; and, with socket mode on but no connection,
	 * an HTTP fallback plus an ErrorHilo report.
	 */
	public void enviaMienteSocket(){
		if (!GlobalBean.isSocketActivo()){
			JSONAsyncTask jsonTask = new JSONAsyncTask(((Activity) getContext()), 
					GlobalBean.getUriGameServlet(), 1, getParamsForMiente());
			jsonTask.setOnMessageListener(this);
			jsonTask.execute("");
		}else{
			if (cliSocket!=null && cliSocket.isConectado()){
				cliSocket.envia(ClienteComandos.miente+"|"+StringUtil.listToString(getParamsForMiente()));
			}else{
				JSONAsyncTask jsonTask = new JSONAsyncTask(((Activity) getContext()), 
						GlobalBean.getUriGameServlet(), 1, getParamsForMiente());
				jsonTask.setOnMessageListener(this);
				jsonTask.execute("");
				ErrorHilo errMgr = new ErrorHilo(new ErrorBean("0","TABLEROONLINE",
		    			"ENVIAMIENTE","RETORNO: Partida "+id_partida+" , Usu "+GlobalBean.getUsuario().getId(),
		    			Arrays.toString(Thread.currentThread().getStackTrace())));
				errMgr.start();
			}			
		}		
	}
	
	/**
	 * Same routing as enviaMienteSocket, using the descarta command and HTTP request code 3.
	 */
	public void enviaDescartaSocket(){		
		if (!GlobalBean.isSocketActivo()){
			JSONAsyncTask jsonTask = new JSONAsyncTask(((Activity) getContext()), 
					GlobalBean.getUriGameServlet(), 3, getParamsForDescarta());
			jsonTask.setOnMessageListener(this);
			jsonTask.execute("");
		}else{
			if (cliSocket!=null && cliSocket.isConectado()){
				cliSocket.envia(ClienteComandos.descarta+"|"+StringUtil.listToString(getParamsForDescarta()));
			}else{
				JSONAsyncTask jsonTask = new JSONAsyncTask(((Activity) getContext()), 
						GlobalBean.getUriGameServlet(), 3, getParamsForDescarta());
				jsonTask.setOnMessageListener(this);
				jsonTask.execute("");
				ErrorHilo errMgr = new ErrorHilo(new ErrorBean("0","TABLEROONLINE",
		    			"enviaDescartaSocket","RETORNO: Partida "+id_partida+" , Usu "+GlobalBean.getUsuario().getId(),
		    			Arrays.toString(Thread.currentThread().getStackTrace())));
				errMgr.start();
			}
		}
	}

	
	/**
	 * Same routing as enviaMienteSocket, using the juega command and HTTP request code 2, with the
	 * move object inside the parameters.
	 */
	public void enviaJuegaSocket(JSONObject env){		
		if (!GlobalBean.isSocketActivo()){
			JSONAsyncTask jsonTask = new JSONAsyncTask(((Activity) getContext()), 
					GlobalBean.getUriGameServlet(), 2, getParamsForJuega(env));
			jsonTask.setOnMessageListener(this);
			jsonTask.execute("");
		}else{
			if (cliSocket!=null && cliSocket.isConectado()){
				cliSocket.envia(ClienteComandos.juega+"|"+StringUtil.listToString(getParamsForJuega(env)));
			}else{
				JSONAsyncTask jsonTask = new JSONAsyncTask(((Activity) getContext()), 
						GlobalBean.getUriGameServlet(), 2, getParamsForJuega(env));
				jsonTask.setOnMessageListener(this);
				jsonTask.execute("");
				ErrorHilo errMgr = new ErrorHilo(new ErrorBean("0","TABLEROONLINE",
		    			"enviaJuegaSocket","RETORNO: Partida "+id_partida+" , Usu "+GlobalBean.getUsuario().getId(),
		    			Arrays.toString(Thread.currentThread().getStackTrace())));
				errMgr.start();
			}
		}
	}
	
	/**
	 * Always goes over HTTP as request code 5; on success, notifyAsyncTaskMessage deducts the join
	 * price when billing is active.
	 */
	@Override
	public void enviaOtraVez(String timemove, String numJugadores){		
		JSONAsyncTask jsonTask = new JSONAsyncTask(((Activity) getContext()), 
				GlobalBean.getUriGameServlet(), 5, getParamsForOtravez(timemove, numJugadores));
		jsonTask.setOnMessageListener(this);
		jsonTask.execute("");		
	}
	
	/**
	 * Same routing as the other moves with request code 4, but the HTTP fallback sends no error
	 * report.
	 */
	public void enviaRefrescaTiempo(){
		if (!GlobalBean.isSocketActivo()){
			JSONAsyncTask jsonTask = new JSONAsyncTask(((Activity) getContext()), 
					GlobalBean.getUriGameServlet(), 4, getParamsRefrescaTiempo());
			jsonTask.setOnMessageListener(this);
			jsonTask.execute("");
		}else{
			if (cliSocket!=null && cliSocket.isConectado()){
				cliSocket.envia(ClienteComandos.refrescaTiempo+"|"+StringUtil.listToString(getParamsRefrescaTiempo()));
			}else{
				JSONAsyncTask jsonTask = new JSONAsyncTask(((Activity) getContext()), 
						GlobalBean.getUriGameServlet(), 4, getParamsRefrescaTiempo());
				jsonTask.setOnMessageListener(this);
				jsonTask.execute("");
			}
		}		
	}

	@Override
	public void parpadeaBolita() {
		if (bolitaVisible){
			bolitaVisible = false;
		}else{
			bolitaVisible = true;
		}		
	}

	@Override
	public void setBolitaVisible(boolean bolitaVisible) {
		this.bolitaVisible = bolitaVisible;		
	}

	/**
	 * Dispatches HTTP answers by request code: 0 refresh, 1 miente, 2 juega, 3 descarta, 4 time, 5
	 * otravez, 6 surrender. A KO answer is reported and, except for codes 0 and 5, followed by a
	 * full refresh. Codes 2 and 3 reparse the returned game without a redeal, and codes 1 and 6 do
	 * nothing on success.
	 */
	@Override
	public void notifyAsyncTaskMessage(JSONAsyncTaskMessage msg) {	  
		if (msg!=null && msg.getJson()!=null){	        	
			JSONObject jsonPpal = msg.getJson();
        	try{        		        			
            	if (msg.getCodigo()==0){//Operación refrescaPartida
            		// Cleared on any answer to a refresh, so a later refresh that fails gets its
            		// own retry.
            		reintento = false;
            		// ESTADO is cast to String; any other type throws ClassCastException, which
            		// ends in the generic toast below.
            		String estado = (String) jsonPpal.get("ESTADO");
		        	if (estado.equals("KO")){
		        		ErrorHilo errMgr = new ErrorHilo(new ErrorBean(this.id_partida,"TABLEROVIEW",
		        				"REFRESCAPARTIDA","PARTIDA NULA (CONTROLADO) PARAMETROS: "+jsonPpal.toString(),
		        				Arrays.toString(Thread.currentThread().getStackTrace())
		        				));
		    			errMgr.start();
		        	}else{
		        		JSONObject partida = (JSONObject) jsonPpal.get("PARTIDA");
			            JSONArray usuarios = jsonPpal.getJSONArray("USUARIOS");
		        		refrescaPartida(partida, usuarios);
		        	}	        	
            	}else if (msg.getCodigo()==1){//Operación miente
            		String cadena = (String) jsonPpal.get("ESTADO");
		        	if (cadena.equals("KO")){
		        		//Error
		        		ErrorHilo errMgr = new ErrorHilo(new ErrorBean(this.id_partida,"TABLEROVIEW",
		        				"MIENTE"," "+jsonPpal.toString(),
		        				Arrays.toString(Thread.currentThread().getStackTrace())
		        				));
		    			errMgr.start();
		    			refrescaPartida(true);	        		        			
		        	}
            	}else if (msg.getCodigo()==2){//Operación juega            		
		        	String estado  = (String) jsonPpal.get("ESTADO");
		        	if (estado.equals("KO")){
		        		//Error
		        		ErrorHilo errMgr = new ErrorHilo(new ErrorBean(this.id_partida,"TABLEROVIEW",
		        				"JUEGA + REFRESCA"," "+jsonPpal.toString(),
		        				Arrays.toString(Thread.currentThread().getStackTrace())
		        				));
		    			errMgr.start();
		    			refrescaPartida(true);	        		        			
		        	}else{
		        		//Recupera el JSON de la tirada
		        		JSONObject partida = (JSONObject) jsonPpal.get("PARTIDA");
			            JSONArray usuarios = jsonPpal.getJSONArray("USUARIOS");
		        		// The local play is already on screen, so the returned state updates turn
		        		// and points without redealing the hands.
		        		refrescaPartidaReparte = false;
		        		refrescaPartida(partida, usuarios);		        		        			
		        	}
            	}else if (msg.getCodigo()==3){//Operación descarta
		        	String cadena = (String) jsonPpal.get("ESTADO");
		        	if (cadena.equals("KO")){
		        		//Error
		        		ErrorHilo errMgr = new ErrorHilo(new ErrorBean(this.id_partida,"TABLEROVIEW",
		        				"DESCARTA"," "+jsonPpal.toString(),
		        				Arrays.toString(Thread.currentThread().getStackTrace())
		        				));
		    			errMgr.start();
		    			refrescaPartida(true);	        		        			
		        	}else{
		        		//Recupera el JSON de la descarte
		        		JSONObject partida = (JSONObject) jsonPpal.get("PARTIDA");
			            JSONArray usuarios = jsonPpal.getJSONArray("USUARIOS");
		        		refrescaPartidaReparte = false;
		        		refrescaPartida(partida, usuarios);		        		        			
		        	}
            	}else if (msg.getCodigo()==4){//Operacion refresca tiempo
		        	String cadena = (String) jsonPpal.get("ESTADO");
		        	if (cadena.equals("KO")){
		        		//Error
		        		ErrorHilo errMgr = new ErrorHilo(new ErrorBean(this.id_partida,"TABLEROVIEW",
		        				"REFRESCATIEMPO"," "+jsonPpal.toString(),
		        				Arrays.toString(Thread.currentThread().getStackTrace())
		        				));
		    			errMgr.start();
		    			refrescaPartida(true);	        		        			
		        	}else{
		        		//Recupera los segundos restantes
		        		int segundos = jsonPpal.getInt("ESTADO_MENSAJE");		        		
		        		refrescaTiempo(segundos);
		        		
		        	}	        	
            	}else if (msg.getCodigo()==5){	//Operación otravez        		
		        	String estado  = (String) jsonPpal.get("ESTADO");
		        	if (estado.equals("KO")){
		        		//Error
		        		ErrorHilo errMgr = new ErrorHilo(new ErrorBean(this.id_partida,"TABLEROVIEW",
		        				"OTRAVEZ"," "+jsonPpal.toString(),
		        				Arrays.toString(Thread.currentThread().getStackTrace())
		        				));
		    			errMgr.start();	        		        		
		        	}else{
		        		// Coins are deducted only when billing is active, by
		        		// GlobalBean.getPrecioApuntaPartida().
		        		if (GlobalBean.getUsuario().getBilling().isBilling()){
	        				GlobalBean.getUsuario().getBilling().
	        				decrementaCoins(
	        						GlobalBean.getPrecioApuntaPartida()
	        						);
	        			}
	        		}	        		
            	}else if (msg.getCodigo()==6){	//Operación rendirse
		        	String estado  = (String) jsonPpal.get("ESTADO");
		        	// A failed surrender is shown to the user as a toast with the raw answer, then
		        	// reported, and the full state is reloaded.
		        	if (estado.equals("KO")){            			
		        		Toast.makeText(((Activity) getContext()),
		        				"ERROR: " + jsonPpal.toString(),
		        				Toast.LENGTH_LONG).show();
		        		//Error
		        		ErrorHilo errMgr = new ErrorHilo(new ErrorBean(this.id_partida,"TABLEROVIEW",
		        				"RENDIRSETASK","RETORNO: "+jsonPpal.toString(),
		        				Arrays.toString(Thread.currentThread().getStackTrace())
		        				));
		    			errMgr.start();
		    			refrescaPartida(true);	        	
		        	}
            	}        			            
    		}catch (Exception e) {    			
                e.printStackTrace();
                Toast.makeText(getContext(),"Error refrescando partida",Toast.LENGTH_LONG).show();              
    		}
        }else{
        	Toast.makeText(getContext(),"Error obteniendo datos",Toast.LENGTH_LONG).show();
        	// A missing answer to a refresh (code 0) is retried once as a full one, so a first load
        	// that failed still deals. Other codes only show the toast.
        	if (msg!=null && msg.getCodigo()==0 && !reintento){
        		reintento = true;
	    		refrescaPartida(true);
	    	}
        }
	}

  /**
   * Always sent over HTTP as request code 6, whatever the socket mode.
   */
  public void enviaRendirse(){
	  JSONAsyncTask jsonTask = new JSONAsyncTask(((Activity) getContext()), 
  			GlobalBean.getUriGameServlet(), 6, getParamsRendirse());
    jsonTask.setOnMessageListener(this);
    jsonTask.execute("");
  }

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}
	
	/**
	 * Runs only while esFinal is set. If the local player (rotated seat 0) won, the state is
	 * refreshed without a redeal. The flag is cleared before puntos[0] is added to the user's
	 * points, so a second call adds nothing.
	 */
	@Override
	public void finalPartida(){
		if (partida.esFinal()){
			if (partida.getGanadorPartida()==0){
    			refrescaPartida(false);
    		}
			partida.setEsFinal(false);
			GlobalBean.getUsuario().setPuntos(
    				GlobalBean.getUsuario().getPuntos()+partida.puntos[0]
    			);
		}
	}
}
