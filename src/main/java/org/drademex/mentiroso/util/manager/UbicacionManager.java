/*
 * Resolves the device's rough place (country, region, city, town, postal code) once, in the
 * constructor, from the last known location and the platform Geocoder. It keeps the result in
 * plain fields with getters and setters. No location updates are requested, and isActive only
 * reports whether the GPS or network provider is switched on. Each step swallows its exceptions,
 * so fields left unresolved stay empty strings.
 */
package org.drademex.mentiroso.util.manager;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

import org.drademex.mentiroso.util.GlobalBean;

public class UbicacionManager {

	String pais = "";
	String codPais = "";
	String comAut = "";
	String ciudad = "";
	String pueblo = "";
	String cp = "";
	
	LocationManager locationManager;
	
public UbicacionManager(Activity act){
		
		double lat = 0, lng = 0;
		
		// Get Location Manager and try GPS, Network and passive location providers in order
		locationManager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
		
		Location location = null;
        try {
			// Providers are tried GPS, then network, then passive. Each is asked only if the
			// earlier ones gave no fix, and a thrown exception, such as a missing permission,
			// counts as no fix.
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (location == null){
			try {
			    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}			
		if (location == null) {
			try {
			    location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        
		// With no fix, lat and lng stay 0 and the geocoder is still asked about that point.
		if(location != null){
			lat = location.getLatitude();
			lng = location.getLongitude();
		}
		
		Geocoder geocoder = new Geocoder(act, Locale.getDefault());
		try {
			// Asks for at most one address. Any field the address lacks comes back null and
			// replaces the empty default.
			List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
		
			String txt = "";
			if (addresses.size() > 0) {
				for (int i=0; i<addresses.size(); i++){
					Address ad = addresses.get(i);
					txt = "Pais: "+ad.getCountryName()+" ("+ad.getCountryCode()+"), "+ad.getAdminArea()+", "+ad.getSubAdminArea()+", "+ad.getLocality()+", CP: "+ad.getPostalCode()+", ";
					pais = ad.getCountryName();
					codPais =  ad.getCountryCode();
					comAut = ad.getAdminArea();
					ciudad =  ad.getSubAdminArea();
					pueblo =  ad.getLocality();
					cp =  ad.getPostalCode();
					GlobalBean.d("Ubicacion: "+txt);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*** GETTERS & SETTERS ***/
	public String getPais() {
		return pais;
	}
	
	public void setPais(String pais) {
		this.pais = pais;
	}

	public String getCodPais() {
		return codPais;
	}

	public void setCodPais(String codPais) {
		this.codPais = codPais;
	}

	public String getComAut() {
		return comAut;
	}

	public void setComAut(String comAut) {
		this.comAut = comAut;
	}

	public String getCiudad() {
		return ciudad;
	}

	public void setCiudad(String ciudad) {
		this.ciudad = ciudad;
	}

	public String getPueblo() {
		return pueblo;
	}

	public void setPueblo(String pueblo) {
		this.pueblo = pueblo;
	}

	public String getCp() {
		return cp;
	}

	public void setCp(String cp) {
		this.cp = cp;
	}
	
	/**
	 * True when the GPS or the network provider is enabled; the network one alone is asked when
	 * the GPS check throws.
	 */
	public boolean isActive(){
		boolean ret = false;
		
		try{
			ret = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
					|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}catch (Exception e){
			e.printStackTrace();
			try{
				ret = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			}catch (Exception e1){
				e1.printStackTrace();
			}
		}
		
		return ret;
	}
}
