/*
 * Lists friends to invite; each row is a map with keys nombre, idfacebook and selected, shown as a
 * name, a profile picture and a checkbox. A tap toggles the checkbox and stores the new state as
 * the string "true" or "false" under selected in the same map. getView can therefore restore the
 * state on recycled rows, and the caller can read the choices back through getData.
 */
package org.drademex.mentiroso.util.listview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.drademex.mentiroso.Dimension;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.util.FacebookUtil;

public class InvitarAmigosAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private Activity activity;
    private ArrayList <HashMap<String, String>> data;
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader;
    public Dimension dim;
    ProgressDialog	pg;
    
    public InvitarAmigosAdapter(Activity a, ArrayList <HashMap<String, String>> d, Dimension dim) {
        activity = a;
        data = d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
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

    public ArrayList getData(){
    	return data;
    }
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Keeps a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    static class VistaItem {
        TextView username;
        ImageView idFacebook;
        CheckBox chkEstado;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View item=convertView;
        VistaItem vistaitem;
        if(item==null)
        {

        	item = inflater.inflate(R.layout.list_invitaramigos_row, null);
        	vistaitem = new VistaItem();
        	
        	vistaitem.username  = (TextView) item.findViewById(R.id.buscar_username); 
        	vistaitem.idFacebook = (ImageView) item.findViewById(R.id.buscar_imagefacebook);
        	vistaitem.chkEstado = (CheckBox) item.findViewById(R.id.buscar_invite_check);
        	
        	item.setTag(vistaitem);
        }else
        {
        	vistaitem = (VistaItem) item.getTag();
        }
        HashMap<String, String> itemMap = ( HashMap<String, String>) getItem(position);
        // A missing value, or any value other than "true", shows the box unchecked.
        String sel = itemMap.get("selected");
        // The picture URL is built from the Facebook id in the square size.
        imageLoader.DisplayImage(FacebookUtil.getUrlById(itemMap.get("idfacebook"), "square"), vistaitem.idFacebook);
        vistaitem.username.setText(itemMap.get("nombre"));
        vistaitem.chkEstado.setChecked("true".equals(sel));
        return item;
    }

	public void onClick(View v) {
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap itemMap = (HashMap) getItem(position);
		// Reads the holder that getView stored, so the tapped view must be a row this adapter
		// made.
		VistaItem viewHolder = (VistaItem) view.getTag();
		
		// The checkbox flips first and its new state is written back, e.g. an unchecked box
		// becomes checked and selected becomes "true".
		viewHolder.chkEstado.setChecked( !  viewHolder.chkEstado.isChecked() ); 
		
		itemMap.put("selected",viewHolder.chkEstado.isChecked() + "" );
	}	
   

}
