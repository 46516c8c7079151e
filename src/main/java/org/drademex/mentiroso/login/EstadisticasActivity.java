/*
 * Shows a player's profile and statistics screen, either for the signed-in user or for another
 * player taken from GlobalBean.getOponente(), chosen by comparing the incoming id extra with the
 * signed-in user's id. onCreate fills the header from that UsuarioBean, sets which action buttons
 * show from the friend and block relationship, starts an ImageHilo thread whose result comes back
 * through the Handler, and starts RefrescaListaTask to fetch achievements and win/loss figures
 * from the game servlet. Each button click starts its own AsyncTask against the friends or game
 * servlet. The four friend and block tasks redraw the buttons for the new relationship on success
 * and re-run VerAmigosTask. Removing the photo goes through JSONAsyncTask, whose reply arrives in
 * notifyAsyncTaskMessage.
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
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.drademex.mentiroso.AnalyticsApplication;
import org.drademex.mentiroso.Dimension;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.chat.ChatActivity;
import org.drademex.mentiroso.chat.ChatUtils;
import org.drademex.mentiroso.tienda.TiendaActivity;
import org.drademex.mentiroso.util.ConnectionException;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.JSONAsyncTask;
import org.drademex.mentiroso.util.JSONAsyncTaskMessage;
import org.drademex.mentiroso.util.OnAsyncTaskMessage;
import org.drademex.mentiroso.util.StringUtil;
import org.drademex.mentiroso.util.manager.AdManager;
import org.drademex.mentiroso.util.manager.CategoriaManager;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.drademex.mentiroso.util.manager.ConnectionManager;
import org.drademex.mentiroso.util.manager.FlagManager;
import org.drademex.mentiroso.util.paneles.AmigosAdapter;
import org.drademex.mentiroso.util.paneles.VerAmigosTask;
import org.drademex.mentiroso.util.thread.ErrorBean;
import org.drademex.mentiroso.util.thread.ErrorHilo;
import org.drademex.mentiroso.util.thread.ImageHilo;
import org.drademex.mentiroso.util.thread.MensajeHilo;
import org.apache.http.message.BasicNameValuePair;

/**
 * Serves as the single click listener for every action button and the header, and as the listener
 * for the JSONAsyncTask started by the remove-photo button.
 */
public class EstadisticasActivity extends Activity implements View.OnClickListener, OnAsyncTaskMessage {

	/**
	 * Intent extra key whose value is the shown player's id as a decimal string. It is compared as
	 * text with the signed-in id and is otherwise parsed with Integer.valueOf, so it must be a
	 * plain number.
	 */
	public static final String ID = "org.drademex.mentiroso.EstadisticasActivity.id";

	private Tracker mTracker;
	ProgressBar progressbar;
	/**
	 * Profile being shown: the signed-in user's bean on the own-profile path, otherwise the global
	 * opponent. Its id is the idAmigo, OPO or ID_OPO value in every request this screen sends.
	 */
	UsuarioBean usuario;
	private Dimension dim;
	/**
	 * Raw id extra as received, kept so the chat button can forward it unchanged.
	 */
	String id = "";
	ImageView userpicture;
	/**
	 * Progress dialog of enviaCreaPartidaTask. The four friend tasks declare their own pg field,
	 * which hides this one inside them.
	 */
	ProgressDialog pg;

	/**
	 * Success text for game creation, read once in onCreate. The billing branch of
	 * enviaCreaPartidaTask appends the cost line to it before showing it.
	 */
	String creapartida_exito; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.estadisticas);
		
		id = this.getIntent().getStringExtra(EstadisticasActivity.ID);

		Button btnModUsu = (Button) findViewById(R.id.est_mod_usu);
		Button btnChat = (Button) findViewById(R.id.est_chat);
		Button btnAnadirAmigo = (Button) findViewById(R.id.est_anadir_amigo);
		Button btnQuitarAmigo = (Button) findViewById(R.id.est_quitar_amigo);
		Button btnBloquear = (Button) findViewById(R.id.est_bloquear);
		Button btnDesbloquear = (Button) findViewById(R.id.est_desbloquear);
		Button btnJugar = (Button) findViewById(R.id.est_jugar);
		Button btnQuitarFoto = (Button) findViewById(R.id.est_quit_fot);		
		
		// Own profile is decided by string equality. For example, extra "42" with signed-in id 42
		// gives "42".equals("42"), so the edit and remove-photo buttons show and the social
		// buttons are hidden.
		if (id != null && id.equals("" + GlobalBean.getUsuario().getId())) {

			btnModUsu.setVisibility(View.VISIBLE);
			btnChat.setVisibility(View.GONE);
			btnAnadirAmigo.setVisibility(View.GONE);
			btnQuitarAmigo.setVisibility(View.GONE);
			btnJugar.setVisibility(View.GONE);
			btnBloquear.setVisibility(View.GONE);
			btnDesbloquear.setVisibility(View.GONE);
			btnQuitarFoto.setVisibility(View.VISIBLE);		
			
			usuario = GlobalBean.getUsuario();

		} else {

			btnModUsu.setVisibility(View.GONE);		
			btnQuitarFoto.setVisibility(View.GONE);		
			
			// Relationship checks run in a fixed order: friend, then blocked by us, then blocking
			// us, then stranger. Only the first match applies. The friend and stranger branches
			// leave the play button at its layout visibility.
			if (AmigosAdapter.isAmigo(this, Integer.valueOf(id))) {
				btnAnadirAmigo.setVisibility(View.GONE);
				btnQuitarAmigo.setVisibility(View.VISIBLE);
				btnChat.setVisibility(View.VISIBLE);
				btnBloquear.setVisibility(View.GONE);
				btnDesbloquear.setVisibility(View.GONE);
				
			} else if (AmigosAdapter.isBloqueado(this, Integer.valueOf(id))) {
				btnAnadirAmigo.setVisibility(View.GONE);
				btnQuitarAmigo.setVisibility(View.GONE);
				btnChat.setVisibility(View.GONE);
				btnBloquear.setVisibility(View.GONE);
				btnDesbloquear.setVisibility(View.VISIBLE);
				btnJugar.setVisibility(View.GONE);
			} else if (AmigosAdapter.isBloqueante(this, Integer.valueOf(id))) {
				btnAnadirAmigo.setVisibility(View.GONE);
				btnQuitarAmigo.setVisibility(View.GONE);
				btnChat.setVisibility(View.GONE);
				btnBloquear.setVisibility(View.GONE);
				btnDesbloquear.setVisibility(View.GONE);
				btnJugar.setVisibility(View.GONE);
			} else {
				btnAnadirAmigo.setVisibility(View.VISIBLE);
				btnQuitarAmigo.setVisibility(View.GONE);
				btnChat.setVisibility(View.GONE);
				btnBloquear.setVisibility(View.VISIBLE);
				btnDesbloquear.setVisibility(View.GONE);
			}
			// The other player's data is not fetched here, so the caller must set the global
			// opponent before starting this screen.
			usuario = GlobalBean.getOponente();
		}		
		
		TextView nomUsu = (TextView) findViewById(R.id.buscar_username);
		userpicture = (ImageView) findViewById(R.id.estadisticas_imageusuario);
		TextView puntos = (TextView) findViewById(R.id.buscar_puntos);
		ImageView pais = (ImageView) findViewById(R.id.buscar_imagenflag);
		TextView ubi = (TextView) findViewById(R.id.buscar_ubicacion);
		
		creapartida_exito = getString(R.string.creapartida_exito);

		// Joins first name and both surnames with spaces and passes the result through
		// StringUtil.recorta with a limit of 30. onResume repeats this.
		nomUsu.setText(StringUtil.recorta(usuario.getNombre() + " "
				+ usuario.getApellido1() + " " + usuario.getApellido2(), 30));
		puntos.setText(getString(R.string.ranking_puntos) + ": "
				+ usuario.getPuntos());

		pais.setImageResource(FlagManager.getFlag(usuario.getCodPais()));

		String com_aut = usuario.getComAut();
		String ciudad = usuario.getCiudad();
		String pueblo = usuario.getPueblo();

		// Location cascade: a part counts only if it is non-null and longer than one character.
		// Preference is all three parts, then city and town, then region and city, then city
		// alone, then town alone, else a single space. Example: region null, city "Lugo", town
		// "Sarria" gives "Lugo, Sarria".
		if (com_aut != null && com_aut.length() > 1 && ciudad != null
				&& ciudad.length() > 1 && pueblo != null && pueblo.length() > 1) {
			ubi.setText(com_aut + ", " + ciudad + ", " + pueblo);
		} else {
			if (ciudad != null && ciudad.length() > 1 && pueblo != null
					&& pueblo.length() > 1) {
				ubi.setText(ciudad + ", " + pueblo);
			} else {
				if (com_aut != null && com_aut.length() > 1 && ciudad != null
						&& ciudad.length() > 1) {
					ubi.setText(com_aut + ", " + ciudad);
				} else {
					if (ciudad != null && ciudad.length() > 1) {
						ubi.setText(ciudad);
					} else {
						if (pueblo != null && pueblo.length() > 1) {
							ubi.setText(pueblo);
						} else {
							ubi.setText(" ");
						}
					}
				}
			}
		}

		ImageView imgCat = (ImageView) findViewById(R.id.icono_categoria);
		TextView cat = (TextView) findViewById(R.id.buscar_categoria);
		// Both the category icon and its name are derived from the points total through
		// CategoriaManager.
		imgCat.setImageResource(CategoriaManager.getCodigoCategoria(usuario
				.getPuntos()));
		cat.setText(getString(CategoriaManager.getNombreCategoria(usuario
				.getPuntos())));

		// Picture source: a profile id other than "0" is used first. Otherwise the Facebook id is
		// used if present. If neither applies, no thread starts and the image keeps its layout
		// default. Each thread posts its bitmap to handler.
		if (!"0".equals(usuario.getIdPerfil())) {
			ImageHilo ih = new ImageHilo(handler,
					GlobalBean.getUriFacebookImage(), usuario.getIdPerfil(),
					"square");
			ih.start();

		} else {
			if (usuario.getIdFacebook() != null) {
				ImageHilo ih = new ImageHilo(handler,
						GlobalBean.getUriFacebookImage(), usuario
								.getIdFacebook(), "square");
				ih.start();
			}
		}

		// dim supplies the facebookImage array that the Handler writes the loaded bitmap into.
		dim = new Dimension(0, 0, this.getResources());

		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		// Kept hidden until RefrescaListaTask.onPreExecute shows it.
		progressbar.setVisibility(View.GONE);
		Typeface font = GlobalBean.getFont();

		TextView txtCabecera = (TextView) findViewById(R.id.cabeceraestadisticas);
		txtCabecera.setTypeface(font);		
		txtCabecera.setOnClickListener(this);

		btnModUsu.setOnClickListener(this);
		btnChat.setOnClickListener(this);
		btnAnadirAmigo.setOnClickListener(this);
		btnQuitarAmigo.setOnClickListener(this);
		btnJugar.setOnClickListener(this);
		btnBloquear.setOnClickListener(this);
		btnDesbloquear.setOnClickListener(this);
		btnQuitarFoto.setOnClickListener(this);
		
		// The "" argument is ignored by doInBackground, which builds its request from GlobalBean
		// and usuario.
		RefrescaListaTask aTask = new RefrescaListaTask();
		aTask.execute("");
		
		// The tracker is fetched here; onResume uses it, and onResume always runs after onCreate.
		mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id. A view whose id has no case, such as the header, gets no action.
		switch (v.getId()) {
		case R.id.est_mod_usu:
			startActivity(new Intent(this, UpdateUserActivity.class));
			break;
		case R.id.est_quit_fot:
			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			// Action 36 with ID_PERFIL "0" sets the profile id to "0", the value onCreate treats
			// as no custom picture. The reply arrives in notifyAsyncTaskMessage.
			params.add(new BasicNameValuePair("ACTION", "36"));
			
			params.add(new BasicNameValuePair("ID_PERFIL", "0"));

			JSONAsyncTask jsonTask = new JSONAsyncTask(this, this.progressbar, GlobalBean.getUriGameServlet(), params);
			jsonTask.setOnMessageListener(this);
			jsonTask.execute("");			
			break;
		case R.id.est_chat:
			Intent intent = new Intent(
					this,
					ChatActivity.class);
			// The id extra is forwarded as the chat's opponent id, so the chat opens with the
			// player shown here.
			intent.putExtra("idOponente", "" + id);
			startActivity(intent);
			break;
		case R.id.est_anadir_amigo:
			AnadirAmigoTask anadir = new AnadirAmigoTask();
			// User ids travel to the tasks as decimal strings in param[0].
			anadir.execute(Integer.toString(usuario.getId()));
			break;
		case R.id.est_quitar_amigo:
			// The chat history is deleted once the server confirms the removal.
			QuitarAmigoTask quitar = new QuitarAmigoTask();
			quitar.execute(Integer.toString(usuario.getId()));
			break;
		case R.id.est_jugar:
			enviaCreaPartidaTask task = new enviaCreaPartidaTask();
			// Five arguments make datos.length 5, so doInBackground takes the two-player branch:
			// opponent id, 30 as TIMEMOVE, "true" as PUNTUA, "AV" as ASISTIR and "true" as
			// BILLING_COMP.
			task.execute(Integer.toString(usuario.getId()),
					Integer.toString(30),
					Boolean.toString(true),"AV",Boolean.toString(true));			
			break;
		case R.id.est_bloquear:
			// Blocking also deletes the local chat history once the server confirms it.
			BloquearUsuarioTask bloquear = new BloquearUsuarioTask();
			bloquear.execute(Integer.toString(usuario.getId()));
			break;	
		case R.id.est_desbloquear:				
			QuitarBloqueadoTask desbloquear = new QuitarBloqueadoTask();
			desbloquear.execute(Integer.toString(usuario.getId()));		
			break;
		}
	}

	/**
	 * Runs on the main thread and receives MensajeHilo objects posted by ImageHilo. Only
	 * CARGAIMAGENFACEBOOK is handled: the bitmap is stored in dim and then shown. Other actions
	 * are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message men) {
			super.handleMessage(men);
			MensajeHilo mh = (MensajeHilo) men.obj;
			switch (mh.getAccion()) {
			case MensajeHilo.CARGAIMAGENFACEBOOK:
				dim.facebookImage[0] = mh.getBitmap();
				userpicture.setImageBitmap(dim.facebookImage[0]);
				break;
			}
		}
	};

	/**
	 * Redraws flag, location and name from usuario each time the screen returns, so changes made
	 * to that bean while another screen was in front are shown. It also sends the screen-view hit.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		ImageView pais = (ImageView) findViewById(R.id.buscar_imagenflag);
		TextView ubi = (TextView) findViewById(R.id.buscar_ubicacion);
		pais.setImageResource(FlagManager.getFlag(usuario.getCodPais()));

		String com_aut = usuario.getComAut();
		String ciudad = usuario.getCiudad();
		String pueblo = usuario.getPueblo();

		// Same location cascade as in onCreate: all three parts, city and town, region and city,
		// city, town, else a single space.
		if (com_aut != null && com_aut.length() > 1 && ciudad != null
				&& ciudad.length() > 1 && pueblo != null && pueblo.length() > 1) {
			ubi.setText(com_aut + ", " + ciudad + ", " + pueblo);
		} else {
			if (ciudad != null && ciudad.length() > 1 && pueblo != null
					&& pueblo.length() > 1) {
				ubi.setText(ciudad + ", " + pueblo);
			} else {
				if (com_aut != null && com_aut.length() > 1 && ciudad != null
						&& ciudad.length() > 1) {
					ubi.setText(com_aut + ", " + ciudad);
				} else {
					if (ciudad != null && ciudad.length() > 1) {
						ubi.setText(ciudad);
					} else {
						if (pueblo != null && pueblo.length() > 1) {
							ubi.setText(pueblo);
						} else {
							ubi.setText(" ");
						}
					}
				}
			}
		}
		TextView nomUsu = (TextView) findViewById(R.id.buscar_username);
		nomUsu.setText(StringUtil.recorta(usuario.getNombre() + " "
				+ usuario.getApellido1() + " " + usuario.getApellido2(), 30));
		mTracker.setScreenName("Pantalla~EstadisticasActivity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Handles only the reply of the remove-photo request. A null message or a reply without JSON
	 * is ignored. Code 0 counts as success; any other code shows "KO". Exceptions thrown inside
	 * are caught and dropped.
	 */
	@Override
	public void notifyAsyncTaskMessage(JSONAsyncTaskMessage msg) {

		if (msg != null && msg.getJson() != null) {

			try {
				
				if (msg.getCodigo() == 0 ){
					Toast.makeText(this, "OK", Toast.LENGTH_LONG).show();
					// Mirrors the server change locally, then persists the login data so the
					// cleared profile id survives a restart.
					GlobalBean.getUsuario().setIdPerfil("0");			
					ConfiguracionManager conf = new ConfiguracionManager(this);
					conf.setDatosLogin(GlobalBean.getUsuario().getDatosLogin());
					// Refreshes the main activity's side menu and list through the static
					// GlobalBean.activity, which must be set when this runs.
					GlobalBean.activity.menuIzquierda.cargaLista();				
					GlobalBean.activity.refrescaLista(false);
					
					// Re-runs the statistics fetch and reloads the picture with profile id "0" so
					// the screen matches the cleared photo.
					RefrescaListaTask task = new RefrescaListaTask();
					task.execute("");
					
					ImageHilo ih = new ImageHilo(handler,
							GlobalBean.getUriFacebookImage(), "0","square");
					ih.start();					
					
				} else {
					Toast.makeText(this, "KO", Toast.LENGTH_LONG).show();
					
				}
				
				
			} catch (Exception e) {
				
			}
			
			
		}

	}	
	
	/**
	 * Sends ADDAMIGO to the friends servlet with our id and the shown player's id. A reply
	 * starting with "OK" counts as success.
	 */
	private class AnadirAmigoTask extends AsyncTask<String, String, String> {

		ProgressDialog pg;

		@Override
		protected void onPreExecute() {

			// The dialog is built and shown on the UI thread before the request starts, and is
			// dismissed in onPostExecute on both outcomes.
			pg = new ProgressDialog(EstadisticasActivity.this);

			pg.setMessage(getString(R.string.text_loading));

			pg.show();
		}

		@Override
		protected String doInBackground(String... param) {
			// [0]=IDOPONENTE
			ConnectionManager cm = new ConnectionManager(
					EstadisticasActivity.this);

			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ACTION", "ADDAMIGO"));
			params.add(new BasicNameValuePair("id", ""
					+ GlobalBean.getUsuario().getId()));
			params.add(new BasicNameValuePair("idAmigo", param[0]));
			String ret = null;
			// A ConnectionException leaves ret null, which sends onPostExecute down the failure
			// branch with "RETORNO: null".
			try {
				ret = cm.postData(GlobalBean.getUriAmigosServlet(), params);
			} catch (ConnectionException e) {

			}
			return ret;
		}

		@Override
		protected void onPostExecute(String ret) {

			// Uses startsWith, so a reply with text after "OK" still counts as success.
			if (ret != null && ret.startsWith("OK")) {
				if (GlobalBean.isDebug())
					Toast.makeText(EstadisticasActivity.this, "OK",
							Toast.LENGTH_LONG).show();

				Button btnChat = (Button) findViewById(R.id.est_chat);
				Button btnAnadirAmigo = (Button) findViewById(R.id.est_anadir_amigo);
				Button btnQuitarAmigo = (Button) findViewById(R.id.est_quitar_amigo);
				Button btnBloquear = (Button) findViewById(R.id.est_bloquear);
				Button btnDesbloquear = (Button) findViewById(R.id.est_desbloquear);
				Button btnJugar = (Button) findViewById(R.id.est_jugar);
				
				// Switches to the friend layout used by onCreate: remove friend and chat are
				// shown, while add, block and unblock are hidden.
				btnAnadirAmigo.setVisibility(View.GONE);
				btnQuitarAmigo.setVisibility(View.VISIBLE);
				btnChat.setVisibility(View.VISIBLE);
				btnBloquear.setVisibility(View.GONE);
				btnDesbloquear.setVisibility(View.GONE);
				
				// Re-runs VerAmigosTask for the signed-in user's id, but only when a user is
				// signed in.
				if (GlobalBean.getUsuario()!=null){
					VerAmigosTask va = new VerAmigosTask(EstadisticasActivity.this);
					va.execute(""+GlobalBean.getUsuario().getId());
				}
				
				
			} else {

				// In debug builds the raw reply is toasted. Otherwise an ErrorBean tagged with the
				// action name, the reply and the current stack trace is handed to an ErrorHilo
				// thread.
				if (GlobalBean.isDebug()) {
					Toast.makeText(EstadisticasActivity.this, "ERROR " + ret,
							Toast.LENGTH_LONG).show();
				} else {

					ErrorBean bean = new ErrorBean("0",
							"ESTADISTICASACTIVITY", "ADDAMIGO", "RETORNO: " + ret,
							Arrays.toString(Thread.currentThread().getStackTrace()));

					ErrorHilo errMgr = new ErrorHilo(bean);
					errMgr.start();
				}

			}

			if (pg != null)
				pg.dismiss();
		}

	}
	
	/**
	 * Sends ADDBLOQUEADO to the friends servlet, using the same idAmigo parameter name as the
	 * friend requests.
	 */
	private class BloquearUsuarioTask extends AsyncTask<String, String, String> {

		ProgressDialog pg;

		@Override
		protected void onPreExecute() {

			pg = new ProgressDialog(EstadisticasActivity.this);

			pg.setMessage(getString(R.string.text_loading));

			pg.show();
		}

		@Override
		protected String doInBackground(String... param) {
			// [0]=IDOPONENTE
			ConnectionManager cm = new ConnectionManager(
					EstadisticasActivity.this);

			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ACTION", "ADDBLOQUEADO"));
			params.add(new BasicNameValuePair("id", ""
					+ GlobalBean.getUsuario().getId()));
			params.add(new BasicNameValuePair("idAmigo", param[0]));
			String ret = null;
			try {
				ret = cm.postData(GlobalBean.getUriAmigosServlet(), params);
			} catch (ConnectionException e) {

			}
			return ret;
		}

		@Override
		protected void onPostExecute(String ret) {

			if (ret != null && ret.startsWith("OK")) {
				if (GlobalBean.isDebug())
					Toast.makeText(EstadisticasActivity.this, "OK",
							Toast.LENGTH_LONG).show();
				// The local chat history for the shown player's id is removed only on the success
				// path.
				ChatUtils.deleteChatHistoryDB(EstadisticasActivity.this, usuario.getId());

				Button btnChat = (Button) findViewById(R.id.est_chat);
				Button btnAnadirAmigo = (Button) findViewById(R.id.est_anadir_amigo);
				Button btnQuitarAmigo = (Button) findViewById(R.id.est_quitar_amigo);
				Button btnBloquear = (Button) findViewById(R.id.est_bloquear);
				Button btnDesbloquear = (Button) findViewById(R.id.est_desbloquear);
				Button btnJugar = (Button) findViewById(R.id.est_jugar);
				
				// Switches to the blocked layout of onCreate's isBloqueado branch, where only
				// unblock remains visible.
				btnJugar.setVisibility(View.GONE);
				btnAnadirAmigo.setVisibility(View.GONE);
				btnQuitarAmigo.setVisibility(View.GONE);
				btnChat.setVisibility(View.GONE);
				btnBloquear.setVisibility(View.GONE);
				btnDesbloquear.setVisibility(View.VISIBLE);
				btnJugar.setVisibility(View.GONE);
				
				if (GlobalBean.getUsuario()!=null){
					VerAmigosTask va = new VerAmigosTask(EstadisticasActivity.this);
					va.execute(""+GlobalBean.getUsuario().getId());
				}
				
			} else {

				if (GlobalBean.isDebug()) {
					Toast.makeText(EstadisticasActivity.this, "ERROR " + ret,
							Toast.LENGTH_LONG).show();
				} else {

					ErrorBean bean = new ErrorBean("0",
							"ESTADISTICASACTIVITY", "ADDBLOQUEADO", "RETORNO: " + ret,
							Arrays.toString(Thread.currentThread().getStackTrace()));

					ErrorHilo errMgr = new ErrorHilo(bean);
					errMgr.start();
				}

			}

			if (pg != null)
				pg.dismiss();
		}

	}	
	
	/**
	 * Sends QUITAAMIGO to the friends servlet. On success it clears the chat history and returns
	 * the buttons to the stranger layout.
	 */
	private class QuitarAmigoTask extends AsyncTask<String, String, String> {

		ProgressDialog pg;

		@Override
		protected void onPreExecute() {

			pg = new ProgressDialog(EstadisticasActivity.this);

			pg.setMessage(getString(R.string.text_loading));

			pg.show();
		}

		@Override
		protected String doInBackground(String... param) {
			// [0]=IDOPONENTE
			ConnectionManager cm = new ConnectionManager(
					EstadisticasActivity.this);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ACTION", "QUITAAMIGO"));
			params.add(new BasicNameValuePair("id", ""
					+ GlobalBean.getUsuario().getId()));
			params.add(new BasicNameValuePair("idAmigo", param[0]));
			String ret = null;
			try {
				ret = cm.postData(GlobalBean.getUriAmigosServlet(), params);
			} catch (ConnectionException e) {

			}
			return ret;
		}

		@Override
		protected void onPostExecute(String ret) {
			if (ret != null && ret.startsWith("OK")) {
				if (GlobalBean.isDebug())
					Toast.makeText(EstadisticasActivity.this, "OK",
							Toast.LENGTH_LONG).show();
				ChatUtils.deleteChatHistoryDB(EstadisticasActivity.this, usuario.getId());

				Button btnChat = (Button) findViewById(R.id.est_chat);
				Button btnAnadirAmigo = (Button) findViewById(R.id.est_anadir_amigo);
				Button btnQuitarAmigo = (Button) findViewById(R.id.est_quitar_amigo);
				Button btnBloquear = (Button) findViewById(R.id.est_bloquear);
				Button btnDesbloquear = (Button) findViewById(R.id.est_desbloquear);
				Button btnJugar = (Button) findViewById(R.id.est_jugar);

				// Stranger layout from onCreate's last branch: add friend and block are shown,
				// while remove friend, chat and unblock are hidden.
				btnAnadirAmigo.setVisibility(View.VISIBLE);
				btnQuitarAmigo.setVisibility(View.GONE);
				btnChat.setVisibility(View.GONE);
				btnBloquear.setVisibility(View.VISIBLE);
				btnDesbloquear.setVisibility(View.GONE);
				
				if (GlobalBean.getUsuario()!=null){
					VerAmigosTask va = new VerAmigosTask(EstadisticasActivity.this);
					va.execute(""+GlobalBean.getUsuario().getId());				
				}	
				
			} else {

				if (GlobalBean.isDebug()) {
					Toast.makeText(EstadisticasActivity.this, "ERROR " + ret,
							Toast.LENGTH_LONG).show();
				} else {

					ErrorBean bean = new ErrorBean("0",
							"ESTADISTICASACTIVITY", "QUITAAMIGO", "RETORNO: " + ret,
							Arrays.toString(Thread.currentThread().getStackTrace()));

					ErrorHilo errMgr = new ErrorHilo(bean);
					errMgr.start();
				}

			}

			if (pg != null)
				pg.dismiss();
		}

	}	
	
	/**
	 * Sends QUITABLOQUEADO to the friends servlet. It does not touch the chat history.
	 */
	private class QuitarBloqueadoTask extends AsyncTask<String, String, String> {

		ProgressDialog pg;

		@Override
		protected void onPreExecute() {

			pg = new ProgressDialog(EstadisticasActivity.this);

			pg.setMessage(getString(R.string.text_loading));

			pg.show();
		}

		@Override
		protected String doInBackground(String... param) {
			// [0]=IDOPONENTE
			ConnectionManager cm = new ConnectionManager(
					EstadisticasActivity.this);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ACTION", "QUITABLOQUEADO"));
			params.add(new BasicNameValuePair("id", ""
					+ GlobalBean.getUsuario().getId()));
			params.add(new BasicNameValuePair("idAmigo", param[0]));
			String ret = null;
			try {
				ret = cm.postData(GlobalBean.getUriAmigosServlet(), params);
			} catch (ConnectionException e) {

			}
			return ret;
		}

		@Override
		protected void onPostExecute(String ret) {
			if (ret != null && ret.startsWith("OK")) {
				if (GlobalBean.isDebug())
					Toast.makeText(EstadisticasActivity.this, "OK",
							Toast.LENGTH_LONG).show();

				Button btnChat = (Button) findViewById(R.id.est_chat);
				Button btnAnadirAmigo = (Button) findViewById(R.id.est_anadir_amigo);
				Button btnQuitarAmigo = (Button) findViewById(R.id.est_quitar_amigo);
				Button btnBloquear = (Button) findViewById(R.id.est_bloquear);
				Button btnDesbloquear = (Button) findViewById(R.id.est_desbloquear);
				Button btnJugar = (Button) findViewById(R.id.est_jugar);

				// After unblocking the buttons match onCreate's stranger state: add friend, block
				// and play are shown.
				btnJugar.setVisibility(View.VISIBLE);
				btnAnadirAmigo.setVisibility(View.VISIBLE);
				btnQuitarAmigo.setVisibility(View.GONE);
				btnChat.setVisibility(View.GONE);
				btnBloquear.setVisibility(View.VISIBLE);
				btnDesbloquear.setVisibility(View.GONE);
				
				if (GlobalBean.getUsuario()!=null){
					VerAmigosTask va = new VerAmigosTask(EstadisticasActivity.this);
					va.execute(""+GlobalBean.getUsuario().getId());
				}				
				
			} else {

				if (GlobalBean.isDebug()) {
					Toast.makeText(EstadisticasActivity.this, "ERROR " + ret,
							Toast.LENGTH_LONG).show();
				} else {

					ErrorBean bean = new ErrorBean("0",
							"ESTADISTICASACTIVITY", "QUITABLOQUEADO", "RETORNO: " + ret,
							Arrays.toString(Thread.currentThread().getStackTrace()));

					ErrorHilo errMgr = new ErrorHilo(bean);
					errMgr.start();
				}

			}

			if (pg != null)
				pg.dismiss();
		}

	}		
	
	/**
	 * Creates a game on the game servlet and reacts to the pipe-separated reply status. It uses
	 * the activity's pg field rather than a field of its own.
	 */
	private class enviaCreaPartidaTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			pg = new ProgressDialog(EstadisticasActivity.this);
			pg.setMessage(getString(R.string.text_creating_game));
			pg.show();
		}

		@Override
		protected String doInBackground(String... datos) {

			// [0]=idOpo [1]=timemove [2]=puntua; with more than 5 values [3]=min [4]=max players
			
			ConnectionManager cm = new ConnectionManager(
					EstadisticasActivity.this);

			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			
			String complementos;
			
			// The argument count picks the request. Five or fewer means action 4 with an OPO
			// opponent and BILLING_COMP from datos[4]. More than five means action 9 with MIN and
			// MAX, no opponent and BILLING_COMP from datos[6], so that form needs at least seven
			// values.
			if (datos.length <= 5) {
				complementos = datos[4];
				params.add(new BasicNameValuePair("ACTION", "4"));
				params.add(new BasicNameValuePair("ID", Integer.toString(GlobalBean
						.getUsuario().getId())));
				params.add(new BasicNameValuePair("OPO", datos[0]));
				params.add(new BasicNameValuePair("TIMEMOVE", datos[1]));
				params.add(new BasicNameValuePair("PUNTUA", datos[2]));
				params.add(new BasicNameValuePair("ASISTIR", datos[3]));
				params.add(new BasicNameValuePair("BILLING_COMP", complementos));
			} else {
				complementos = datos[6];
				params.add(new BasicNameValuePair("ACTION", "9"));

				params.add(new BasicNameValuePair("ID", Integer.toString(GlobalBean
						.getUsuario().getId())));
				params.add(new BasicNameValuePair("TIMEMOVE", datos[1]));
				params.add(new BasicNameValuePair("PUNTUA", datos[2]));
				params.add(new BasicNameValuePair("MIN", datos[3]));
				params.add(new BasicNameValuePair("MAX", datos[4]));
				params.add(new BasicNameValuePair("ASISTIR", datos[5]));
                params.add(new BasicNameValuePair("BILLING_COMP", complementos));
				
			}

			// Token and email are added after either branch, so both request forms carry the same
			// credentials.
			params.add(new BasicNameValuePair("token", GlobalBean.getUsuario()
					.getToken()));
			params.add(new BasicNameValuePair("email", GlobalBean.getUsuario()
					.getEmail()));
			
			// Reports whether ads are currently shown as the literal "YES" or "NO".
			if (AdManager.isShowingAds()) {
				params.add(new BasicNameValuePair("showAds", "YES"));
			} else {
				params.add(new BasicNameValuePair("showAds", "NO"));
			}			
			
			GlobalBean.d("Solicitud de creacion de partida desde estadisticas: "+datos[0]);
			String s = null;
			try {
				// On a ConnectionException the dialog is dismissed here and s stays null, so
				// onPostExecute skips everything.
				s = cm.postData(GlobalBean.getUriGameServlet(), params);
			} catch (ConnectionException e) {
				pg.dismiss();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String resultados) {

			if (resultados != null) {
				// The reply is split on "|". Field 0 is the status; for "KO", field 1 can carry
				// the reason. Example: "KO|NOT_SALDO" gives ret = ["KO", "NOT_SALDO"].
				String[] ret = resultados.split("\\|");

				GlobalBean.d("El servidro devuelve:" + ret[0]);

				// Dismissed before the status is examined, so every non-null reply closes the
				// dialog.
				pg.dismiss();
				
				if (ret[0].trim().equals("OK")) {
					
					// Coins are deducted only for billing users and only when the price is above
					// zero. The cost line is appended for any billing user, even at price 0.
					if (GlobalBean.getUsuario().getBilling().isBilling()) {
						if (GlobalBean.getPrecioCreaPartida() >0 ) {
							GlobalBean.getUsuario().getBilling().decrementaCoins(GlobalBean.getPrecioCreaPartida());
						}
						creapartida_exito = creapartida_exito+
								"\n\n"+
								getString(R.string.bil_coste)+
								" "+
								GlobalBean.getPrecioCreaPartida()+
								" "+
								getString(R.string.bil_coin)+
								"s";
					}					
					
					
					AlertDialog alertDialog;
					alertDialog = new AlertDialog.Builder(EstadisticasActivity.this)
							.create();

					alertDialog.setMessage(creapartida_exito);

					// Confirming the success dialog closes this screen.
					alertDialog
							.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									EstadisticasActivity.this.finish();
								}
							});
					alertDialog.show();

				} else if (ret[0].trim().equals("MAX_PAR_X_USU")) {
					// MAX_PAR_X_USU: the game limit was reached. Yes closes the screen and opens
					// the shop; No only closes it.
					AlertDialog alertDialog;
					alertDialog = new AlertDialog.Builder(EstadisticasActivity.this)
							.create();
					alertDialog.setTitle(getString(R.string.app_name));
					alertDialog.setMessage(getString(R.string.creapartida_limite));
					alertDialog.setButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									
									EstadisticasActivity.this.finish();
									
									EstadisticasActivity.this.finish();
									
									Intent intent = new Intent(EstadisticasActivity.this,
											TiendaActivity.class);
									startActivity(intent);

								}
							});

					alertDialog.setButton2(getString(R.string.No),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									EstadisticasActivity.this.finish();									
									
								}
							});

					alertDialog.setIcon(R.drawable.ic_launcher);
					alertDialog.show();
				} else if (ret[0].trim().equals("MAX_PAR_RENDIDAS")) {
					// MAX_PAR_RENDIDAS only informs the user. Its button does nothing beyond
					// closing the dialog, and this screen stays open.
					AlertDialog alertDialog;
					alertDialog = new AlertDialog.Builder(EstadisticasActivity.this)
							.create();
					alertDialog.setTitle(getString(R.string.app_name));
					alertDialog.setMessage(getString(R.string.creapartida_limite_rendidas));

					alertDialog.setButton2(getString(R.string.user_accept_label),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									return;
								}
							});

					alertDialog.setIcon(R.drawable.ic_launcher);
					alertDialog.show();
				} else if (ret[0].trim().equals("KO") && ret.length > 1 && ret[1].trim().equals("NOT_SALDO")) {
                    // The ret.length > 1 check keeps a bare "KO" reply from indexing a missing
                    // field. That case falls through to the generic error toast instead.
                    AlertDialog alertDialog;
                    alertDialog = new AlertDialog.Builder(EstadisticasActivity.this).create();
                    alertDialog.setTitle(getString(R.string.app_name));
                    alertDialog.setMessage(getString(R.string.bil_not_coin));

                    alertDialog.setButton2(getString(R.string.tienda), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        
                        	EstadisticasActivity.this.finish();
							
							EstadisticasActivity.this.finish();
							
							Intent intent = new Intent(EstadisticasActivity.this,
									TiendaActivity.class);
							startActivity(intent);
							
                        }
                    });

                    alertDialog.setIcon(R.drawable.shop);
                    alertDialog.show();
                }
                
                else {
					
					// Any other status is shown raw, for example "ERROR: KO" for a bare KO.
					Toast.makeText(EstadisticasActivity.this, "ERROR: " + ret[0],
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}	
	
	
	/**
	 * Fetches action 22 for the pair (signed-in user, shown player). It yields a list whose index
	 * 0 holds the achievement maps and index 1 holds the single statistics map.
	 */
	private class RefrescaListaTask extends
			AsyncTask<String, Integer, ArrayList<ArrayList<HashMap<String, String>>>> {

		@Override
		protected void onPreExecute() {
			progressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<ArrayList<HashMap<String, String>>> doInBackground(String... urls) {

			// Possible results: null after a ConnectionException, an empty list when no user is
			// signed in or the first line is not "OK", otherwise the two-element list.
			ArrayList<ArrayList<HashMap<String, String>>> list = null;
			boolean itsok = false;
			
			if (GlobalBean.getUsuario() != null) {				
				
				ConnectionManager cm = new ConnectionManager(EstadisticasActivity.this);
				
				list = new ArrayList<ArrayList<HashMap<String, String>>>();
				
				ArrayList<HashMap<String, String>> logros = new ArrayList<HashMap<String, String>>();
				ArrayList<HashMap<String, String>> estadisticas = new ArrayList<HashMap<String, String>>();
								
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("ACTION", "22"));
				params.add(new BasicNameValuePair("ID", Integer.toString(GlobalBean
						.getUsuario().getId())));
				params.add(new BasicNameValuePair("ID_OPO", Integer
						.toString(usuario.getId())));
				params.add(new BasicNameValuePair("token", GlobalBean.getUsuario()
						.getToken()));
				params.add(new BasicNameValuePair("email", GlobalBean.getUsuario()
						.getEmail()));

				try {
					List<String> ls = cm.postDataList(GlobalBean.getUriGameServlet(),
							params);

					String[] firstline_results;
					Iterator<String> it = ls.iterator();

					if (it.hasNext()) {

						// The first line must be "OK" followed by 24 pipe-separated fields.
						// Indexes 1–15 are online figures and 16–24 offline ones, read by fixed
						// position.
						firstline_results = it.next().split("\\|");

						if (firstline_results[0].equals("OK")) {
							itsok = true;
							
							if (firstline_results!=null && firstline_results.length>0 && GlobalBean.getUsuario() != null) {
								
								// All 24 figures go into one map under fixed keys, which
								// onPostExecute reads back by name.
								HashMap<String, String> dato = new HashMap<String, String>();

								dato.put("PARTIDAS_GANADAS_24H", firstline_results[1]);
								dato.put("PARTIDAS_GANADAS_48H", firstline_results[2]);
								dato.put("PARTIDAS_GANADAS_72H", firstline_results[3]);
								
								dato.put("PARTIDAS_PERDIDAS_24H", firstline_results[4]);
								dato.put("PARTIDAS_PERDIDAS_48H", firstline_results[5]);
								dato.put("PARTIDAS_PERDIDAS_72H", firstline_results[6]);
								
								dato.put("JUGADOR_MAYOR_PE_24H", firstline_results[7]);
								dato.put("JUGADOR_MAYOR_PE_24H_PUNTOS", firstline_results[8]);
								
								dato.put("JUGADOR_MAYOR_PE_48H", firstline_results[9]);
								dato.put("JUGADOR_MAYOR_PE_48H_PUNTOS", firstline_results[10]);
								
								dato.put("JUGADOR_MAYOR_PE_72H", firstline_results[11]);
								dato.put("JUGADOR_MAYOR_PE_72H_PUNTOS", firstline_results[12]);
								
								dato.put("INCREMENTO_PE_24H", firstline_results[13]);
								dato.put("INCREMENTO_PE_48H", firstline_results[14]);
								dato.put("INCREMENTO_PE_72H", firstline_results[15]);
								
								
								dato.put("PARTIDAS_GANADAS_24H_OFF", firstline_results[16]);
								dato.put("PARTIDAS_GANADAS_48H_OFF", firstline_results[17]);
								dato.put("PARTIDAS_GANADAS_72H_OFF", firstline_results[18]);
								
								dato.put("PARTIDAS_PERDIDAS_24H_OFF", firstline_results[19]);
								dato.put("PARTIDAS_PERDIDAS_48H_OFF", firstline_results[20]);
								dato.put("PARTIDAS_PERDIDAS_72H_OFF", firstline_results[21]);
								
								dato.put("INCREMENTO_PE_24H_OFF", firstline_results[22]);
								dato.put("INCREMENTO_PE_48H_OFF", firstline_results[23]);
								dato.put("INCREMENTO_PE_72H_OFF", firstline_results[24]);							
								
								estadisticas.add(dato);
								
							} 
						}	
					} 

					// Later lines are read only after an OK first line. Lines starting with
					// "LOGRO" are split into id, achievement, profile, name and points at indexes
					// 1–5; other lines are skipped.
					while (it.hasNext() && itsok) {

						String str = it.next();

						if (str.startsWith("LOGRO")) {

							String[] resultados = str.split("\\|");

							HashMap<String, String> dato = new HashMap<String, String>();
				
							dato.put("ID", resultados[1]);
							dato.put("LOGRO", resultados[2]);
							dato.put("PERFIL", resultados[3]);
							dato.put("NOMBRE", resultados[4]);
							dato.put("PUNTOS", resultados[5]);
							
							logros.add(dato);
						}
					}
					// The add order matters, because onPostExecute reads achievements from index 0
					// and statistics from index 1.
					if (itsok){
						list.add(logros);
						list.add(estadisticas);
					}
					
				} catch (ConnectionException e) {					
										
					// A null result makes onPostExecute leave every view untouched.
					list = null;

				}
			} else {
				list = new ArrayList<ArrayList<HashMap<String, String>>>();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<ArrayList<HashMap<String, String>>> values) {
			// Nothing is drawn for a null or empty result. The progress bar is hidden only at the
			// end of the non-empty path.
			if (values != null) {
				
				TextView txtLogro1 = (TextView) findViewById(R.id.txt_usuariologro1);
				TextView txtLogro2 = (TextView) findViewById(R.id.txt_usuariologro2);
				TextView txtLogro3 = (TextView) findViewById(R.id.txt_usuariologro3);
				TextView txtLogro4 = (TextView) findViewById(R.id.txt_usuariologro4);
				
				TextView txtRestoLogro1 = (TextView) findViewById(R.id.txt_restousuariologro1);
				TextView txtRestoLogro2 = (TextView) findViewById(R.id.txt_restousuariologro2);
				TextView txtRestoLogro3 = (TextView) findViewById(R.id.txt_restousuariologro3);
				TextView txtRestoLogro4 = (TextView) findViewById(R.id.txt_restousuariologro4);				
				
				if (!values.isEmpty()) {
					
					ArrayList<HashMap<String, String>> logros = values.get(0);
					ArrayList<HashMap<String, String>> estadisticas = values.get(1);
					HashMap<String, String> hsh = null;
					
					// Achievements fill slots 1–4 in list order, and entries after the fourth are
					// ignored. Each slot's string has "XX" replaced with the points. Example: the
					// second entry with PUNTOS "150" fills slot 2 with logro2 showing 150.
					int i = 0;
					Iterator<HashMap<String, String>> itLogros = logros.iterator();
					
					while (itLogros.hasNext()) {
						hsh = itLogros.next();
						
						if (i==0) {
							txtLogro1.setText("" + hsh.get("NOMBRE").toString().trim());
							txtRestoLogro1.setText(
									" "+ getString(R.string.logro1).replaceAll("XX", hsh.get("PUNTOS")));									
											
						} else {
							if (i==1) {
								txtLogro2.setText("" + hsh.get("NOMBRE").toString().trim());
								txtRestoLogro2.setText(
										" "+ getString(R.string.logro2).replaceAll("XX", hsh.get("PUNTOS")));								
											
							} else {
								if (i==2) {
									txtLogro3.setText("" + hsh.get("NOMBRE").toString().trim());
									txtRestoLogro3.setText(
											" "+ getString(R.string.logro3).replaceAll("XX", hsh.get("PUNTOS")));
											
									
								} else {
									if (i==3) {
										txtLogro4.setText("" + hsh.get("NOMBRE").toString().trim());
										txtRestoLogro4.setText(
												" "+ getString(R.string.logro4).replaceAll("XX", hsh.get("PUNTOS")));																				
									}
								}
							}
						}
						i++;
					}
										
					
					// The list holds at most one map, so this body runs at most once.
					// String.valueOf turns a missing key into the text "null".
					Iterator<HashMap<String, String>> itEst = estadisticas.iterator();
					while (itEst.hasNext()) {
						hsh = itEst.next();
						
						TextView est_partidas_online_24h = (TextView) 
								EstadisticasActivity.this.findViewById(R.id.est_partidas_online_24h);
						// Wins and losses show as "won/lost". For example, 3 wins and 1 loss in 24
						// hours displays "3/1".
						est_partidas_online_24h.setText(
								String.valueOf(hsh.get("PARTIDAS_GANADAS_24H")) + "/" +
								String.valueOf(hsh.get("PARTIDAS_PERDIDAS_24H")));
						
						TextView est_partidas_online_48h = (TextView) 
								EstadisticasActivity.this.findViewById(R.id.est_partidas_online_48h);
						est_partidas_online_48h.setText(
								String.valueOf(hsh.get("PARTIDAS_GANADAS_48H")) + "/" +
								String.valueOf(hsh.get("PARTIDAS_PERDIDAS_48H")));						
						
						TextView est_partidas_online_72h = (TextView) 
								EstadisticasActivity.this.findViewById(R.id.est_partidas_online_72h);
						est_partidas_online_72h.setText(
								String.valueOf(hsh.get("PARTIDAS_GANADAS_72H")) + "/" +
								String.valueOf(hsh.get("PARTIDAS_PERDIDAS_72H")));						
				
						// Point increments for each window are shown exactly as the server sent
						// them.
						TextView est_puntos_online_24h = (TextView) 
								EstadisticasActivity.this.findViewById(R.id.est_puntos_online_24h);
						est_puntos_online_24h.setText(
								String.valueOf(hsh.get("INCREMENTO_PE_24H")));					
						
						TextView est_puntos_online_48h = (TextView) 
								EstadisticasActivity.this.findViewById(R.id.est_puntos_online_48h);
						est_puntos_online_48h.setText(
								String.valueOf(hsh.get("INCREMENTO_PE_48H")));					
					
						TextView est_puntos_online_72h = (TextView) 
								EstadisticasActivity.this.findViewById(R.id.est_puntos_online_72h);
						est_puntos_online_72h.setText(
								String.valueOf(hsh.get("INCREMENTO_PE_72H")));	
				
						// Top players' names are cut with StringUtil.recorta to a limit of 8 to
						// fit the table.
						TextView est_victorias_nombre_24h = (TextView) 
								EstadisticasActivity.this.findViewById(R.id.est_victorias_nombre_24h);
						est_victorias_nombre_24h.setText(
								StringUtil.recorta(String.valueOf(hsh.get("JUGADOR_MAYOR_PE_24H")), 8));
						
						TextView est_victorias_nombre_48h = (TextView) 
								EstadisticasActivity.this.findViewById(R.id.est_victorias_nombre_48h);
						est_victorias_nombre_48h.setText(
								StringUtil.recorta(String.valueOf(hsh.get("JUGADOR_MAYOR_PE_48H")), 8));						
						
						TextView est_victorias_nombre_72h = (TextView) 
								EstadisticasActivity.this.findViewById(R.id.est_victorias_nombre_72h);
						est_victorias_nombre_72h.setText(
								StringUtil.recorta(String.valueOf(hsh.get("JUGADOR_MAYOR_PE_72H")), 8));
						
						TextView est_victorias_puntos_24h = (TextView) 
								EstadisticasActivity.this.findViewById(R.id.est_victorias_puntos_24h);
						est_victorias_puntos_24h.setText(
								String.valueOf(hsh.get("JUGADOR_MAYOR_PE_24H_PUNTOS")));
	
						TextView est_victorias_puntos_48h = (TextView) 
								EstadisticasActivity.this.findViewById(R.id.est_victorias_puntos_48h);
						est_victorias_puntos_48h.setText(
								String.valueOf(hsh.get("JUGADOR_MAYOR_PE_48H_PUNTOS")));					
					
						TextView est_victorias_puntos_72h = (TextView) 
								EstadisticasActivity.this.findViewById(R.id.est_victorias_puntos_72h);
						est_victorias_puntos_72h.setText(
								String.valueOf(hsh.get("JUGADOR_MAYOR_PE_72H_PUNTOS")));
						
						// Offline figures come from fields 16–24 and use the same "won/lost" and
						// increment formats as the online rows.
						TextView est_partidas_offline_24h = (TextView) 
								EstadisticasActivity.this.findViewById(R.id.est_partidas_offline_24h);
						est_partidas_offline_24h.setText(
								String.valueOf(hsh.get("PARTIDAS_GANADAS_24H_OFF")) + "/" +
								String.valueOf(hsh.get("PARTIDAS_PERDIDAS_24H_OFF")));
						
						TextView est_partidas_offline_48h = (TextView) 
								EstadisticasActivity.this.findViewById(R.id.est_partidas_offline_48h);
						est_partidas_offline_48h.setText(
								String.valueOf(hsh.get("PARTIDAS_GANADAS_48H_OFF")) + "/" +
								String.valueOf(hsh.get("PARTIDAS_PERDIDAS_48H_OFF")));						
						
						TextView est_partidas_offline_72h = (TextView) 
								EstadisticasActivity.this.findViewById(R.id.est_partidas_offline_72h);
						est_partidas_offline_72h.setText(
								String.valueOf(hsh.get("PARTIDAS_GANADAS_72H_OFF")) + "/" +
								String.valueOf(hsh.get("PARTIDAS_PERDIDAS_72H_OFF")));					
				
						TextView est_puntos_offline_24h = (TextView) 
								EstadisticasActivity.this.findViewById(R.id.est_puntos_offline_24h);
						est_puntos_offline_24h.setText(
								String.valueOf(hsh.get("INCREMENTO_PE_24H_OFF")));					
						
						TextView est_puntos_offline_48h = (TextView) 
								EstadisticasActivity.this.findViewById(R.id.est_puntos_offline_48h);
						est_puntos_offline_48h.setText(
								String.valueOf(hsh.get("INCREMENTO_PE_48H_OFF")));					
					
						TextView est_puntos_offline_72h = (TextView) 
								EstadisticasActivity.this.findViewById(R.id.est_puntos_offline_72h);
						est_puntos_offline_72h.setText(
								String.valueOf(hsh.get("INCREMENTO_PE_72H_OFF")));						
								
					}
					
					// INVISIBLE keeps the bar's space in the layout, unlike the GONE set in
					// onCreate.
					progressbar.setVisibility(View.INVISIBLE);					
				}
			}
		}
	}

}
