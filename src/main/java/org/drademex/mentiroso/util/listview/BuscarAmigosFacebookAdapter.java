/*
 * Shows user rows keyed by nombre, puntos and idfacebook in a ListView, and on a tap hands the
 * chosen user back to the calling screen. puntos and idfacebook may be absent, and the row's views
 * adapt when they are. A tap writes the user's id, name and Facebook id into the opponent bean
 * held by GlobalBean, stores it in slot 1, sets RESULT_OK and finishes the activity.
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
import org.drademex.mentiroso.login.UsuarioBean;
import org.drademex.mentiroso.util.FacebookUtil;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.manager.CategoriaManager;

public class BuscarAmigosFacebookAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;
    public Dimension dim;
    ProgressDialog pg;

    public BuscarAmigosFacebookAdapter(Activity act, ArrayList<HashMap<String, String>> items, Dimension dim) {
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
        String strPuntos;
        int ipuntos;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.list_buscaramigos_row, null);
        }
        TextView username = (TextView) vi.findViewById(R.id.buscar_username);
        TextView puntos = (TextView) vi.findViewById(R.id.buscar_puntos);
        ImageView idFacebook = (ImageView) vi.findViewById(R.id.buscar_imagefacebook);
        ImageView imgCat = (ImageView) vi.findViewById(R.id.icono_categoria);
        TextView cat = (TextView) vi.findViewById(R.id.buscar_categoria);
        HashMap<String, String> item = (HashMap<String, String>) getItem(position);
        username.setText(item.get("nombre"));
        // Without puntos the text is cleared, so nothing is left over from a recycled row.
        if (item.get("puntos") != null) {
            puntos.setText(activity.getString(R.string.ranking_puntos) + ": " + item.get("puntos"));
        } else {
            puntos.setText("");
        }
        String idF = item.get("idfacebook");
        // Same photo rule as the other list: no dot and not "0" means a Facebook id, a dot means a
        // profile image file, and anything else gets the default picture.
        if (idF != null && !"0".equals(idF) && !idF.contains(".")) {
            imageLoader.DisplayImage(FacebookUtil.getUrlById(idF, "square"), idFacebook);
        } else if (idF != null && idF.contains(".")) {
            imageLoader.DisplayImage(GlobalBean.getUrlImagenesPerfil() + "/p/" + idF, idFacebook);
        } else {
            idFacebook.setImageResource(R.drawable.no_user_image);
        }
        strPuntos = item.get("puntos");
        // The category icon and name appear only when puntos exists, which must then be numeric;
        // otherwise both are hidden, and a recycled row shows them again when needed.
        if (strPuntos != null) {
            ipuntos = Integer.valueOf(strPuntos);
            imgCat.setImageResource(CategoriaManager.getCodigoCategoria(ipuntos));
            cat.setText(activity.getString(CategoriaManager.getNombreCategoria(ipuntos)));
            imgCat.setVisibility(View.VISIBLE);
            cat.setVisibility(View.VISIBLE);
        } else {
            imgCat.setVisibility(View.GONE);
            cat.setVisibility(View.GONE);
        }

        return vi;
    }

    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        HashMap<String, String> item = (HashMap<String, String>) getItem(position);

        // Mutates the bean returned by getOponente instead of building a new one, so fields not
        // set here keep their earlier values; it must not be null, and id must be numeric.
        UsuarioBean opo = GlobalBean.getOponente();
        opo.setId(Integer.valueOf(item.get("id")));
        opo.setNombre(item.get("nombre"));
        opo.setIdFacebook(item.get("idfacebook"));
        // 1: oponente
        GlobalBean.setUsuario(1, opo);

        Intent intent = new Intent();
        // The result intent carries no extras, so the chosen user is available only through
        // GlobalBean.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
