/*
 * Binds a list of users, each held as a map from string keys to string values, to rows of a list
 * view and turns a tapped row into the chosen opponent. getView fills one row from one map: a
 * joined name, the points with a category icon and label derived from them, a country flag, a
 * location line and a profile picture loaded by imageLoader. onItemClick builds a UsuarioBean from
 * the tapped map, stores it through GlobalBean.setUsuario in slot 1, then ends the hosting
 * activity with RESULT_OK.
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
import org.drademex.mentiroso.util.manager.FlagManager;

public class BuscarUsuarioAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so every instance shares it; each constructor replaces it with the inflater of its
     * own activity.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader; 
    public Dimension dim;
    ProgressDialog progressDialog;
    
    public BuscarUsuarioAdapter(Activity a, ArrayList<HashMap<String, String>> d, Dimension dim) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
        this.dim = dim;
        
        this.progressDialog= new ProgressDialog(activity);
		this.progressDialog.setMessage(this.activity.getResources().getString(R.string.text_login));
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * The row id is just the position in data.
     */
    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the last user's values, so every view below is set on each
        // call.
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.list_buscarusuarios_row, null);

        TextView username 	=(TextView)vi.findViewById(R.id.buscar_username); // title
        TextView puntos 	=(TextView)vi.findViewById(R.id.buscar_puntos);
        ImageView pais		=(ImageView)vi.findViewById(R.id.buscar_imagenflag); // thumb image
        ImageView idFacebook =(ImageView)vi.findViewById(R.id.buscar_imagefacebook);
        TextView ubi 		=(TextView)vi.findViewById(R.id.buscar_ubicacion);
        ImageView imgCat	=(ImageView)vi.findViewById(R.id.icono_categoria); // thumb image
        TextView cat 		=(TextView)vi.findViewById(R.id.buscar_categoria);
        
        HashMap<String, String> user = (HashMap<String, String>) getItem(position);
        
        String nom = user.get("nombre");
        String ap1 = user.get("apellido1");
        String ap2 = user.get("apellido2");
        
        // Each name part is kept only when non-null, non-empty and not the text "null". Example:
        // "Ana", "null", "Ruiz" gives "Ana Ruiz"; "Ana", "Gil", null gives "Ana Gil " with a
        // trailing space.
        String comp = "";
        if(nom!=null&&!"".equals(nom)&&!"null".equals(nom))
        	comp += nom + " ";
        if(ap1!=null&&!"".equals(ap1)&&!"null".equals(ap1))
        	comp += ap1 + " ";
        if(ap2!=null&&!"".equals(ap2)&&!"null".equals(ap2))
        	comp += ap2;
        
        // Setting all values in listview
        username.setText(comp);
        puntos.setText(this.activity.getString(R.string.ranking_puntos) + ": " + user.get("puntos"));
        
        String strPais = user.get("pais");
        
        // The same int picks both the category drawable and the string resource for its label.
        int ipuntos = Integer.valueOf(user.get("puntos"));
        imgCat.setImageResource(CategoriaManager.getCodigoCategoria(ipuntos));
        cat.setText(this.activity.getString(CategoriaManager.getNombreCategoria(ipuntos)));
        pais.setImageResource(FlagManager.getFlag(strPais));
        
        String com_aut = user.get("com_aut");
        String ciudad = user.get("ciudad");
        String pueblo = user.get("pueblo");
        
        // The first matching pattern wins, and a part counts only when non-null and longer than
        // one character. Example: "X", "Madrid", "Getafe" skips the first branch and shows
        // "Madrid, Getafe"; with nothing usable a single space is shown.
        if(com_aut!=null&&com_aut.length()>1&&ciudad!=null&&ciudad.length()>1&&pueblo!=null&&pueblo.length()>1)
        {
        	ubi.setText(com_aut + ", " + ciudad + ", " + pueblo);
        }
        else if(ciudad!=null&&ciudad.length()>1&&pueblo!=null&&pueblo.length()>1)
        {
        	ubi.setText(ciudad + ", " + pueblo);
        }
        else if(com_aut!=null&&com_aut.length()>1&&ciudad!=null&&ciudad.length()>1)
        {
        	ubi.setText(com_aut + ", " + ciudad);
        }
        else if(pueblo!=null&&pueblo.length()>1)
        {
        	ubi.setText(pueblo);
        }
        else
        {
        	ubi.setText(" ");
        }
        
        // ID_PERFIL falls back to id_facebook when it is empty, a single space or "0"; a null
        // ID_PERFIL is kept and ends in the default image.
        String idF = user.get("ID_PERFIL");
        
        if("".equals(idF)||" ".equals(idF)||"0".equals(idF))
        	idF = user.get("id_facebook");

		// A value with no dot is passed to FacebookUtil.getUrlById with "square"; one with a dot,
		// such as "a.jpg", is loaded from the profile image base URL plus "/p/a.jpg".
		if(idF!=null&&!"0".equals(idF)&&!idF.contains("."))
		{
			imageLoader.DisplayImage(FacebookUtil.getUrlById(idF,"square"), idFacebook);
		}
		else if(idF!=null&&idF.contains("."))
		{
			imageLoader.DisplayImage(GlobalBean.getUrlImagenesPerfil()+"/p/"+idF, idFacebook);
		}
		else
		{
			idFacebook.setImageResource(R.drawable.no_user_image);
		}
        
        return vi;
    }
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		HashMap<String, String> user = (HashMap<String, String>) getItem(position);
        
        // instanciar este jugador como oponente
        UsuarioBean oponente = new UsuarioBean(Integer.valueOf(user.get("id")), user.get("nombre"), user.get("apellido1"), user.get("apellido2"), user.get("EMAIL"), user.get("PASSWORD"), user.get("pais"), user.get("CODPAIS"), user.get("COMAUT"), user.get("CIUDAD"), user.get("PUEBLO"), user.get("CP"), "ANGRYSTICKS", "", Integer.valueOf(user.get("puntos")), 0, user.get("idfacebook"), "", user.get("ID_PERFIL"));
        GlobalBean.setUsuario(1,oponente);
        
        Intent intent = new Intent();
		// The result carries no extras; the opponent is handed over only through GlobalBean.
		this.activity.setResult(Activity.RESULT_OK,intent);
		this.activity.finish();
		
	}
}
