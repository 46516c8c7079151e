/*
 * Binds a list of game tables, each a string map, to rows showing up to four seats with name,
 * points, flag, rank category and photo, plus the signed-in user's result or move time and an
 * unread-message badge. A tap on a row opens game creation, starts a random game, opens the board,
 * or shows a popup whose options depend on whether and where the user is seated. A popup choice
 * posts a request through JSONAsyncTask with this adapter as listener, and notifyAsyncTaskMessage
 * handles the reply by code: it shows dialogs, adjusts the coin balance and asks MentirosoActivity
 * to refresh the list. Several paths cast the activity to MentirosoActivity.
 */
package org.drademex.mentiroso.util.listview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.drademex.mentiroso.Dimension;
import org.drademex.mentiroso.MentirosoActivity;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.login.UsuarioBean;
import org.drademex.mentiroso.tablero.Partida;
import org.drademex.mentiroso.tienda.TiendaActivity;
import org.drademex.mentiroso.util.ConnectionException;
import org.drademex.mentiroso.util.FacebookUtil;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.ImageUtil;
import org.drademex.mentiroso.util.JSONAsyncTask;
import org.drademex.mentiroso.util.JSONAsyncTaskMessage;
import org.drademex.mentiroso.util.OnAsyncTaskMessage;
import org.drademex.mentiroso.util.StringUtil;
import org.drademex.mentiroso.util.manager.AdManager;
import org.drademex.mentiroso.util.manager.CategoriaManager;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.drademex.mentiroso.util.manager.ConnectionManager;
import org.drademex.mentiroso.util.manager.FlagManager;
import org.drademex.mentiroso.util.thread.ErrorBean;
import org.drademex.mentiroso.util.thread.ErrorHilo;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Acts as list adapter, row click listener and async reply listener at once; onItemClick reads
 * rows from this adapter's own data by position, so it expects to be the click listener of the
 * list it feeds.
 */
public class MesasAbiertasAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,OnAsyncTaskMessage {

    private Activity activity;
    /**
     * Kept by reference, so changes the caller makes to the list show up after
     * notifyDataSetChanged; an entry may be null or carry VACIO=TRUE, and both are drawn as the
     * empty placeholder row.
     */
    private List<HashMap<String, String>> data;
    /**
     * Static, so it is shared by every instance and replaced by each constructor call.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader; 
    /**
     * Source of the Resources used for the result and expired texts in getView; res below comes
     * from the activity and serves the other strings.
     */
    public Dimension dim;
    private Resources res;
    
    public MesasAbiertasAdapter(Activity a, List<HashMap<String, String>> d,Dimension dim) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
        this.dim = dim;
        res=activity.getResources();
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * The id is just the position, so ids do not stay with a table when the list changes.
     */
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Chooses one of three photo sources. A profile id other than null, "0" or "null" loads the
     * profile image at the base URL plus /p/ and the id. A profile id of "0" loads the Facebook
     * square picture for idF, or for id "0" when idF is null or "0". A null or "null" profile id
     * shows the bundled placeholder. Example: idP="0", idF="123" loads the Facebook picture for
     * 123.
     */
    public void pintaImagen(String idP,String idF,ImageView img){
    	if(idP!=null && !"0".equals(idP) && !"null".equals(idP)){
			imageLoader.DisplayImage(GlobalBean.getUrlImagenesPerfil()+"/p/"+idP, img);
		}else if(idP!=null && !"null".equals(idP)){
			if(idF!=null && !"0".equals(idF))
				imageLoader.DisplayImage(FacebookUtil.getUrlById(idF, "square"), img);
			else
				imageLoader.DisplayImage(FacebookUtil.getUrlById("0", "square"), img);			
		}else{
			img.setImageResource(R.drawable.no_user_image_des);
		}
    }
    
    /** Determina la posicion (1-4) de un jugador en una partida, 0 si no esta.
     */
    public int getPosicionById(int id,HashMap part){
    	// Compared as text because the row stores every value as a string; user 57 matches only if
    	// ID_JUGADOR_n is exactly "57".
    	String strId=""+id;
    	
    	return (strId.equals(part.get("ID_JUGADOR_1")))?1:(strId.equals(part.get("ID_JUGADOR_2")))?2:(strId.equals(part.get("ID_JUGADOR_3")))?3:(strId.equals(part.get("ID_JUGADOR_4")))?4:0;
    }
    
    /**
     * Maps the 1-based seat from getPosicionById to its PUNT_OBT_n value; position 0, for a user
     * who is not seated, yields 0 points.
     */
    public int getPuntosObtenidosByPos(int pos,HashMap part){
    	return (pos==1)?StringUtil.parseInt((String) part.get("PUNT_OBT_1")):(pos==2)?StringUtil.parseInt((String) part.get("PUNT_OBT_2")):(pos==3)?StringUtil.parseInt((String) part.get("PUNT_OBT_3")):(pos==4)?StringUtil.parseInt((String) part.get("PUNT_OBT_4")):0;
    }
    
    /**
     * Returns ESTADOJUGADOR_n for seats 1 to 4 and an empty string for any other position, so the
     * equals checks in getView are false for a user who is not seated; a missing key for a real
     * seat yields null.
     */
    public String getEstadoByPos(int pos,HashMap part){
    	return (pos==1)?(String) part.get("ESTADOJUGADOR_1"):(pos==2)?(String) part.get("ESTADOJUGADOR_2"):(pos==3)?(String) part.get("ESTADOJUGADOR_3"):(pos==4)?(String) part.get("ESTADOJUGADOR_4"):"";
    }
    
    /**
     * Every visibility is set on each bind, because a recycled convertView keeps what the previous
     * row left, such as a LIBRE seat's hidden flag.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.mesasabiertas_row, null);

        TextView tipoMesa    	= (TextView)vi.findViewById(R.id.txt_publica); // tipo mesa
        TextView tiempoMovimiento  	= (TextView)vi.findViewById(R.id.txt_movimientos); //tiempo movimientos
        
        TextView nombreJ1		= (TextView)vi.findViewById(R.id.txt_jug1_nombre); // nombre jugador 1
        TextView nombreJ2		= (TextView)vi.findViewById(R.id.txt_jug2_nombre); // nombre jugador 2
        TextView nombreJ3		= (TextView)vi.findViewById(R.id.txt_jug3_nombre); // nombre jugador 3
        TextView nombreJ4		= (TextView)vi.findViewById(R.id.txt_jug4_nombre); // nombre jugador 4
        
        TextView puntosJ1		= (TextView)vi.findViewById(R.id.txt_jug1_elo); // puntos jugador 1
        TextView puntosJ2		= (TextView)vi.findViewById(R.id.txt_jug2_elo); // puntos jugador 2
        TextView puntosJ3		= (TextView)vi.findViewById(R.id.txt_jug3_elo); // puntos jugador 3
        TextView puntosJ4		= (TextView)vi.findViewById(R.id.txt_jug4_elo); // puntos jugador 4

        ImageView flagJ1 		= (ImageView)vi.findViewById(R.id.img_flg1);    // bandera jugador 1
        ImageView flagJ2 		= (ImageView)vi.findViewById(R.id.img_flg2);    // bandera jugador 2
        ImageView flagJ3 		= (ImageView)vi.findViewById(R.id.img_flg3);    // bandera jugador 3
        ImageView flagJ4 		= (ImageView)vi.findViewById(R.id.img_flg4);    // bandera jugador 4
        
        
        ImageView imgCategoriaJ1 = (ImageView)vi.findViewById(R.id.icono_categoria1);
        ImageView imgCategoriaJ2 = (ImageView)vi.findViewById(R.id.icono_categoria2);
        ImageView imgCategoriaJ3 = (ImageView)vi.findViewById(R.id.icono_categoria3);
        ImageView imgCategoriaJ4 = (ImageView)vi.findViewById(R.id.icono_categoria4);
        
        TextView txtCategoriaJ1 = (TextView)vi.findViewById(R.id.txt_categoria1);
        TextView txtCategoriaJ2 = (TextView)vi.findViewById(R.id.txt_categoria2);
        TextView txtCategoriaJ3 = (TextView)vi.findViewById(R.id.txt_categoria3);
        TextView txtCategoriaJ4 = (TextView)vi.findViewById(R.id.txt_categoria4);
        
        TextView txtResultado	= (TextView)vi.findViewById(R.id.txt_resultado); // resultado final de la partida
        ImageView imgJ1 		= (ImageView)vi.findViewById(R.id.img_jug1);    // foto jugador 1
        ImageView imgJ2			= (ImageView)vi.findViewById(R.id.img_jug2);    // foto jugador 2
        ImageView imgJ3 		= (ImageView)vi.findViewById(R.id.img_jug3);    // foto jugador 3
        ImageView imgJ4 		= (ImageView)vi.findViewById(R.id.img_jug4);    // foto jugador 4
        LinearLayout lay0 		= (LinearLayout)vi.findViewById(R.id.lay_0); 	// Linearlayout fila vacia
        LinearLayout lay1 		= (LinearLayout)vi.findViewById(R.id.lay_1); 	// Linearlayout datos partida
        LinearLayout lay2 		= (LinearLayout)vi.findViewById(R.id.lay_2); 	// Linearlayout datos partida
        LinearLayout layres  		= (LinearLayout)vi.findViewById(R.id.lay_resultado);  // Linearlayout resultado partida
        
        RelativeLayout rel1 =(RelativeLayout)vi.findViewById(R.id.rel_1);
        RelativeLayout rel2 =(RelativeLayout)vi.findViewById(R.id.rel_2);
        RelativeLayout rel3 =(RelativeLayout)vi.findViewById(R.id.rel_3);
        RelativeLayout rel4 =(RelativeLayout)vi.findViewById(R.id.rel_4);
        
        HashMap<String,String> partida = data.get(position);

       // Null entries and entries with VACIO=TRUE skip all of this and fall to the placeholder
       // branch further down.
       if(partida!=null && !"TRUE".equals(partida.get("VACIO"))){
    	   lay0.setVisibility(View.GONE);
    	   lay1.setVisibility(View.VISIBLE);
    	   lay2.setVisibility(View.VISIBLE);
    	   
    	   tipoMesa.setVisibility(View.VISIBLE);
    	   tiempoMovimiento.setVisibility(View.VISIBLE);
           
           // JUGADORES picks the layout: 3 shows rel1 to rel3 and keeps rel4's space as INVISIBLE,
           // 4 shows all four, and 2 removes the lay2 block; the rel views are set only for 3 and
           // 4.
           int jugadores=StringUtil.parseInt(partida.get("JUGADORES")); 
           
           if(jugadores==3){
        	   rel1.setVisibility(View.VISIBLE);
               rel2.setVisibility(View.VISIBLE);
               rel3.setVisibility(View.VISIBLE);
               rel4.setVisibility(View.INVISIBLE);
           }else if(jugadores==4){
        	   rel1.setVisibility(View.VISIBLE);
               rel2.setVisibility(View.VISIBLE);
               rel3.setVisibility(View.VISIBLE);
               rel4.setVisibility(View.VISIBLE);
           }else{
	           if(jugadores==2){
	        	   lay2.setVisibility(View.GONE);
	           }
           }

           /* Obtenemos el resultado para el jugador de la partida */
           int estado=StringUtil.parseInt(partida.get("ESTADO"));
           // getPosicionById returns 1 to 4, or 0 when the signed-in user is not at this table;
           // that 0 makes the result lookups give 0 points and an empty state.
           int posJugador=this.getPosicionById(GlobalBean.getUsuario().getId(), partida);
           String estadoJug=getEstadoByPos(posJugador,partida);
           
           // ESTADO 0 or 3 shows the result line. Any positive PUNT_OBT value is shown as a win,
           // and zero or negative values are printed as they are, so -12 gives the lost text
           // followed by -12. With ESTADO 3 every non-positive case uses the expired text,
           // whatever the player state.
           if(estado==0 || estado==3){
        	   layres.setVisibility(View.VISIBLE);
        	   int puntosObtenidos=getPuntosObtenidosByPos(posJugador,partida);
        	   if(puntosObtenidos>0){
        		   txtResultado.setText(dim.getRes().getString(R.string.ganaste) + puntosObtenidos + " " + dim.getRes().getString(R.string.ta_puntos));
        	   }else{
        		   if(estado==0){
        			   // For ESTADO 0 the loss text follows the player state: EXPIRED, RENDIDO, or
        			   // any other value.
        			   if(estadoJug.equals("EXPIRED")){
        				   txtResultado.setText("¡" + dim.getRes().getString(R.string.la_expired) + "! "+ dim.getRes().getString(R.string.pierdes) + " " + puntosObtenidos + " " + dim.getRes().getString(R.string.ta_puntos));
        			   }else{
        				   if(estadoJug.equals("RENDIDO"))
        					   txtResultado.setText(dim.getRes().getString(R.string.pierdes_rendido) + " " + puntosObtenidos + " " + dim.getRes().getString(R.string.ta_puntos));
        				   else
        					   txtResultado.setText(dim.getRes().getString(R.string.perdiste) + " " + puntosObtenidos + " " + dim.getRes().getString(R.string.ta_puntos));
        			   }
        		   }else{
        			   // RÉPLICA
        			   txtResultado.setText("¡" + dim.getRes().getString(R.string.la_expired) + "! "+ dim.getRes().getString(R.string.pierdes) + " " + puntosObtenidos + " " + dim.getRes().getString(R.string.ta_puntos));
        		   }
        	   }
           }else{
        	   // NO ESTA ACABADA
        	   layres.setVisibility(View.GONE);
           }
           
           // Parsed once, then printed and reused below to pick each seat's category icon and
           // category name.
           int iPuntosJ1=StringUtil.parseInt(partida.get("PUNTOS_JUGADOR_1")); 
           int iPuntosJ2=StringUtil.parseInt(partida.get("PUNTOS_JUGADOR_2"));
           int iPuntosJ3=StringUtil.parseInt(partida.get("PUNTOS_JUGADOR_3"));
           int iPuntosJ4=StringUtil.parseInt(partida.get("PUNTOS_JUGADOR_4"));
           
           puntosJ1.setText(iPuntosJ1+"");
           puntosJ2.setText(iPuntosJ2+"");
           puntosJ3.setText(iPuntosJ3+"");
           puntosJ4.setText(iPuntosJ4+"");
           
           // Names are shortened by StringUtil.recorta with a limit of 18 before they are shown
           // and before the free-seat checks below.
           String strNombreJ1=StringUtil.recorta(partida.get("NOMBRE_JUGADOR_1"),18);
           String strNombreJ2=StringUtil.recorta(partida.get("NOMBRE_JUGADOR_2"),18);
           String strNombreJ3=StringUtil.recorta(partida.get("NOMBRE_JUGADOR_3"),18);
           String strNombreJ4=StringUtil.recorta(partida.get("NOMBRE_JUGADOR_4"),18);
           
           // A seat whose shortened name is the text "null" or "NO EXISTE" is shown as LIBRE with
           // its points, category and flag removed; seats 2 to 4 repeat the same rule.
           if(!"null".equals(strNombreJ1) && !"NO EXISTE".equals(strNombreJ1)){
        	   nombreJ1.setText(strNombreJ1);
        	   puntosJ1.setVisibility(View.VISIBLE);
        	   
        	   imgCategoriaJ1.setVisibility(View.VISIBLE);
        	   flagJ1.setVisibility(View.VISIBLE);
        	   txtCategoriaJ1.setVisibility(View.VISIBLE);
           }else{
        	   nombreJ1.setText("LIBRE");
        	   puntosJ1.setVisibility(View.GONE);
        	   
        	   imgCategoriaJ1.setVisibility(View.GONE);
        	   flagJ1.setVisibility(View.GONE);
        	   txtCategoriaJ1.setVisibility(View.GONE);
           }
           if(!"null".equals(strNombreJ2) && !"NO EXISTE".equals(strNombreJ2)){
        	   nombreJ2.setText(strNombreJ2);
        	   puntosJ2.setVisibility(View.VISIBLE);
        	   
        	   imgCategoriaJ2.setVisibility(View.VISIBLE);
        	   flagJ2.setVisibility(View.VISIBLE);
        	   txtCategoriaJ2.setVisibility(View.VISIBLE);
           }else{
        	   nombreJ2.setText("LIBRE");
        	   puntosJ2.setVisibility(View.GONE);
        	   
        	   imgCategoriaJ2.setVisibility(View.GONE);
        	   flagJ2.setVisibility(View.GONE);
        	   txtCategoriaJ2.setVisibility(View.GONE);
           }
           if(!"null".equals(strNombreJ3) && !"NO EXISTE".equals(strNombreJ3)){
        	   nombreJ3.setText(strNombreJ3);
        	   puntosJ3.setVisibility(View.VISIBLE);
        	   
        	   imgCategoriaJ3.setVisibility(View.VISIBLE);
        	   flagJ3.setVisibility(View.VISIBLE);
        	   txtCategoriaJ3.setVisibility(View.VISIBLE);
           }else{
        	   nombreJ3.setText("LIBRE");
        	   puntosJ3.setVisibility(View.GONE);
        	   
        	   imgCategoriaJ3.setVisibility(View.GONE);
        	   flagJ3.setVisibility(View.GONE);
        	   txtCategoriaJ3.setVisibility(View.GONE);
           }
           if(!"null".equals(strNombreJ4) && !"NO EXISTE".equals(strNombreJ4)){
        	   nombreJ4.setText(strNombreJ4);
        	   puntosJ4.setVisibility(View.VISIBLE);
        	   
        	   imgCategoriaJ4.setVisibility(View.VISIBLE);
        	   flagJ4.setVisibility(View.VISIBLE);
        	   txtCategoriaJ4.setVisibility(View.VISIBLE);
           }else{
        	   nombreJ4.setText("LIBRE");
        	   puntosJ4.setVisibility(View.GONE);

        	   imgCategoriaJ4.setVisibility(View.GONE);
        	   flagJ4.setVisibility(View.GONE);
        	   txtCategoriaJ4.setVisibility(View.GONE);
           }
           
           // Flags and categories are set for every seat, LIBRE ones included, whose views are
           // GONE and so show nothing.
           flagJ1.setImageResource(FlagManager.getFlag(partida.get("COD_PAIS_1")));
           flagJ2.setImageResource(FlagManager.getFlag(partida.get("COD_PAIS_2")));
           flagJ3.setImageResource(FlagManager.getFlag(partida.get("COD_PAIS_3")));
           flagJ4.setImageResource(FlagManager.getFlag(partida.get("COD_PAIS_4")));
           
           imgCategoriaJ1.setImageResource(CategoriaManager.getCodigoCategoria(iPuntosJ1));
           imgCategoriaJ2.setImageResource(CategoriaManager.getCodigoCategoria(iPuntosJ2));
           imgCategoriaJ3.setImageResource(CategoriaManager.getCodigoCategoria(iPuntosJ3));
           imgCategoriaJ4.setImageResource(CategoriaManager.getCodigoCategoria(iPuntosJ4));
           
           txtCategoriaJ1.setText(activity.getString(CategoriaManager.getNombreCategoria(iPuntosJ1)));
           txtCategoriaJ2.setText(activity.getString(CategoriaManager.getNombreCategoria(iPuntosJ2)));
           txtCategoriaJ3.setText(activity.getString(CategoriaManager.getNombreCategoria(iPuntosJ3)));
           txtCategoriaJ4.setText(activity.getString(CategoriaManager.getNombreCategoria(iPuntosJ4)));
           
           // The ids are passed unchanged to pintaImagen, which picks profile image, Facebook
           // picture or placeholder for each seat.
           String idF1=partida.get("ID_FACEBOOK_J1");
           String idF2=partida.get("ID_FACEBOOK_J2");
           String idF3=partida.get("ID_FACEBOOK_J3");
           String idF4=partida.get("ID_FACEBOOK_J4");
           
           String idP1=partida.get("ID_PERFIL_J1");
           String idP2=partida.get("ID_PERFIL_J2");
           String idP3=partida.get("ID_PERFIL_J3");
           String idP4=partida.get("ID_PERFIL_J4");
           
           pintaImagen(idP1,idF1,imgJ1);
           pintaImagen(idP2,idF2,imgJ2);
           pintaImagen(idP3,idF3,imgJ3);
           pintaImagen(idP4,idF4,imgJ4);
           
           // Computed for every non-empty row but shown only in the ESTADO 2 and fallback
           // branches; Integer.valueOf throws unless TIEMPO_MOVIMIENTO holds a plain integer.
           String tiempoRestante=GlobalBean.formateaHorasCortas(Integer.valueOf(partida.get("TIEMPO_MOVIMIENTO").toString()));
           
          // The else further down belongs to this if, not to the EXPIRED check. ESTADO 2 shows
          // expired, surrendered or the remaining time by player state; ESTADO 0 or 3 shows how
          // long ago LAST_UPDATE_1 was; any other state shows the move time with a TM prefix.
          if(estado==2)
        	  if(estadoJug.equals("EXPIRED")){
        		  tiempoMovimiento.setText( dim.getRes().getString(R.string.la_expired));
        	  }else{
        		  if(estadoJug.equals("RENDIDO")){
        			  tiempoMovimiento.setText(dim.getRes().getString(R.string.la_tehasrendido));
        		  }else{
        			  tiempoMovimiento.setText(res.getString(R.string.la_quedan) + " " + tiempoRestante);
        		  }
           }else{
        	   if(estado==0 || estado==3){
        		   // SimpleDateFormat parses in the device's default time zone.
        		   SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        		   Date dt;
					try {
						dt = fmt.parse(partida.get("LAST_UPDATE_1").toString());
						
						Date now = new Date();
	
				        // Elapsed seconds: an update 5,400,000 ms ago gives 5400, which is cast to
				        // int and passed to formateaHoras.
				        long c=(now.getTime()-dt.getTime())/1000;
				
				        tiempoMovimiento.setText(activity.getString(R.string.la_hace2) + " " + GlobalBean.formateaHoras((int)c));
					} catch (ParseException e) {
						// On a parse failure the text view keeps whatever it showed before, which
						// may come from a recycled row.
						e.printStackTrace();
					}
        	   }else{
            	   tiempoMovimiento.setText("TM: " + tiempoRestante);
        	   }
           }
           
           // Only the exact text "1" marks a private table; any other value, a missing key
           // included, is shown as public in blue.
           if("1".equals(partida.get("PRIVADA"))){
        	   tipoMesa.setText("Privada");
        	   tipoMesa.setTextColor(Color.BLACK);
           }else{
        	   tipoMesa.setText("Pública");
        	   tipoMesa.setTextColor(Color.BLUE);
           }
       }else{
    	   // Placeholder row: only lay0 stays visible.
    	   lay0.setVisibility(View.VISIBLE);
    	   lay1.setVisibility(View.GONE);
    	   lay2.setVisibility(View.GONE);
    	   layres.setVisibility(View.GONE);
    	   tipoMesa.setVisibility(View.GONE);
    	   tiempoMovimiento.setVisibility(View.GONE);
       }
       
       // This runs for empty rows too.
       int noread=StringUtil.parseInt(partida.get("NOREADMSJ"));
       
       // A new BadgeView is created on every bind that has unread messages; the badges of an
       // earlier bind of a recycled row are removed first.
       BadgeView.quitaBadges(vi.findViewById(R.id.listaitem));
       if(noread>0){
    	   // Insignia con los mensajes no leidos
    	   RelativeLayout listaitem =(RelativeLayout)vi.findViewById(R.id.listaitem);
    	   // Attached to the listaitem layout and placed at its bottom right with margins 4 and
    	   // 60.
    	   BadgeView badge = new BadgeView(activity, listaitem);
    	   badge.setText("+"+noread);
    	   badge.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
    	   badge.setBadgeMargin(4, 60);
    		
    	   // Slides the badge in from 70 pixels to the left over one second with a bounce; the
    	   // animation is handed to toggle.
    	   TranslateAnimation anim = new TranslateAnimation(-70, 0, 0, 0);
		   anim.setInterpolator(new BounceInterpolator());
    	   anim.setDuration(1000);
    	   
    	   badge.toggle(anim,null);                                                                 
       }
      return vi;
    }
    
	/**
	 * Resolves a tap: empty rows and the EMPTY2 header open game creation, the EMPTY header starts
	 * a random game, and real tables get a join, leave or delete popup or open the board. Before
	 * that choice, every other seat's player is stored in GlobalBean.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// 1 .- mirar cuantos jugadores
		HashMap<String, String>item=(HashMap<String, String>) this.getItem(position);
		
		// The null and VACIO check comes first, so the UUID lookups below run only on rows that
		// hold data.
		if(item==null || "TRUE".equals(item.get("VACIO"))){
			// Es cabecera FULL
			((MentirosoActivity)activity).openCrearPartida();
		}else{
			// UUID is trimmed before it is matched against the header markers EMPTY and EMPTY2.
			if(item.get("UUID").trim().equals("EMPTY")){
				// Es cabecera
				((MentirosoActivity)activity).creaPartidaAleatoria();
			}else{
				if(item.get("UUID").trim().equals("EMPTY2")){
					// Es cabecera
					((MentirosoActivity)activity).openCrearPartida();
				}else{
		
					/*
					 * PRIMERO MIRAMOS LA POSICION DEL JUGADOR
					 */
					int NUM_JUG=Integer.valueOf(item.get("JUGADORES"));
					
					// A 0-based index into lista_usu, unlike the 1-based seat from
					// getPosicionById; it stays -1 when the user is not seated, and index 0 is the
					// creator's seat.
					int pos=-1;
					// Sized by JUGADORES; seats 1 and 2 are always filled, and seats 3 and 4 only
					// when the table has that many players, so every index below NUM_JUG is set
					// before the loops read it.
					UsuarioBean[] lista_usu=new UsuarioBean[NUM_JUG];
					
					// Only id, name, country, Facebook id and profile id come from the row; the
					// other constructor arguments are fixed values.
					lista_usu[0] = new UsuarioBean(Integer.valueOf(item.get("ID_JUGADOR_1")),item.get("NOMBRE_JUGADOR_1"),"","" ,null, "", item.get("COD_PAIS_1"), "", "", "", "", "", "ANGRYSTICKS", null, 0,0,item.get("ID_FACEBOOK_J1"),"",item.get("ID_PERFIL_J1"));
					lista_usu[1] = new UsuarioBean(Integer.valueOf(item.get("ID_JUGADOR_2")),item.get("NOMBRE_JUGADOR_2"),"","" ,null, "", item.get("COD_PAIS_2"), "", "", "", "", "", "ANGRYSTICKS", null, 0,0,item.get("ID_FACEBOOK_J2"),"",item.get("ID_PERFIL_J2"));
					if(NUM_JUG>2){
					lista_usu[2] = new UsuarioBean(Integer.valueOf(item.get("ID_JUGADOR_3")),item.get("NOMBRE_JUGADOR_3"),"","" ,null, "", item.get("COD_PAIS_3"), "", "", "", "", "", "ANGRYSTICKS", null, 0,0,item.get("ID_FACEBOOK_J3"),"",item.get("ID_PERFIL_J3"));
					}
					if(NUM_JUG>3){
					lista_usu[3] = new UsuarioBean(Integer.valueOf(item.get("ID_JUGADOR_4")),item.get("NOMBRE_JUGADOR_4"),"","" ,null, "", item.get("COD_PAIS_4"), "", "", "", "", "", "ANGRYSTICKS", null, 0,0,item.get("ID_FACEBOOK_J4"),"",item.get("ID_PERFIL_J4"));
					}
					// Numeric id comparison, and the first matching seat is kept.
					for (int i = 0; i < NUM_JUG; i++) {
						if(lista_usu[i].getId()==GlobalBean.getUsuario().getId()){
							pos=i;
							break;
						}
					}
					
					
					// Counts seats whose raw name is NO EXISTE; huecosLibres equal to NUM_JUG-1
					// below means the user sits alone.
					int huecosLibres=0;
					/*
					 * RELLENAMOS LOS USUARIOS CON EL CONTRARIO PRIMERO
					 */
					for (int i = 0; i < NUM_JUG; i++) {
						if("NO EXISTE".equals(lista_usu[i].getNombre())){
							huecosLibres++;
						}
						
						// Each other seat's offset i-pos is mapped by Partida.transformaPos to a
						// GlobalBean slot, and slot 0 is skipped. Example: a user at index 2 of 4
						// gives offsets -2, -1 and 1; a user who is not seated (pos -1) gives
						// offsets 1 to NUM_JUG.
						if(i!=pos){
							int target=i-pos;
							int posI=Partida.transformaPos(target, NUM_JUG);
	
							if(posI==0)
								continue;
							else
								GlobalBean.setUsuario(posI, lista_usu[i]);
						}
					}

					/*
					 *
					 *  TENEMOS QUE MIRAR LAS DISTINTAS OPCIONES DE DESPLEGABLE
					 *  - SOY CREADOR (eliminar)
					 *  - SOY INVITADO (quitar)
					 *  - NO ESTOY (apuntar)
					 *
					 */
					
					if(Integer.valueOf(item.get("ESTADO"))==7 && pos==-1){
						// opcion Unirse partida
						NewQuickActionApuntarseQuitarEliminar(true,false,false,position,view,item.get("UUID"));
					}else{
						// For ESTADO 7 the popup offers join when the user is not seated (the test
						// above), and delete when the user is at index 0, alone, on a private
						// table (PRIVADA 1). It offers leave at index 0 alone on a public table,
						// at index 0 with others, or at any later index.
						if(Integer.valueOf(item.get("ESTADO"))==7 && pos==0 && huecosLibres==NUM_JUG-1 && Integer.valueOf(item.get("PRIVADA"))==1){
							// CREADOR
							NewQuickActionApuntarseQuitarEliminar(false,false,true,position,view,item.get("UUID"));
						}else{
							if(Integer.valueOf(item.get("ESTADO"))==7 && pos==0 && huecosLibres==NUM_JUG-1 && Integer.valueOf(item.get("PRIVADA"))==0){
								// CREADOR
								NewQuickActionApuntarseQuitarEliminar(false,true,false,position,view,item.get("UUID"));
							}else{
								if(Integer.valueOf(item.get("ESTADO"))==7 && pos==0 && huecosLibres<NUM_JUG-1){
									// CREADOR
									NewQuickActionApuntarseQuitarEliminar(false,true,false,position,view,item.get("UUID"));
								}else{
									if(Integer.valueOf(item.get("ESTADO"))==7 && pos>0){
										// INVITADO
										NewQuickActionApuntarseQuitarEliminar(false,true,false,position,view,item.get("UUID"));
									}else{
										
										// Reached for any ESTADO other than 7, and for ESTADO 7
										// cases not matched above, such as a lone creator with a
										// PRIVADA value other than 0 or 1.
										ImageUtil.openTablero(activity, item.get("UUID"), NUM_JUG);
									}
								}
							}
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * A quickaction with the various elements
	 */
	private void NewQuickAction(int position,View view,String id_partida) {
		
		
		// A two-item popup: id 1 is accept and id 2 is reject.
		ActionItem acceptItem 	= new ActionItem(1, res.getString(R.string.user_accept_label), activity.getResources().getDrawable(R.drawable.menu_ok));
		ActionItem addItem 	= new ActionItem(2, res.getString(R.string.la_rechazar), activity.getResources().getDrawable(R.drawable.menu_cancel));

		final QuickAction mQuickAction 	= new QuickAction(activity);
		
		mQuickAction.addActionItem(acceptItem);
		mQuickAction.addActionItem(addItem);

		//setup the action item click listener
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction quickAction, int pos, int actionId) {
				// The listener only looks up the chosen item by its index; the dismiss listener
				// has an empty body.
				ActionItem actionItem = quickAction.getActionItem(pos);
			}
		});

		mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {			
			@Override
			public void onDismiss() {

			}
		});

		mQuickAction.show(view);
	}
	
	/**
	 * A quickaction with the various elements
	 */
	private void NewQuickActionApuntarseQuitarEliminar(boolean apuntarse,boolean quitar, boolean eliminar,int position,View view,final String id_partida) {

		// Ids 1, 2 and 3 mean delete, leave and join; the same id later goes to JSONAsyncTask as
		// its code, and notifyAsyncTaskMessage switches on it. Each call in onItemClick sets
		// exactly one flag, so the popup holds one item.
		ActionItem addItemEliminar 	= new ActionItem(1, res.getString(R.string.la_eliminar), activity.getResources().getDrawable(R.drawable.menu_cancel));
		ActionItem addItemQuitar 	= new ActionItem(2, res.getString(R.string.la_quitar), activity.getResources().getDrawable(R.drawable.menu_quitar));
		ActionItem addItemUnirse 	= new ActionItem(3, res.getString(R.string.la_unir), activity.getResources().getDrawable(R.drawable.menu_ok));

		final QuickAction mQuickAction 	= new QuickAction(activity);
		
		if(eliminar)
			mQuickAction.addActionItem(addItemEliminar);
		if(quitar)
			mQuickAction.addActionItem(addItemQuitar);
		if(apuntarse)
			mQuickAction.addActionItem(addItemUnirse);
		
		
		//setup the action item click listener
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction quickAction, int pos, int actionId) {
				// Change configuration
                ConfiguracionManager cm=new ConfiguracionManager(activity);
                // Runs for any chosen item, before the request is built.
                cm.setInscrito(1);
                
            	// Fields shared by all three actions: table UUID, user id, token, email and a YES
            	// or NO showAds flag from AdManager; ACTION is added per item.
            	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

 				params.add(new BasicNameValuePair ("PARTIDA", 	id_partida));
 				
 				params.add(new BasicNameValuePair ("ID", 		Integer.toString(GlobalBean.getUsuario().getId())));
	 			params.add(new BasicNameValuePair ("token", 	GlobalBean.getUsuario().getToken()));
	 			params.add(new BasicNameValuePair ("email",		GlobalBean.getUsuario().getEmail()));
	 			if(AdManager.isShowingAds()){
	 				params.add(new BasicNameValuePair ("showAds","YES"));
	 			}else{
	 				params.add(new BasicNameValuePair ("showAds","NO"));
	 			}
                
				// actionId 1 sends ACTION 15, 2 sends ACTION 16 and 3 sends ACTION 8. Each task
				// gets actionId as its code and this adapter as listener, and runs with the table
				// UUID.
				if (actionId == 1) {
	            	params.add(new BasicNameValuePair ("ACTION", "15"));
	     			JSONAsyncTask jsonTaskEliminar	= new JSONAsyncTask (activity, null, GlobalBean.getUriGameServlet(), actionId, params);
	     			jsonTaskEliminar.setOnMessageListener(MesasAbiertasAdapter.this);
	     			jsonTaskEliminar.execute(id_partida);
	                
				}else if (actionId == 2) {
	            	params.add(new BasicNameValuePair ("ACTION", "16"));
	     			JSONAsyncTask jsonTaskQuitar	= new JSONAsyncTask (activity, null, GlobalBean.getUriGameServlet(),actionId, params);
	     			jsonTaskQuitar.setOnMessageListener(MesasAbiertasAdapter.this);
	     			jsonTaskQuitar.execute(id_partida);
				}else if(actionId == 3){
	            	params.add(new BasicNameValuePair ("ACTION", "8"));
	     			JSONAsyncTask jsonTaskUnir	= new JSONAsyncTask (activity, null, GlobalBean.getUriGameServlet(),actionId, params);
	     			jsonTaskUnir.setOnMessageListener(MesasAbiertasAdapter.this);
	     			jsonTaskUnir.execute(id_partida);
				}
				
			}
		});

		mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {			
			@Override
			public void onDismiss() {

			}
		});

		mQuickAction.show(view);
	}
	
	/**
	 * Handles replies to the popup requests. A null message or null JSON shows a toast and
	 * refreshes the list only for code 0; a JSON reply is processed only for codes 1 to 3, and
	 * other codes are ignored.
	 */
	@Override
	public void notifyAsyncTaskMessage(JSONAsyncTaskMessage msg) {

		if(msg==null || msg.getJson() == null){
			Toast.makeText(activity, "Error obteniendo datos", Toast.LENGTH_LONG).show();
			
			if(msg!=null && msg.getCodigo() == 0)
				((MentirosoActivity)activity).refrescaLista(false);
		}else{
			
			JSONObject jsonPpal=msg.getJson();

			try {
				
				if(msg.getCodigo() == 1 || msg.getCodigo() == 2 || msg.getCodigo() == 3){ // Acciones del desplegable
					
					// ESTADO KO selects a handled error by ESTADO_MENSAJE. NOT_SALDO offers a shop
					// button, MAX_PAR_RENDIDAS, MAX_PAR_X_USU and USER_LOCKED show notice dialogs,
					// and UNKNOWN STATE toasts and refreshes. Any other message refreshes, sends
					// an error report and toasts the reply. Any ESTADO other than KO counts as
					// success.
					String estado = (String) jsonPpal.get("ESTADO");
					
					if(estado.equals("KO")){
						String mensaje=(String)jsonPpal.get("ESTADO_MENSAJE");
						if(mensaje.equals("NOT_SALDO")){
	                        final AlertDialog alertDialog;
	                        alertDialog = new AlertDialog.Builder(activity).create();
	                        alertDialog.setTitle(activity.getString(R.string.app_name));
	                        alertDialog.setMessage(activity.getString(R.string.bil_not_coin));
	                        alertDialog.setButton2( activity.getString(R.string.tienda), new DialogInterface.OnClickListener() {
	                        	public void onClick(DialogInterface dialog, int which) {
	 	 			                // The shop button starts TiendaActivity.
	 	 			                Intent intent = new Intent(activity.getBaseContext(),TiendaActivity.class);
	 			            		activity.startActivity(intent);
	                             }
	                         });
	                        alertDialog.setIcon(R.drawable.shop);
	                        alertDialog.show();
	                        
						}else{
							if(mensaje.equals("MAX_PAR_RENDIDAS")){
		                        final AlertDialog alertDialog;
		                        alertDialog = new AlertDialog.Builder(activity).create();
		                        alertDialog.setTitle(activity.getString(R.string.app_name));
		                        alertDialog.setMessage(activity.getString(R.string.creapartida_limite_rendidas));
		                        alertDialog.setButton2( activity.getString(R.string.user_accept_label), new DialogInterface.OnClickListener() {
		                        	public void onClick(DialogInterface dialog, int which) {
		                             }
		                         });
		                        alertDialog.setIcon(R.drawable.ic_launcher);
		                        alertDialog.show();
							}else{
								if(mensaje.equals("MAX_PAR_X_USU")){
			                        final AlertDialog alertDialog;
			                        alertDialog = new AlertDialog.Builder(activity).create();
			                        alertDialog.setTitle(activity.getString(R.string.app_name));
			                        alertDialog.setMessage(activity.getString(R.string.creapartida_limite2));
			                        alertDialog.setButton2( activity.getString(R.string.user_accept_label), new DialogInterface.OnClickListener() {
			                        	public void onClick(DialogInterface dialog, int which) {
			                             }
			                         });
			                        alertDialog.setIcon(R.drawable.ic_launcher);
			                        alertDialog.show();
			                        
								}else{
									
									if (mensaje.equals("UNKNOWN STATE")) {
										Toast.makeText(activity, activity.getString(R.string.not_partida), Toast.LENGTH_LONG).show();
										((MentirosoActivity)activity).refrescaLista(false);
									}else{
										
										
										if(mensaje.equals("USER_LOCKED")){
					                        final AlertDialog alertDialog;
					                        alertDialog = new AlertDialog.Builder(activity).create();
					                        alertDialog.setTitle(activity.getString(R.string.app_name));
					                        alertDialog.setMessage(activity.getString(R.string.usuario_bloqueado));
					                        alertDialog.setButton2( activity.getString(R.string.user_accept_label), new DialogInterface.OnClickListener() {
					                        	public void onClick(DialogInterface dialog, int which) {
					                             }
					                         });
					                        alertDialog.setIcon(R.drawable.ic_launcher);
					                        alertDialog.show();
										}else{
											
											// SI NO ES NINGUN ERROR CONTROLADO, INTENTAMOS REFRESCAR LA LISTA DE PARTIDAS
											((MentirosoActivity)activity).refrescaLista(false);
											
											//Enviar error
									        ErrorHilo errMgr = new ErrorHilo(
									          new ErrorBean("REFRESCALISTA",
									                        "TABLEROVIEW",
									                        "REFRESCALISTA",
									                        "BUCLE INFINITO PARAMETROS: "+jsonPpal.toString(),
									                        Arrays.toString(Thread.currentThread().getStackTrace())));
									        // The report carries the full reply JSON and the
									        // current stack trace and runs on its own ErrorHilo
									        // thread.
									        errMgr.start();

											Toast.makeText(activity.getBaseContext(), "ERROR: "+jsonPpal, Toast.LENGTH_LONG).show();
										}
									}
									
								}
							}
						}
					}else{
						// On success, valor is the coin change passed on. Code 1 gives minus the
						// create price, code 2 minus the join price, and code 3 plus the join
						// price, with a dialog quoting that price. Example: a join price of 10
						// gives -10 for leaving and 10 for joining; only code 3 shows the dialog.
						int valor=0;
	                    final AlertDialog alertDialog;
	                    alertDialog = new AlertDialog.Builder(activity).create();
	                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	                    	public void onClick(DialogInterface dialog, int which) {
	
	                         }
	                     });

                        switch(msg.getCodigo()){
                        	case 1: // Eliminar partida
                        		valor=GlobalBean.getPrecioCreaPartida()*-1;
                        		break;
                        	case 2: // Quitarse de la partida
                        		valor=GlobalBean.getPrecioApuntaPartida()*-1;
                        		break;
                        	case 3: // Apuntado partida
                        		
                        		valor=GlobalBean.getPrecioApuntaPartida();
                        		
        	                    String creapartida_exito;
        	                    creapartida_exito=res.getString(R.string.text_apuntado_game)+"\n\n"+res.getString(R.string.bil_coste)+" "+GlobalBean.getPrecioApuntaPartida()+" "+res.getString(R.string.bil_coin)+"s";
        	                    alertDialog.setMessage(creapartida_exito);
        	                    alertDialog.show();
                        		
                        		
                        		break;
                        }
                        
                        
                        
                        //decrementamos el saldo
                        if(GlobalBean.getUsuario().getBilling().isBilling()){
	                        // The balance changes only when billing is on; the list is refreshed
	                        // either way.
	                        GlobalBean.getUsuario().getBilling().decrementaCoins(valor);
                        }
                        ((MentirosoActivity)activity).refrescaLista(false);
					}

				}
			} catch (Exception e) {
				// Any exception ends here with a toast and no refresh, for example a reply whose
				// ESTADO or ESTADO_MENSAJE is missing or not a string.
				e.printStackTrace();
				
				
	        	Toast.makeText(activity, "Error refrescando partida", Toast.LENGTH_LONG).show();
			}

		}


	}
    
    /**
     * Posts a delete request (ACTION 15) straight through ConnectionManager while a progress
     * dialog shows; the table UUID is the first execute argument.
     */
    private class eliminarPartidaTask extends
		   AsyncTask<String, Integer, String> {

		ProgressDialog pg;

		protected void onPreExecute() {
			GlobalBean.d(" eliminarPartidaTask Lanza onPreExecute");
			pg = new ProgressDialog(activity);
			pg.setMessage(res.getString(R.string.text_loading));
			pg.show();
	    }		
		
		
		@Override
		protected String doInBackground(String... response) {
			GlobalBean.d("eliminarPartidaTask Lanza doInBackground");
			
			ConnectionManager cm = new ConnectionManager(activity);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			
			params.add(new BasicNameValuePair ("ACTION", "15"));

			params.add(new BasicNameValuePair ("PARTIDA", 	response[0]));

			params.add(new BasicNameValuePair ("ID", 		Integer.toString(GlobalBean.getUsuario().getId())));
 			params.add(new BasicNameValuePair ("token", 	GlobalBean.getUsuario().getToken()));
 			params.add(new BasicNameValuePair ("email",		GlobalBean.getUsuario().getEmail()));

			// Starts as an empty string, so a ConnectionException returns empty text, not null.
			String ret = new String();

			try {

				ret = cm.postData(GlobalBean.getUriGameServlet(), params);

			} catch (ConnectionException e) {
			    pg.dismiss();
			}

			return ret;
		}

		protected void onPostExecute(String ret) {
			if(ret!=null){
				GlobalBean.d("eliminarPartidaTask Lanza onPostExecute:" + ret);
				
				// The reply is split on |. Either value of the first field refreshes the list, and
				// the dialog is dismissed only when ret is not null.
				String[] resultados = ret.split("\\|");
				
				if(!resultados[0].trim().equals("OK")){
					((MentirosoActivity)activity).refrescaLista(false);
				}else{
					((MentirosoActivity)activity).refrescaLista(false);
				}
				
			    pg.dismiss();
			}
		}
    }
}
