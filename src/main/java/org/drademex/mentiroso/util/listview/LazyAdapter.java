/*
 * Fills a game list with one row per game, where each game is a map of string keys, and handles
 * taps on those rows. getView reads the row's map and fills a recycled or new row view, choosing
 * texts by the numeric ESTADO field and adding an unread-message badge. onItemClick uses the same
 * map either to open a board or to show a quick-action menu. The menu actions start one of two
 * AsyncTasks that post to the game servlet and then call back into the hosting MentirosoActivity
 * to refresh the list.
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
 * Acts as both adapter and item-click listener, so the list that shows these rows must also
 * register this object for clicks. The activity passed in must be a MentirosoActivity, because the
 * click and task code cast it to that type.
 */
public class LazyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private Activity activity;
	/**
	 * Each row is keyed by upper-case names such as ID_PARTIDA, ESTADO, PUNTOS and NOREADMSJ. A
	 * row whose ID_PARTIDA trims to "EMPTY" stands for "no games" and needs no other keys.
	 */
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static, so it is shared by every adapter; each constructor call replaces it with an inflater
	 * from the newest activity.
	 */
	private static LayoutInflater inflater=null;
	/**
	 * Created once per adapter from the application context and used in getView for profile and
	 * Facebook pictures.
	 */
	public ImageLoader imageLoader;
    public Dimension dim;
    private Resources res;

    
    /**
     * Constructor de lazyadapter
     * @param a
     * @param d
     * @param dim
     */
	public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d, Dimension dim) {
		activity = a;
		data=d;
		// The inflater must be set here before the first getView, which inflates new rows only
		// through it.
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

	/**
	 * The id is just the position, so ids change whenever the data list is reordered.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Recycled rows keep the texts, visibilities and colours of the game they last showed, so
	 * every widget that some branch below changes must either be reset at the top or set in every
	 * branch. Rows other than the EMPTY one need numeric strings under PUNTOS, ESTADO and
	 * NOREADMSJ, or Integer.valueOf throws NumberFormatException.
	 */
	public View getView(final int position, final View convertView, ViewGroup parent) {
		
		View vi = convertView;

		if(convertView==null)
			vi = inflater.inflate(R.layout.list_movimientospendientes_row, null);

		TextView nombre_jugador = (TextView)vi.findViewById(R.id.title); //jugador
		TextView informacion = (TextView)vi.findViewById(R.id.artist); 	 //Info
		TextView jugada = (TextView)vi.findViewById(R.id.movimientosrestantes);
		TextView puntos = (TextView)vi.findViewById(R.id.puntos);
        TextView restante = (TextView)vi.findViewById(R.id.restante);
        TextView tiempomovimiento = (TextView)vi.findViewById(R.id.tiempomovimiento);

		ImageView imagen = (ImageView)vi.findViewById(R.id.list_image); 	//foto
		ImageView bandera = (ImageView)vi.findViewById(R.id.imagenflag); 	//bandera
		
		ImageView imgCat = (ImageView)vi.findViewById(R.id.icono_categoria);
		TextView cat = (TextView)vi.findViewById(R.id.buscar_categoria);
		
		ImageView imCompl = (ImageView)vi.findViewById(R.id.bil_partida_complemento);
        // Reset for the recycled-row case; the ESTADO cases that show the move-time label make it
        // visible again.
        tiempomovimiento.setVisibility(View.INVISIBLE);
        // The points label and the unread badge are set again below for rows with unread messages.
        puntos.setVisibility(View.VISIBLE);
        // Runs on every bind and before the badge block at the end, which is the only place in
        // this adapter that adds a badge to listaitem.
        BadgeView.quitaBadges(vi.findViewById(R.id.listaitem));

		HashMap<String, String> mapa = data.get(position);
		
		// costruir complemento
		if("true".equals(mapa.get("BILLING_COMP")) && GlobalBean.getUsuario().getBilling().isBilling())
			imCompl.setVisibility(View.VISIBLE);
		else
			imCompl.setVisibility(View.INVISIBLE);
		// si es la partida vacia
		if(mapa.get("ID_PARTIDA").trim().equals("EMPTY") ){
			// The complement icon is hidden here even if the billing check above showed it. All
			// game texts are blanked so nothing from a recycled game remains.
			imCompl.setVisibility(View.INVISIBLE);
			nombre_jugador.setText(res.getString(R.string.la_nohaypartidas));
			informacion.setText(res.getString(R.string.la_pressherenewgame));
			restante.setText("");
			jugada.setText("");
			puntos.setText("");
			bandera.setVisibility(View.INVISIBLE);
			imgCat.setVisibility(View.INVISIBLE);
			cat.setText("");
		}else{
			// LAST_UPDATE and TIME arrive as colon-separated parts that GlobalBean.formateaHora
			// turns into display text. Only the ESTADO 2 case uses the last-update text.
			String tiempoLastUpdate = GlobalBean.formateaHora(mapa.get("LAST_UPDATE").split("\\:"));
			String tiempoRestante =	GlobalBean.formateaHora(mapa.get("TIME").split("\\:"));
			// The player's points decide both the category icon and the category name, so both
			// always match for the same score.
			int ipuntos = Integer.valueOf(mapa.get("PUNTOS"));
			bandera.setVisibility(View.VISIBLE);
			imgCat.setVisibility(View.VISIBLE);
			imgCat.setImageResource(CategoriaManager.getCodigoCategoria(ipuntos));
			cat.setText(activity.getString(CategoriaManager.getNombreCategoria(ipuntos)));
			
			restante.setText(res.getString(R.string.la_quedan) + " " + tiempoRestante);
			nombre_jugador.setText(StringUtil.recorta(mapa.get("NOMBRE") + " " + mapa.get("APELLIDO1") + " " + mapa.get("APELLIDO2")));
			puntos.setText(res.getString(R.string.text_points) + " " + mapa.get("PUNTOS"));
			String strPais = mapa.get("PAIS");
			// Only an empty PAIS hides the flag; any other value is passed to FlagManager to pick
			// a drawable from dim's resources.
			if( strPais != null && "".equals(strPais)){
				bandera.setVisibility(View.GONE);
			}else{
			    bandera.setImageBitmap(BitmapFactory.decodeResource(dim.getRes(), FlagManager.getFlag(strPais)));
			}
			
			String id_perfil = mapa.get("ID_PERFIL");
            String id_facebook = mapa.get("IDFACEBOOK");
            
            // Picture priority is a profile id other than "0", then a Facebook id other than "0",
            // then the bundled no-user image.
            if(!"0".equals(id_perfil)){
            	imageLoader.DisplayImage(GlobalBean.getUrlImagenesPerfil() + "/p/" + id_perfil, imagen);
            	
            }else if (!"0".equals(id_facebook)){
	    		imageLoader.DisplayImage(FacebookUtil.getUrlById(id_facebook,"square"), imagen);
            }else{
            	imagen.setImageResource(R.drawable.no_user_image);
            }
			// The suffix is " (P)" only when PUNTUA is exactly "true"; any other value gives "
			// (NP)". Several cases append it to the move-time label.
			String puntua = " (P)";
			if(!mapa.get("PUNTUA").equals("true"))
				puntua = " (NP)";

			// Each case sets texts on top of the base values above. The default case and any
			// unlisted ESTADO keep those base values, with the move-time label still hidden.
			switch (Integer.valueOf(mapa.get("ESTADO"))) {
			// This case replaces the player name with a fixed label and shows a points range
			// instead of one score. For example, MIN "100" and MAX "300" give the points text
			// followed by " 100-300"; the earlier points text in this case is overwritten.
			case 7:
				nombre_jugador.setText(res.getString(R.string.la_partidaabierta));
				puntos.setText(res.getString(R.string.text_points) + " " +  mapa.get("PUNTOS"));
        		String idFa = mapa.get("IDFACEBOOK");
        		if(idFa != null && !"0".equals(idFa)){
        			imageLoader.DisplayImage(FacebookUtil.getUrlById(idFa,"square"), imagen);
        		}
				informacion.setText(res.getString(R.string.la_esperandojugador));
				puntos.setText(res.getString(R.string.text_points) + " " + mapa.get("MIN") + "-" + mapa.get("MAX"));
        		jugada.setText("");
        		bandera.setVisibility(View.INVISIBLE);
        		tiempomovimiento.setVisibility(View.VISIBLE);
				tiempomovimiento.setTextColor(Color.RED);
				tiempomovimiento.setText("TM: " + GlobalBean.formateaHora(mapa.get("TIEMPOMOVIMIENTO").split("\\:")) + puntua);
        		
				break;
				
			case 0:
				GlobalBean.d(res.getString(R.string.text_points) + " " + mapa.get("PUNTOS_USU") + " " + mapa.get("PUNTOS_OPO"));
				// The two scores are compared as integers, so "10" against "7" picks the first
				// branch, while a string comparison would not. Equal scores take the last branch.
				if(Integer.valueOf(mapa.get("PUNTOS_USU")) > Integer.valueOf(mapa.get("PUNTOS_OPO"))){
					informacion.setText(res.getString(R.string.la_finalizada));
					jugada.setText(res.getString(R.string.la_enhorabuena));
					restante.setText("");
				}else if (Integer.valueOf(mapa.get("PUNTOS_USU")) < Integer.valueOf(mapa.get("PUNTOS_OPO"))){
					informacion.setText(res.getString(R.string.la_finalizada));
					jugada.setText(res.getString(R.string.la_losentimos));
					restante.setText("");
				}else{
					informacion.setText(res.getString(R.string.la_finalizada));
					jugada.setText(res.getString(R.string.la_empate));
					restante.setText("");
				}
				tiempomovimiento.setVisibility(View.VISIBLE);
				tiempomovimiento.setTextColor(Color.RED);
				tiempomovimiento.setText(puntua);
				// For example, PUNTOS "1200" and PUNTOS_OBT "15" show the points label followed by
				// " 1200 (15)".
				puntos.setText(res.getString(R.string.text_points) + " " + mapa.get("PUNTOS")  + " (" + mapa.get("PUNTOS_OBT") + ")");
				break;

			// IS_TURNO decides which pair of messages is shown. Unlike the finished cases, the
			// remaining-time text set above stays visible.
			case 1:
				if (mapa.get("IS_TURNO").equals("true")){
					informacion.setText(res.getString(R.string.la_esperandosu));
					jugada.setText(res.getString(R.string.la_esperandoque));
				}else{
					informacion.setText(res.getString(R.string.la_esperandotu));
					jugada.setText(res.getString(R.string.la_presshere));
				}
				tiempomovimiento.setVisibility(View.VISIBLE);
				tiempomovimiento.setTextColor(Color.RED);
				tiempomovimiento.setText("TM: " + GlobalBean.formateaHora(mapa.get("TIEMPOMOVIMIENTO").split("\\:")) + puntua);
				break;

			case 2:
				if (mapa.get("IS_TURNO").equals("true")){
					// A JUGADA of "1" gets its own fixed texts. Any other value is shown as the
					// move number, together with how long ago LAST_UPDATE was.
					if(mapa.get("JUGADA").equals("1")){
						informacion.setText(res.getString(R.string.la_eljuego));
						jugada.setText(res.getString(R.string.la_hazla));
					}else{
						informacion.setText(res.getString(R.string.la_jugox) + " " + res.getString(R.string.la_puntos_hace) + " " + tiempoLastUpdate + " " + res.getString(R.string.la_hace));
						jugada.setText(res.getString(R.string.la_jugada) + " " + mapa.get("JUGADA"));
					}
				}else{
					if(mapa.get("JUGADA").equals("1")){
						informacion.setText(res.getString(R.string.la_eljuego));
						jugada.setText(res.getString(R.string.la_esperandoque));
					}else{
						informacion.setText(res.getString(R.string.la_jugastex) + " " + res.getString(R.string.la_puntos_hace) + " " + tiempoLastUpdate + " " + res.getString(R.string.la_hace));
						jugada.setText(res.getString(R.string.la_jugada) + " " + mapa.get("JUGADA"));
					}
				}
				
				tiempomovimiento.setVisibility(View.VISIBLE);
				tiempomovimiento.setTextColor(Color.RED);
				tiempomovimiento.setText(puntua);
				break;
			// In this case and cases 5 and 8, IS_TURNO "true" picks the messages for the local
			// player and any other value picks the ones for the opponent.
			case 3:
				if (mapa.get("IS_TURNO").equals("true")){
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
				tiempomovimiento.setText("TM: " + GlobalBean.formateaHora(mapa.get("TIEMPOMOVIMIENTO").split("\\:")) + puntua);
				puntos.setText(res.getString(R.string.text_points)+ " " +  mapa.get("PUNTOS") + " (" + mapa.get("PUNTOS_OBT") + ")");
				break;
			case 5:
				if (mapa.get("IS_TURNO").equals("true")){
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
				puntos.setText(res.getString(R.string.text_points) + " " + mapa.get("PUNTOS") + " (" + mapa.get("PUNTOS_OBT") + ")");
				break;
			case 8:
				if (mapa.get("IS_TURNO").equals("true")){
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
				tiempomovimiento.setText("TM: " + GlobalBean.formateaHora(mapa.get("TIEMPOMOVIMIENTO").split("\\:")) + puntua);
				break;

			default:
				break;
			}
			// Read only for non-EMPTY rows, so the EMPTY row never gets a badge.
			int noread = Integer.valueOf(mapa.get("NOREADMSJ"));
			///////////// Build badge /////////////
			if(noread > 0){
				// The badge takes the place of the points label. The reset near the top makes the
				// label visible again when the row is later reused for a game with no unread
				// messages.
				puntos.setVisibility(View.INVISIBLE);
				RelativeLayout listaitem = (RelativeLayout)vi.findViewById(R.id.listaitem);
				// For example, NOREADMSJ "3" shows "+3" at the bottom right of listaitem with a
				// 4-pixel margin.
				BadgeView badge = new BadgeView(activity, listaitem);
				badge.setText("+"+noread);
				badge.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
				badge.setBadgeMargin(4, 4);
				// Slides the badge in from 70 pixels to the left over one second, with a bounce at
				// the end.
				TranslateAnimation anim = new TranslateAnimation(-70, 0, 0, 0);
				anim.setInterpolator(new BounceInterpolator());
				anim.setDuration(1000);
				badge.toggle(anim, null);
			}
			/////////////////////////////
		}
		return vi;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The map comes straight from data through getItem, so the click sees the same fields that
		// getView used for this position.
		HashMap<String, String> mapa = (HashMap<String, String>)getItem(position);
		if(mapa.get("ID_PARTIDA").trim().equals("EMPTY") ){
			//Parent Activity: MentirosoActivity
			((MentirosoActivity)activity).openCrearPartida();
		}else{
			//Parent Activity: MentirosoActivity
			UsuarioBean oponente = new UsuarioBean(0,mapa.get("NOMBRE"),mapa.get("APELLIDO1"),mapa.get("APELLIDO2"),null,"",mapa.get("PAIS"),"","","","","","ANGRYSTICKS",null,Integer.valueOf(mapa.get("PUNTOS")), 0, mapa.get("IDFACEBOOK"), "",mapa.get("ID_PERFIL"));
			// Stores the opponent in slot 1 of GlobalBean before any menu or board opens, so the
			// next screen can read it. Fields that are not in the row are filled with zero, empty
			// or null values.
			GlobalBean.setUsuario(1, oponente);

			// ESTADO 7 and ESTADO 1 on the local player's turn offer only the delete menu. ESTADO
			// 1 on the opponent's turn offers accept or reject. Every other state opens the board
			// with the JUGADORES count, which must be numeric.
			if(Integer.valueOf(mapa.get("ESTADO")) == 7)
				NewQuickActionEliminar(position,view, mapa.get("ID_PARTIDA"));
			else
				if (Integer.valueOf(mapa.get("ESTADO")) == 1 && !mapa.get("IS_TURNO").equals("true") )
					NewQuickActionAceptarRechazar(position,view, mapa.get("ID_PARTIDA"));
				else
					if (Integer.valueOf(mapa.get("ESTADO")) == 1 && mapa.get("IS_TURNO").equals("true") )
						NewQuickActionEliminar(position,view, mapa.get("ID_PARTIDA"));
					else
						ImageUtil.openTablero(activity, mapa.get("ID_PARTIDA"), Integer.valueOf(mapa.get("JUGADORES")));
		}
	}

    /**
     * Muestra el menu rapido para aceptar o rechazar la partida.
     * @param v
     */                                                                       
    private void NewQuickActionAceptarRechazar(int position, View v, final String id_partida) {                    
    	 // Action id 1 means accept and 2 means reject. The click listener below relies on these
    	 // ids.
    	 ActionItem aceptar = new ActionItem(1, res.getString(R.string.user_accept_label), activity.getResources().getDrawable(R.drawable.menu_ok));
    	 ActionItem rechazar = new ActionItem(2, res.getString(R.string.la_rechazar), activity.getResources().getDrawable(R.drawable.menu_cancel));
         final QuickAction mQuickAction  = new QuickAction(activity);                 
         //add action items into QuickAction          
         mQuickAction.addActionItem(aceptar);                             
         mQuickAction.addActionItem(rechazar);
         //Set listener for action item clicked                                   
         mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
         	@Override                                                                 
             public void onItemClick(QuickAction source, int pos, int actionId) {       
             	// Any id other than 1 sends a rejection. The task arguments are ordered as the
             	// accept flag first and the game id second, which is the order enviaRespuestaTask
             	// reads them in.
             	if(actionId == 1){
             		///Envia una respuesta Afirmativa a la partida
             		enviaRespuestaTask task = new enviaRespuestaTask(); // Instanciar TAREA ASINCRONA
            		task.execute("true", id_partida);
             	}else{
             		///Envia una respuesta Negativa a la partida
             		enviaRespuestaTask task = new enviaRespuestaTask(); // Instanciar TAREA ASINCRONA
            		task.execute("false", id_partida);
             	}
             }                                                        
         });                                                               
         //set listnener for on dismiss event                              
         mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
         	@Override                                             
             public void onDismiss() {                             
                 
             }                                                     
         });                                                       
         // The menu is anchored to the tapped row view.
         mQuickAction.show(v);                                     
     }//End of NewQuickActionAceptarRechazar   
     
     /**
      * Muestra el menu rapido para eliminar la partida.
      * @param v
      */                                                                       
     private void NewQuickActionEliminar(int position, View v, final String id_partida) {                    
         // The single item uses id 1, which is the only id the listener below acts on.
         ActionItem eliminar = new ActionItem(1, res.getString(R.string.la_eliminar), activity.getResources().getDrawable(R.drawable.menu_cancel));              
         final QuickAction mQuickAction = new QuickAction(activity);                 
         //add action items into QuickAction          
         mQuickAction.addActionItem(eliminar);                                   
         //Set listener for action item clicked                                   
         mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
         	@Override                                                                 
             public void onItemClick(QuickAction source, int pos, int actionId) {       
             	if(actionId == 1){
             		///Eliminar la partida.
             		eliminarPartidaTask task = new eliminarPartidaTask(); // Instanciar TAREA ASINCRONA
            		task.execute(id_partida);
             	}
             }                                                        
         });                                                               
         //set listnener for on dismiss event                              
         mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
         	@Override                                             
             public void onDismiss() {                                 
             }                                                     
         });                                                       
         mQuickAction.show(v);                                     
     }//End of NewQuickActionEliminar 
     
    /** TAREA ASINCRONA para enviar resuesta **/
	private class enviaRespuestaTask extends AsyncTask<String, Integer, String> {
		/**
		 * Created in onPreExecute on the UI thread and dismissed once the reply has been handled.
		 */
		ProgressDialog pg;
		// - mensaje previo a la decarga
		protected void onPreExecute() {
			GlobalBean.d(" enviaRespuestaTask Lanza onPreExecute");
			pg = new ProgressDialog(activity);
			pg.setMessage(res.getString(R.string.text_loading));
			pg.show();
		}

		// - Instrucciones a realizar durante la descarga
		protected String doInBackground(String... response) {
			String ret = "";
			GlobalBean.d("enviaRespuestaTask Lanza doInBackground");
			ConnectionManager cm = new ConnectionManager(activity);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// ACTION "5" selects the answer operation on the servlet. The user id, token and email
			// come from the user stored in GlobalBean, which must be set before the task runs.
			params.add(new BasicNameValuePair("ACTION", "5"));
			params.add(new BasicNameValuePair("PARTIDA", response[1]));
			params.add(new BasicNameValuePair("ACEPTA", response[0]));
			params.add(new BasicNameValuePair("ID",Integer.toString(GlobalBean.getUsuario().getId())));
            params.add(new BasicNameValuePair("token",GlobalBean.getUsuario().getToken()));
            params.add(new BasicNameValuePair("email",GlobalBean.getUsuario().getEmail()));
			
			GlobalBean.d("Responses:" + response[1]);
			GlobalBean.d("Responses:" + response[0]);
        	// If the connection fails, ret stays empty, so onPostExecute sees an empty first field
        	// that is not "OK" and refreshes the list.
        	try {
				ret = cm.postData(GlobalBean.getUriGameServlet(), params);
			} catch (ConnectionException e) {
	        	pg.dismiss();
			}
        	
        	// The accept flag and game id are appended after the server reply with "|" so that
        	// onPostExecute can read them back by splitting. For example, "OK" with flag "true"
        	// and game "42" gives "OK|true|42".
        	return ret +"|"+response[0] +"|"+ response[1];
		}

		//  Acciones a realizar tras la descarga 
		protected void onPostExecute(String ret) {
			if (ret != null)
			{
				GlobalBean.d("enviaRespuestaTask Lanza onPostExecute:" + ret);
		 		// Splitting "OK|true|42" gives the fields "OK", "true" and "42". Splitting
		 		// "OK|false|42" gives "OK", "false" and "42", which goes on to the final refresh
		 		// branch.
		 		String[] resultados = ret.split("\\|");

		 		///only in case an error
		 		if( !resultados[0].trim().equals("OK") ){
		 			((MentirosoActivity)activity).refrescaLista(false);
		 		}
		 		else if( resultados[0].trim().equals("KO") && resultados[1].trim().equals("NOT_SALDO") ){
		 			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
	   				alertDialog.setTitle(activity.getString(R.string.app_name));
	   				alertDialog.setMessage(activity.getString(R.string.bil_not_coin));
	   				alertDialog
	   				.setButton2(activity.getString(R.string.tienda), new DialogInterface.OnClickListener() {
	   					public void onClick(DialogInterface dialog, int which) {
	   						activity.finish();
	   						Intent intent = new Intent(activity, TiendaActivity.class);
	   						activity.startActivity(intent);
	   					}
	   				});
	   				alertDialog.setIcon(R.drawable.shop);
	   				alertDialog.show();
		 		}
		 		else if( resultados[1].trim().equals("true") ){ //Afirmativa
		 			GlobalBean.d("enviaRespuestaTask RESPUESTA SI:");
		 		}
		 		else{///false
		 			((MentirosoActivity)activity).refrescaLista(false);
		 		}
				// The dialog is closed only inside the null check.
				pg.dismiss();
			}
		}
	}
	
	/** TAREA ASINCRONA de eliminiar **/
	private class eliminarPartidaTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pg;
		// - mensaje previo a la decarga
		protected void onPreExecute() {
			GlobalBean.d(" eliminarPartidaTask Lanza onPreExecute");
			pg = new ProgressDialog(activity);
			pg.setMessage(res.getString(R.string.text_loading));
			pg.show();
		}

		// - Instrucciones a realizar durante la descarga
		protected String doInBackground(String... response) {
			String ret = "";
			GlobalBean.d("eliminarPartidaTask Lanza doInBackground");
			ConnectionManager cm = new ConnectionManager(activity);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// ACTION "15" selects deletion. The only game-specific argument is the id, which is
			// read from the first task argument.
			params.add(new BasicNameValuePair("ACTION", "15"));
			params.add(new BasicNameValuePair("PARTIDA", response[0]));
			params.add(new BasicNameValuePair("ID",Integer.toString(GlobalBean.getUsuario().getId())));
            params.add(new BasicNameValuePair("token",GlobalBean.getUsuario().getToken()));
            params.add(new BasicNameValuePair("email",GlobalBean.getUsuario().getEmail()));
			
        	try {
				ret = cm.postData(GlobalBean.getUriGameServlet(), params);
			} catch (ConnectionException e) {
	        	pg.dismiss();
			}
        	
        	// On a connection failure the empty ret reaches onPostExecute, where it does not match
        	// "OK", so the list is refreshed without the success callback.
        	return ret;
		}

		//  Acciones a realizar tras la descarga 
		protected void onPostExecute(String ret) {
			if (ret != null)
			{
				GlobalBean.d("eliminarPartidaTask Lanza onPostExecute:" + ret);
		 		String[] resultados = ret.split("\\|");

		 		// On "OK" the activity is told about the deletion before the list is refreshed.
		 		// Both paths end with a refresh.
		 		if( !resultados[0].trim().equals("OK") ){
		 			((MentirosoActivity)activity).refrescaLista(false);
		 		}else{
		 			//partida correctamente eliminada
		 			((MentirosoActivity)activity).partidaEliminadaExito();
		 			((MentirosoActivity)activity).refrescaLista(false);
		 		}
				// pg is set in onPreExecute, which runs before this method, so it is normally
				// present here.
				if (pg != null) pg.dismiss();
			}
		}
	}
}
