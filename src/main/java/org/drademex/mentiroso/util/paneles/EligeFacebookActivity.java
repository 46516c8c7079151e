/*
 * Shows a panel that offers Facebook login, a link to the app's Facebook page and friend invites,
 * and links the Facebook account to the game account once login succeeds. The like and invite
 * buttons appear only while SimpleFacebook reports a login; otherwise only the login button shows.
 * When the login button's session callback fires, a "me" request fetches the user, swaps the
 * buttons and starts LoginTask with the id, birthday, gender, name and a country code taken from
 * the user's locale. LoginTask posts these with an email, the token and the Android ID to the
 * login servlet, then copies the returned data into the global user, saves it, reloads the main
 * activity's menu and list, and closes the panel.
 */
package org.drademex.mentiroso.util.paneles;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sromku.simple.fb.SimpleFacebook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.drademex.mentiroso.AnalyticsApplication;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.login.UsuarioBean;
import org.drademex.mentiroso.util.ConnectionException;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.StringUtil;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.drademex.mentiroso.util.manager.ConnectionManager;
import org.drademex.mentiroso.util.manager.ParametrosManager;
import org.drademex.mentiroso.util.thread.ErrorBean;
import org.drademex.mentiroso.util.thread.ErrorHilo;
import org.apache.http.message.BasicNameValuePair;

public class EligeFacebookActivity extends Activity implements View.OnClickListener {
	private String TAG = "MENTIROSO";
	SimpleFacebook mSimpleFacebook;
	ProgressDialog pg;
	ConfiguracionManager conf = new ConfiguracionManager(this);
	ConnectionManager cm = new ConnectionManager(this);
	
	private Tracker mTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.elige_activity);		
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		Typeface font = GlobalBean.getFont();
		TextView txtCabChat = (TextView) findViewById(R.id.chat_cabecera);
		txtCabChat.setTypeface(font);
		
		Button btn_megusta = (Button) findViewById(R.id.elige_megusta);
		Button btn_invitar = (Button) findViewById(R.id.elige_invitar);
		ImageView img_cerrar = (ImageView) findViewById(R.id.elige_cerrar);
		btn_megusta.setOnClickListener(this);
		btn_invitar.setOnClickListener(this);
		img_cerrar.setOnClickListener(this);
		
    	LoginButton authButton = (LoginButton) findViewById(R.id.elige_authButton);
    	// The starting layout depends on the SimpleFacebook login state: logged in shows the two
    	// action buttons, logged out shows only the login button.
    	if (mSimpleFacebook != null && mSimpleFacebook.isLogin()){
			btn_megusta.setVisibility(View.VISIBLE);
			btn_invitar.setVisibility(View.VISIBLE);
			authButton.setVisibility(View.GONE);
    	}
    	else{
			btn_megusta.setVisibility(View.GONE);
			btn_invitar.setVisibility(View.GONE);
			authButton.setVisibility(View.VISIBLE);
    	}
		authButton.setOnErrorListener(new LoginButton.OnErrorListener() {
			@Override
			public void onError(FacebookException error) {

			}
		});
		authButton.setReadPermissions(Arrays.asList(GlobalBean.getFacebookPermissions()));
		// The callback can fire for several session states, but a server login only follows when
		// the "me" request returns a user; a null user leaves the screen unchanged.
		authButton.setSessionStatusCallback(new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						if (user != null) {
							// Looked up again because the locals from onCreate are not final and
							// so cannot be used inside this inner class.
							Button btn_megusta = (Button) findViewById(R.id.elige_megusta);
					    	LoginButton authButton = (LoginButton) findViewById(R.id.elige_authButton);
							btn_megusta.setVisibility(View.VISIBLE);	
							findViewById(R.id.elige_invitar).setVisibility(View.VISIBLE);
							authButton.setVisibility(View.GONE);	
							
							// The country defaults to "ES" and is replaced only by a two-part
							// locale: "es_MX" gives "MX", while "es" or a missing locale keeps
							// "ES".
							String codPais="ES";
							String locale = ((String)user.getProperty("locale"));
							if (locale!=null){
								String[] partesLocale = locale.split("_");
								if (partesLocale.length==2){
									codPais=partesLocale[1];
								}
							}
							LoginTask login = new LoginTask();
							// The argument order must match the indexes doInBackground reads: 0
							// id, 1 birthday, 2 gender, 3 name, 4 country code.
							login.execute(user.getId(),user.getBirthday(),(String)user.getProperty("gender"),user.getName(),codPais);
						}
					}
				});
			}
		});

    	AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
	}

	/**
	 * Failed or exception-ending invites are reported on a separate ErrorHilo thread together with
	 * the current stack trace; completion and cancel need no action.
	 */
	SimpleFacebook.OnInviteListener onInviteListener = new SimpleFacebook.OnInviteListener() {
		@Override
		public void onFail(String reason) {
	   		ErrorHilo errMgr = new ErrorHilo(new ErrorBean("0", "ELIGEFACEBOOKACTIVITY", "onInviteListener", "RETORNO: FAIL", Arrays.toString(Thread.currentThread().getStackTrace())));
	   		errMgr.start();
		}

		@Override
		public void onException(Throwable throwable) {
	   		ErrorHilo errMgr = new ErrorHilo(new ErrorBean("0", "ELIGEFACEBOOKACTIVITY", "onInviteListener", "RETORNO: EXCEPTION", Arrays.toString(Thread.currentThread().getStackTrace())));
	   		errMgr.start();
		}

		@Override
		public void onComplete(List<String> invitedFriends, String requestId) {
		}

		@Override
		public void onCancel() {
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.elige_megusta:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalBean.getUriPageFacebook())));
				break;
			case R.id.elige_invitar:			
				// This button is visible only after login, which the invite call depends on.
				mSimpleFacebook.invite(getString(R.string.text_juega_conmigo), onInviteListener);				
				break;	
			case R.id.elige_cerrar:
				finish();
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		GlobalBean.d("onActivityResult and resultCode = "+resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result so the SimpleFacebook instance can finish the flow it started.
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
	}
	
	private class LoginTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// The dialog is kept in an activity field so that both the failure path in
			// doInBackground and onPostExecute can dismiss it; a failure to show it is ignored.
			pg = new ProgressDialog(EligeFacebookActivity.this);
			pg.setMessage(getString(R.string.text_login));
			try{
				pg.show();
			}catch(Exception e){};
		}
	
		@Override
		protected String doInBackground(String... cadenas) {
			// The email sent is chosen in order: the stored nick if it is not empty, then the
			// first Google account, then "guest" plus a random number from 0 to 99999998, such as
			// "guest4821".
			String cuentaGoogle = getCuentaGoogle();
			String email = "";
			if (conf.getNick()!=null & !"".equals(conf.getNick())){
				email=conf.getNick();
			}else{
				if (cuentaGoogle!=null){
					email=cuentaGoogle;	
				}else{
					Random rnd = new Random();
					email = "guest" + rnd.nextInt(99999999);	
				}			
			}
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ACTION", "VINCULAFACEBOOK"));
			params.add(new BasicNameValuePair("email", email ));
			// The token is sent only when a global user already exists.
			if (GlobalBean.getUsuario()!=null)
				params.add(new BasicNameValuePair("token", GlobalBean.getUsuario().getToken()));
			String codPais = "";
			String pais = "";
			// Facebook fields are added only when exactly five strings arrive, as LoginTask is
			// started from the login callback.
			if (cadenas!=null && cadenas.length==5){
				codPais = cadenas[4];
				params.add(new BasicNameValuePair("id_facebook", cadenas[0] ));
				params.add(new BasicNameValuePair("birthday", cadenas[1] ));
				params.add(new BasicNameValuePair("genero", cadenas[2] ));
				params.add(new BasicNameValuePair("nombre", cadenas[3] ));
				// The country name is given in the device's default language, e.g. Locale("ES",
				// "MX") gives "Mexico" on an English device.
				Locale l = new Locale("ES",cadenas[4]);
				pais = l.getDisplayCountry();
				params.add(new BasicNameValuePair("cod_pais", cadenas[4]));
				params.add(new BasicNameValuePair("pais", pais));
			}
			params.add(new BasicNameValuePair("androidid",ConfiguracionManager.getAndroidID(getContentResolver()) ));			
			String ret = null;
			try {
				ret = cm.postData(GlobalBean.getUriLoginServlet(), params);
				// The country code and name are appended for onPostExecute, e.g. "OK<server
				// text>|MX|Mexico".
				ret += "|"+codPais+"|"+pais;
			} catch (ConnectionException e) {
				if (pg!=null && pg.isShowing())
					pg.dismiss();
				// A connection failure returns null, which onPostExecute shows as an error toast.
				ret = null;
			}
			return ret;
		}
	
		@Override
		protected void onPostExecute(String ret) {	
			// Only replies starting with "OK" count as success; anything else, including null, is
			// shown in a toast and keeps the panel open.
			if (ret!=null && ret.startsWith("OK")){
				String ver = StringUtil.subString(ret, "|");
				
				// Each name here is read back with parMgr.get below, so a renamed key must change
				// in both places.
				String params = "nombre|id_facebook|codPais|pais";
				ParametrosManager parMgr = new ParametrosManager(params, ver);

				// Without a stored user (the request then goes without a token) there is none to
				// update or show.
				UsuarioBean usu = GlobalBean.getUsuario();
				if (usu != null) {
					usu.setNombre(parMgr.get("nombre"));
					usu.setIdFacebook(parMgr.get("id_facebook"));
					usu.setCodPais(parMgr.get("codPais"));
					usu.setPais(parMgr.get("pais"));
					GlobalBean.setUsuario(0, usu);
					// Persists the updated login data through the configuration manager.
					conf.setDatosLogin(usu.getDatosLogin());

					// Reloads the main activity's side menu, so its profile row reads the updated
					// user, and refreshes its list.
					GlobalBean.activity.menuIzquierda.cargaLista();
					GlobalBean.activity.refrescaLista(false);
				}
				// The panel closes after any successful reply, whether or not there was a user to
				// update.
				finish();
			}else{
				Toast.makeText(getBaseContext(), "Error "+ret , Toast.LENGTH_LONG).show();
			}
			// Dismissed on both outcomes so the dialog never outlives the request.
			if (pg!=null)
				pg.dismiss();
		}
	}
	
	/**
	 * Returns the name of the first account of type "com.google", or null when the device has
	 * none.
	 */
	public String getCuentaGoogle(){
        Account[] accounts;
        AccountManager accountManager;
		accountManager = AccountManager.get(getApplicationContext());
		accounts = accountManager.getAccounts();
		for (int i = 0; i < accounts.length; i++) {
			if ("com.google".equals(accounts[i].type)){
	            return accounts[i].name;
			}
		}
		return null;
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Sends a screen view each time the panel becomes visible; mTracker is set in onCreate,
		// which runs first.
		mTracker.setScreenName("Pantalla~EligeFacebookActivity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

}
