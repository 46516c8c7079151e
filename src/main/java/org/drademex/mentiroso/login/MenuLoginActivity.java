/*
 * Login menu screen: it shows the splash once, styles its labels, and offers a Google account
 * login, a Facebook login and help. Logins started here run LoginTask, which posts the chosen
 * e-mail, device ID and optional Facebook profile to the login servlet. An answer starting with
 * "OK" is parsed into a UsuarioBean, stored in GlobalBean and ConfiguracionManager, and the app is
 * relaunched. The handler receives thread results: action 1 carries login data, and action 5
 * carries a sync answer that saves credentials and runs login again. onActivityResult turns result
 * codes from launched screens into finish, relaunch or process exit, and pg is shared by the task,
 * the handler and onStop.
 */
package org.drademex.mentiroso.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import org.drademex.mentiroso.GCMIntentService;
import org.drademex.mentiroso.MaintenanceActivity;
import org.drademex.mentiroso.MentirosoActivity;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.SplashActivity;
import org.drademex.mentiroso.ayuda.AyudaActivity;
import org.drademex.mentiroso.util.ConnectionException;
import org.drademex.mentiroso.util.CuentasManager;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.StringUtil;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.drademex.mentiroso.util.manager.ConnectionManager;
import org.drademex.mentiroso.util.manager.MensajesManager;
import org.drademex.mentiroso.util.manager.ParametrosManager;
import org.drademex.mentiroso.util.thread.MensajeHilo;
import org.apache.http.message.BasicNameValuePair;

/*
 * En esta clase es el primer punto que se toca cuando inicias la app.
 * Nos logamos como invitado, o con Cuenta de Google o FB
 */
public class MenuLoginActivity extends Activity implements View.OnClickListener {

	// CONFIGURACION
	ConfiguracionManager conf = new ConfiguracionManager(this);

	/**
	 * Progress dialog created in LoginTask.onPreExecute and dismissed by the task, the handler and
	 * onStop, so every use first checks it for null.
	 */
	ProgressDialog pg;

	// Controla si se muestra o no el splash, solo se muestra cuando se lanza la
	// aplicacion.
	public static boolean muestraSplash = true;

	/**
	 * Set in onCreate; its login state decides whether the Facebook button is visible, and it must
	 * also be given every onActivityResult call.
	 */
	SimpleFacebook mSimpleFacebook;

	/**
	 * Nothing in this class assigns it, so every startActivityForResult here uses the int default
	 * 0.
	 */
	int requestCode;

	// Flag que indica si es la primera vez que entramos en el menuLogin

	boolean esprimeravez = true;
	/**
	 * Used both for the connectivity check and for the login POST in LoginTask.
	 */
	ConnectionManager cm = new ConnectionManager(this);

	// Gestiona las respuestas de los hilos: login (1) y sincronizacion (5)
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message men) {
			super.handleMessage(men);
			// Each message must carry a MensajeHilo in obj: getHtml is the server answer and
			// getAccion chooses the branch below.
			MensajeHilo mh = (MensajeHilo) men.obj;
			ConfiguracionManager conf = new ConfiguracionManager(MenuLoginActivity.this);
			MensajesManager msg = new MensajesManager(MenuLoginActivity.this);
			String ver = mh.getHtml();

			switch (mh.getAccion()) {
			case 1: {
				// Any answer not starting with "-1" is taken as login data and read by the 18
				// field names listed in params.
				if (!ver.startsWith("-1")) {
					String params = "token|id|nombre|ap1|ap2|email|pass|pais|codpais|comaut|ciudad|pueblo|cp|partauto|puntos|puntosoffline|idfacebook|ID_PERFIL";
					ParametrosManager parMgr = new ParametrosManager(params, ver);

					// Datos Usuario
					int idUsu = Integer.parseInt(parMgr.get("id"));
					int puntos = Integer.parseInt(parMgr.get("puntos"));
					int puntosOffline = Integer.parseInt(parMgr.get("puntosoffline"));
					UsuarioBean usu = new UsuarioBean(idUsu, parMgr.get("nombre"), parMgr.get("ap1"),
							parMgr.get("ap2"), parMgr.get("email"), parMgr.get("pass"),
							parMgr.get("pais"), parMgr.get("codpais"), parMgr.get("comaut"),
							parMgr.get("ciudad"), parMgr.get("pueblo"), parMgr.get("cp"),
							GlobalBean.getAplicacion(), parMgr.get("token"), puntos, puntosOffline, parMgr.get("idfacebook"), parMgr.get("partauto"), parMgr.get("ID_PERFIL"));

					// The user goes into slot 0 of GlobalBean, where LoginTask later reads its
					// token.
					GlobalBean.setUsuario(0, usu);

					// E-mail, password, the remember flag, the logged state and the raw answer are
					// saved before the relaunch.
					conf.setNick(usu.getEmail());
					conf.setPassword(usu.getPassword());
					conf.setRecordar("S");
					conf.setLogado(true);
					conf.setDatosLogin(ver);

					// Reiniciamos la aplicacion
					Intent i = getBaseContext().getPackageManager()
							.getLaunchIntentForPackage(getBaseContext().getPackageName());
					// FLAG_ACTIVITY_CLEAR_TOP removes activities above the launcher activity if it
					// is already in the task, and finish() then drops this menu.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
					break;
				}

				// Respuesta de error: -1|descripcion
				String[] error = ver.split("\\|");
				// Shows the text between the first and second "|", so "-1|Usuario no existe" gives
				// "Error Usuario no existe".
				msg.showText("Error " + error[1], 1);
				GlobalBean.muestraPassword(true);
				break;
			}

			case 5:
				// A sync answer of the form "OK|email" stores that e-mail as nick and the Android
				// ID as password. login() then runs LoginTask with an empty account, and because
				// the nick is now set, that e-mail is the one sent.
				if (ver.startsWith("OK")) {
					ParametrosManager par = new ParametrosManager("estado|email", ver);
					msg.showText(getString(R.string.login_sincronizado), 1);
					conf.setNick(par.get("email"));
					conf.setPassword(ConfiguracionManager.getAndroidID(getContentResolver()));
					login();
					break;
				}
				// "-1" answers get the user error text and other answers get the server error
				// text. Both also dismiss the dialog, because no new login starts.
				if (ver.startsWith("-1")) {
					msg.showText(getString(R.string.text_user_ko) + " INFO: " + ver, 1);
					if (pg != null) {
						pg.dismiss();
					}
					break;
				}
				msg.showText(getString(R.string.text_server_ko) + " INFO: " + ver, 2);
				if (pg != null) {
					pg.dismiss();
				}
				break;

			default:
				break;
			}
		}
	};

	private Tracker mTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		GlobalBean.d("MenuLogin onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		mSimpleFacebook = SimpleFacebook.getInstance(this);

		MentirosoActivity.fromMenuLogin = true;

		// Mostramos el splash solo si corresponde
		if (muestraSplash) {

			// Llamamos al Activity que contendrá nuestro Splash Screen
			startActivityForResult(new Intent(this, SplashActivity.class), requestCode);
		} else {
			// When a caller has cleared the flag, the splash is skipped this once and the flag is
			// reset, so the next creation shows it again.
			muestraSplash = true;
		}

		// Recogemos la fuente de la aplicacion
		Typeface font = GlobalBean.getFont();
		TextView letraLogin = (TextView) findViewById(R.id.letralogin);
		TextView letraAyuda = (TextView) findViewById(R.id.letraayuda);
		TextView txtAyuda = (TextView) findViewById(R.id.txtayuda);
		TextView txtLogin = (TextView) findViewById(R.id.txtlogin);
		TextView txtVersion = (TextView) findViewById(R.id.txtversion);
		TextView txtCabecera = (TextView) findViewById(R.id.cabeceramain);

		// Tambien a los campos de ayuda y login
		txtAyuda.setTypeface(font);
		txtLogin.setTypeface(font);
		// Appends the version to the label's existing text.
		txtVersion.setText(txtVersion.getText() + " " + GlobalBean.getVersion());
		txtVersion.setTypeface(font);
		letraLogin.setTypeface(font);
		letraAyuda.setTypeface(font);
		txtCabecera.setTypeface(font);

		// Asignamos los eventos OnClick() a los campos de ayuda y login
		txtAyuda.setOnClickListener(this);
		txtLogin.setOnClickListener(this);
		letraAyuda.setOnClickListener(this);
		letraLogin.setOnClickListener(this);

		// Verificamos si hay conexion, si NO hay conexion mostramos
		// la pantalla de mantenimiento
		if (!cm.verificaConexion(this)) {
			// Checked on every creation. onActivityResult repeats the check only for RESULT_OK
			// returns.
			GlobalBean.openMaintenanceActivity(this, requestCode,
					MaintenanceActivity.MODONOINTERNET, 1);
		}

		// FACEBOOK LOGIN BUTTON
		LoginButton authButton = (LoginButton) findViewById(R.id.elige_authButton);
		// The button is hidden when SimpleFacebook already reports a login; the null check guards
		// the getInstance result.
		if (mSimpleFacebook != null && mSimpleFacebook.isLogin()) {
			authButton.setVisibility(View.GONE);
		} else {
			authButton.setVisibility(View.VISIBLE);
		}
		// Errors from the button are ignored.
		authButton.setOnErrorListener(new LoginButton.OnErrorListener() {
			@Override
			public void onError(FacebookException error) {
			}
		});

		authButton.setReadPermissions(Arrays.asList(GlobalBean.getFacebookPermissions()));

		// Runs on each session state change, and only an opened session triggers the /me request;
		// other states are just printed.
		authButton.setSessionStatusCallback(new Session.StatusCallback() {
			@SuppressWarnings("deprecation")
			@Override
			public void call(final Session session, SessionState state, Exception exception) {

				System.out.println("facebook: call "+session.getState());

				if (session.isOpened()) {

					/* make request to the /me API */
					System.out.println("facebook: session opened");
					Request.executeMeRequestAsync(session,
							new Request.GraphUserCallback() {
							  @Override
							  public void onCompleted(GraphUser user, Response response) {
							    // With a null user nothing more happens and no login task starts.
							    if (user != null) {

									// El codigo de pais se saca del locale (p.ej. es_ES)
									String codPais = "";
									// For "es_ES" the split gives ["es","ES"], so codPais is "ES".
									// A locale without exactly one "_" leaves codPais empty.
									String locale = (String) user.getProperty("locale");
									if(locale!=null) {
										String[] partesLocale = locale.split("_");
										if(partesLocale.length==2) {
											codPais = partesLocale[1];
										}
									}

									// Hides the button once the profile arrives, so it can't be
									// tapped for a second Facebook login.
									LoginButton authButton = (LoginButton) findViewById(R.id.elige_authButton);
									authButton.setVisibility(View.GONE);

									// Passes the first Google account name or null, which
									// doInBackground uses only when no nick is saved.
									LoginTask login = new LoginTask(getCuentaGoogle()) ;

									// Exactly five strings in this order, because doInBackground
									// adds the Facebook fields only when it gets five arguments.
									login.execute(new String[]{user.getId(),user.getBirthday(),(String)user.getProperty("gender"),user.getName(),codPais});

							    }
							  }
							});

				} else {
					System.out.println("facebook: Error"+session.getApplicationId());
				}
			}
		});

		// Obtain the shared Tracker instance.
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The text and letter views of each option do the same thing.
		case R.id.txtlogin:
			seleccionaCuenta();
			break;

		case R.id.letralogin:
			seleccionaCuenta();
			break;

		case R.id.letraayuda:
			startActivity(new Intent(this, AyudaActivity.class));
			break;

		case R.id.txtayuda:
			startActivity(new Intent(this, AyudaActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * Metodo que se ejecuta cuando una actividad lanzada por startActivity
	 * vuelve o devuelve algo en un onBackPressed.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		GlobalBean.d("MenuLogin onActivityResult and resultCode = " + resultCode);

		super.onActivityResult(requestCode, resultCode, data);

		// Forwarded first, so SimpleFacebook sees every result before the codes below are handled.
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);

		// Result codes from launched screens: 5 closes this menu, 4 relaunches the app, 10 ends
		// the process, and RESULT_OK rechecks connectivity.
		if (resultCode == 5) {
			this.finish();
		} else if (resultCode == 4) {
			// Reiniciamos la aplicacion
			Intent i = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		} else if (resultCode == 10) {
			// Ends the whole process, not only this activity.
			System.exit(0);
		} else if (resultCode==RESULT_OK && !cm.verificaConexion(this)) {
			// Si no hay internet -> pantalla de mantenimiento
			GlobalBean.openMaintenanceActivity(this, requestCode,
					MaintenanceActivity.MODONOINTERNET, 1);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Ends the process after the default back handling.
		System.exit(0);
	}

	@Override
	public void onStop() {
		GlobalBean.d("Menu Login onStop");
		// Dismissed when the activity leaves the screen so the dialog window doesn't outlive it.
		if (pg != null) {
			pg.dismiss();
		}
		super.onStop();
	}

	/**
	 * Runs the task with no arguments, so no Facebook fields are sent.
	 */
	public void login (String cuenta) {

		System.out.println("Intentando login con: " + cuenta);

		LoginTask loginTask = new LoginTask(cuenta);
		loginTask.execute();

	}

	/**
	 * The empty account makes doInBackground use the saved nick or else a random guest name.
	 */
	private void login() {
		LoginTask loginTask = new LoginTask("");
		loginTask.execute();
	}

	private void seleccionaCuenta() {

		MensajesManager msg = new MensajesManager(this);

		// Vemos si hay cuentas google disponibles para loguearse
		List listaCuentas = CuentasManager.getCuentaGoogle(this);

		// When the device has no Google accounts, login starts at once with no account.
		if (listaCuentas.size() > 0) {
			// Mostramos el mensaje de seleccionar cuenta
			msg.showList("Selecciona Cuenta", listaCuentas);
		} else {
			login();
		}
	}

	/**
	 * Returns the name of the first account of type "com.google", or null when there is none.
	 */
	public String getCuentaGoogle() {

		String cuenta = null;

		AccountManager accountManager = AccountManager
				.get(getApplicationContext());
		Account account = null;
		Account[] accounts = accountManager.getAccounts();
		for (int i = 0; i < accounts.length; i++) {
			account = accounts[i];
			if ("com.google".equals(account.type)) {
				cuenta = account.name;
				break;
			}
		}

		return cuenta;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// GCMIntentService.other_activity points here only between onResume and onPause.
		GCMIntentService.other_activity = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		GCMIntentService.other_activity = this;

		// Sends a screen view hit on every resume.
		mTracker.setScreenName("Pantalla~MenuLoginActivity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Clase que se ejecuta para hacer Login con el servidor
	 */
	private class LoginTask extends AsyncTask<String, Void, String> {

		/**
		 * Account name given by the caller; it may be null or empty.
		 */
		String cuenta ="";

		public LoginTask (String cuenta) {
			this.cuenta = cuenta;
		}

		@Override
		protected void onPreExecute() {
			// Built on the UI thread before the request. Exceptions from show() are swallowed so a
			// failed dialog doesn't stop the login.
			pg = new ProgressDialog(MenuLoginActivity.this);
			pg.setMessage(getString(R.string.text_login));
			try {
				pg.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... cadenas) {

			String respuesta = null;
			// Se leen los argumentos
			String cuentaGoogle = cuenta;

			// Usamos el nick guardado, la cuenta Google o un invitado aleatorio
			String email;
			// Order of choice: saved nick, then a random guest, then the Google account. With no
			// nick and a null account, the e-mail is "guest" plus nextInt(99999999), a number from
			// 0 to 99999998, for example "guest4821".
			if (conf.getNick() != null & !"".equals(conf.getNick())) {
				email = conf.getNick();
			} else if (cuentaGoogle == null || "".equals(cuentaGoogle)) {
				Random rnd = new Random();
				email = "guest" + rnd.nextInt(99999999);
			} else {
				email = cuentaGoogle;
			}

			// Parametros de la peticion de login
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ACTION", "LOGIN"));
			params.add(new BasicNameValuePair("email", email));
			// The token is sent only when GlobalBean already holds a user.
			if ( GlobalBean.getUsuario() != null ) {
				params.add(new BasicNameValuePair("token", GlobalBean.getUsuario().getToken() ));
			}

			// Si tenemos de parametro los datos del usuario de facebook los añadimos
			if (cadenas != null && cadenas.length == 5) {

				params.add(new BasicNameValuePair("id_facebook", cadenas[0]));
				params.add(new BasicNameValuePair("birthday", cadenas[1]));
				params.add(new BasicNameValuePair("genero", cadenas[2]));
				params.add(new BasicNameValuePair("nombre", cadenas[3]));

				// getDisplayCountry names the country in the device's default locale, so "ES"
				// gives "Spain" on an English device.
				Locale l = new Locale("ES", cadenas[4]);

				String pais = l.getDisplayCountry();

				params.add(new BasicNameValuePair("cod_pais", cadenas[4])); // ES, UK , US ...
				params.add(new BasicNameValuePair("pais", pais));
			}

			// The Android ID is sent on every login, and the sync branch also saves it as the
			// password.
			params.add(new BasicNameValuePair("androidid", ConfiguracionManager.getAndroidID(getContentResolver())));

			try {

				// Se ejecuta el post de la llamada
				respuesta = cm.postData(GlobalBean.getUriLoginServlet(), params);

			} catch (ConnectionException e) {
				if (pg != null && pg.isShowing()) {
					pg.dismiss();
				}

				e.printStackTrace();
				respuesta = null;
			}

			return respuesta;

		}

		@Override
		protected void onPostExecute(String ret) {

			// Only answers starting with "OK" count as success. The text from StringUtil.subString
			// is read with the same 18 field names as handler case 1.
			if (ret != null && ret.startsWith("OK")) {
				String ver = StringUtil.subString( ret, "|" );
				String params = "token|id|nombre|ap1|ap2|email|pass|pais|codpais|comaut|ciudad|pueblo|cp|partauto|puntos|puntosoffline|idfacebook|ID_PERFIL";

				ParametrosManager parMgr = new ParametrosManager(params, ver);
				UsuarioBean usu = null;
				// Datos Usuario
				int idUsu = Integer.parseInt(parMgr.get("id"));
				int puntos = Integer.parseInt(parMgr.get("puntos"));
				int puntosOffline = Integer.parseInt(parMgr.get("puntosoffline"));
				usu = new UsuarioBean(idUsu, parMgr.get("nombre"), parMgr.get("ap1"),
						parMgr.get("ap2"), parMgr.get("email"), parMgr.get("pass"),
						parMgr.get("pais"), parMgr.get("codpais"), parMgr.get("comaut"),
						parMgr.get("ciudad"), parMgr.get("pueblo"), parMgr.get("cp"),
						GlobalBean.getAplicacion(), parMgr.get("token"), puntos, puntosOffline, parMgr.get("idfacebook"), parMgr.get("partauto"), parMgr.get("ID_PERFIL"));

				// Unlike handler case 1, no password is saved here.
				GlobalBean.setUsuario(0, usu);

				conf.setNick(usu.getEmail());

				conf.setRecordar("S");

				// Marcamos como logado
				conf.setLogado(true);

				// Almacenamos el String con los datos recibidos porsi se necesita
				// usarla

				conf.setDatosLogin(ver);

				// Reiniciamos la aplicacion
				Intent i = getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(getBaseContext().getPackageName());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			} else {

				// A failed connection shows "Error null".
				Toast.makeText(getBaseContext(), "Error "+ret, Toast.LENGTH_LONG).show();
				// Login refused: e-mail and password login, which answers 4 once logged in (null: maintenance is open)
				if (ret != null) startActivityForResult(new Intent(MenuLoginActivity.this, LoginActivity.class), requestCode);

			}

			// Dismissed after both success and failure.
			if (pg != null) {
				pg.dismiss();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Resets the SplashActivity static counters when this menu is destroyed.
		SplashActivity.result = 123;
		SplashActivity.veces = 0;

		super.onDestroy();
	}

}
