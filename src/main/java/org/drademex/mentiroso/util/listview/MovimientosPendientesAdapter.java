/*
 * Binds a list of games, each a map of string fields, into list rows that show the opponent, the
 * game state, the times and the points, and it handles taps on those rows. getView inflates or
 * reuses a row, resets the parts that differ between row kinds, then fills it according to the
 * ESTADO field; a row whose ID_PARTIDA is "EMPTY" becomes a random-opponent entry instead.
 * onItemClick stores the tapped row's player in GlobalBean as user 1, then asks the activity to
 * create a game, opens a popup of actions, or opens the board. The popup actions run AsyncTasks
 * that post to the game servlet behind a progress dialog and then refresh the activity's list or
 * open the board, so the activity must be a MentirosoActivity.
 */
package org.drademex.mentiroso.util.listview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.drademex.mentiroso.Dimension;
import org.drademex.mentiroso.MentirosoActivity;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.login.UsuarioBean;
import org.drademex.mentiroso.tienda.TiendaActivity;
import org.drademex.mentiroso.util.ConnectionException;
import org.drademex.mentiroso.util.FacebookUtil;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.ImageUtil;
import org.drademex.mentiroso.util.StringUtil;
import org.drademex.mentiroso.util.manager.CategoriaManager;
import org.drademex.mentiroso.util.manager.ConnectionManager;
import org.drademex.mentiroso.util.manager.FlagManager;
import org.apache.http.message.BasicNameValuePair;

/**
 * Serves both as the adapter and as the list's click listener, so getView and onItemClick read the
 * same data list by position.
 */
public class MovimientosPendientesAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
	private Activity activity;
	/**
	 * Each map is one row keyed by upper-case field names such as ID_PARTIDA, ESTADO and PUNTOS;
	 * all values are strings and are parsed where a number is needed. The list passed in is kept
	 * as is, not copied.
	 */
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static, so every adapter instance shares it, and each constructor call replaces it with the
	 * inflater of its own activity.
	 */
	private static LayoutInflater inflater=null;
	public ImageLoader imageLoader; 
	public Dimension dim;	
	private Resources res;

	public MovimientosPendientesAdapter(Activity a, ArrayList<HashMap<String, String>> partidas ,Dimension dim) {
		activity = a;
		data=partidas;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(activity.getApplicationContext());
		this.dim = dim;
		res = activity.getResources();
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// Ids follow row positions, not game ids.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps the visibility, padding, typeface and badge left by the last row
		// bound to it, so the code below sets these again on each path.
		View vi=convertView;
		if(convertView==null)
			vi = inflater.inflate(R.layout.list_movimientospendientes_row, null);

		TextView nombre_jugador = (TextView)vi.findViewById(R.id.title); // nombre jugador
		TextView informacion = (TextView)vi.findViewById(R.id.artist); // informacion de la partida
		TextView jugada = (TextView)vi.findViewById(R.id.movimientosrestantes);	
		TextView puntos = (TextView)vi.findViewById(R.id.puntos);
		TextView restante = (TextView)vi.findViewById(R.id.restante);
		TextView tiempomovimiento = (TextView)vi.findViewById(R.id.tiempomovimiento);						
		ImageView imagen =(ImageView)vi.findViewById(R.id.list_image); 
		ImageView bandera =(ImageView)vi.findViewById(R.id.imagenflag);
		ImageView imgCat = (ImageView)vi.findViewById(R.id.icono_categoria); 
		TextView cat = (TextView)vi.findViewById(R.id.buscar_categoria); 
		ImageView imCompl = (ImageView)vi.findViewById(R.id.bil_partida_complemento); 

		// Hidden by default; each state case that uses the move-time label makes it visible again.
		tiempomovimiento.setVisibility(View.INVISIBLE);
		// The points label and the unread badge are set again below for rows with unread messages.
		puntos.setVisibility(View.VISIBLE);
		// Removes badges left on a recycled row from its previous bind before any new one is
		// added.
		BadgeView.quitaBadges(vi.findViewById(R.id.listaitem));

		//== Ponemos Datos
		HashMap<String, String> partida = data.get(position);
		// The complement icon shows only when BILLING_COMP is "true" and the current user has
		// billing on; a missing BILLING_COMP hides it, since "true".equals(null) is false.
		if (("true".equals(partida.get("BILLING_COMP"))) && GlobalBean.getUsuario().getBilling().isBilling()) {
			imCompl.setVisibility(View.VISIBLE);
		}else{
			imCompl.setVisibility(View.INVISIBLE);
		}

		// Every row needs ID_PARTIDA, because it is trimmed here without a null check.
		if(partida.get("ID_PARTIDA").trim().equals("EMPTY")) {
			imCompl.setVisibility(View.INVISIBLE);
			nombre_jugador.setText("");
			informacion.setText(res.getString(R.string.oponente_aleatorio));
			informacion.setTypeface(Typeface.DEFAULT_BOLD);
			imagen.setImageBitmap(ImageUtil.getRoundedCornerBitmap(BitmapFactory.decodeResource(res, R.drawable.aleatorio), 8,true));						
			restante.setText("");
			jugada.setText("");
			puntos.setText("");

			bandera.setVisibility(View.INVISIBLE);
			imgCat.setVisibility(View.INVISIBLE);
			cat.setText("");
			// The random-opponent row has no padding; other rows get 6 dp on each side further
			// down.
			RelativeLayout listaitem = (RelativeLayout)vi.findViewById(R.id.listaitem);
			listaitem.setPadding(0, 0, 0, 0);			

		}else{
			// LAST_UPDATE and TIME are colon-separated strings split into parts before formatting;
			// both are read before the state switch, so every non-empty row needs them even when
			// its state does not show them.
			String tiempoLastUpdate = GlobalBean.formateaHora(partida.get("LAST_UPDATE").split("\\:"));
			String tiempoRestante = GlobalBean.formateaHora(partida.get("TIME").split("\\:"));

			// PUNTOS must parse as an integer; it selects the category icon and name.
			int ipuntos = Integer.valueOf(partida.get("PUNTOS")).intValue();	
			// The random-opponent row hides these and changes the padding and typeface.
			bandera.setVisibility(View.VISIBLE);
			imgCat.setVisibility(View.VISIBLE);
			informacion.setTypeface(Typeface.DEFAULT);
			// Converts 6 dp to pixels: a density of 1.5 gives 9 px and a density of 2.0 gives 12
			// px.
			int pad = Math.round(6 * res.getDisplayMetrics().density);
			((RelativeLayout)vi.findViewById(R.id.listaitem)).setPadding(pad, pad, pad, pad);

			imgCat.setImageResource(CategoriaManager.getCodigoCategoria(ipuntos));
			cat.setText(activity.getString(CategoriaManager.getNombreCategoria(ipuntos)));
			restante.setText(res.getString(R.string.la_quedan) + " " +  tiempoRestante);
			nombre_jugador.setText(StringUtil.recorta(partida.get("NOMBRE") + " " + partida.get("APELLIDO1") + " " + partida.get("APELLIDO2")));
			puntos.setText(res.getString(R.string.text_points) + " " + partida.get("PUNTOS"));
			String strPais = partida.get("PAIS");

			// The flag is removed from the layout only when PAIS is the empty string; a null PAIS
			// goes to the else branch and is passed to FlagManager.getFlag. A flag set to GONE
			// here is made visible again on the next bind.
			if ((strPais!=null) && ("".equals(strPais))) {
				bandera.setVisibility(View.GONE);

			} else {
				bandera.setImageBitmap(BitmapFactory.decodeResource(dim.getRes(),FlagManager.getFlag(strPais)));

			}

			String id_perfil = partida.get("ID_PERFIL");
			String id_facebook = partida.get("IDFACEBOOK");
			// Picks the photo in order: if ID_PERFIL is not "0", the profile image at the base URL
			// plus "/p/" plus the id; otherwise a Facebook square picture if IDFACEBOOK is not
			// "0"; otherwise the placeholder. For example, ID_PERFIL "0" with IDFACEBOOK "123"
			// loads the Facebook picture.
			if(!"0".equals(id_perfil)){
				imageLoader.DisplayImage(GlobalBean.getUrlImagenesPerfil() + "/p/" + id_perfil, imagen);
			}else{
				if(!"0".equals(id_facebook)){
					imageLoader.DisplayImage(FacebookUtil.getUrlById(id_facebook, "square"), imagen);
				}else{
					imagen.setImageResource(R.drawable.no_user_image);	
				}
			}
			// The suffix is " (P)" only when PUNTUA is exactly "true", and " (NP)" for any other
			// value; it is appended to the move-time label in every state case.
			String puntua = " (P)"; 
			if (!partida.get("PUNTUA").equals("true")){
				puntua = " (NP)"; 
			}
			// ESTADO must parse as an integer. A value with no case below keeps the defaults set
			// above: the move-time label stays hidden, the remaining time is shown and the points
			// line carries no obtained points.
			switch (Integer.valueOf(partida.get("ESTADO"))) {
			case 0:	
				GlobalBean.d(res.getString(R.string.text_points) + " " + partida.get("PUNTOS_USU") + " " +  partida.get("PUNTOS_OPO"));	

				// Finished game: PUNTOS_USU is compared with PUNTOS_OPO, so 12 against 9 picks the
				// congratulation text, 9 against 12 the sorry text, and equal values the tie text;
				// the remaining-time line is cleared in all three.
				if (Integer.valueOf(partida.get("PUNTOS_USU")).intValue()>Integer.valueOf(partida.get("PUNTOS_OPO")).intValue()){
					informacion.setText(res.getString(R.string.la_finalizada));
					jugada.setText(res.getString(R.string.la_enhorabuena));			
					restante.setText("");													
				}else{

					if (Integer.valueOf(partida.get("PUNTOS_USU")).intValue()<Integer.valueOf(partida.get("PUNTOS_OPO")).intValue()){
						informacion.setText(res.getString(R.string.la_finalizada));
						jugada.setText(res.getString(R.string.la_losentimos));	

						restante.setText("");
					}else{
						informacion.setText(res.getString(R.string.la_finalizada));
						jugada.setText(res.getString(R.string.la_empate));	

						restante.setText("");	

					}
				}
				tiempomovimiento.setVisibility(View.VISIBLE);
				tiempomovimiento.setTextColor(Color.RED);
				tiempomovimiento.setText(puntua);

				// Adds PUNTOS_OBT in parentheses, so PUNTOS "1200" and PUNTOS_OBT "15" read as the
				// points label followed by "1200 (15)".
				puntos.setText(res.getString(R.string.text_points) + " " + partida.get("PUNTOS") + " (" +  partida.get("PUNTOS_OBT") + ")");
				break;
			case 1:	//En Espera
				// IS_TURNO picks the text pair; when it is not "true", a tap on this row opens the
				// accept/reject popup in onItemClick.
				if (partida.get("IS_TURNO").equals("true")){
					informacion.setText(res.getString(R.string.la_esperandosu));
					jugada.setText(res.getString(R.string.la_esperandoque));
				}else{
					informacion.setText(res.getString(R.string.la_esperandotu));
					jugada.setText(res.getString(R.string.la_presshere));
				}
				tiempomovimiento.setVisibility(View.VISIBLE);
				tiempomovimiento.setTextColor(Color.RED);	
				// TIEMPOMOVIMIENTO is split and formatted like TIME, so the label reads "TM: "
				// plus the formatted time plus the scoring suffix, for example "TM: <time> (P)".
				tiempomovimiento.setText("TM: " + GlobalBean.formateaHora(partida.get("TIEMPOMOVIMIENTO").split("\\:")) + puntua);
				break;
			case 2://En juego
				if (partida.get("IS_TURNO").equals("true")){
					// JUGADA "1" shows the game-start texts; any other value shows how long ago
					// the last update was and the move number. JUGADA must be present, as equals
					// is called on it.
					if (partida.get("JUGADA").equals("1")){
						informacion.setText(res.getString(R.string.la_eljuego));
						jugada.setText(res.getString(R.string.la_hazla));									
					}else{
						informacion.setText(res.getString(R.string.la_jugox) + " " + res.getString(R.string.la_puntos_hace) + " " + tiempoLastUpdate + " " + res.getString(R.string.la_hace));
						jugada.setText(res.getString(R.string.la_jugada) + " " + partida.get("JUGADA"));									
					}
				}else{					
					if (partida.get("JUGADA").equals("1")){
						informacion.setText(res.getString(R.string.la_eljuego));
						jugada.setText(res.getString(R.string.la_esperandoque));									
					}else{
						informacion.setText(res.getString(R.string.la_jugastex) + " " + res.getString(R.string.la_puntos_hace) + " " + tiempoLastUpdate  + " " + res.getString(R.string.la_hace));
						jugada.setText(res.getString(R.string.la_jugada) + " " + partida.get("JUGADA"));									
					}					
				}
				tiempomovimiento.setVisibility(View.VISIBLE);
				tiempomovimiento.setTextColor(Color.RED);
				tiempomovimiento.setText(puntua);
				break;
			case 3://Expired
				// Expired: IS_TURNO picks which side's expiry text and the matching congratulation
				// or sorry text; the remaining-time line gets the expired label.
				if(partida.get("IS_TURNO").equals("true")){
					informacion.setText(res.getString(R.string.la_tehaexpirado));
					jugada.setText(res.getString(R.string.la_losentimos));	
					restante.setText(res.getString(R.string.la_expired));
				}else{
					informacion.setText(res.getString(R.string.la_lehaexpirado));
					jugada.setText(res.getString(R.string.la_enhorabuena));	
					restante.setText(res.getString(R.string.la_expired));
				}
				tiempomovimiento.setVisibility(View.VISIBLE);
				tiempomovimiento.setTextColor(Color.RED);
				tiempomovimiento.setText("TM: " + GlobalBean.formateaHora(partida.get("TIEMPOMOVIMIENTO").split("\\:")) + puntua);	
				puntos.setText(res.getString(R.string.text_points) + " " + partida.get("PUNTOS") + " (" + partida.get("PUNTOS_OBT") + ")");
				break;
			case 5://FINALIZADAS
				// Ended by surrender: IS_TURNO picks which player's surrender text is shown.
				if (partida.get("IS_TURNO").equals("true")){
					informacion.setText(res.getString(R.string.la_finalizada));
					jugada.setText(res.getString(R.string.la_tehasrendido));									
					restante.setText("");
				}else{
					informacion.setText(res.getString(R.string.la_finalizada));
					jugada.setText(res.getString(R.string.la_tuoponenteseharendido));									
					restante.setText("");
				}
				tiempomovimiento.setVisibility(View.VISIBLE);
				tiempomovimiento.setTextColor(Color.RED);
				tiempomovimiento.setText(puntua);
				puntos.setText(res.getString(R.string.text_points) + " " + partida.get("PUNTOS") + " (" + partida.get("PUNTOS_OBT") + ")");
				break;
			case 8: //Suspendida
				// Suspended: IS_TURNO picks which player's missing move is reported.
				if (partida.get("IS_TURNO").equals("true")){
					informacion.setText(res.getString(R.string.la_sehasuspendido));	
					jugada.setText(res.getString(R.string.la_nohasrealizado));				
					restante.setText(res.getString(R.string.la_suspendida));												
				}else{
					informacion.setText(res.getString(R.string.la_sehasuspendido));
					jugada.setText(res.getString(R.string.la_tuoponentenoha));	
					restante.setText(res.getString(R.string.la_suspendida));												
				}
				tiempomovimiento.setVisibility(View.VISIBLE);
				tiempomovimiento.setTextColor(Color.RED);
				tiempomovimiento.setText("TM: " + GlobalBean.formateaHora(partida.get("TIEMPOMOVIMIENTO").split("\\:")) + puntua);
				break;
			case 7:	//Partida Abierta
				// Open game: the name becomes a fixed label, and the points line set next is
				// overwritten a few lines later with the MIN-MAX range, for example "1000-1500".
				nombre_jugador.setText(res.getString(R.string.la_partidaabierta));
				puntos.setText(res.getString(R.string.text_points) + " " + partida.get("PUNTOS"));

				String idFa = partida.get("IDFACEBOOK");
				// The photo is replaced only when IDFACEBOOK is present and not "0"; otherwise the
				// image chosen above stays.
				if(idFa!=null){
					if(!"0".equals(idFa)){
						imageLoader.DisplayImage(FacebookUtil.getUrlById(idFa, "square"), imagen);
					}
				}
				informacion.setText(res.getString(R.string.la_esperandojugador));	
				puntos.setText(res.getString(R.string.text_points) + " " + partida.get("MIN") + "-" + partida.get("MAX"));												
				jugada.setText("");	
				bandera.setVisibility(View.INVISIBLE);
				tiempomovimiento.setVisibility(View.VISIBLE);
				tiempomovimiento.setTextColor(Color.RED);
				tiempomovimiento.setText("TM: " + GlobalBean.formateaHora(partida.get("TIEMPOMOVIMIENTO").split("\\:")) + puntua);
				break;
			}

			// NOREADMSJ must parse as an integer; a value of 3 hides the points label and shows a
			// "+3" badge at the bottom right.
			int noread = Integer.valueOf(partida.get("NOREADMSJ")).intValue();
			if(noread>0){
				puntos.setVisibility(View.INVISIBLE);
				RelativeLayout listaitem = (RelativeLayout)vi.findViewById(R.id.listaitem);
				// A new badge replaces any earlier one; the points label is shown again at the top of
				// the next bind.
				BadgeView badge = new BadgeView(activity, listaitem);
				badge.setText("+" + noread);
				badge.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
				badge.setBadgeMargin(4, 4);
				// Slides the badge in from 70 pixels to the left over 1000 ms with a bounce.
				TranslateAnimation anim = new TranslateAnimation(-70, 0, 0, 0);
				anim.setInterpolator(new BounceInterpolator());
				anim.setDuration(1000);
				badge.toggle(anim, null);
			}
		}
		return vi;
	}

	/**
	 * Handles a tap on the row at this position, choosing between the placeholder actions, the
	 * state popups and opening the board.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		@SuppressWarnings("unchecked")
		HashMap<String, String> item = (HashMap<String, String>)getItem(position);
		// "EMPTY" starts a random game and "EMPTY2" opens the creation screen; neither path reads
		// any other field of the row.
		if(item.get("ID_PARTIDA").trim().equals("EMPTY")) {
			((MentirosoActivity) activity).creaPartidaAleatoria();
		} else {
			if(item.get("ID_PARTIDA").trim().equals("EMPTY2")){
				((MentirosoActivity) activity).openCrearPartida();
			}else{
				// Builds the opponent from the row with id 0 and a fixed application name, leaving
				// the fields the row lacks empty or null; PUNTOS must parse as an integer.
				UsuarioBean oponente = new UsuarioBean(0, // id
						item.get("NOMBRE"), // nombre
						item.get("APELLIDO1"), // apellido1
						item.get("APELLIDO2"), // apellido2
						null, // email
						"", // password
						item.get("PAIS"), // pais
						"", // codPais
						"", // comAut
						"", // ciudad
						"", // pueblo
						"", // cp
						"ANGRYSTICKS", // aplicacion
						null, // token
						Integer.valueOf(item.get("PUNTOS")).intValue(), // puntos
						0, // puntosOffline
						item.get("IDFACEBOOK"), // idFacebook
						"", // partAuto
						item.get("ID_PERFIL")
				);

				// The opponent is stored before the dispatch below, so it is set even when only a
				// popup opens.
				GlobalBean.setUsuario(1, oponente);		

				// JUGADORES is parsed for every real game, so a non-numeric value throws before
				// any popup or board opens.
				final int NUM_JUG = Integer.valueOf(item.get("JUGADORES")).intValue();
				// ESTADO 7 opens the delete popup; ESTADO 1 opens accept/reject when IS_TURNO is
				// not "true" and delete when it is; any other state, such as 2, opens the board
				// with the row's player count.
				if(Integer.valueOf(item.get("ESTADO")).intValue()==7) {
					NewQuickActionEliminar(position, view, item.get("ID_PARTIDA"));
				} else {					
					if (Integer.valueOf(item.get("ESTADO")).intValue()==1 && !item.get("IS_TURNO").equals("true")){
						NewQuickActionAceptarRechazar(position, view, item.get("ID_PARTIDA"));
					} else 
						if (Integer.valueOf(item.get("ESTADO")).intValue()==1 && item.get("IS_TURNO").equals("true")) {
							NewQuickActionEliminar(position, view, item.get("ID_PARTIDA"));
						} else {
							ImageUtil.openTablero(activity, item.get("ID_PARTIDA"), NUM_JUG);
						}
				}
			}
		}
	}

	/**
	 * Inicializa QuickAction para aceptar o rechazar la partida
	 **/
	private void NewQuickActionAceptarRechazar(final int position, View view, final String id_partida) {
		// The ids 1 and 2 are what the click listener below tests; 1 means accept.
		ActionItem accept   = new ActionItem(1, res.getString(R.string.user_accept_label), activity.getResources().getDrawable(R.drawable.menu_ok));
		ActionItem rechazar = new ActionItem(2, res.getString(R.string.la_rechazar), activity.getResources().getDrawable(R.drawable.menu_cancel));

		// A new popup is built on each tap and anchored to the tapped row view.
		final QuickAction mQuickAction 	= new QuickAction(activity);
		// The player count goes with the answer, so an accepted game opens with the row's count.
		final String jugadores = data.get(position).get("JUGADORES");

		mQuickAction.addActionItem(accept);
		mQuickAction.addActionItem(rechazar);

		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// The choice is made from actionId: 1 accepts and any other id rejects.
				if (actionId == 1) {

					enviaRespuestaTask task = new enviaRespuestaTask();
					// The task takes its parameters in this order: answer, game id, player count.
					task.execute(new String[]{"true", id_partida, jugadores});
				} else {

					enviaRespuestaTask task = new enviaRespuestaTask();
					task.execute(new String[]{"false", id_partida, jugadores});

				}
			}
		});

		// Nothing happens on dismiss; closing the popup without a choice sends no request.
		mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {			
			public void onDismiss() {
			}
		});

		mQuickAction.show(view);
	}

	/**
	 * Inicializa QuickAction para eliminar la partida
	 **/	
	private void NewQuickActionEliminar(final int position, View view, final String id_partida) {
		// The only item has id 1, which the listener below tests; any other id does nothing.
		ActionItem eliminar = new ActionItem(1, res.getString(R.string.la_eliminar), activity.getResources().getDrawable(R.drawable.menu_cancel));

		final QuickAction mQuickAction 	= new QuickAction(activity);

		mQuickAction.addActionItem(eliminar);
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			public void onItemClick(QuickAction source, int pos, int actionId) {
				if (actionId == 1) {

					eliminarPartidaTask task = new eliminarPartidaTask();
					task.execute(new String[]{id_partida});
				} 
			}
		});

		mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {			
			public void onDismiss() {
			}
		});

		mQuickAction.show(view);
	}	

	/**
	 * Sends the answer to an invitation; execute takes the answer "true" or "false", the game id
	 * and the player count, in that order.
	 */
	private class enviaRespuestaTask extends AsyncTask<String, Integer, String> {

		/**
		 * Created in onPreExecute and dismissed in onPostExecute, or in doInBackground when the
		 * post throws.
		 */
		ProgressDialog pg;

		@Override
		protected void onPreExecute() {

			GlobalBean.d(" enviaRespuestaTask Lanza onPreExecute");

			pg = new ProgressDialog(MovimientosPendientesAdapter.this.activity);
			pg.setMessage(res.getString(R.string.text_loading));
			pg.show();
		}

		@Override
		protected String doInBackground(String... response) {
			GlobalBean.d("enviaRespuestaTask Lanza doInBackground");

			ConnectionManager cm = new ConnectionManager(MovimientosPendientesAdapter.this.activity);

			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// ACTION 5 carries the game id and the answer, plus the current user's id, token and
			// email taken from GlobalBean.
			params.add(new BasicNameValuePair("ACTION", "5"));
			params.add(new BasicNameValuePair("PARTIDA", response[1]));
			params.add(new BasicNameValuePair("ACEPTA", response[0]));	 
			params.add(new BasicNameValuePair("ID", Integer.toString(GlobalBean.getUsuario().getId())));
			params.add(new BasicNameValuePair("token", GlobalBean.getUsuario().getToken()));
			params.add(new BasicNameValuePair("email", GlobalBean.getUsuario().getEmail()));
			GlobalBean.d("Responses:" + response[1]);
			GlobalBean.d("Responses:" + response[0]);

			// Stays empty when the post throws, so the result then starts with "|".
			String ret = new String();
			try {
				ret = cm.postData(GlobalBean.getUriGameServlet(), params);
			} catch (ConnectionException e) {
				pg.dismiss();
			}			

			// The answer, the game id and the player count are appended so onPostExecute can tell
			// an accept from a reject and open the board for the right game. If the post throws,
			// ret stays empty and the result starts with "|".
			return ret + "|" + response[0] + "|" + response[1] + "|" + response[2];
		}

		@Override
		protected void onPostExecute(String ret) {
			if(ret!=null){
				GlobalBean.d("enviaRespuestaTask Lanza onPostExecute:" + ret);
				// The string is the server reply, then the "true"/"false" answer sent, then the
				// game id and the player count, all joined with "|" in doInBackground. So resultados[1] holds the
				// reply's second field when the reply is "KO|..." and the answer only when the
				// reply has one field such as "OK".
				String[] resultados = ret.split("\\|");
				// Any reply other than "OK" refreshes the list; a "KO" reply whose second field is
				// "NOT_SALDO" also shows a dialog with a button that opens the shop. A failed
				// post, for example "|true|42|2", has an empty first field and only refreshes.
				if (!resultados[0].trim().equals("OK")){
					if(resultados[0].trim().equals("KO")){
						if(resultados[1].trim().equals("NOT_SALDO")){
							AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
							alertDialog.setTitle(res.getString(R.string.app_name));
							alertDialog.setMessage(res.getString(R.string.bil_not_coin));
							// setButton2 is the older AlertDialog way of setting the second
							// button; tapping it starts TiendaActivity.
							alertDialog.setButton2(res.getString(R.string.tienda), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(activity,TiendaActivity.class);
									activity.startActivity(intent);
								}
							});
							alertDialog.setIcon(R.drawable.shop);
							alertDialog.show();
						}
					}
					((MentirosoActivity) activity).refrescaLista(false);
				} else {
					// With a one-field "OK" reply, "OK|true|42|2" charges the join price when
					// billing is on and opens game 42 with 2 players, while "OK|false|42|2" only
					// refreshes the list.
					if (resultados[1].trim().equals("true")){												

						if(GlobalBean.getUsuario().getBilling().isBilling()){
							GlobalBean.getUsuario().getBilling().decrementaCoins(GlobalBean.getPrecioApuntaPartida());
						}

						GlobalBean.d("enviaRespuestaTask RESPUESTA SI:");
						// An accepted game opens with the row's JUGADORES, as onItemClick does.
						ImageUtil.openTablero(activity, resultados[2], Integer.valueOf(resultados[3]));
					} else {
						((MentirosoActivity) activity).refrescaLista(false);
					}			
				}
				// Dismissed here after either branch has run.
				pg.dismiss();
			}
		}		
	}	

	/**
	 * Deletes a game; execute takes only the game id.
	 */
	private class eliminarPartidaTask extends AsyncTask<String, Integer, String> {

		ProgressDialog pg;

		@Override
		protected void onPreExecute() {
			GlobalBean.d(" eliminarPartidaTask Lanza onPreExecute");

			pg = new ProgressDialog(MovimientosPendientesAdapter.this.activity);
			pg.setMessage(res.getString(R.string.text_loading));
			pg.show();
		}

		@Override
		protected String doInBackground(String... response) {
			GlobalBean.d("eliminarPartidaTask Lanza doInBackground");

			ConnectionManager cm = new ConnectionManager(MovimientosPendientesAdapter.this.activity);

			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// ACTION 15 carries the game id plus the current user's id, token and email from
			// GlobalBean.
			params.add(new BasicNameValuePair("ACTION", "15"));
			params.add(new BasicNameValuePair("PARTIDA", response[0]));	 
			params.add(new BasicNameValuePair("ID", Integer.toString(GlobalBean.getUsuario().getId())));
			params.add(new BasicNameValuePair("token", GlobalBean.getUsuario().getToken()));
			params.add(new BasicNameValuePair("email", GlobalBean.getUsuario().getEmail()));

			String ret = new String();
			try {
				ret = cm.postData(GlobalBean.getUriGameServlet(), params);
			} catch (ConnectionException e) {
				pg.dismiss();
			}			

			// The raw server reply is returned, or an empty string when the post threw.
			return ret;
		}

		@Override
		protected void onPostExecute(String ret) {
			if(ret!=null){
				GlobalBean.d("eliminarPartidaTask Lanza onPostExecute:" + ret);

				String[] resultados = ret.split("\\|");
				// Both branches refresh the list, so the reply is only written to the log and does
				// not change what the user sees.
				if (!resultados[0].trim().equals("OK")){
					((MentirosoActivity) activity).refrescaLista(false);
				} else {
					((MentirosoActivity) activity).refrescaLista(false);
				}
				pg.dismiss();
			}
		}		
	}
}
