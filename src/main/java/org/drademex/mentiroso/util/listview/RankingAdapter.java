/*
 * Shows ranking entries as list rows built from lowercase-keyed string maps, and opens the
 * statistics screen for a tapped user. getView joins the name parts, picks a location string and
 * an avatar source from whichever fields are present, and derives a category from the points.
 * onItemClick builds a UsuarioBean from the same map, stores it in GlobalBean slot 1, and then
 * starts EstadisticasActivity with the user's id.
 */
package org.drademex.mentiroso.util.listview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.drademex.mentiroso.R;
import org.drademex.mentiroso.login.EstadisticasActivity;
import org.drademex.mentiroso.login.UsuarioBean;
import org.drademex.mentiroso.util.FacebookUtil;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.StringUtil;
import org.drademex.mentiroso.util.manager.CategoriaManager;
import org.drademex.mentiroso.util.manager.FlagManager;

/**
 * List adapter for the ranking; tapping a row selects that user as the opponent and opens their
 * profile.
 */
public class RankingAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	ProgressDialog pg;
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static and shared by all instances; each constructor call replaces it.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;

	public RankingAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, so every field below is set again for each position to avoid
		// showing stale data.
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.list_usuariosranking_row, null);

		TextView username = (TextView) vi.findViewById(R.id.buscar_username);
		TextView puntos = (TextView) vi.findViewById(R.id.buscar_puntos);
		ImageView pais = (ImageView) vi.findViewById(R.id.buscar_imagenflag);
		ImageView idFacebook = (ImageView) vi
				.findViewById(R.id.buscar_imagefacebook);

		TextView pos = (TextView) vi.findViewById(R.id.ranking_pos);

		TextView ubi = (TextView) vi.findViewById(R.id.buscar_ubicacion);
		
		 ImageView imgCat = (ImageView) vi.findViewById(R.id.icono_categoria);
         TextView cat = (TextView) vi.findViewById(R.id.buscar_categoria);

		HashMap<String, String> item = (HashMap<String, String>) getItem(position);

		String nom = item.get("nombre");
		String ap1 = item.get("apellido1");
		String ap2 = item.get("apellido2");

		String comp = "";
		// Each name part is skipped when it is null, empty or the literal "null", so nombre "Ana",
		// apellido1 null and apellido2 "Ruiz" give "Ana Ruiz".
		if (nom != null && !"".equals(nom) && !"null".equals(nom)) {
			comp += nom + " ";
		}
		if (ap1 != null && !"".equals(ap1) && !"null".equals(ap1)) {
			comp += ap1 + " ";
		}
		if (ap2 != null && !"".equals(ap2) && !"null".equals(ap2)) {
			comp += ap2;
		}

		// Setting all values in listview
		username.setText(StringUtil.recorta(comp));
		puntos.setText(activity.getString(R.string.ranking_puntos) + ": "
				+ item.get("puntos"));
		pais.setImageResource(FlagManager.getFlag(item.get("cod_pais")));
		pos.setText(item.get("pos"));
		String com_aut = item.get("com_aut");
		String ciudad = item.get("ciudad");
		String pueblo = item.get("pueblo");

		// The points value selects both the category icon and the category name shown below.
		int ipuntos = StringUtil.parseInt(item.get("puntos"));

		imgCat.setImageResource(CategoriaManager.getCodigoCategoria(ipuntos));
		cat.setText(activity.getString(CategoriaManager
				.getNombreCategoria(ipuntos)));

		// A location part counts only if it is longer than one character. The branches try all
		// three parts, then ciudad and pueblo, then com_aut and ciudad, then pueblo alone. For
		// example, com_aut "X", ciudad "Lugo" and pueblo "Sarria" give "Lugo, Sarria".
		if (com_aut != null && com_aut.length() > 1 && ciudad != null
				&& ciudad.length() > 1 && pueblo != null && pueblo.length() > 1) {
			ubi.setText(com_aut + ", " + ciudad + ", " + pueblo);
		} else if (ciudad != null && ciudad.length() > 1 && pueblo != null
				&& pueblo.length() > 1) {
			ubi.setText(ciudad + ", " + pueblo);
		} else if (com_aut != null && com_aut.length() > 1 && ciudad != null
				&& ciudad.length() > 1) {
			ubi.setText(com_aut + ", " + ciudad);
		} else if (pueblo != null && pueblo.length() > 1) {
			ubi.setText(pueblo);
		} else {
			// A single space is shown when no location part qualifies.
			ubi.setText(" ");
		}

		String idF = item.get("id_facebook");
		String idP = item.get("id_perfil");

		// A profile id other than "0" or "null" loads from the profile image base URL. An id of
		// "0" falls back to the Facebook picture, using "0" when there is no Facebook id. A null
		// or "null" id shows the local drawable instead.
		if (idP != null && !"0".equals(idP) && !"null".equals(idP)) {

			imageLoader.DisplayImage(GlobalBean.getUrlImagenesPerfil() + "/p/" + idP, idFacebook);
		} else if (idP != null && !"null".equals(idP)) {
			if (idF != null && !"0".equals(idF)) {
				imageLoader.DisplayImage(FacebookUtil.getUrlById(idF, "square"),
						idFacebook);
			} else {
				imageLoader.DisplayImage(FacebookUtil.getUrlById("0", "square"),
						idFacebook);
			}
		} else {
			idFacebook.setImageResource(R.drawable.no_user_image_des);
		}

		return vi;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HashMap<String, String> item = (HashMap<String, String>) getItem(position);

		// The id and puntos fields must parse as integers or this throws; the row has no
		// surnames.
		UsuarioBean oponente = new UsuarioBean(
				Integer.valueOf(item.get("id")).intValue(),
				item.get("nombre"), "",
				"", item.get("EMAIL"),
				item.get("PASSWORD"), item.get("pais"), item.get("cod_pais"),
				item.get("com_aut"), item.get("ciudad"), item.get("pueblo"),
				item.get("CP"), "ANGRYSTICKS",
				"",
				Integer.valueOf(item.get("puntos")).intValue(),
				0, item.get("id_facebook"), "",  item.get("id_perfil"));

		// The opponent must be stored before the statistics activity starts, and the id extra is
		// the id parsed above, converted back to a string.
		GlobalBean.setUsuario(1, oponente);

		Intent intent = new Intent(activity, EstadisticasActivity.class);
		intent.putExtra(EstadisticasActivity.ID, "" + oponente.getId());
		activity.startActivity(intent);

	}
}
