/*
 * Feeds user rows, one HashMap<String, String> per user, into a ListView and reacts to taps.
 * getView reuses or inflates a row layout and fills name, points, category, flag, location and
 * photo from the row's keys. A tap rebuilds the user as a UsuarioBean, stores it in GlobalBean
 * slot 1 and opens EstadisticasActivity for that id. The inflater is static, so each new adapter
 * replaces the one shared by all instances.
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

import org.drademex.mentiroso.Dimension;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.login.EstadisticasActivity;
import org.drademex.mentiroso.login.UsuarioBean;
import org.drademex.mentiroso.util.FacebookUtil;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.manager.CategoriaManager;
import org.drademex.mentiroso.util.manager.FlagManager;

public class BuscarAmigosAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;
    public Dimension dim;
    ProgressDialog pg;

    public BuscarAmigosAdapter(Activity act, ArrayList<HashMap<String, String>> items, Dimension dim) {
        activity = act;
        data = items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
        this.dim = dim;
        pg = new ProgressDialog(activity);
        pg.setMessage(activity.getResources().getString(R.string.text_login));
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
        View vi = convertView;

        if (convertView == null) {
            // A recycled row is reused as it is, so every view below is set on each call to
            // overwrite the previous user's data.
            vi = inflater.inflate(R.layout.list_buscarusuarios_row, null);
        }
        TextView username = (TextView) vi.findViewById(R.id.buscar_username);
        TextView puntos = (TextView) vi.findViewById(R.id.buscar_puntos);
        ImageView pais = (ImageView) vi.findViewById(R.id.buscar_imagenflag);
        ImageView idFacebook = (ImageView) vi.findViewById(R.id.buscar_imagefacebook);
        TextView ubi = (TextView) vi.findViewById(R.id.buscar_ubicacion);
        ImageView imgCat = (ImageView) vi.findViewById(R.id.icono_categoria);
        TextView cat = (TextView) vi.findViewById(R.id.buscar_categoria);
        HashMap<String, String> item = (HashMap<String, String>) getItem(position);

        String nom = item.get("nombre");
        String ap1 = item.get("apellido1");
        String ap2 = item.get("apellido2");

        // Parts that are null, empty or the text "null" are skipped: nombre "Ana", apellido1
        // "null" and apellido2 "Ruiz" give "Ana Ruiz".
        String comp = "";
        if (nom != null && !"".equals(nom) && !"null".equals(nom)) {
            comp += nom + " ";
        }
        if (ap1 != null && !"".equals(ap1) && !"null".equals(ap1)) {
            comp += ap1 + " ";
        }
        if (ap2 != null && !"".equals(ap2) && !"null".equals(ap2)) {
            comp += ap2;
        }

        username.setText(comp);
        puntos.setText(activity.getString(R.string.ranking_puntos) + ": " + item.get("puntos"));

        // Nivel
        String strPais = item.get("pais");
        // puntos must be a numeric string; a missing or non-numeric value throws
        // NumberFormatException here.
        int ipuntos = Integer.valueOf(item.get("puntos"));
        imgCat.setImageResource(CategoriaManager.getCodigoCategoria(ipuntos));
        cat.setText(activity.getString(CategoriaManager.getNombreCategoria(ipuntos)));

        pais.setImageResource(FlagManager.getFlag(strPais));
        // Líneas para mostrar comunidad, ciudad y pueblo
        String com_aut = item.get("com_aut");
        String ciudad = item.get("ciudad");
        String pueblo = item.get("pueblo");
        // Only values longer than one character count, tried from most to least complete: all
        // three, then ciudad and pueblo, then com_aut and ciudad, then pueblo alone. com_aut
        // "Madrid", ciudad "" and pueblo "Getafe" show just "Getafe".
        if (com_aut != null && com_aut.length() > 1
                && ciudad != null && ciudad.length() > 1
                && pueblo != null && pueblo.length() > 1) {
            ubi.setText(com_aut + ", " + ciudad + ", " + pueblo);
        } else if (ciudad != null && ciudad.length() > 1 && pueblo != null && pueblo.length() > 1) {
            ubi.setText(ciudad + ", " + pueblo);
        } else if (com_aut != null && com_aut.length() > 1
                && ciudad != null && ciudad.length() > 1) {
            ubi.setText(com_aut + ", " + ciudad);
        } else if (pueblo != null && pueblo.length() > 1) {
            ubi.setText(pueblo);
        } else {
            // A single space still overwrites text left over from a recycled row.
            ubi.setText(" ");
        }

        String idF = item.get("ID_PERFIL");

        // ID_PERFIL is used unless it is empty, a single space or "0"; in those cases id_facebook
        // takes its place.
        if ("".equals(idF) || " ".equals(idF) || "0".equals(idF)) {
            idF = item.get("id_facebook");
        }

        // A value with no dot, other than "0", is treated as a Facebook id and turned into a URL
        // by FacebookUtil; one with a dot is a file name under the profile images base plus "/p/";
        // anything else shows the default picture.
        if (idF != null && !"0".equals(idF) && !idF.contains(".")) {
            imageLoader.DisplayImage(FacebookUtil.getUrlById(idF, "square"), idFacebook);
        } else if (idF != null && idF.contains(".")) {
            imageLoader.DisplayImage(GlobalBean.getUrlImagenesPerfil() + "/p/" + idF, idFacebook);
        } else {
            idFacebook.setImageResource(R.drawable.no_user_image);
        }

        return vi;
    }

    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        HashMap<String, String> item = (HashMap<String, String>) getItem(position);

        // id and puntos are parsed with Integer.valueOf, so both must be numeric or the tap throws
        // before anything is stored.
        UsuarioBean oponente = new UsuarioBean(Integer.valueOf(item.get("id")), item.get("nombre"), item.get("apellido1"), item.get("apellido2"), item.get("email"), item.get("PASSWORD"), item.get("pais"), item.get("pais"), item.get("com_aut"), item.get("ciudad"), item.get("pueblo"), item.get("CP"), "ANGRYSTICKS", "", Integer.valueOf(item.get("puntos")), 0, item.get("id_facebook"), "", item.get("ID_PERFIL"));

        // 1: oponente
        GlobalBean.setUsuario(1, oponente);

        // The id travels as a string extra under EstadisticasActivity.ID, and the activity is
        // started from the tapped row's context.
        Intent intent = new Intent(view.getContext(), EstadisticasActivity.class);
        intent.putExtra(EstadisticasActivity.ID, "" + oponente.getId());
        view.getContext().startActivity(intent);
    }
}
