/*
 * A screen for setting up a private game: the player picks a per-move time and a player count from
 * two spinners, can pick an opponent through one of several search screens, and then sends a
 * create request to the game server. The spinner listeners write tiempoMovimiento and jugadores,
 * and a returning search screen sets hayBuscaName. crearPartida reads all three and hands them to
 * enviaCreaPartidaTask, whose JSON reply decides which dialog appears and whether the screen
 * closes. The chosen opponent itself is not stored here; it is read from GlobalBean.getOponente()
 * when the request is built.
 */
package org.drademex.mentiroso.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.drademex.mentiroso.AnalyticsApplication;
import org.drademex.mentiroso.GCMIntentService;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.tienda.TiendaActivity;
import org.drademex.mentiroso.util.ConnectionException;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.manager.AdManager;
import org.drademex.mentiroso.util.manager.ConnectionManager;
import org.drademex.mentiroso.util.manager.HelpManager;
import org.drademex.mentiroso.util.manager.MensajesManager;
import org.drademex.mentiroso.util.manager.SoundManager;
import org.drademex.mentiroso.util.paneles.AmigosAdapter;
import org.drademex.mentiroso.util.paneles.VerAmigosTask;
import org.drademex.mentiroso.util.thread.ErrorBean;
import org.drademex.mentiroso.util.thread.ErrorHilo;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Acts as the click listener for every clickable label in the layout, so onClick routes on the
 * view id.
 */
public class CrearPartidaActivity extends Activity implements View.OnClickListener {

	/**
	 * Modo de invocación de esta actividad
	 */
	public static final String MODE = "org.drademex.mentiroso.CrearPartidaActivity.mode";

	/**
	 * Texto de éxito al crear
	 */
	String creapartida_exito;
	/**
	 * Tiempo
	 */
	int tiempoMovimiento;
	/**
	 * Player count sent as NUM_JUG; it is set only by the players spinner listener and stays 0
	 * until that listener first runs.
	 */
	int jugadores;
	/**
	 * Se ha seleccionado jugador
	 */
	boolean hayBuscaName;
	/**
	 * Resto de crear partida
	 */
	TextView restoCreateGame;

	/**
	 * Código de diálogos
	 */
	int requestCode;
	/**
	 * Built at field-initialisation time with the activity as its context; crearPartida shadows it
	 * with a local instance of its own.
	 */
	MensajesManager msg = new MensajesManager(this);
	/**
	 * Progress
	 */
	ProgressDialog pg;

	/**
	 * Google Analytics
	 */
	private Tracker mTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.crearpartida);

		// The same shared typeface is applied to every label below, so all the text on this screen
		// uses one font.
		Typeface font = GlobalBean.getFont();

		TextView txtCabCrearPartida = (TextView)findViewById(R.id.cabeceracrearpartida);
		TextView txtTime = (TextView)findViewById(R.id.game_time_per_move_label);
		TextView txtPlayers = (TextView)findViewById(R.id.game_players_label);
		TextView letraCreateGame = (TextView)findViewById(R.id.game_letra_crearpartida);
		restoCreateGame = (TextView)findViewById(R.id.game_resto_crearpartida);
		TextView letraLimpiar = (TextView)findViewById(R.id.game_letra_limpiardatos);
		TextView restoLimpiar = (TextView)findViewById(R.id.game_resto_limpiardatos);
		TextView letraBuscarOpo = (TextView)findViewById(R.id.letrabuscarusuarios);
		TextView letraOpoReci = (TextView)findViewById(R.id.letraoponentesrecientes);
		TextView letraUsuariosOnline = (TextView)findViewById(R.id.usuariosonline);

		letraUsuariosOnline.setOnClickListener(this);
		letraBuscarOpo.setOnClickListener(this);
		letraCreateGame.setOnClickListener(this);
		restoCreateGame.setOnClickListener(this);
		letraLimpiar.setOnClickListener(this);
		restoLimpiar.setOnClickListener(this);
		letraOpoReci.setOnClickListener(this);
		findViewById(R.id.letrapartidasabiertas).setOnClickListener(this);
		findViewById(R.id.letraamigosfacebook).setOnClickListener(this);

		letraUsuariosOnline.setTypeface(font);
		txtCabCrearPartida.setTypeface(font);
		txtTime.setTypeface(font);
		txtPlayers.setTypeface(font);
		letraCreateGame.setTypeface(font);
		restoCreateGame.setTypeface(font);
		letraBuscarOpo.setTypeface(font);
		letraOpoReci.setTypeface(font);
		letraLimpiar.setTypeface(font);
		restoLimpiar.setTypeface(font);

		// Defaults to the create-table wording; it switches to the create-game wording once an
		// opponent is chosen.
		restoCreateGame.setText(getString(R.string.game_resto_crearmesa));

		/**
		 * Añade puntos
		 */
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
												this,
												R.array.puntos,
												android.R.layout.simple_spinner_item);

		ArrayAdapter<CharSequence> adapterTiempo = ArrayAdapter.createFromResource(
				this,
				R.array.tiempo,
				android.R.layout.simple_spinner_item);

		// The players adapter is built from this array, so its positions 0 and 1 match the 3 and 4
		// set in the players listener.
		String[] players = {"3","4"};

		ArrayAdapter<CharSequence> adapterPlayers = new ArrayAdapter(
				this,
				android.R.layout.simple_spinner_item,
				players);

		adapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);

		Spinner tiempoSpinner = (Spinner)findViewById(R.id.game_time_per_move_spinner);
		Spinner playersSpinner = (Spinner)findViewById(R.id.game_players_spinner);

		tiempoSpinner.setAdapter(adapterTiempo);
		playersSpinner.setAdapter(adapterPlayers);

		// Position 0 is also what limpiarDatos restores, so the defaults here and after a reset
		// are 30 and 3.
		tiempoSpinner.setSelection(0);
		playersSpinner.setSelection(0);

		tiempoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Maps the spinner position to a per-move time: 0 gives 30, 1 gives 60, 2 gives
				// 120 and 3 gives 60*60*12 = 43200; any other position leaves the previous value
				// in place.
				switch(position) {
					case 0:
						tiempoMovimiento = 30;
						break;
					case 1:
						tiempoMovimiento = 60;
						break;
					case 2:
						tiempoMovimiento = 120;
						break;
					case 3:
						// This is the only option above 120, so it is the only choice that skips
						// the quick-game limit in crearPartida.
						tiempoMovimiento = 60 * 60 * 12;
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
	});

		playersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// The position indexes the players array, so position 0 gives 3 players and
				// position 1 gives 4.
				switch(position) {
					case 0:
						jugadores = 3;
						break;
					case 1:
						jugadores = 4;
						break;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
	});

		/**
		 * Progress
		 */
		this.pg = new ProgressDialog(this);
		// crearPartida replaces this dialog before each request, and the task sets the message
		// again, so this message mainly covers the first dialog.
		this.pg.setMessage(this.getString(R.string.text_creating_game));

		hayBuscaName = false;
		creapartida_exito = getString(R.string.creapartida_exito);

		/**
		 * Si la actividad viene de un buscar oponente ponemos el flag a true
		 * para indicar que aparezca el nombre del oponente.
		 */
		if(this.getIntent().getIntExtra(MODE, 0) != 0) {

			// A non-zero MODE extra means the caller already put an opponent in GlobalBean, so the
			// create request will include it as OPO.
			hayBuscaName = true;
			restoCreateGame.setText(getString(R.string.game_resto_crearpartida));

			if(!AmigosAdapter.isAmigo(this, GlobalBean.getOponente().getId())
			   && !AmigosAdapter.isBloqueadoOBloqueante(this, GlobalBean.getOponente().getId())) {
			}

		}

		// Cargamos la ayuda
		HelpManager hm = new HelpManager(this);
		// The help is shown again from onRestart, so it appears on the first start and each time
		// the screen comes back.
		hm.show();

		// Google Analytics
		mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();

	}

	@Override
	public void onClick(View v) {

		/**
		 * Sonido pulsar boton
		 */
		GlobalBean.getSoundManager().playSound(SoundManager.PULSABOTON);

		// Sound plays for every click before routing, including ids not matched below.
		switch(v.getId()) {

			case R.id.usuariosonline:

				// requestCode is never assigned, so every search screen starts with 0;
				// onActivityResult only looks at resultCode, so the value does not matter.
				startActivityForResult(new Intent(CrearPartidaActivity.this, BuscarUsuariosOnlineActivity.class), requestCode);

				break;

			case R.id.letrabuscarusuarios:

				startActivityForResult(new Intent(CrearPartidaActivity.this, BuscarOponenteActivity.class), requestCode);

				break;

			case R.id.letraoponentesrecientes:

				startActivityForResult(new Intent(CrearPartidaActivity.this, BuscarOponenteRecientesActivity.class), requestCode);

				break;

			case R.id.letraamigosfacebook:

				startActivityForResult(new Intent(CrearPartidaActivity.this, BuscarAmigosFacebookActivity.class), requestCode);

				break;

			case R.id.letrapartidasabiertas:

				// Joining returns 0 (this screen closes too), the "no tables" row 1 (data cleared)
				startActivityForResult(new Intent(CrearPartidaActivity.this, PartidasAbiertasActivity.class), requestCode);

				break;

			// Both halves of the clear-data label share one action.
			case R.id.game_letra_limpiardatos:
			case R.id.game_resto_limpiardatos:

				limpiarDatos();

				break;

			// Both halves of the create label share one action; the visible half's text tells
			// whether an opponent is selected.
			case R.id.game_letra_crearpartida:
			case R.id.game_resto_crearpartida:

				crearPartida();

				break;
			}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Debug log of the child screen's result before it is routed.
		GlobalBean.d("onActivityResult and resultCode = " + resultCode);

		super.onActivityResult(requestCode, resultCode, data);

		/**
		 * Si el usuario ha tocado acepar-> cargar los datos del usuario seleccionado
		 */
		if(resultCode == RESULT_OK) {

			// RESULT_OK means the child screen left a chosen opponent in GlobalBean, so the next
			// request sends it as OPO.
			hayBuscaName = true;

			restoCreateGame.setText(getString(R.string.game_resto_crearpartida));

			if(!AmigosAdapter.isAmigo(this, GlobalBean.getOponente().getId())
					&& !AmigosAdapter.isBloqueadoOBloqueante(this, GlobalBean.getOponente().getId())) {

			}

		}
		else if(resultCode == 1 /* Limpiar los datos */) {
			// Any other code, including RESULT_CANCELED (0) from backing out of a child screen,
			// falls through to finish and closes this screen too.
			limpiarDatos();
		}
		else /* Finalizar esta pantalla */ finish();

	}

	/**
	 * Limpia los spinners y restaura valores por defecto
	 */
	private void limpiarDatos() {

		// The spinners are looked up again because onCreate keeps them only as locals.
		Spinner tiempoSpinner = (Spinner)findViewById(R.id.game_time_per_move_spinner);
		Spinner playersSpinner = (Spinner)findViewById(R.id.game_players_spinner);

		// Going back to position 0 fires the listeners when the selection changes, which restores
		// 30 and 3; if a spinner is already at 0 its field already holds that value.
		tiempoSpinner.setSelection(0);
		playersSpinner.setSelection(0);

		// Clearing the flag stops OPO from being sent, even though GlobalBean may still hold an
		// opponent.
		hayBuscaName = false;
		GlobalBean.setUsuario(1, null);

	}

	private String getCodigoPartida(long codigo) {
		// Maps 0 to "NA", 1 to "AV" and every other value, including negatives, to "AS".
		return codigo == 0L ? "NA" : codigo == 1L ? "AV" : "AS";
	}

	public void crearPartida() {

		// These casts need the GlobalBean activity's pull-to-refresh list to use a
		// HeaderViewListAdapter wrapping an AmigosAdapter; otherwise a ClassCastException is
		// thrown before any check runs.
		ListView actualListView = GlobalBean.activity.mPullRefreshListView.getRefreshableView();
		HeaderViewListAdapter adapterList = (HeaderViewListAdapter) actualListView.getAdapter();
		AmigosAdapter wrappedAdapter = (AmigosAdapter) adapterList.getWrappedAdapter();

		/**
		 * Comprobamos que haya contactos
		 */
		if(AmigosAdapter.getListAmigos().size() < 3) {
			// Fewer than 3 entries in the friend list only shows an explanatory dialog, and its OK
			// button does nothing.
			MensajesManager msg = new MensajesManager(this);

			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			};

			msg.showConfirm(this.getString(R.string.game_crearpartida),
							this.getString(R.string.game_detallecrearpartida),
							okListener);

		}
		/**
		 * Flujo normal.
		 */
		else {

			// Si es partida rápida, entonces no hay más
			if(tiempoMovimiento <= 60 * 2 && GlobalBean.numPartidasRapidas > 0)  {
				// Any time of 120 or less counts as quick, including 0 before the time listener
				// first runs; one quick game already counted in GlobalBean.numPartidasRapidas
				// blocks another.
				String partidasrapidas = getString(R.string.limite_partidasrapidas);
				AlertDialog alertDialog = new AlertDialog.Builder(CrearPartidaActivity.this).create();
			    alertDialog.setMessage(partidasrapidas);
			    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog, int which) {

			        }});
			    alertDialog.show();
			}
			// Partida normal
			else {

				/**
				 * Reseteamos el mensaje.
				 */
				creapartida_exito = getString(R.string.creamesa_exito);

				// The message is reset on every attempt so the cost line appended after a
				// successful reply is never added twice. A fresh dialog is then made for this
				// request, and the task sets its text and shows it.
				pg = new ProgressDialog(this);

				enviaCreaPartidaTask task = new enviaCreaPartidaTask();
				// Slot 0 is only logged, slot 1 becomes TIMEMOVE and slot 2 becomes NUM_JUG in
				// doInBackground.
				task.execute(new String[] {"", Integer.toString(tiempoMovimiento),Integer.toString(jugadores)});
			}

		}

	}

	private void anadirAmigo() {
		AnadirAmigoTask anadir = new AnadirAmigoTask();
		// Sends the current opponent's id as the friend to add; GlobalBean.getOponente() must be
		// non-null here.
		anadir.execute(new String[] { Integer.toString(GlobalBean.getOponente().getId()) });
	}

	/**
	 * Indica el nivel de puntos seleccionado
	 * @param adapter El adapter
	 * @param plus Los puntos para buscar
	 */
	private int buscaPuntos(ArrayAdapter<CharSequence> adapter, int plus) {

		// Searches for the first threshold at or above the player's points plus the margin.
		int puntos = GlobalBean.getUsuario().getPuntos();
		int ret = 0;

		// At a combined total of 3000 or more the search is skipped and the last entry is picked.
		if(puntos + plus >= 3000) {
			ret = adapter.getCount() - 1; // El último
		}
		else {
		    for(int i = 0; i < adapter.getCount(); ++i) {
		        // "---" entries are skipped. Any other non-numeric entry would make
		        // Integer.valueOf throw NumberFormatException.
		        if(!adapter.getItem(i).toString().equals("---")) {
		        	int aux = Integer.valueOf(adapter.getItem(i).toString());
		        	// Example: with 1450 points, a margin of 100 and entries
		        	// "---","1000","1500","2000", the target is 1550 and index 3 is returned.
		        	if(aux >= puntos + plus) {
		        		ret = i;
		        		break;
		        	}
		        }
		    }
		}

		// If no entry reaches the target, ret stays 0, the first position.
		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The static reference is cleared while the screen is not in the foreground and set again
		// in onResume, so GCMIntentService only sees this activity while it is visible.
		GCMIntentService.other_activity = null;
	}

	@Override
	protected void onResume() {
		super.onResume();

		GCMIntentService.other_activity = this;

	    // Screen
	    mTracker.setScreenName("Pantalla~CrearPartidaActivity");
	    // A screen view is sent on every resume, not just the first one.
	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onRestart() {
		super.onRestart();

		HelpManager hm = new HelpManager(this);
		hm.show();
	}

	/**
	 * Tarea asincrona de añadir
	 */
	private class AnadirAmigoTask extends AsyncTask<String, String, String> {

		/**
		 * Its own dialog, separate from the activity's pg field, so it never touches the
		 * create-game dialog.
		 */
		ProgressDialog pg;

		@Override
		protected void onPreExecute() {

			this.pg = new ProgressDialog(CrearPartidaActivity.this);
			this.pg.setMessage("Cargando...");
			this.pg.show();
		}

		@Override
		protected String doInBackground(String... param) {

			ConnectionManager cm = new ConnectionManager(CrearPartidaActivity.this);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// The servlet receives three form fields: ACTION, the current user's id and the friend
			// id passed as param[0].
			params.add(new BasicNameValuePair("ACTION", "ADDAMIGO"));
			params.add(new BasicNameValuePair("id", GlobalBean.getUsuario().getId() + ""));
			params.add(new BasicNameValuePair("idAmigo", param[0]));

			String ret = null;

			try {
				// A ConnectionException leaves ret null, and onPostExecute treats that as a
				// failure.
				ret = cm.postData(GlobalBean.getUriAmigosServlet(), params);
			}
			catch (ConnectionException e) { }

			return ret;
		}

		@Override
		protected void onPostExecute(String ret) {

			// Success is any response that starts with "OK", so extra text after it is ignored.
			if(ret != null && ret.startsWith("OK")) {

				if(GlobalBean.isDebug()) {
					Toast.makeText(CrearPartidaActivity.this, "OK", Toast.LENGTH_LONG).show();
				}

				/**
				 * Actualiza el panel de amigos
				 */
				if(GlobalBean.getUsuario() != null) {
					// Refreshes the friends panel of the activity held in GlobalBean, and only
					// when a user is still logged in.
					VerAmigosTask va = new VerAmigosTask(GlobalBean.activity);
					va.execute(new String[] { GlobalBean.getUsuario().getId() + "" });
				}
			}
			else {

				if(GlobalBean.isDebug()) {
					Toast.makeText(CrearPartidaActivity.this, "ERROR " + ret, Toast.LENGTH_LONG).show();
				}
				else {
					// In non-debug builds a failure, including a null response, is sent in the
					// background through ErrorHilo with the raw response and the current stack
					// trace.
					ErrorHilo errMgr = new ErrorHilo(new ErrorBean("0", "ESTADISTICASACTIVITY","ADDAMIGO", "RETORNO: " + ret, Arrays.toString(Thread.currentThread().getStackTrace())));
					errMgr.start();
				}

			}

			// The loading dialog is closed on both success and failure.
			if(this.pg != null) this.pg.dismiss();
		}
	}

	/**
	 * Envia a crear partida.
	 */
	private class enviaCreaPartidaTask extends AsyncTask<String, Integer, String> {

		boolean esConComplementos = false;

		@Override
		protected void onPreExecute() {

			// This uses the activity-level dialog that crearPartida just replaced, so the message
			// has to be set here.
			CrearPartidaActivity.this.pg.setMessage(CrearPartidaActivity.this.getString(R.string.text_creating_game));

			// Any exception from show is swallowed, so the request still goes out without a
			// visible dialog.
			try {
				CrearPartidaActivity.this.pg.show();
			} catch(Exception e) {
				// No mostramos el dialogo
			}
		}

		@Override
		protected String doInBackground(String... datos) {

			String resultados = null;

			ConnectionManager cm = new ConnectionManager(CrearPartidaActivity.this);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// Form fields for the create call: the action code, user id, per-move time, player
			// count and fixed flags, then the optional opponent, session token, email and ad
			// state.
			params.add(new BasicNameValuePair("ACTION", "9"));
			params.add(new BasicNameValuePair("ID", Integer.toString(GlobalBean.getUsuario().getId())));
			params.add(new BasicNameValuePair("TIMEMOVE", datos[1]));
			params.add(new BasicNameValuePair("PRIVADA", "true")); // Siempre privada
			params.add(new BasicNameValuePair("BILLING_COMP", "false")); // Sin comprobaciones de mejoras
			params.add(new BasicNameValuePair("NUM_JUG",datos[2]));
			// OPO is sent only after an opponent was chosen through MODE or a returning search
			// screen, and is dropped again by limpiarDatos.
			if(hayBuscaName) {
				params.add(new BasicNameValuePair("OPO", Integer.toString(GlobalBean.getOponente().getId()))); // El oponente elegido
			}
			params.add(new BasicNameValuePair("token", GlobalBean.getUsuario().getToken()));
			params.add(new BasicNameValuePair("email", GlobalBean.getUsuario().getEmail()));
			// Tells the server whether ads are showing at the time of the request.
			if(AdManager.isShowingAds()) {
				params.add(new BasicNameValuePair("showAds", "YES"));
			}
			else {
				params.add(new BasicNameValuePair("showAds", "NO"));
			}

			// datos[0] is always the empty string passed by crearPartida, so this log line carries
			// no extra value.
			GlobalBean.d("Solicitud de creacion de partida desde crear partida activity: " + datos[0]);

			try {
				// On a ConnectionException resultados stays null, and onPostExecute then does
				// nothing at all.
				resultados = cm.postData(GlobalBean.getUriGameServlet(), params);
			}
			catch(ConnectionException e) {
				CrearPartidaActivity.this.pg.dismiss();
			}

			return resultados;
		}

		@Override
		protected void onPostExecute(String resultados) {

			if(resultados != null) {

				GlobalBean.d("El servidor devuelve:" + resultados);

				// The progress dialog is closed before the reply is parsed, so it is gone
				// whichever branch runs next.
				CrearPartidaActivity.this.pg.dismiss();

				try {
					// The reply must be a JSON object with ESTADO and, when ESTADO is not "OK", an
					// ESTADO_MENSAJE; a missing key throws JSONException, which the catch below
					// only prints, so no dialog is shown.
					JSONObject jsonRet = new JSONObject(resultados);

					/**
					 * Crear partida ha devuelto OK
					 */
					if("OK".equals(jsonRet.getString("ESTADO"))) {

						// The coin balance is reduced on the client to match the price, so it
						// shows the charge without reloading the account.
						GlobalBean.getUsuario().getBilling().decrementaCoins(GlobalBean.getPrecioCreaPartida());

						// Appends a line with the price to the success text; this works once per
						// attempt because crearPartida resets the message first.
						CrearPartidaActivity.this.creapartida_exito += ("\n\n" + CrearPartidaActivity.this.getString(R.string.bil_coste) + " " + GlobalBean.getPrecioCreaPartida() + " " + CrearPartidaActivity.this.getString(R.string.bil_coin));

						AlertDialog alertDialog = new AlertDialog.Builder(CrearPartidaActivity.this).create();
						alertDialog.setMessage(CrearPartidaActivity.this.creapartida_exito);
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}});
						// Accepting the success dialog closes this screen.
						alertDialog.show();

					}
					// Máximo de partidas por usuario
					else if("MAX_PAR_X_USU".equals(jsonRet.getString("ESTADO_MENSAJE"))) {

						// Reaching the per-user game limit shows a dialog whose OK button closes
						// the screen.
						AlertDialog alertDialog = new AlertDialog.Builder(CrearPartidaActivity.this).create();
						alertDialog.setIcon(R.drawable.ic_launcher);
						alertDialog.setTitle(CrearPartidaActivity.this.getString(R.string.app_name));
						alertDialog.setMessage(CrearPartidaActivity.this.getString(R.string.creapartida_limite2));
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
						alertDialog.show();

					}
					// Sin saldo para crear partida
					else if("NOT_SALDO".equals(jsonRet.getString("ESTADO_MENSAJE"))) {

						// Not enough coins: the dialog's store button closes this screen and opens
						// the store.
						AlertDialog alertDialog = new AlertDialog.Builder(CrearPartidaActivity.this).create();
						alertDialog.setTitle(CrearPartidaActivity.this.getString(R.string.app_name));
						alertDialog.setMessage(CrearPartidaActivity.this.getString(R.string.bil_not_coin));
						alertDialog.setButton2(CrearPartidaActivity.this.getString(R.string.tienda), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											finish();
											finish();
											Intent intent = new Intent(CrearPartidaActivity.this, TiendaActivity.class);
											startActivity(intent);
										}});
						alertDialog.setIcon(R.drawable.shop);
						alertDialog.show();
					}
					// Máximo de partidas rendidas
					else if("MAX_PAR_RENDIDAS".equals(jsonRet.getString("ESTADO_MENSAJE"))) {

						// Too many surrendered games: accepting leaves this screen open so the
						// player can change the settings.
						AlertDialog alertDialog = new AlertDialog.Builder(CrearPartidaActivity.this).create();
						alertDialog.setTitle(CrearPartidaActivity.this.getString(R.string.app_name));
						alertDialog.setMessage(CrearPartidaActivity.this.getString(R.string.creapartida_limite_rendidas));
						alertDialog.setButton2(CrearPartidaActivity.this.getString(R.string.user_accept_label), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Dejamos la actividad como está
										}});
						alertDialog.setIcon(R.drawable.ic_launcher);
						alertDialog.show();
					}
					// Error desconocido: se informa del error
					else {

						// Any other status shows a generic error that closes the screen, and also
						// reports the raw reply.
						AlertDialog alertDialog = new AlertDialog.Builder(CrearPartidaActivity.this).create();
						alertDialog.setMessage("Error creando partida");
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
						alertDialog.show();

						if(GlobalBean.isDebug()) {
							Toast.makeText(CrearPartidaActivity.this, "ERROR " + resultados, Toast.LENGTH_LONG).show();
						}
						else {
							// In non-debug builds the unexpected reply is sent in the background
							// with the current stack trace.
							ErrorHilo errMgr = new ErrorHilo(new ErrorBean("0", "CREARPARTIDAACTIVITY","CREARPARTIDA", "RETORNO: " + resultados, Arrays.toString(Thread.currentThread().getStackTrace())));
							errMgr.start();
						}

					}

				}
				catch(Exception e) {
					// Parsing errors are only printed; the screen stays open with no message
					// shown.
					e.printStackTrace();
				}

			}

		}

	}

}
