/*
 * Shows the player's open games as list rows and handles taps on them. Each row is a string map
 * keyed by upper-case field names, and getView fills one recycled row view from it. A row whose
 * ID_PARTIDA is "EMPTY" is a placeholder: it shows a "none" message, and tapping it ends the
 * activity with result code 1. Tapping a real row stores the opponent in GlobalBean slot 1 and
 * calls apuntarsePartida on the host activity, so that activity must be a
 * PartidasAbiertasActivity.
 */
package org.drademex.mentiroso.util.listview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.drademex.mentiroso.Dimension;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.login.PartidasAbiertasActivity;
import org.drademex.mentiroso.login.UsuarioBean;
import org.drademex.mentiroso.util.FacebookUtil;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.StringUtil;
import org.drademex.mentiroso.util.manager.CategoriaManager;
import org.drademex.mentiroso.util.manager.FlagManager;

public class PartidasAbiertasAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static, so every instance shares one inflater, and each constructor call replaces it.
	 */
	private static LayoutInflater inflater = null;
	public Dimension dim;
	public ImageLoader imageLoader;

	public PartidasAbiertasAdapter(Activity a,
			ArrayList<HashMap<String, String>> d, Dimension dim) {
		this.activity = a;
		this.data = d;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
		this.dim = dim;
	}

	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public Object getItem(int position) {

		return data.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reuses the recycled row when the list supplies one, so every field below must be set
		// again for each row, or it keeps the previous row's values.
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.list_movimientospendientes_row, null);

		TextView nombre_jugador = (TextView) vi.findViewById(R.id.title);
		TextView informacion = (TextView) vi.findViewById(R.id.artist);
		TextView jugada = (TextView) vi.findViewById(R.id.movimientosrestantes);
		TextView puntos = (TextView) vi.findViewById(R.id.puntos);
		TextView restante = (TextView) vi.findViewById(R.id.restante);
		TextView tiempomovimiento = (TextView) vi
				.findViewById(R.id.tiempomovimiento);
		ImageView imagen = (ImageView) vi.findViewById(R.id.list_image);
		ImageView bandera = (ImageView) vi.findViewById(R.id.imagenflag);
		ImageView imgCat = (ImageView) vi.findViewById(R.id.icono_categoria);
		TextView cat = (TextView) vi.findViewById(R.id.buscar_categoria);
		ImageView imCompl = (ImageView) vi.findViewById(R.id.bil_partida_complemento);

		// Hidden by default so a recycled row from a real game does not keep its timer on a
		// placeholder row; the non-empty branch shows it again.
		tiempomovimiento.setVisibility(View.INVISIBLE);

		
		// Setting all values in listview
		HashMap<String, String> partida = data.get(position);
		
		// The complement icon shows only when the row flag is exactly "true" and the current user
		// has billing enabled.
		if ("true".equals( partida.get("BILLING_COMP") ) && GlobalBean.getUsuario().getBilling().isBilling()) imCompl.setVisibility(View.VISIBLE);
		else imCompl.setVisibility(View.INVISIBLE);

		if (partida.get("ID_PARTIDA").trim().equals("EMPTY")) {
			// The placeholder row hides the complement icon even if its BILLING_COMP flag is set.
			imCompl.setVisibility(View.INVISIBLE);
			nombre_jugador.setText(dim.getRes().getString(R.string.paa_nohay));
			informacion.setText(dim.getRes().getString(R.string.paa_presshere));
			restante.setText("");
			jugada.setText("");
			puntos.setText("");
			bandera.setVisibility(View.INVISIBLE);
			imgCat.setVisibility(View.INVISIBLE);
			cat.setText("");

		} else {

			// PUNTOS must parse as an integer or Integer.valueOf throws; the number selects both
			// the category icon and the category name.
			int ipuntos = Integer.valueOf( partida.get("PUNTOS") );
			bandera.setVisibility(View.VISIBLE);
			imgCat.setVisibility(View.VISIBLE);
			imgCat.setImageResource(CategoriaManager.getCodigoCategoria(ipuntos));
			cat.setText( activity.getString( CategoriaManager.getNombreCategoria(ipuntos)));
			
			nombre_jugador.setText(StringUtil.recorta(partida.get("NOMBRE") + " "
					+ partida.get("APELLIDO1") + " " + partida.get("APELLIDO2")));
			puntos.setText(dim.getRes().getString(R.string.text_points) + " "
					+ partida.get("PUNTOS"));
			bandera.setImageBitmap(BitmapFactory.decodeResource(dim.getRes(),
					FlagManager.getFlag(partida.get("PAIS"))));

			String idF = partida.get("ID_PERFIL");
			// A blank, single-space or "0" profile id falls back to the Facebook id, which may
			// itself be null.
			if ("".equals(idF) || " ".equals(idF) || "0".equals( idF )) {
				idF = partida.get("IDFACEBOOK");
			}

			// An id containing a dot is appended to the profile image base URL (for example
			// "a.jpg" gives base + "/p/a.jpg"). A null id or "0" shows the local no-user image,
			// and any other id is loaded as a Facebook square picture.
			if (idF == null || "0".equals(idF) || idF.contains(".")) {
				if (idF != null && idF.contains(".")) {
					imageLoader.DisplayImage(GlobalBean.getUrlImagenesPerfil() + "/p/" + idF, imagen);
				} else {
					imagen.setImageResource(R.drawable.no_user_image);
				}
			} else {
				imageLoader.DisplayImage(FacebookUtil.getUrlById(idF, "square"),
						imagen);
				

			}
			GlobalBean.d("Error en: " + partida.get("TIME") + " " + partida.get("NOMBRE")
					+ partida.get("APELLIDO1"));

			// TIME is split on colons before formatting, so "01:20:05" becomes {"01","20","05"}.
			String[] details = partida.get("TIME").split("\\:");
			String tiempoRestante = GlobalBean.formateaHora(details);
			String puntua = " (P)";
			// Any PUNTUA value other than "true" marks the game as " (NP)" instead of " (P)".
			if (!partida.get("PUNTUA").equals("true"))
				puntua = " (NP)";

			informacion.setText(dim.getRes().getString(R.string.paa_presshere)

			);
			jugada.setText(dim.getRes().getString(R.string.paa_partidaaceptada));
			restante.setText(dim.getRes().getString(R.string.la_quedan) + " "
					+ tiempoRestante);
			tiempomovimiento.setVisibility(View.VISIBLE);
			tiempomovimiento.setTextColor(Color.RED);
			// The move timer is built the same way as the remaining time, from TIEMPOMOVIMIENTO
			// split on colons, with the P/NP suffix appended.
			tiempomovimiento.setText("TM: "
					+ GlobalBean.formateaHora(partida.get("TIEMPOMOVIMIENTO").split(
							"\\:")) + puntua);

		}

		return vi;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Only map rows are stored in data, so this cast matches what getItem returns.
		HashMap<String, String> item = (HashMap<String, String>) getItem(position);

		if (item.get("ID_PARTIDA").trim().equals("EMPTY")) {

			Intent intent = new Intent();
			activity.setResult(
					1, intent);
			activity.finish();
		} else {
			// The opponent has id 0 and takes its points from PUNTOS, which must parse as an
			// integer or this throws.
			UsuarioBean oponente = new UsuarioBean(0, item.get("NOMBRE"),
					item.get("APELLIDO1"), item.get("APELLIDO2"), null, "",
					item.get("PAIS"), "", "", "", "", "", "ANGRYSTICKS", null,
					Integer.valueOf(item.get("PUNTOS")).intValue(), 0,
					item.get("IDFACEBOOK"), "", item.get("ID_PERFIL") );
			GlobalBean.setUsuario(1, oponente);

			((PartidasAbiertasActivity) activity).apuntarsePartida(
					item.get("ID_PARTIDA"), item.get("BILLING_COMP"));
		}
	}
}
