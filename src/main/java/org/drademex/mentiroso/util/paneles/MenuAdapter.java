/*
 * Fills the side menu's rows and handles their clicks, keyed on each MenuItem's id. getView styles
 * a row by id: the title row becomes a small black header without an icon, the profile row loads
 * the user's picture through ImageLoader, and the rest show their own icon resource. onItemClick
 * maps ids to app screens, a share chooser, the Facebook panel or external URIs, all started from
 * the Activity given to the constructor.
 */
package org.drademex.mentiroso.util.paneles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.drademex.mentiroso.R;
import org.drademex.mentiroso.ayuda.AyudaActivity;
import org.drademex.mentiroso.login.EstadisticasActivity;
import org.drademex.mentiroso.tienda.TiendaActivity;
import org.drademex.mentiroso.util.FacebookUtil;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.listview.ImageLoader;

public class MenuAdapter extends ArrayAdapter<MenuItem> implements AdapterView.OnItemClickListener {
	
	Activity cont;

	public ImageLoader imageLoader; 

	public MenuAdapter(Context context) {
		super(context, 0);
		// The context must be an Activity, since this cast fails for any other context and the
		// adapter needs it to start screens and to finish.
		cont = (Activity) context;	
		imageLoader = new ImageLoader(context);	
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so each branch below sets its own background and clickability, and
		// the icon and text size the title branch changes are set back here first.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row,null);
		}

		ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
		TextView title = (TextView) convertView.findViewById(R.id.row_title);
		title.setText(getItem(position).tag);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, cont.getResources().getDimension(R.dimen.texto18));
		icon.setVisibility(View.VISIBLE);
		int tipo = (getItem(position).id);
		switch (tipo) {
			case MenuItem.TITULO: 		
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, cont.getResources().getDimension(R.dimen.texto6));
				icon.setVisibility(View.GONE);
				convertView.setBackgroundColor(Color.BLACK);
				convertView.setClickable(true);
				// A clickable row consumes its own touches, so the header never reaches
				// onItemClick, while the other rows are made non-clickable so the list handles
				// their clicks.
				parent.setClickable(true);
				break;
			case MenuItem.PERFIL: 	
				// The picture id is the profile id unless that is "", " " or "0", then the
				// Facebook id; the code reads the global user without a null check, so one must be
				// stored.
				String idF = GlobalBean.getUsuario().getIdPerfil();				
				if ("".equals(idF) || " ".equals(idF) || "0".equals(idF)){
					idF = GlobalBean.getUsuario().getIdFacebook();
				}			
				// An id without a dot, such as "12345", is treated as a Facebook id; one with a
				// dot, such as "a.jpg", is loaded from the profile image URL plus "/p/"; null or
				// "0" shows the default image.
				if (idF!=null && !"0".equals(idF) && !idF.contains(".")){
					imageLoader.DisplayImage(FacebookUtil.getUrlById(idF,"square"),icon);
				}else{
					if (idF!=null && (idF.contains("."))){	
						imageLoader.DisplayImage(GlobalBean.getUrlImagenesPerfil() + "/p/" + idF, icon);
					}else{
						icon.setImageResource(R.drawable.no_user_image);	
					}
				}
				convertView.setBackgroundColor(Color.parseColor("#272b33"));
				convertView.setClickable(false);
				parent.setClickable(false);
				break;
			default: 	
				icon.setImageResource(getItem(position).iconRes); 
				convertView.setBackgroundColor(Color.parseColor("#272b33"));
				convertView.setClickable(false);
				parent.setClickable(false);
				break;
		}		
		return convertView;
	}
	
	/**
	 * Opens a share chooser whose subject is the app name and whose text is the invite message
	 * followed by the store URL.
	 */
	private void compartir() {
	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_SUBJECT, cont.getString(R.string.app_name));
	    shareIntent.putExtra(Intent.EXTRA_TEXT,
	    		cont.getString(R.string.text_invitar_facebook) + " " + GlobalBean.getUrlHttpMarket());
	    cont.startActivity(Intent.createChooser(shareIntent, cont.getString(R.string.compartir)));
	}
	
	private void facebook(){
	    cont.startActivity(new Intent(cont,EligeFacebookActivity.class));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Title rows and unknown ids do nothing.
		switch (getItem(position).id) {
			case MenuItem.PERFIL:
				Intent intent = new Intent(cont,EstadisticasActivity.class);
				// The user id is passed as a string extra; this also needs a stored global user.
				intent.putExtra(EstadisticasActivity.ID, ""+GlobalBean.getUsuario().getId());
				cont.startActivity(intent);			
				break;
			case MenuItem.TIENDA:
				cont.startActivity(new Intent(cont,TiendaActivity.class));
				break;
			case MenuItem.AYUDA:
				cont.startActivity(new Intent(cont,AyudaActivity.class));
				break;
				
			case MenuItem.COMPARTIR:
				compartir();
				break;
			case MenuItem.VINCULAR:			
				facebook();		
				break;	

			case MenuItem.TWITTER:
				cont.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalBean.getUriTwitter())));
				break;

			case MenuItem.GOOGLE:
				cont.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalBean.getUriHttp())));
				break;
				
			case MenuItem.BRISCADOS:			
			    cont.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalBean.getUriMarketBrisca())));
				break;
				
			case MenuItem.TUTEADOS:			
			    cont.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalBean.getUriMarketTute())));
				break;			
				
			case MenuItem.APALILLADOS:			
			    cont.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalBean.getUriMarketApalillados())));
				break;			
				
			case MenuItem.SALIR:
				cont.finish();				
				break;	
				
			case MenuItem.CINQUILLADOS:			
			    cont.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalBean.getUriMarketCinquillados())));
				break;
			case MenuItem.TITULO:
				break;					
			default:
				break;
		}
	}
}
