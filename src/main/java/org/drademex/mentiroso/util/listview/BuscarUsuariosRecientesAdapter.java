/*
 * Binds a list of users, each a map of string keys to string values, to rows of the
 * list_buscarusuarios_row layout showing a joined name, optional points and category, flag,
 * location and profile picture. When puntos is missing the points text is cleared and the category
 * icon and label are hidden. getView treats a map whose id is "EMPTY" like any other, but
 * onItemClick does not: tapping it ends the activity with result code 1 and no opponent, while any
 * other tap builds a UsuarioBean, stores it through GlobalBean.setUsuario in slot 1 and ends with
 * RESULT_OK.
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

public class BuscarUsuariosRecientesAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static, so all instances share it and each constructor replaces it.
	 */
	private static LayoutInflater inflater=null;
	public ImageLoader imageLoader; 
	public Dimension dim;
	    ProgressDialog progressDialog;
	    
	    public BuscarUsuariosRecientesAdapter(Activity a, ArrayList<HashMap<String, String>> d, Dimension dim) {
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

	    public long getItemId(int position) {
	        // Row ids equal positions, so id and position in onItemClick agree.
	        return position;
	    }
	    
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View vi=convertView;
	        // Views are recycled, so each field below is set or cleared for every row.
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
	        
	        // Each part is kept only when non-null, non-empty and not the text "null". Example:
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
	        
	        // Points are shown only when present; otherwise the text is cleared.
	        if(user.get("puntos")!=null)
	        	puntos.setText(this.activity.getString(R.string.ranking_puntos) + ": " + user.get("puntos"));
	        else
	        	puntos.setText("");
	        
	        String strPais = user.get("pais");
	        // The flag is set on every row, including a placeholder, since nothing here hides it.
	        pais.setImageResource(FlagManager.getFlag(strPais));
	        
	        String com_aut = user.get("com_aut");
	        String ciudad = user.get("ciudad");
	        String pueblo = user.get("pueblo");
	        
	        String strPuntos = user.get("puntos");
	        // Category views are hidden when there are no points and shown again when there are.
	        if(strPuntos!=null)
	        {	
	        	// Integer.valueOf throws NumberFormatException if puntos is present but not an
	        	// integer.
	        	int ipuntos = Integer.valueOf(strPuntos);
	        	imgCat.setImageResource(CategoriaManager.getCodigoCategoria(ipuntos));
	        	cat.setText(this.activity.getString(CategoriaManager.getNombreCategoria(ipuntos)));
	        	imgCat.setVisibility(View.VISIBLE);
	        	cat.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	        	imgCat.setVisibility(View.GONE);
	        	cat.setVisibility(View.GONE);
	        }
	        
	        // The first matching pattern wins, and a part counts only when non-null and longer
	        // than one character. Example: "X", "Madrid", "Getafe" skips the first branch and
	        // shows "Madrid, Getafe"; nothing usable shows a single space.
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
	        
	        String idF = user.get("ID_PERFIL");
	        
	        // ID_PERFIL falls back to id_facebook when empty, a single space or "0"; a null
	        // ID_PERFIL is kept and ends in the default image.
	        if("".equals(idF)||" ".equals(idF)||"0".equals(idF))
	        	idF = user.get("id_facebook");

			// No dot sends the value to FacebookUtil.getUrlById with "square"; a dot, as in
			// "a.jpg", loads the profile image base URL plus "/p/a.jpg".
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
	        Intent intent = new Intent ();
	        // equals is called on user.get("id"), so every map needs an id; the "EMPTY"
	        // placeholder skips the opponent and GlobalBean.
	        if (!user.get("id").equals("EMPTY")) {
	        
	        // instanciar este jugador como oponente
	        UsuarioBean oponente = new UsuarioBean(Integer.valueOf(user.get("id")), user.get("nombre"), user.get("apellido1"), user.get("apellido2"), user.get("EMAIL"), user.get("PASSWORD"), user.get("pais"), user.get("CODPAIS"), user.get("COMAUT"), user.get("CIUDAD"), user.get("PUEBLO"), user.get("CP"), "ANGRYSTICKS", "", Integer.valueOf(user.get("puntos")), 0, user.get("idfacebook"), "", user.get("ID_PERFIL"));
	        // The opponent is stored in slot 1 of GlobalBean; the result intent carries no extras.
	        GlobalBean.setUsuario(1,oponente);
	        
			// RESULT_OK for a real user; the placeholder branch returns 1, the value of
			// Activity.RESULT_FIRST_USER, so the caller can tell them apart.
			this.activity.setResult(Activity.RESULT_OK,intent);
	        } else this.activity.setResult(1,intent);
			// Both branches finish the activity, so any tap closes the list.
			this.activity.finish();
		}
}
