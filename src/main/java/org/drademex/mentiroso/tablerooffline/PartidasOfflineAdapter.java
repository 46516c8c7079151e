/*
 * Adapter that turns a list of string maps into the rows of the offline games list and reacts to
 * taps on them. Each map is read by key: ID_PARTIDA is either the placeholder "EMPTY" or a
 * difficulty number, and PAIS, IDFACEBOOK, PUNTUA and ASISTIR fill the flag, avatar and status
 * text. getView draws a row from the map at its position. onItemClick reads the same map again:
 * the placeholder returns result 1 and closes the host, and a real row starts
 * TableroOfflineActivity with that difficulty.
 */
package org.drademex.mentiroso.tablerooffline;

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
import org.drademex.mentiroso.util.FacebookUtil;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.listview.ImageLoader;
import org.drademex.mentiroso.util.manager.FlagManager;

public class PartidasOfflineAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	
	/**
	 * Host activity, used for the inflater and the image loader's context, and cast in onItemClick
	 * to start the next screen.
	 */
	private Activity activity;
    /**
     * The list reference is stored without copying, so count and rows follow whatever the caller's
     * list holds at redraw time.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so each new adapter replaces the inflater every instance uses.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader; 
    public Dimension dim;
    
    /**
     * The Dimension supplies the Resources used for every localized string and for decoding the
     * flag bitmaps.
     */
    public PartidasOfflineAdapter(Activity a, ArrayList<HashMap<String, String>> d,Dimension dim) {
        activity = a;
        data= d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
        this.dim=dim;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // The row position doubles as its id; rows carry no stable key.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A recycled row is reused as is, so every branch below must reset each field it may have
        // set for an earlier row.
        if(convertView==null){
            vi = inflater.inflate(R.layout.list_movimientospendientes_row, null);
        }
        TextView nombre_jugador = (TextView)vi.findViewById(R.id.title);
        TextView informacion = (TextView)vi.findViewById(R.id.artist);
        TextView jugada = (TextView)vi.findViewById(R.id.movimientosrestantes);
        TextView puntos = (TextView)vi.findViewById(R.id.puntos);
        TextView restante = (TextView)vi.findViewById(R.id.restante);
        TextView tiempomovimiento = (TextView)vi.findViewById(R.id.tiempomovimiento);
        ImageView imagen=(ImageView)vi.findViewById(R.id.list_image);
        ImageView bandera = (ImageView)vi.findViewById(R.id.imagenflag);
        
        // The time field stays hidden unless the row holds a real game.
        tiempomovimiento.setVisibility(View.INVISIBLE);
        
        HashMap<String, String> partida = data.get(position);
              
        // A missing ID_PARTIDA key throws NullPointerException here; trim lets padded "EMPTY"
        // values still match the placeholder.
        if (partida.get("ID_PARTIDA").trim().equals("EMPTY")){
        	nombre_jugador.setText(dim.getRes().getString(R.string.paa_nohay));
        	informacion.setText(dim.getRes().getString(R.string.paa_presshere));
        	restante.setText("");
        	jugada.setText("");
        	puntos.setText("");
        	//Oculto la bandera del pais
        	bandera.setVisibility(View.INVISIBLE);
        }else{
        	// Integer.valueOf throws NumberFormatException for a non-numeric id. The stake shown
        	// is (difficulty+1)*10, so medium (1) gives "+/- 20".
        	int difficulty  = Integer.valueOf(partida.get("ID_PARTIDA"));
        	        	
        	//Info
        	puntos.setText(dim.getRes().getString(R.string.text_points) + " " + "+/- " + ((difficulty+1)*10));
            //Image
        	bandera.setVisibility(View.VISIBLE);
        	bandera.setImageBitmap(BitmapFactory.decodeResource(dim.getRes(), FlagManager.getFlag(partida.get("PAIS"))));
            //Profile Image
            String idFacebook = partida.get("IDFACEBOOK");
            // A null id or "0" means no Facebook profile, so the default opponent drawable is
            // shown instead of a downloaded picture.
            if (idFacebook != null && !("0").equals(idFacebook)){
	            imageLoader.DisplayImage(FacebookUtil.getUrlById(idFacebook, "square"), imagen);
            }else
            	imagen.setImageResource(R.drawable.oponente);
            GlobalBean.d("Error en: " + partida.get("TIME") + " " + partida.get("NOMBRE") + partida.get("APELLIDO1"));

            String puntua = " (P)";
	        // Only the exact string "true" gives " (P)"; any other value gives " (NP)", and a
	        // missing key throws.
	        if(!partida.get("PUNTUA").equals("true"))
	        	puntua = " (NP)";

	        // A missing ASISTIR key prints as " (null)".
	        String asistir = " (" + partida.get("ASISTIR") + ")";
	        
	        String puntos_oponente = "0";
	        // If the title lookup fails, the text stays "0" and the difficulty label below is
	        // appended to that.
	        try {
				puntos_oponente = GlobalBean.getDim().getRes().getString(R.string.new_game_title) + ": ";
			} catch (Exception e) {
				GlobalBean.d("Error obteniendo puntos del oponente, " + e.getMessage());
			}
			
			// Appends the label that matches the difficulty; if that lookup fails the whole text
			// becomes "10", "20" or "30". Other values keep only the title.
			switch (difficulty) {
			case TableroOfflineActivity.DIFFICULTY_EASY:
				try {
					puntos_oponente += GlobalBean.getDim().getRes().getString(R.string.easy_label);
				} catch (Exception e) {
					GlobalBean.d("Error obteniendo puntos del oponente, " + e.getMessage());
					puntos_oponente = "10";
				}
				break;
			case TableroOfflineActivity.DIFFICULTY_MEDIUM:
				try {
					puntos_oponente += GlobalBean.getDim().getRes().getString(R.string.medium_label);
				} catch (Exception e) {
					GlobalBean.d("Error obteniendo puntos del oponente, " + e.getMessage());
					puntos_oponente = "20";
				}
				break;
			case TableroOfflineActivity.DIFFICULTY_HARD:
				try {
					puntos_oponente += GlobalBean.getDim().getRes().getString(R.string.hard_label);
				} catch (Exception e) {
					GlobalBean.d("Error obteniendo puntos del oponente, " + e.getMessage());
					puntos_oponente = "30";
				}
				break;

			default:
				break;
			}
	        
	        //Center text
	        nombre_jugador.setText(puntos_oponente);
	        informacion.setText(dim.getRes().getString(R.string.paa_presshere));
	        jugada.setText("");
	        //Izq top text
	        restante.setText("");
	        //Square bottom left text
	        tiempomovimiento.setVisibility(View.VISIBLE);
	        tiempomovimiento.setTextColor(Color.RED);
	        // With PUNTUA "false" and ASISTIR "1" this reads "TM: N/A (NP) (1)".
	        tiempomovimiento.setText("TM: " + "N/A" + puntua + asistir);
        }
     
        return vi;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String, String> item = (HashMap<String, String>) getItem(position);

        // The placeholder row returns result code 1 with an empty intent and closes the host,
        // leaving the caller to act on it.
        if (item.get("ID_PARTIDA").trim().equals("EMPTY")){
        	Intent intent =  new Intent();
        	((PartidasAbiertasActivity)activity).setResult(1,intent);
        	((PartidasAbiertasActivity)activity).finish();
        }else{
        	//Iniciamos la nueva actividad en la partida seleccionada
        	Intent intent =  new Intent(((PartidasOfflineActivity)activity),TableroOfflineActivity.class);
        	// The row's difficulty is passed on. Mode 1 is below 5, so TableroOfflineActivity sets
        	// up a single round.
        	intent.putExtra(TableroOfflineActivity.KEY_DIFFICULTY, Integer.valueOf(item.get("ID_PARTIDA")));
        	intent.putExtra(TableroOfflineActivity.KEY_MODE, 1);
        	intent.putExtra(TableroOfflineActivity.KEY_ASISTIR, item.get("ASISTIR"));
			((PartidasOfflineActivity)activity).startActivity(intent);                        	
        }
		
	}
}
