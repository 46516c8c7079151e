/*
 * Finds the device's last known position and stores its place details on the global user. run
 * tries GPS, then the network provider if it is enabled, otherwise the passive provider. Each
 * attempt registers the listener for updates every 30 s with no minimum distance, then reads
 * getLastKnownLocation. Afterwards the listener is removed and pintaLocal reverse-geocodes lat and
 * lng. pintaLocal writes country, region, city, town and postal code into the UsuarioBean and
 * saves the login data through ConfiguracionManager. HiloHtml starts this thread after a reply
 * when calculaUbi is set.
 */
package org.drademex.mentiroso.util.thread;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

import org.drademex.mentiroso.login.UsuarioBean;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;

public class HiloUbicacion extends Thread {
	private LocationListener locationListener;
	private LocationManager lm;
	private Activity act;
	/**
	 * Both stay 0.0 when no provider returns a location, and pintaLocal still geocodes that point.
	 */
	private double lat;
	private double lng;
	
	public HiloUbicacion(Activity act)
	{
		this.act = act;
	}
	
	/**
	 * Swaps commas for dots and turns null into "", so "40,4" becomes "40.4"; only the GPS values
	 * pass through it before parseDouble.
	 */
	private String quitaComas (String in)
	{
		String ret = "";
		if (in!=null)
			ret = in.replaceAll(",", ".");
		return ret;
	}
	
	@Override
	public void run() {
		GlobalBean.d("Arrancando Hilo Ubicacion");
		// requestLocationUpdates with a listener and no Looper argument needs the calling thread
		// to have a Looper, or it throws.
		Looper.prepare();
		
		// Get a reference to the LocationManager object.
		lm = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
		
		locationListener = new MyLocationListener();
		
		GlobalBean.d("Pidiendo al GPS");
		
		// Each provider call is wrapped so that a failure, such as a missing permission or
		// provider, is logged and the lookup goes on with the next step.
		try{
		lm.requestLocationUpdates(
				 LocationManager.GPS_PROVIDER,
				 30000,
				 0,
				 locationListener);
		}catch (Exception e){
		 e.printStackTrace();
		}
		
		GlobalBean.d("Fin GPS");
		
		Location locationM = null;
		
		try{
			locationM = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}catch (Exception e){
			 e.printStackTrace();
			}
		if ( locationM != null )
		{
			lat = Double.parseDouble(quitaComas(""+locationM.getLatitude()));
			lng = Double.parseDouble(quitaComas(""+locationM.getLongitude()));

			GlobalBean.d("Location generada por GPS: "+lat+", "+lng);
		}
		else
		{
			// The passive provider is tried only when the network provider is disabled, not when
			// it is enabled but has no location.
			boolean isEnabled = false;
			
			try{
				isEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				}catch (Exception e){
				 e.printStackTrace();
				}
			
			if (isEnabled)
			{
				try{
				lm.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER,
				 30000,
				 0,
				 locationListener);
				}catch (Exception e){
				 e.printStackTrace();
				}
				
				GlobalBean.d("Fin RED");
				
				try{
				locationM = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);	
				}catch (Exception e){
				 e.printStackTrace();
				}
				
				if ( locationM != null )
				{
					lat = locationM.getLatitude();
					lng = locationM.getLongitude();
					GlobalBean.d("Location generada por RED: "+lat+", "+lng);
				}	
			}
			else
			{
				GlobalBean.d("Pidiendo a PASIVO");
			
				try{
				lm.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 
						 30000,
						 0,
						 locationListener);
					}catch (Exception e){
					 e.printStackTrace();
					}
				
				GlobalBean.d("Fin PASIVO");
				
				try{
				locationM = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);	
				}catch (Exception e){
				 e.printStackTrace();
				}
				
				if ( locationM != null )
				{
					lat = locationM.getLatitude();
					lng = locationM.getLongitude();
				}
				// Logged even when no location was found, in which case it shows 0.0, 0.0.
				GlobalBean.d("Location generada por COURSE: "+lat+", "+lng);
			}
			
		}
		
		// Only the last known location is used: the updates asked for above stop here.
		lm.removeUpdates(locationListener);
		
		// Obtiene los datos de esa localizacion
		pintaLocal();

	}
	
	void pintaLocal()
	{
		Geocoder gcd = new Geocoder(act, Locale.getDefault());
		List<Address> addresses = null;
		
		try {
			
			// With maxResults of 1 the loop below runs at most once.
			addresses = gcd.getFromLocation(lat, lng, 1);
			if (addresses.size() > 0 ) {
				for (int i = 0; i < addresses.size(); i++) {
					GlobalBean.d(addresses.get(i).getLocality());
					Address ad = addresses.get(i);
				
					String pais = ad.getCountryName();
					String codPais = ad.getCountryCode();
					String comAut = ad.getAdminArea();
					String ciudad = ad.getSubAdminArea();
					String pueblo = ad.getLocality();
					String cp = ad.getPostalCode();
					
					// A null user throws here, and the catch leaves no place data saved.
					UsuarioBean usu = GlobalBean.getUsuario();
					usu.setPais(pais);
					usu.setCodPais(codPais);
					usu.setComAut(comAut);
					usu.setCiudad(ciudad);
					usu.setPueblo(pueblo);
					usu.setCp(cp);
					
					// Guardamos en el configuration manager
					ConfiguracionManager conf = new ConfiguracionManager(act);
					conf.setDatosLogin(usu.getDatosLogin());
				}
			} else {
								
				// La ubicacion no es valida
				GlobalBean.d("Ubicacion no valida. lat:" + lat+", lon: "+lng);
			}
			
		} catch (Exception e) {
			// A Geocoder IOException, a null address list and a missing user all end here, and the
			// user keeps its earlier place fields.
			e.printStackTrace();
		}
	}
}
