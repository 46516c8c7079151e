package org.drademex.mentiroso.util.paneles;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.drademex.mentiroso.MentirosoActivity;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.chat.ChatActivity;
import org.drademex.mentiroso.chat.ChatUtils;
import org.drademex.mentiroso.login.EstadisticasActivity;
import org.drademex.mentiroso.login.UsuarioBean;
import org.drademex.mentiroso.util.FacebookUtil;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.ImageUtil;
import org.drademex.mentiroso.util.listview.BadgeView;
import org.drademex.mentiroso.util.listview.ImageLoader;
import org.drademex.mentiroso.util.thread.ErrorBean;
import org.drademex.mentiroso.util.thread.ErrorHilo;

/**
 * Adaptador para gestionar las lista de todos los amigos y sus datos.<br>
 * 
 * Informacion relativa a las listas que maneja:<br>
 * 
 * <li><b><i>amigos</i>:</b> es una lista estatica publica que almacena todos los amigos en forma de objetos <i>AmigoItem</i>.
 * <li><b><i>sugeridos</i>:</b> es una lista de objetos <i>AmigoItem</i> que contiene todos los posibles amigos sugeridos al usuario.
 * <li><b><i>bloqueados</i>:</b> es una lista de objetos <i>AmigoItem</i> que contiene todos los amigos que han sido bloqueados.
 * <li><b><i>bloqueantes</i>:</b> es una lista de objetos <i>AmigoItem</i> que contiene todos los amigos que han bloqueado al usuario.
 * 
 */
@SuppressWarnings("unchecked")
public class AmigosAdapter extends ArrayAdapter<AmigoItem> implements AdapterView.OnItemClickListener {
	/**
	 * Static and shared by every adapter instance and by getListAmigos; null means "not loaded
	 * yet", which is treated differently from an empty list (no information row is added).
	 */
	public static List<AmigoItem>		amigos				= null;
	private MentirosoActivity	activity;

	private int					tamTitulo			= 12;
	private int					tamTexto			= 16;
	List<AmigoItem>						sugeridos			= null;
	List<AmigoItem>						chats			= null;
	List<AmigoItem>						bloqueados			= null;
	List<AmigoItem>						bloqueantes			= null;
	
	public ImageLoader imageLoader;
	
	/**
	 * Constructor de la clase.
	 * 
	 * @param context
	 *            Contexto de la pantalla con la lista asociada.
	 */
	public AmigosAdapter(Context context) {
		super(context, 0);
		activity = (MentirosoActivity) context;
		// At construction sugeridos is still null, so this call adds nothing; the real rows come
		// from addListSugeridos.
		anadeSugeridos();
		imageLoader=new ImageLoader(context);
	}

	/**
	 * Anade a la lista una cabecera y todos los amigos que tienen chats abiertos.
	 */
	public void anadeChats() {
		// Each chat item is cloned before its type is changed to "C", so the objects returned by
		// ChatUtils keep their own type and a friend can appear both as a chat row and as a friend
		// row.
		chats = ChatUtils.getsChatAmigos(activity);

		if (chats != null && chats.size() > 0) {
			add(new AmigoItem(-1, "Chats", "0", "0", false, 0, "C",
					"", "", "", "", "", "", "", ""));
			for (AmigoItem am : chats) {
				if (am!=null){
	                   AmigoItem chat = (AmigoItem) am.clone();
	                   chat.type="C";
	                   add(chat);
	                }
			}
		}
	}

	/**
	 * Anade todos los elementos almacenados en la lista <i>amigos</i> a la lista. Si no hay ninguno se anade una linea informativa.
	 * 
	 * Ademas guarda el identificador del amigo en la base de datos SQLite.
	 */
	public void anadeAmigos() {
		// The amigos table is emptied first on every call; the inserts rely on this because ID is
		// a primary key and insertOrThrow throws on a duplicate.
		deleteAmigosDB(activity);
		if (amigos != null && amigos.size() > 0) {
			add(new AmigoItem(-1, activity.getString(R.string.text_amigos), "0", "0", false, 0, "A",
					"", "", "", "", "", "", "", ""));
			for (AmigoItem am : amigos) {
				add(am);
				insertRecordAmigosDB(activity, am.id);
			}
		} else {
			// Only an empty, non-null list gets the "no friends" line; a null list adds no rows at
			// all.
			if (amigos != null && amigos.size() == 0) {
				add(new AmigoItem(-1, activity.getString(R.string.text_nohayamigos), "0", "0", false, 0, "A",
						"", "", "", "", "",	"", "", ""));
			}
		}
	}
	
	/**
	 * Guarda el identificador de todos los amigos almacenados en la lista <i>amigos</i> en la base de datos SQLite.
	 */
	public void anadeAmigosBBDD() {
		deleteAmigosDB(activity);
		if (amigos != null && amigos.size() > 0) {
			for (AmigoItem am : amigos) {
				insertRecordAmigosDB(activity, am.id);
			}
		} 
	}

	/**
	 * Guarda el identificador de todos los amigos bloqueados guardados en la lista <i>bloqueados</i> en la base de datos SQLite.
	 */
	public void anadeBloqueados() {
		deleteBloqueadosDB(activity);
		if (bloqueados != null && bloqueados.size() > 0) {
			for (AmigoItem am : bloqueados) {
				insertRecordBloqueadosDB(activity, am.id);
			}
		}
	}
	
	/**
	 * Guarda el identificador de todos los amigos que te han bloqueado en la lista <i>bloqueantes</i> en la base de datos SQLite.
	 */
	public void anadeBloqueantes() {
		deleteBloqueantesDB(activity);
		if (bloqueantes != null && bloqueantes.size() > 0) {
			for (AmigoItem am : bloqueantes) {
				insertRecordBloqueantesDB(activity, am.id);
			}
		}
	}

	/**
	 * Anade todos los elementos almacenados en la lista <i>sugeridos</i> a la lista. Si no hay ninguno se anade una linea informativa.
	 */
	public void anadeSugeridos() {
		if (sugeridos != null && sugeridos.size() > 0) {
			add(new AmigoItem(-1, activity.getString(R.string.text_sugeridos), "0", "0", false, 0,
					"S", "", "", "", "", "", "", "", ""));
			for (AmigoItem am : sugeridos) {
				add(am);
			}
		} else {
			if (sugeridos != null && sugeridos.size() == 0) {
				add(new AmigoItem(-1, activity.getString(R.string.text_nohaysugeridos), "0", "0", false, 0, "A",
						"", "", "", "", "",	"", "", ""));
			}
		}
	}

	/**
	 * Guarda una lista de amigos en la lista generica <i>amigos</i> y vacia el adaptador.
	 * 
	 * @param lista Lista de amigos.
	 */
	public void addListAmigos(List lista) {
		// Replaces the shared static list and clears the rows, but redraws nothing; the rows
		// return only when addListSugeridos runs.
		amigos = lista;
		this.clear();
	}

	/**
	 * Guarda una lista de objetos <i>AmigoItem</i> en la lista generica <i>sugeridos</i>, vacia el adaptador y anade chats, amigos y sugeridos.
	 * 
	 * @param lista Lista de amigos sugeridos.
	 */
	public void addListSugeridos(List lista) {
		sugeridos = lista;
		this.clear();

		// Order matters: the table is rewritten before the rows are built, and rows are added as
		// chats, then friends, then suggestions, which is the display order. anadeAmigos rewrites
		// the same table again.
		anadeAmigosBBDD();
		anadeChats();
		anadeAmigos();
		anadeSugeridos();
	}

	/**
	 * Guarda una lista de amigos bloqueados en la lista generica <i>bloqueados</i>.
	 * Guarda una lista de amigos que te han bloqueado en la lista generica <i>bloqueantes</i>.
	 * 
	 * En ambos casos se llama al metodo encargado de guardar el identificador de todos los amigos en la base de datos SQLite.
	 * 
	 * @param listaBloqueados Lista de amigos bloqueados.
	 * @param listaBloqueantes Lista de amigos bloqueantes.
	 */
	public void addListBloqueados(List listaBloqueados, List listaBloqueantes) {
		bloqueados = listaBloqueados;
		bloqueantes = listaBloqueantes;

		anadeBloqueados();
		anadeBloqueantes();
	}

	/**
	 * Devuelve un <i>new Map<String, AmigoItem></i> en el que las claves son el id del amigo (como String) y los valores contienen los objetos <i>AmigoItem</i>.
	 * 
	 * @return new Map<String, AmigoItem>
	 */
	public static Map<String, AmigoItem> getListAmigos() {
		Map<String, AmigoItem> amigosMap = new HashMap<String, AmigoItem>();

		if (amigos != null) {
			for (AmigoItem am : amigos) {
				amigosMap.put(Integer.toString(am.id), am);
			}
		} else {
			// A null list is reported on a background thread and an empty map is returned, so
			// callers never receive null.
			ErrorHilo errMgr = new ErrorHilo(new ErrorBean("0", "AmigosAdapter", "getListAmigos", "amigos==null","" + Arrays.toString(Thread.currentThread().getStackTrace())));
			errMgr.start();
		}

		return amigosMap;
	}

	/**
	 * Comprueba si una persona (id_jugador) esta registrado como amigo en la base de datos de la aplicacion.
	 * 
	 * @param ctx Contexto del juego.
	 * @param id_jugador Identificador del jugador a comprobar.
	 * 
	 * @return TRUE si es amigo. FALSE en caso contrario.
	 */
	public static boolean isAmigo(Context ctx, int id_jugador) {
		boolean isAmigo = false;
		AmigosData amigosData = new AmigosData(ctx);
		// Counts matching rows; because ID is a primary key the count is 0 or 1. The id is an int,
		// so joining it into the WHERE clause yields only digits and a minus sign.
		String[] FROM = { "count(*)" };

		SQLiteDatabase db = amigosData.getReadableDatabase();

		Cursor cursor = db.query("amigos", FROM, "ID = " + Integer.toString(id_jugador), null, null, null, null);

		while (cursor.moveToNext()) {
			if (cursor.getInt(0) > 0) {
				isAmigo = true;
			}
		}

		cursor.close();
		db.close();

		return isAmigo;
	}

	/**
	 * Comprueba si una persona (id_jugador) esta registrado como bloqueado en la base de datos de la aplicacion.
	 * 
	 * @param ctx Contexto del juego.
	 * @param id_jugador Identificador del jugador a comprobar.
	 * 
	 * @return TRUE si esta bloqueado. FALSE en caso contrario.
	 */
	public static boolean isBloqueado(Context ctx, int id_jugador) {
		boolean isBloqueado = false;
		AmigosData amigosData = new AmigosData(ctx);
		String[] FROM = { "count(*)" };

		SQLiteDatabase db = amigosData.getReadableDatabase();

		Cursor cursor = db.query("bloqueados", FROM, "ID = " + Integer.toString(id_jugador), null, null, null, null);

		while (cursor.moveToNext()) {
			if (cursor.getInt(0) > 0) {
				isBloqueado = true;
			}
		}

		cursor.close();
		db.close();

		return isBloqueado;
	}

	/**
	 * Comprueba si una persona (id_jugador) esta registrado como bloqueado o bloqueante en la base de datos de la aplicacion.
	 * 
	 * @param ctx Contexto del juego.
	 * @param id_jugador Identificador del jugador a comprobar.
	 * 
	 * @return TRUE si esta bloqueado o es bloqueante. FALSE en caso contrario.
	 */
	public static boolean isBloqueadoOBloqueante(Context ctx, int id_jugador) {
		boolean isBloqueadoOBloqueante = false;
		AmigosData amigosData = new AmigosData(ctx);
		String[] FROM = { "count(*)" };

		SQLiteDatabase db = amigosData.getReadableDatabase();

		// Both tables are checked, and a match in either returns true.
		Cursor cursor = db.query("bloqueados", FROM, "ID = " + Integer.toString(id_jugador), null, null, null, null);

		while (cursor.moveToNext()) {
			if (cursor.getInt(0) > 0) {
				isBloqueadoOBloqueante = true;
			}
		}

		cursor.close();
		cursor = db.query("bloqueantes", FROM, "ID = " + Integer.toString(id_jugador), null, null, null, null);

		while (cursor.moveToNext()) {
			if (cursor.getInt(0) > 0) {
				isBloqueadoOBloqueante = true;
			}
		}

		cursor.close();
		db.close();

		return isBloqueadoOBloqueante;
	}

	/**
	 * Comprueba si una persona (id_jugador) esta registrado como bloqueante en la base de datos de la aplicacion.
	 * 
	 * @param ctx Contexto del juego.
	 * @param id_jugador Identificador del jugador a comprobar.
	 * 
	 * @return TRUE si es bloqueante. FALSE en caso contrario.
	 */
	public static boolean isBloqueante(Context ctx, int id_jugador) {
		boolean isBloqueante = false;
		AmigosData amigosData = new AmigosData(ctx);
		String[] FROM = { "count(*)" };

		SQLiteDatabase db = amigosData.getReadableDatabase();

		Cursor cursor = db.query("bloqueantes", FROM, "ID = " + Integer.toString(id_jugador), null, null, null, null);

		while (cursor.moveToNext()) {
			if (cursor.getInt(0) > 0) {
				isBloqueante = true;
			}
		}

		cursor.close();
		db.close();

		return isBloqueante;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_row, null);
		}

		ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
		ImageView status = (ImageView) convertView.findViewById(R.id.row_status);
		TextView puntos = (TextView) convertView.findViewById(R.id.row_puntos);
		TextView title = (TextView) convertView.findViewById(R.id.row_title);

		title.setText(getItem(position).tag);
		puntos.setText(""+getItem(position).puntos);
		icon.setImageResource(R.drawable.no_user_image);

		int id = getItem(position).id;

		// id 9 gets a centred title with no icon, status or points. It is also made non-clickable,
		// like a regular friend row.
		if (id==9) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			title.setLayoutParams(params);
			title.setTextSize(tamTitulo);
			icon.setVisibility(View.GONE);
			status.setVisibility(View.GONE);
			puntos.setVisibility(View.GONE);
			convertView.setBackgroundColor(Color.parseColor("#272b33"));
			if (getItem(position).online) {
				status.setImageResource(R.drawable.status_on);
			} else {
				status.setImageResource(R.drawable.status_off);
			}
			convertView.setClickable(false);
			parent.setClickable(false);
		} else {
			// id >= 0 marks a player row. A negative id (the -1 of headers and information lines)
			// takes the header branch further down.
			if (id>=0) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.RIGHT_OF, R.id.row_icon);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				title.setLayoutParams(params);
				title.setTextSize(tamTexto);
				String idIm = getItem(position).idPerfil;
				// When idPerfil is null the comparison is false, so this branch builds a URL
				// ending in "/p/null"; the final else branch is therefore never reached.
				if (!"0".equals(idIm)) {
					idIm=GlobalBean.getUrlImagenesPerfil()+"/p/"+idIm;
					imageLoader.DisplayImage(idIm, icon);				
				} else if (idIm != null && "0".equals(idIm)) {
					// Sin imagen de perfil propia: se usa la de Facebook
					idIm = getItem(position).idFacebook;
					imageLoader.DisplayImage(FacebookUtil.getUrlById(idIm,"square"), icon);
				}else{
					icon.setImageResource(R.drawable.no_user_image);
				}
				icon.setVisibility(View.VISIBLE);
				status.setVisibility(View.VISIBLE);
				puntos.setVisibility(View.VISIBLE);
				convertView.setBackgroundColor(Color.parseColor("#272b33"));			
				if (getItem(position).online) {
					status.setImageResource(R.drawable.status_on);
				} else {
					status.setImageResource(R.drawable.status_off);
				}
				convertView.setClickable(false);
				parent.setClickable(false);
			} else {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				title.setLayoutParams(params);
				title.setTextSize(tamTitulo);
				icon.setVisibility(View.GONE);
				status.setVisibility(View.GONE);
				puntos.setVisibility(View.GONE);
				convertView.setBackgroundColor(Color.BLACK);
				if (getItem(position).online) {
					status.setImageResource(R.drawable.status_on);
				} else {
					status.setImageResource(R.drawable.status_off);
				}
				convertView.setClickable(true);
				parent.setClickable(true);
			}
		}
		
		// Only chat rows get a badge. A new BadgeView is created on every call, even when the view
		// is recycled.
		if (getItem(position).type.equals("C")) {
			int chatnoreads = ChatUtils.getsNoReads(activity,	Integer.toString(id));
			if (chatnoreads > 0) {
				BadgeView badgeChat = new BadgeView(activity, status);
				badgeChat.setText(Integer.toString(chatnoreads));
				badgeChat.setBadgePosition(BadgeView.POSITION_BOTTOM_LEFT);
				badgeChat.setBadgeMargin(0, 0);
				badgeChat.show();
			} else {
				BadgeView badgeChat = new BadgeView(activity, status);
				badgeChat.hide();
			}
		}

		return convertView;
	}

	/**
	 * Carga la pantalla de Estadisticas o la pantalla de Chat, en funcion del tipo de linea que se haya pulsado. En el caso del chat tambien se refresca la lista de amigos.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//Cargamos el oponente
		UsuarioBean oponente = new UsuarioBean(
				getItem(position-1).id, 
				getItem(position-1).tag, 
				getItem(position-1).apellido1, 
				getItem(position-1).apellido2, 
				null,
				"LOGIN", 
				getItem(position-1).pais,
				getItem(position-1).cod_pais,
				getItem(position-1).com_autonoma, 
				getItem(position-1).ciudad,
				getItem(position-1).pueblo,
				getItem(position-1).cp,
				"MENTIROSO", 
				null, 
				getItem(position-1).puntos, 
				0, 
				getItem(position-1).idFacebook,
				"",
				getItem(position-1).idPerfil);
		
		// The clicked player is stored in slot 1 of GlobalBean before either screen starts; the
		// screens may read it from there.
		GlobalBean.setUsuario(1, oponente);

	if (getItem(position-1).type.equals("C")) {
	Intent intent = new Intent(view.getContext(), ChatActivity.class);
	intent.putExtra("idOponente",""+getItem(position-1).id);
	view.getContext().startActivity(intent);
	// The list is refreshed right after the chat opens, so the unread badges are drawn again.
	activity.refrescaListaAmigos();
	} else {
	Intent intent = new Intent(view.getContext(), EstadisticasActivity.class);
	intent.putExtra(EstadisticasActivity.ID, ""+getItem(position-1).id);
	view.getContext().startActivity(intent);
	}
	}

	/**
	 * This class is not referenced anywhere in this adapter.
	 */
	private class cargaImagenTask extends AsyncTask<String, String, Bitmap> {
		ImageView im;

		public cargaImagenTask(ImageView i) {
			im = i;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Bitmap doInBackground(String... param) {
			Bitmap ret = ImageUtil.getImageBitmapFromFacebook(param[0]);
			imageLoader.DisplayImage(FacebookUtil.getUrlById(param[0],"square"), im);
			return ret;
		}

		@Override
		protected void onPostExecute(Bitmap values) {
			if (values != null) {
				GlobalBean.d("IS NOT NULL: ");
			}
		}
	}

	/**
	 * Borra todos los identificadores de amigos que estan guardados en la base de datos de la aplicacion.
	 * 
	 * @param activity Actividad en la que se llama al metodo que borrara la tabla de amigos de la base de datos.
	 * 
	 * @return Numero de filas borradas.
	 */
	public int deleteAmigosDB(Activity activity) {
		int ret;
		AmigosData amigosData = new AmigosData(activity);
		// A readable handle is enough for delete here because getReadableDatabase normally returns
		// the same writable connection.
		SQLiteDatabase db = amigosData.getReadableDatabase();

		// An empty where clause deletes every row, and the return value is the count of rows
		// removed.
		ret = db.delete("amigos", "", null);

		db.close();

		return ret;
	}

	/**
	 * Borra todos los identificadores de bloqueados que estan guardados en la base de datos de la aplicacion.
	 * 
	 * @param activity Actividad en la que se llama al metodo que borrara la tabla de bloqueados de la base de datos.
	 * 
	 * @return Numero de filas borradas.
	 */
	public int deleteBloqueadosDB(Activity activity) {
		int ret;
		AmigosData amigosData = new AmigosData(activity);
		SQLiteDatabase db = amigosData.getReadableDatabase();

		ret = db.delete("bloqueados", "", null);

		db.close();

		return ret;
	}

	/**
	 * Borra todos los identificadores de bloqueantes que estan guardados en la base de datos de la aplicacion.
	 * 
	 * @param activity Actividad en la que se llama al metodo que borrara la tabla de bloqueantes de la base de datos.
	 * 
	 * @return Numero de filas borradas.
	 */
	public int deleteBloqueantesDB(Activity activity) {
		int ret;
		AmigosData amigosData = new AmigosData(activity);
		SQLiteDatabase db = amigosData.getReadableDatabase();

		ret = db.delete("bloqueantes", "", null);

		db.close();

		return ret;
	}

	/**
	 * Borra un amigo de la base de datos dado su identificador.
	 * 
	 * @param activity Actividad en la que se llama al metodo que borrara el amigo de la tabla de amigos de la base de datos.
	 * @param id_jugador Identificador del amigo.
	 * 
	 * @return Numero de filas borradas.
	 */
	public static int deleteAmigoDB(Activity activity, int id_jugador) {
		int ret;

		AmigosData amigosData = new AmigosData(activity);

		SQLiteDatabase db = amigosData.getReadableDatabase();

		ret = db.delete("amigos", "ID = " + Integer.toString(id_jugador), null);

		db.close();

		return ret;
	}

	/**
	 * Borra un bloqueado de la base de datos dado su identificador.
	 * 
	 * @param activity Actividad en la que se llama al metodo que borrara el bloqueado de la tabla de bloqueados de la base de datos.
	 * @param id_jugador Identificador del bloqueado.
	 * 
	 * @return Numero de filas borradas.
	 */
	public static int deleteBloqueadoDB(Activity activity, int id_jugador) {
		int ret;

		AmigosData amigosData = new AmigosData(activity);

		SQLiteDatabase db = amigosData.getReadableDatabase();

		ret = db.delete("bloqueados", "ID = " + Integer.toString(id_jugador), null);

		db.close();

		return ret;
	}

	/**
	 * Guarda un amigo en la base de datos dado su identificador.
	 * 
	 * @param ctx Contexto del juego.
	 * @param id_jugador Identificador del amigo.
	 */
	public void insertRecordAmigosDB(Context ctx, int id_jugador) {
		AmigosData amigosData = new AmigosData(ctx);

		SQLiteDatabase db = amigosData.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("ID", id_jugador);

		// insertOrThrow throws SQLException when the ID is already present (primary key), so the
		// table has to be emptied first.
		db.insertOrThrow("amigos", null, values);

		db.close();
	}

	/**
	 * Guarda un bloqueado en la base de datos dado su identificador.
	 * 
	 * @param ctx Contexto del juego.
	 * @param id_jugador Identificador del bloqueado.
	 */
	public void insertRecordBloqueadosDB(Context ctx, int id_jugador) {
		AmigosData amigosData = new AmigosData(ctx);

		SQLiteDatabase db = amigosData.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("ID", id_jugador);

		db.insertOrThrow("bloqueados", null, values);

		db.close();
	}

	/**
	 * Guarda un bloqueante en la base de datos dado su identificador.
	 * 
	 * @param ctx Contexto del juego.
	 * @param id_jugador Identificador del bloqueante.
	 */
	public void insertRecordBloqueantesDB(Context ctx, int id_jugador) {
		AmigosData amigosData = new AmigosData(ctx);

		SQLiteDatabase db = amigosData.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("ID", id_jugador);

		db.insertOrThrow("bloqueantes", null, values);

		db.close();
	}
}
