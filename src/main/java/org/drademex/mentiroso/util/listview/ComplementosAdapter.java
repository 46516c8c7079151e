/*
 * Backs a shop list of ComplementoBean items: getView fills each row with price, image, and a
 * title and description chosen by the item's tag, and onItemClick handles purchases. A tap
 * compares the price with the user's coins from GlobalBean. It then shows a not-enough-balance
 * dialog, opens CrearPartidaOfflineActivity, or asks for confirmation. Confirming runs
 * ConsumeTask, which posts a CONSUME request to the shop servlet off the main thread. On an OK
 * reply the item is recorded in the user's billing and the balance view of the hosting activity is
 * refreshed; for the photo item, a gallery-or-camera chooser then opens.
 */
package org.drademex.mentiroso.util.listview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.drademex.mentiroso.Dimension;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.login.CrearPartidaOfflineActivity;
import org.drademex.mentiroso.tienda.ComplementoBean;
import org.drademex.mentiroso.util.ConnectionException;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.manager.ConnectionManager;
import org.drademex.mentiroso.util.manager.MensajesManager;
import org.apache.http.message.BasicNameValuePair;

public class ComplementosAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
	 /**
	  * Request codes passed to startActivityForResult by dialogPhoto; the hosting activity's
	  * onActivityResult gets them back to tell a gallery pick from a camera shot.
	  */
	 final int SELECT_IMAGE = 237487;
     final int TAKE_PICTURE = 829038;
    private Activity activity;
    private ArrayList<ComplementoBean> data;
    /**
     * Static, so it is shared by every instance; each constructor call replaces it with the
     * inflater of its own activity.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader;
    /**
     * Supplies the Resources that getView reads the description texts from.
     */
    public Dimension dim;

    public ComplementosAdapter(Activity a, ArrayList<ComplementoBean> d, Dimension dim) {
        activity = a;
        // The list is kept by reference, so later changes the caller makes to it show up on the
        // next getView.
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
        this.dim = dim;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // The position itself serves as the id, so an item's id changes if the list is reordered.
        return position;
    }
    

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A recycled row is reused as is, and only a missing one is inflated; the fields below are
        // set again either way, except the two texts when the tag matches no branch.
        if(convertView==null){
            vi = inflater.inflate(R.layout.list_complementos_row, null);
        }
        
        TextView nombre_complemento = (TextView)vi.findViewById(R.id.title);
        TextView informacion=(TextView)vi.findViewById(R.id.artist);
        TextView puntos = (TextView)vi.findViewById(R.id.puntos);
        ImageView imagen=(ImageView)vi.findViewById(R.id.list_image);
        
        ComplementoBean comp = data.get(position);

        // The price is shown as its plain number, e.g. 150 becomes "150".
        puntos.setText( comp.getPrecio() + "");
        // The image URL joins the configured image base and the item's image name with a slash.
        String idIm= GlobalBean.getUrlImagenes() + "/" + comp.getImagen();
        if (idIm == null || "0".equals(idIm))
          imagen.setImageResource(R.drawable.no_user_image);
        else {
            imageLoader.DisplayImage(idIm, imagen);
        }
        
        // Title and description come from string resources chosen by tag; titles use the
        // activity's resources while descriptions use dim's. A tag matching none of the eight
        // branches leaves both texts as the row already had them.
        if ("bil_publi".equals(comp.getTag()))
        {
        	nombre_complemento.setText(activity.getString(R.string.bil_publi));
        	informacion.setText(dim.getRes().getString(R.string.bil_publides));
        }else
        if ("bil_foto".equals(comp.getTag()))
        {
        	nombre_complemento.setText(activity.getString(R.string.bil_foto));
        	informacion.setText(dim.getRes().getString(R.string.bil_fotodes));
        }else
        if ("bil_volver_carta".equals(comp.getTag()))
        {
        	nombre_complemento.setText(activity.getString(R.string.bil_volver_carta));
        	informacion.setText(dim.getRes().getString(R.string.bil_volver_cartades));
        }else
        if ("bil_apuesta".equals(comp.getTag()))
        {
        	nombre_complemento.setText(activity.getString(R.string.bil_apuesta));
        	informacion.setText(dim.getRes().getString(R.string.bil_apuestades));
        }else
        if ("bil_ver_oponente".equals(comp.getTag()))
        {
        	nombre_complemento.setText(activity.getString(R.string.bil_ver_oponente));
        	informacion.setText(dim.getRes().getString(R.string.bil_ver_oponentedes));
        }else
        if ("bil_volver_carta_centro".equals(comp.getTag()))
        {
        	nombre_complemento.setText(activity.getString(R.string.bil_volver_carta_centro));
        	informacion.setText(dim.getRes().getString(R.string.bil_volver_cartades_centro));
        }else
        if ("bil_partida".equals(comp.getTag()))
        {
        	nombre_complemento.setText(activity.getString(R.string.bil_partida));
        	informacion.setText(dim.getRes().getString(R.string.bil_partidades));
        }else
        if ("bil_robot".equals(comp.getTag()))
        {
        	nombre_complemento.setText(activity.getString(R.string.bil_robot));
        	informacion.setText(dim.getRes().getString(R.string.bil_robotdes));
        }
        return vi;
    }
    





	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	final ComplementoBean comp = (ComplementoBean) getItem(position);
	        // A price equal to the balance still counts as affordable, e.g. 100 coins buys an item
	        // costing 100.
	        if (comp.getPrecio() <= GlobalBean.getUsuario().getBilling().getCoins())
	        {
	    		// Confirming starts a fresh ConsumeTask with the item's tag; an AsyncTask instance
	    		// can run only once, so one is made per confirmation.
	    		DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
	    	           @Override
	    	           public void onClick(DialogInterface dialog, int which)
	    	           {
	    	            	ConsumeTask cons = new ConsumeTask();
	    	            	cons.execute(comp.getTag() + "");
	    	  	        }
	    	      };
	    	      // Cancelling does nothing, so no request is sent.
	    	      DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
	    	           @Override
	    	           public void onClick(DialogInterface dialog, int which)
	    	           {
	    	  	        }
	    	      };	    	      
	    	      MensajesManager msg = new MensajesManager(activity);
	    	      
	    	      // Only these four tags react; any other tag, such as bil_apuesta, does nothing
	    	      // on tap even when affordable.
	    	      if ("bil_publi".equals(comp.getTag()))
	    	      {
	    	    	  String strQuitaPubliDes = activity.getString(R.string.bil_msg_quitar_publides);
	    	    	  // Every XX in the resource text is replaced by the price, e.g. with price
	    	    	  // 50, "Costs XX coins" becomes "Costs 50 coins".
	    	    	  strQuitaPubliDes=strQuitaPubliDes.replaceAll("XX",comp.getPrecio()+ "");
	    	    	  
	    	    	  msg.showConfirm(activity.getString(R.string.bil_msg_quitar_publi), strQuitaPubliDes, yes, no);
	    	      }else
	    	      if ("bil_foto".equals(comp.getTag()))
	    	      {
	    	    	  String strSubirFotoDes = activity.getString(R.string.bil_msg_subir_fotodes);
	    	    	  strSubirFotoDes=strSubirFotoDes.replaceAll("XX",comp.getPrecio() + "");
	    	    	  msg.showConfirm(activity.getString(R.string.bil_msg_subir_foto), strSubirFotoDes, yes, no);
	    	      }else
	    	      if ("bil_partida".equals(comp.getTag()))
	    	      {
	    	    	  // The offline-game item opens the game setup screen directly, with no
	    	    	  // confirmation and no ConsumeTask here.
	    	    	  Intent intent = new Intent(activity, CrearPartidaOfflineActivity.class);
	    	          activity.startActivity(intent);
	    	      }else
	    	      if ("bil_robot".equals(comp.getTag()))
	    	      {
	    	    	  String strRobotDes = activity.getString(R.string.bil_msg_robot_des);
	    	    	  strRobotDes=strRobotDes.replaceAll("XX",comp.getPrecio() + "");
	    	    	  msg.showConfirm(activity.getString(R.string.bil_msg_robot), strRobotDes, yes, no);
	    	      }
	        }else
	    	{
	    		DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
	    	           @Override
	    	           public void onClick(DialogInterface dialog, int which)
	    	           {
	    	  	        }
	    	      };
	    	      
	    	      
	    	      MensajesManager msg = new MensajesManager(activity);
	    	      // Shown when the price exceeds the balance; it has only an OK button with an
	    	      // empty handler, and nothing is charged.
	    	      msg.showConfirm(activity.getString(R.string.bil_msg_no_saldo), activity.getString(R.string.bil_msg_no_saldodes), yes, null);
	    	}
		
		

	}
	


    /**
     * Offers the gallery or the camera; the chosen image comes back to the hosting activity's
     * onActivityResult, not to this adapter.
     */
    private void dialogPhoto() {
        try {
            final CharSequence[] items = {"Seleccionar de la galería","Hacer una foto"};
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Seleccionar una foto");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case 0:

                            // Picks from the internal media store, narrowed to any image type.
                            Intent in = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                            in.setType("image/*");
                            activity.startActivityForResult(in, SELECT_IMAGE);
                            break;
                        case 1:

                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            activity.startActivityForResult(takePictureIntent, TAKE_PICTURE);
                            break;


                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e){

        }
    }
    
    
    
	/**
	 * Runs a purchase in three steps. onPreExecute shows a progress dialog on the UI thread,
	 * doInBackground posts the request, and onPostExecute reads the reply and updates billing and
	 * the screen. pg is set in onPreExecute, which runs before doInBackground, so it exists when
	 * either later step dismisses it.
	 */
	private class ConsumeTask extends AsyncTask <String, Integer, String>{
		ProgressDialog	pg;
		@Override
		protected void onPreExecute(){
			GlobalBean.d(" consumeTask Lanza onPreExecute");
			  pg = new ProgressDialog(activity);
			  pg.setMessage(activity.getString(R.string.text_loading));
			  pg.show();
		}

		protected String doInBackground(String... response) {
			GlobalBean.d("consumeTask Lanza doInBackground");
	    	ConnectionManager cm = new ConnectionManager(activity);	    	   
	    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	    	params.add(new BasicNameValuePair("ACTION", "CONSUME"));
	    	params.add(new BasicNameValuePair("tagComp", response[0]));
	    	// Identifies the buyer by id, token and email of the logged-in user held in
	    	// GlobalBean.
	    	params.add(new BasicNameValuePair("id", Integer.toString(GlobalBean.getUsuario().getId())  ));	    	   
	    	params.add(new BasicNameValuePair("token", GlobalBean.getUsuario().getToken() ));
	    	params.add(new BasicNameValuePair("email", GlobalBean.getUsuario().getEmail() ));	    	
	    	
	        GlobalBean.d ("Responses:" + response[0]);
	        // Stays empty when the post throws ConnectionException, so the result is just "|" plus
	        // the tag, which onPostExecute reports as an error.
	        String ret="";
	    	try {
				ret = cm.postData(GlobalBean.getUriTiendaServlet(), params);
			} catch (ConnectionException e) {
				pg.dismiss();
			}    	     			
	    	
			// Respuesta del servidor seguida del tag del complemento
			return ret + "|" + response[0];
		}
		protected void onPostExecute(String ret){
			if (ret != null )	{
				GlobalBean.d("consumeTask Lanza onPostExecute:" + ret);
				// An OK reply means the server accepted the purchase; arrRet[1] is the tag
				// appended in doInBackground, e.g. "OK|bil_foto" splits into "OK" and "bil_foto".
				if ( ret.trim().startsWith("OK"))
				{
					MensajesManager msg = new MensajesManager(activity);
					String arrRet[] = ret.split("\\|");
					// Local billing then records the item; only if that succeeds is the balance
					// view refreshed and the success toast shown.
					if (GlobalBean.getUsuario().getBilling().adquiereComplemento(arrRet[1],true))
					{
						if ("bil_foto".equals(arrRet[1]) )
						{
							GlobalBean.getUsuario().getBilling().getComplementosByTag("bil_foto");
							dialogPhoto ();
						}
			        	// Looks up the balance view in the hosting activity, so that activity's
			        	// layout must contain tienda_usu_saldo.
			        	TextView txt = (TextView) activity.findViewById(R.id.tienda_usu_saldo);					
					    txt.setText(GlobalBean.getUsuario().getBilling().getCoins() + "");
					    msg.showText("Adquirido",Toast.LENGTH_LONG);
					}else
					{
						msg.showText("Error Registrando" + ret,Toast.LENGTH_LONG);
					}
				}else
				{
					// KO3 means the item is already owned and gets its own dialog; any other reply
					// is shown raw in an error toast.
					if ( ret.trim().startsWith("KO3"))
					{
						MensajesManager msg = new MensajesManager(activity);
				    	DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
				    	           @Override
				    	           public void onClick(DialogInterface dialog, int which)
				    	           {
				    	  	        }
				        };				    	      
				        msg.showConfirm(activity.getString(R.string.bil_msg_ya_adquirido), activity.getString(R.string.bil_msg_ya_adquiridodes), yes, null);
				        
					}else
					{
						MensajesManager msg = new MensajesManager(activity);
						msg.showText("Error Adquirido" + ret,Toast.LENGTH_LONG);
					}
				}
				
				// The progress dialog closes after every reply handled here.
				pg.dismiss();
			}
		}
	}

}
