/*
 * Adapts a list of HashMap rows to list_vermensajes_row views. Each row shows its name, a square
 * Facebook picture that ImageLoader loads from the idfacebook key, and a checkbox bound to the
 * string "true" in the selected key. The list is held by reference and handed out by getData, so
 * flag changes made by the activity and by onItemClick are shared and survive row recycling.
 */
package org.drademex.mentiroso.buzon;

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

import java.util.HashMap;
import java.util.List;

import org.drademex.mentiroso.R;
import org.drademex.mentiroso.util.FacebookUtil;
import org.drademex.mentiroso.util.listview.ImageLoader;

public class VerMensajesAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private Activity activity;
    private List<HashMap<String, String>> data;
    /**
     * Static and reassigned by each constructor, so every instance uses the inflater from the
     * latest activity.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader;
    ProgressDialog pg;
	
	public VerMensajesAdapter(Activity actividad, List<HashMap<String, String>> datos) {
		activity = actividad;
        data=datos;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        imageLoader=new ImageLoader(activity.getApplicationContext());
	}
	
	public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }
    
    public List getData() {
    	return data;
    }

    /**
     * Positions double as ids.
     */
    public long getItemId(int position) {
        return position;
    }
	
	/**
	 * View holder kept in each row's tag, so recycled rows skip findViewById.
	 */
	static class VistaItem {
        TextView username;
        ImageView idFacebook;
        CheckBox chkEstado;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		    View item = convertView;
	        VistaItem vistaitem;
	 
	        // A row is inflated only when no recycled view is offered; the checkbox is then always
	        // reset from the data, because a recycled view may still show another row's state.
	        if(item == null) {	        	
	        	item=inflater.inflate(R.layout.list_vermensajes_row, null);
	        	vistaitem=new VistaItem();
	        	vistaitem.username=(TextView)item.findViewById(R.id.buscar_username);
	        	vistaitem.idFacebook=(ImageView)item.findViewById(R.id.buscar_imagefacebook);
	        	vistaitem.chkEstado=(CheckBox)item.findViewById(R.id.buscar_invite_check);
	            item.setTag(vistaitem);
	        } else {
	        	vistaitem=(VistaItem) item.getTag();
	        }
	 
	        HashMap<String, String> datos=(HashMap<String, String>) getItem(position);
	        String sel=datos.get("selected");
	        
	        imageLoader.DisplayImage(FacebookUtil.getUrlById(datos.get("idfacebook"), "square"), vistaitem.idFacebook);
	        vistaitem.username.setText(datos.get("nombre"));
        	// A missing selected key counts as unticked.
        	vistaitem.chkEstado.setChecked("true".equals(sel));
	 
	        return item;
	}

	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Flips the tapped row's checkbox and writes the new state back as "true" or "false", the
		// values that getView and the accept handler compare against.
		HashMap<String, String> hsh=(HashMap<String, String>) getItem(position);
		VistaItem viewHolder = (VistaItem) view.getTag();
		viewHolder.chkEstado.setChecked(!viewHolder.chkEstado.isChecked());
		hsh.put("selected", ""+viewHolder.chkEstado.isChecked());
	}
}
