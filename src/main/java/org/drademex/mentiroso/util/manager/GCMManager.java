/*
 * Registers the device with GCM through GCMRegistrar and reports the registration id to the app
 * server over ConnectionManager. All members share one static Activity, which setActivity must
 * supply before any call, because both the registrar calls and the ConnectionManager use it. If an
 * id already exists, it is sent to the server on a new thread; otherwise registration is started
 * with the sender id from GlobalBean. The two server methods swallow ConnectionException and
 * return "" on failure.
 */
package org.drademex.mentiroso.util.manager;

import android.app.Activity;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.drademex.mentiroso.util.ConnectionException;
import org.drademex.mentiroso.util.GlobalBean;
import org.apache.http.message.BasicNameValuePair;

//-----------------------------------------------------------------------------

public class GCMManager {

	/**
	 * Shared by every instance and every static method; it stays null until setActivity is called.
	 */
	static Activity activity;

	public static String getRegId() {
		return GCMRegistrar.getRegistrationId(activity);
	}

	// ----------------------------------------------------------------------------
	// REGISTRAR:
	// ----------------------------------------------------------------------------

	public void registrarGCM() {
		/*
		 * Comprabamos si el dispositivo ya está registrado en el servidor de
		 * GCM, si ya lo está nos mostrará el regId sino estará vacío ("")
		 */
		final String regId = GCMRegistrar.getRegistrationId(activity);
		GlobalBean.d("GCMTest: registrarGCM() redId:...." + regId);
		// A null or empty id means the device is not registered yet.
		if (regId!=null && !"".equals(regId)) {
			GlobalBean.d("GCMTest: Ya registrado");

			// Runs the server call on its own thread so the caller does not wait for it; its
			// result is discarded.
			new Thread(){
				@Override
				public void run() {

					registraServer(regId);

				}
			}.start();

		} else {
			// Si getRegistrationId nos devuelve "", quiere decir que el
			// dispositivo no está registrado, por lo tanto pasamos a
			// registrarlo
			GlobalBean.d("GCMTest: es NULL ");
			GCMRegistrar.register(activity, GlobalBean.getGcmId());
		}
	}

	// ----------------------------------------------------------------------------
	// DESREGISTRAR:
	// ----------------------------------------------------------------------------

	public void desregistrarGCM() {
		// Para desregistrar un dispositivo simplemente llamamos al metodo
		// unregister y le pasamos la Activity
		if (!GCMRegistrar.getRegistrationId(activity).equals(""))
			GCMRegistrar.unregister(activity);
		else
			GlobalBean.d("GCMTest: Ya des-registrado");
	}

	public static String registraServer(String regId){
		
		String ret = new String();
		
		ConnectionManager cm = new ConnectionManager(activity);
		
		
		BasicNameValuePair p_action = new BasicNameValuePair("ACTION", "REGISTRAR");
		BasicNameValuePair p_regid = new BasicNameValuePair("REGID", regId);
		// GlobalBean.getUsuario() must return a user, or this line throws before any request.
		BasicNameValuePair p_id = new BasicNameValuePair("ID", Integer.toString(GlobalBean.getUsuario().getId()));
	
		List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
		nameValuePairList.add(p_action);
		// The registration id sits at index 1, which is the entry postData logs.
		nameValuePairList.add(p_regid);
		nameValuePairList.add(p_id);
		nameValuePairList.add(new BasicNameValuePair("token", GlobalBean.getUsuario().getToken()));
		nameValuePairList.add(new BasicNameValuePair("email", GlobalBean.getUsuario().getEmail()));
		
		try {
			// postData retries, and after a failed last attempt or a maintenance or token reply it
			// opens the maintenance screen on the shared activity.
			ret = cm.postData(GlobalBean.getUriGCM(), nameValuePairList);
			GlobalBean.d("registraServer: " + ret);
		} catch (ConnectionException e) {}
		
		return ret;
	}

	public static String desregistraServer(String regId, String id_jugador){
		
		List<String> ret = new ArrayList<String>();
		
		ConnectionManager cm = new ConnectionManager(activity);
		
		BasicNameValuePair p_action = new BasicNameValuePair("ACTION", "DESREGISTRAR");
		BasicNameValuePair p_id = new BasicNameValuePair("ID", id_jugador);
		
		List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
		nameValuePairList.add(p_action);
		nameValuePairList.add(p_id);
		nameValuePairList.add(new BasicNameValuePair("token", GlobalBean.getUsuario().getToken()));
		nameValuePairList.add(new BasicNameValuePair("email", GlobalBean.getUsuario().getEmail()));
		
		try {
			// postDataList makes one attempt and returns every line of the reply.
			ret = cm.postDataList(GlobalBean.getUriGCM(), nameValuePairList);
		} catch (ConnectionException e) {}
		
		// Only the first line of the reply is returned; a failed call leaves the list empty and
		// yields "".
		return ret!= null && ret.size()> 0 ? ret.get(0) : "";
		
	}

	// *********************************************************************************
	// Getters and Setters
	// *********************************************************************************

	public static Activity getActivity() {
		return activity;
	}

	public static void setActivity(Activity activity) {
		GCMManager.activity = activity;
	}

}
