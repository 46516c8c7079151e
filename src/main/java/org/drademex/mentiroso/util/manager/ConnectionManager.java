/*
 * Sends form-encoded parameters to the server base address from GlobalBean plus a path, by POST
 * through Apache HttpClient or by GET through HttpURLConnection, and returns the reply as text or
 * as a list of lines. The short overloads fill in timeouts, HTTP method and maintenance code from
 * GlobalBean and delegate to the full postData, sendData or postDataList. postData and sendData
 * retry while the body is empty, up to GlobalBean.getSocketVeces() attempts. They record elapsed
 * time and attempt count in static fields shared by every instance. postData and postDataList turn
 * failures and the MAINTENANCE_MODE or TOKEN_INACTIVE replies into a maintenance screen opened
 * through GlobalBean plus a thrown ConnectionException, while sendData only throws.
 */
package org.drademex.mentiroso.util.manager;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.drademex.mentiroso.MaintenanceActivity;
import org.drademex.mentiroso.util.ConnectionException;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.thread.ErrorBean;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

// ---------------------------------------------------------------------------   
@SuppressWarnings("deprecation")
public class ConnectionManager {

	/**
	 * Passed as the request code whenever the maintenance screen is opened.
	 */
	int requestCode;

	/**
	 * Static, so each postData or sendData call on any instance overwrites both values and the
	 * getters report only the latest call; postDataList and postDataError leave them untouched.
	 */
	static int tiempo = 0;
	static int veces = 0;

	/**
	 * Used to open the maintenance screen; in postData a null activity skips the screen and the
	 * throw after a failed last attempt.
	 */
	Activity activity;

	public ConnectionManager(Activity activity) {
		this.activity = activity;
	}
	
	// ---------------------------------------------------------------------------
	private String readFromBuffer(BufferedReader br) {
	
		// Each line read is followed by "\n", so a body "a" then "b" comes back as "a\nb\n"; an
		// IOException mid-read is printed and the text read so far is returned.
		StringBuilder text = new StringBuilder();
		String line = "";
		
		try {
			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append("\n");
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return text.toString();
	}
		
	// ---------------------------------------------------------------------------
	// METODOS GENERALES DE CONEXION:
	// ---------------------------------------------------------------------------
	
	public String postData(String uri, List<BasicNameValuePair> params)
			throws ConnectionException {
	
		// params must hold at least two entries, because index 1 is logged before any request is
		// made; fewer throws IndexOutOfBoundsException.
		GlobalBean.d("URL: " + uri + " " + params.get(1).getName() + " " + params.get(1).getValue());
		
		// Uses no return code for the maintenance screen, takes the HTTP method from GlobalBean,
		// and allows retries.
		return postData(uri, params, GlobalBean.getConnectionTime(), 
				GlobalBean.getSocketTime(), MaintenanceActivity.NORETURNCODE, GlobalBean.isEsPost(),true);
	}

	// ---------------------------------------------------------------------------
	
	public String postDataNoReintenta(String uri, List<BasicNameValuePair> params)
			throws ConnectionException {
	
		GlobalBean.d("URL: " + uri + " " + params.get(1).getName() + " " + params.get(1).getValue());
		
		// Same as postData, except that reintenta is false, so the loop starts at its last
		// attempt and makes only that one.
		return postData(uri, params, GlobalBean.getConnectionTime(), 
				GlobalBean.getSocketTime(), MaintenanceActivity.NORETURNCODE, GlobalBean.isEsPost(),false);
	}

	// ---------------------------------------------------------------------------
	
	public String postDataPost(String uri, List<BasicNameValuePair> params)
			throws ConnectionException {
	
		GlobalBean.d("URL: " + uri + " " + params.get(1).getName() + " " + params.get(1).getValue());
		
		// Forces POST and uses 0 as the maintenance code, whatever GlobalBean.isEsPost() says.
		return postData(uri, params, GlobalBean.getConnectionTime(), 
				GlobalBean.getSocketTime(), 0, true, true);
	}

	// ---------------------------------------------------------------------------
	
	public JSONObject send(String uri, List<BasicNameValuePair> params)
			throws Exception {
		
		// Unlike postData, the sendData family never opens the maintenance screen. A non-JSON
		// body makes the JSONObject constructor throw.
		GlobalBean.d("URL: " + uri + " " + params.get(1).getName() + " " + params.get(1).getValue());
		
		return new JSONObject(sendData(uri, params, GlobalBean.getConnectionTime(), 
				GlobalBean.getSocketTime(), GlobalBean.isEsPost(),true));
	}

	// ---------------------------------------------------------------------------

	public JSONObject sendPost(String uri, List<BasicNameValuePair> params)
			throws Exception {

		GlobalBean.d("URL: " + uri + " " + params.get(1).getName() + " " + params.get(1).getValue());
		
		// Forces POST regardless of GlobalBean.isEsPost(), with retries.
		return new JSONObject(sendData(uri, params, GlobalBean.getConnectionTime(),
				GlobalBean.getSocketTime(), true,true));
	}

	// ---------------------------------------------------------------------------

	public String sendData(String uri, List<BasicNameValuePair> params,
			int conTime, int soTime, boolean isEsPost, boolean reintenta)
			throws ConnectionException {

		GlobalBean.d("URL2: " + GlobalBean.getServidor() + uri);

		String html = "";

		// Example with total 3: reintenta true gives i = 0, 1, 2, so up to three attempts; false
		// starts at i = 2, so one attempt. With total 0 and retries on, no request is made and ""
		// is returned.
		int total = GlobalBean.getSocketVeces();
		int i = 0;
		if (!reintenta){
			i=total-1;
		}
		
		long time_start , time_end;
		// Timing spans every attempt, failed ones included.
		time_start = System.currentTimeMillis();
		
		// A request that returns an empty body counts as an attempt and loops again, and so does
		// a caught exception before the last attempt; on the last one it is thrown.
		while ("".equals(html) && i < total) {

			try {

				if (isEsPost) {

					// A new client and new timeouts are built on every attempt.
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, conTime);
					HttpConnectionParams.setSoTimeout(httpParameters, soTime);
					HttpClient httpclient = new DefaultHttpClient(httpParameters);

					HttpPost httppost = new HttpPost(GlobalBean.getServidor()
							+ uri);

					httppost.setEntity(new UrlEncodedFormEntity(params));

					HttpResponse response = httpclient.execute(httppost);
					
					HttpEntity resEntity = response.getEntity();

					// The POST body is not trimmed before the loop test, so a reply of one blank
					// line gives "\n", ends the loop, and becomes "" only at the return.
					html = readFromBuffer(new BufferedReader(
									new InputStreamReader(resEntity.getContent(), "ISO-8859-1")));

				} else {

					// For GET the parameters go into the query string, encoded as ISO-8859-1.
					URL curl = new URL(GlobalBean.getServidor() + uri + "?"
							+ URLEncodedUtils.format(params, "ISO-8859-1"));

					HttpURLConnection con = (HttpURLConnection) curl.openConnection();
					con.setReadTimeout(conTime);
					con.setConnectTimeout(soTime);
					con.setRequestMethod("GET");
					con.setDoInput(true);
					con.connect();

					// The GET body is trimmed here, so a whitespace-only reply counts as empty and
					// is tried again.
					html = readFromBuffer(new BufferedReader(
							new InputStreamReader(con.getInputStream(), "ISO-8859-1"))).trim();
				}

			} catch (ClientProtocolException cpe) {

				GlobalBean.d("ClientProtocolException :" + cpe);

				cpe.printStackTrace();

				html = "";

				// The exception is thrown only on the last permitted attempt; earlier failures
				// leave html empty, so the loop tries again.
				if (i == total - 1) {
					// Unlike postData, the exception carries null as its second argument.
					throw new ConnectionException("IOException :"
							+ cpe.getMessage(), null);
				}

			} catch (IOException ioe) {
				GlobalBean.d("IOException :" + ioe);
				ioe.printStackTrace();
				html = "";

				if (i == total - 1) {
					throw new ConnectionException("IOException :" + ioe, null);
				}

			}

			i++;
		}

		time_end = System.currentTimeMillis();
		
		// Milliseconds from before the first attempt to after the last, cast to int.
		tiempo = (int)(time_end- time_start );
		
		// i counts from its start value, so with total 3 a success on the first retrying attempt
		// stores 1, while a single non-retrying attempt stores 3.
		veces = i;
		
		return html.trim();
	}
	
	// ---------------------------------------------------------------------------
	
	public String postDataError( ErrorBean errorBean){
				
		// Stays "" when the report fails, because every exception below is caught and only
		// printed.
		String html = "";
		
		int conTime = GlobalBean.getConnectionTime();
		int soTime = GlobalBean.getSocketTime();

		BasicNameValuePair partida = new BasicNameValuePair("PARTIDA",
				errorBean.getPartida());

		BasicNameValuePair clase = new BasicNameValuePair("CLASE",
				errorBean.getClase());

		BasicNameValuePair metodo = new BasicNameValuePair("METODO",
				errorBean.getMetodo());

		BasicNameValuePair mensaje = new BasicNameValuePair("MENSAJE",
				errorBean.getMensaje());

		BasicNameValuePair pila = new BasicNameValuePair("PILA", errorBean
				.getPila());
		
		BasicNameValuePair version = new BasicNameValuePair("VERSION", GlobalBean.getVersion());

		// The six report fields are posted in this order to the error servlet, in a single attempt
		// with no retry.
		List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
		nameValuePairList.add(clase);
		nameValuePairList.add(metodo);
		nameValuePairList.add(mensaje);
		nameValuePairList.add(pila);
		nameValuePairList.add(partida);
		nameValuePairList.add(version);

		try {

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, conTime);
			HttpConnectionParams.setSoTimeout(httpParameters, soTime);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(GlobalBean.getServidor()
					+ GlobalBean.getUriErrorServlet());

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairList));

			HttpResponse response = httpclient.execute(httppost);

			HttpEntity resEntity = response.getEntity();

			// Returned untrimmed, unlike the other request methods.
			html = readFromBuffer(new BufferedReader(
							new InputStreamReader(resEntity.getContent(), "ISO-8859-1"))); 

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return html;
	}
	
	// ---------------------------------------------------------------------------
	
	public List<String> postDataList(String uri, List<BasicNameValuePair> params)
			throws ConnectionException {

		// Only the URI is logged, so this overload puts no minimum size on params.
		GlobalBean.d("postDataList URL: " + uri + " ");

		return postDataList(uri, params, GlobalBean.getConnectionTime(),
				GlobalBean.getSocketTime(), MaintenanceActivity.NORETURNCODE, GlobalBean.isEsPost());
	}

	// ---------------------------------------------------------------------------

	public String postData(String uri, List<BasicNameValuePair> params, int code)
			throws ConnectionException {

		// Lets the caller choose the code handed to the maintenance screen; retries are on.
		return postData(uri, params, GlobalBean.getConnectionTime(), GlobalBean
				.getSocketTime(), code, GlobalBean.isEsPost(),true);

	}

	// ---------------------------------------------------------------------------

	public String postDataNoReintenta(String uri, List<BasicNameValuePair> params, int code)
			throws ConnectionException {

		// Same as the overload above, but makes only the final attempt.
		return postData(uri, params, GlobalBean.getConnectionTime(), GlobalBean
				.getSocketTime(), code, GlobalBean.isEsPost(),false);

	}

	// ---------------------------------------------------------------------------
	
	public List<String> postDataList(String uri, List<BasicNameValuePair> params,
			int code) throws ConnectionException {

		return postDataList(uri, params, GlobalBean.getConnectionTime(), GlobalBean
				.getSocketTime(), code, GlobalBean.isEsPost());

	}

	// ---------------------------------------------------------------------------

	public String postData(String uri, List<BasicNameValuePair> params,
			int conTime, int soTime, int code, boolean isEsPost, boolean reintenta) throws ConnectionException {

		GlobalBean.d("URL2: " + GlobalBean.getServidor() + uri);

		String html = "";

		int total = GlobalBean.getSocketVeces();
		int i = 0;
		if (!reintenta){
			i=total-1;
		}
		
		long time_start , time_end;
		
		time_start = System.currentTimeMillis();

		// Same attempt rule as sendData: with reintenta false only the last attempt (i == total-1)
		// is made. A failure before the last attempt leaves html empty, so the loop tries again.
		while ("".equals(html) && i < total) {

			try {

				if (isEsPost) {

					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, conTime);
					HttpConnectionParams.setSoTimeout(httpParameters, soTime);
					HttpClient httpclient = new DefaultHttpClient(httpParameters);
					
					HttpPost httppost = new HttpPost(GlobalBean.getServidor()
							+ uri);

					httppost.setEntity(new UrlEncodedFormEntity(params));

					HttpResponse response = httpclient.execute(httppost);

					HttpEntity resEntity = response.getEntity();

					html = readFromBuffer(new BufferedReader(
							new InputStreamReader(resEntity.getContent(), "ISO-8859-1")));
				} else {

					URL curl = new URL(GlobalBean.getServidor() + uri + "?"
							+ URLEncodedUtils.format(params, "ISO-8859-1"));
					HttpURLConnection con = (HttpURLConnection) curl.openConnection();
					con.setReadTimeout(conTime);
					con.setConnectTimeout(soTime);
					con.setRequestMethod("GET");
					con.setDoInput(true);
					con.connect();

					html = readFromBuffer(new BufferedReader(
									new InputStreamReader(con.getInputStream(), "ISO-8859-1"))).trim();
				}

			} catch (ClientProtocolException cpe) {

				GlobalBean.d("ClientProtocolException :" + cpe);

				cpe.printStackTrace();

				// Before the last attempt html is reset to "" so the loop tries again. On the last
				// attempt it becomes "-1|" followed by the exception message, which ends the loop.
				// With a null activity that string is returned to the caller instead of an
				// exception.
				html = i < total - 1 ? "" : "-1|" + cpe.getMessage();

				// With an activity present, the problems screen opens before the throw, and the
				// exception carries the exception class's simple name.
				if (i == total - 1 && activity != null) {
					GlobalBean
							.openMaintenanceActivity(activity, requestCode, MaintenanceActivity.MODOPROBLEMAS,
									code);
					throw new ConnectionException(cpe.getMessage(), cpe
							.getClass().getSimpleName());
				}

			} catch (IOException ioe) {
				GlobalBean.d("IOException :" + ioe);
				ioe.printStackTrace();
				// Same rule as the ClientProtocolException branch: empty before the last attempt,
				// "-1|" plus the message on it.
				html = i < total - 1 ? "" : "-1|" + ioe.getMessage();

				if (i == total - 1 && activity != null) {
					GlobalBean
							.openMaintenanceActivity(activity, requestCode, MaintenanceActivity.MODOPROBLEMAS,
									code);
					throw new ConnectionException(ioe.getMessage(), ioe
							.getClass().getSimpleName());
				}

			}

			i++;
		}
		time_end = System.currentTimeMillis();
		
		tiempo = (int)(time_end- time_start );
		veces = i;
		
		// Checked after the loop, so a successful reply that is exactly this word, after trimming,
		// still opens the maintenance screen and throws.
		if (html.trim().equals("MAINTENANCE_MODE")) {

			GlobalBean.openMaintenanceActivity(activity, requestCode, MaintenanceActivity.MODOMANTENIMIENTO, code);

			throw new ConnectionException("MAINTENANCE_MODE",
					"MAINTENANCE_MODE");
		}
		// A reply of TOKEN_INACTIVE opens the screen in token mode, then throws.
		if (html.trim().equals("TOKEN_INACTIVE")) {

			GlobalBean.openMaintenanceActivity(activity, requestCode, MaintenanceActivity.MODOTOKEN, code);

			throw new ConnectionException("TOKEN_INACTIVE",
					"TOKEN_INACTIVE");
		}

		return html.trim();
	}

	// ---------------------------------------------------------------------------
	
	public List<String> postDataList(String uri, List<BasicNameValuePair> params,
			int conTime, int soTime, int code, boolean isEsPost)
			throws ConnectionException {

		// Makes a single attempt with no retry loop, and does not update tiempo or veces.
		GlobalBean.d("URL: " + GlobalBean.getServidor() + uri);
		
        String linea = "";

        List<String> ls = new ArrayList<String>();

		try {

			if (isEsPost) {

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, conTime);
				HttpConnectionParams.setSoTimeout(httpParameters, soTime);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(GlobalBean.getServidor() + uri);

				httppost.setEntity(new UrlEncodedFormEntity(params));

				HttpResponse response = httpclient.execute(httppost);

				HttpEntity resEntity = response.getEntity();
				// Lines are stored without their line endings and without trimming.
				BufferedReader in = new BufferedReader(
						new InputStreamReader(resEntity.getContent(), "ISO-8859-1"));

		        while ((linea = in.readLine()) != null) {
		            ls.add(linea);
		        }

		        in.close();
			}else{
				
				URL curl = new URL(GlobalBean.getServidor() + uri + "?"
						+ URLEncodedUtils.format(params, "ISO-8859-1"));
				HttpURLConnection con = (HttpURLConnection) curl.openConnection();
				con.setReadTimeout(conTime);
				con.setConnectTimeout(soTime);
				con.setRequestMethod("GET");
				con.setDoInput(true);
				con.connect();

				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "ISO-8859-1"));
				
		        while ((linea = in.readLine()) != null) {
		            ls.add(linea);
		        }

		        in.close();
				
			}

		} catch (ClientProtocolException cpe) {
			
			GlobalBean.d("ClientProtocolException :" + cpe);

			cpe.printStackTrace();

			// Any failure opens the problems screen, whether or not activity is null, and then
			// throws.
			GlobalBean.openMaintenanceActivity(activity, requestCode, MaintenanceActivity.MODOPROBLEMAS, code);

			throw new ConnectionException(cpe.getMessage(), cpe.getClass()
					.getSimpleName());

		} catch (IOException ioe) {
			GlobalBean.d("IOException :" + ioe);
			ioe.printStackTrace();

			GlobalBean.openMaintenanceActivity(activity, requestCode, MaintenanceActivity.MODOPROBLEMAS, code);

			throw new ConnectionException(ioe.getMessage(), ioe.getClass()
					.getSimpleName());

		}

        // Only the first line is checked for the marker words; an empty reply is returned as an
        // empty list.
        if(!ls.isEmpty()) {
	        if(ls.get(0).trim().equals("MAINTENANCE_MODE")) {
				GlobalBean.openMaintenanceActivity(activity, requestCode, MaintenanceActivity.MODOMANTENIMIENTO, code);
				throw new ConnectionException("MAINTENANCE_MODE",
						"MAINTENANCE_MODE");
	        }
	        if(ls.get(0).trim().equals("TOKEN_INACTIVE")) {
				GlobalBean.openMaintenanceActivity(activity, requestCode, MaintenanceActivity.MODOTOKEN, code);
				throw new ConnectionException("TOKEN_INACTIVE",
						"TOKEN_INACTIVE");
	        }
        }
        
        return ls;
	}

	// ---------------------------------------------------------------------------
	
	public boolean verificaConexion(Context ctx) {
	
		// Stays false unless at least one network reports CONNECTED, so a device with no networks
		// listed returns false.
		boolean bConectado = false;
		ConnectivityManager connec = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Recupera todas las redes (tanto móviles como wifi)
		@SuppressWarnings("deprecation")
		NetworkInfo[] redes = connec.getAllNetworkInfo();
		for (int i = 0; i < redes.length; i++) {
			// Si alguna red tiene conexión, se devuelve true
			if (redes[i].getState() == NetworkInfo.State.CONNECTED) 
				bConectado = true;
		}
		return bConectado;
	}

	// ---------------------------------------------------------------------------

	public static int getTiempo() {
		// Milliseconds taken by the latest postData or sendData call on any instance.
		return tiempo;
	}

	public static int getVeces() {
		// Attempt index reached by that same call, counted as described in sendData.
		return veces;
	}
	// ---------------------------------------------------------------------------   
}
