/*
 * Signs a user in against a remote login address, offers a password-reminder request, and turns
 * the server's pipe-delimited reply into the current user kept in GlobalBean. onCreate fills the
 * email field from the saved nick, then the first Google account on the device, then a random
 * guest name. It fills the password from the saved one or the device's Android ID, and on a first
 * launch with no login yet it logs in at once. login and recuerdaPassword send their parameters
 * through a HiloHtml thread, whose MensajeHilo result returns to the shared handler, which
 * branches on its action. A successful login stores the user, saves or clears the remembered
 * credentials and finishes with result code 4.
 */
package org.drademex.mentiroso.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.drademex.mentiroso.AnalyticsApplication;
import org.drademex.mentiroso.GCMIntentService;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.OutlineTextView;
import org.drademex.mentiroso.util.StringUtil;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.drademex.mentiroso.util.manager.MensajesManager;
import org.drademex.mentiroso.util.manager.ParametrosManager;
import org.drademex.mentiroso.util.manager.SoundManager;
import org.drademex.mentiroso.util.thread.HiloHtml;
import org.drademex.mentiroso.util.thread.MensajeHilo;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends Activity implements View.OnClickListener,View.OnKeyListener{
	
	/**
	 * Loaded with the button sound in onCreate, registered under SoundManager.PULSABOTONERA.
	 */
	private SoundManager mSoundManager;	
	/**
	 * Holds the progress dialog of the latest login request so onStop can dismiss it;
	 * recuerdaPassword keeps its own dialog in a local variable instead.
	 */
	private ProgressDialog pg;
	
	/**
	 * Created on the main thread during construction, so messages from HiloHtml threads are
	 * handled there and may touch views; getHtml carries the server's raw reply.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message men) 
		{
			super.handleMessage(men);			
			MensajeHilo mh=(MensajeHilo)men.obj;
			ConfiguracionManager conf= new ConfiguracionManager(LoginActivity.this);
			MensajesManager msg= new MensajesManager(LoginActivity.this);
			String ver= mh.getHtml();
			
			switch(mh.getAccion()){
			case MensajeHilo.LOGIN:
				// A reply counts as a successful login only when it does not start with "-1" and
				// contains at least one pipe; anything else goes to the else branch that reveals
				// the password controls.
				if (!ver.startsWith("-1") && ver.contains("|"))
				{				
					// The full list names 18 fields; when the reply splits into exactly 16 parts
					// the shorter list is used, which lacks partauto and puntosoffline, so the two
					// lists must stay in step with the reply layouts.
					String params="token|id|nombre|ap1|ap2|email|pass|pais|codpais|comaut|ciudad|pueblo|cp|partauto|puntos|puntosoffline|idfacebook|ID_PERFIL";
					String[] arrVer = ver.split("\\|");
					if (arrVer.length==16)
					{
						params="token|id|nombre|ap1|ap2|email|pass|pais|codpais|comaut|ciudad|pueblo|cp|puntos|idfacebook|ID_PERFIL";
					}					
					ParametrosManager parMgr= new ParametrosManager(params,ver);
					// Stays -1 when the reply gives no id.
					int id=-1;
					if(parMgr.get("id")!=null)
					{
						id=Integer.parseInt(parMgr.get("id"));
					}
					
					// Parsed without a null check, so a missing or non-numeric puntos value throws
					// NumberFormatException here and the login is not completed.
					int puntos=Integer.parseInt(parMgr.get("puntos"));
					// A 16-field reply has no puntosoffline, so in that case the value falls back
					// to 1000.
					int puntosOffline=parMgr.get("puntosoffline")!=null?Integer.parseInt(parMgr.get("puntosoffline")):1000;
					
					// An empty city stops the login on a non-cancelable dialog; both buttons then
					// build and store the user the same way, and Yes first opens the system
					// location settings with request code 0.
					if("".equals(parMgr.get("ciudad")))
					{
						// Copied into a final local because the listeners below capture it, while
						// id is reassigned above and is also shadowed by the onClick parameter
						// named id.
						final int idUsuario=id;
						AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
						builder.setMessage(getString(R.string.um_ubication_message))
														.setCancelable(false)
														.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
															public void onClick(final DialogInterface dialog, final int id) {
																startActivityForResult( new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),0);
																UsuarioBean usu=new UsuarioBean(idUsuario, parMgr.get("nombre"),
																		parMgr.get("ap1"), parMgr.get("ap2"),
																		parMgr.get("email"), parMgr.get("pass"),
																		parMgr.get("pais"), parMgr.get("codpais"),
																		parMgr.get("comaut"), parMgr.get("ciudad"),
																		parMgr.get("pueblo"), parMgr.get("cp"),GlobalBean.getAplicacion(), parMgr.get("token"),puntos,puntosOffline,parMgr.get("idfacebook"),parMgr.get("partauto"),parMgr.get("ID_PERFIL"));
														// The user goes into slot 0 of GlobalBean before the
														// activity finishes, so the activity that called
														// this one can read it.
														GlobalBean.setUsuario(0, usu);
														// When checked, the email and password are saved for
														// onCreate to prefill on the next launch; when
														// unchecked they are blanked and recordar is set to
														// N.
														CheckBox cb=(CheckBox) findViewById(R.id.login_remember_check);
														if(cb.isChecked())
														{
															conf.setNick(usu.getEmail());
															conf.setPassword(usu.getPassword());
															conf.setRecordar("S");
														}
														else
														{
															conf.setNick("");
															conf.setPassword("");
															conf.setRecordar("N");
														}
														conf.setLogado(true);
														// The raw server reply is stored as well as the
														// parsed user.
														conf.setDatosLogin(ver);
														// Hides the password controls the next time onCreate
														// runs, since it reads this flag.
														GlobalBean.muestraPassword(false);
														Intent intent = new Intent();
														// Result code 4 is what the starting activity
														// receives after a successful login.
														setResult(4,intent);				
														finish();
														
													}
												  })
												 .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
											public void onClick(final DialogInterface dialog, final int id) {
												UsuarioBean usu=new UsuarioBean(idUsuario, parMgr.get("nombre"),
														parMgr.get("ap1"), parMgr.get("ap2"),
														 parMgr.get("email"), parMgr.get("pass"),
														 parMgr.get("pais"), parMgr.get("codpais"),
														 parMgr.get("comaut"), parMgr.get("ciudad"),
														 parMgr.get("pueblo"), parMgr.get("cp"),GlobalBean.getAplicacion(), parMgr.get("token"),puntos,puntosOffline,parMgr.get("idfacebook"),parMgr.get("partauto"),parMgr.get("ID_PERFIL"));
												
												GlobalBean.setUsuario(0, usu);
												CheckBox cb=(CheckBox) findViewById(R.id.login_remember_check);
												if(cb.isChecked())
												{
													conf.setNick(usu.getEmail());
													conf.setPassword(usu.getPassword());
													conf.setRecordar("S");
												}
												else
												{
													conf.setNick("");
													conf.setPassword("");
													conf.setRecordar("N");
												}
												conf.setLogado(true);
												conf.setDatosLogin(ver);
												GlobalBean.muestraPassword(false);
												Intent intent = new Intent();
												setResult(4,intent);				
												finish();
												// The dialog is cancelled after finish has been
												// requested; both steps still run because finish
												// does not return early from this method.
												dialog.cancel();
											}
										});
						final AlertDialog alert = builder.create();
						alert.show();
					}
					else
					{
						// With a city present the user is stored immediately, the same way as in
						// the dialog buttons.
						UsuarioBean usu=new UsuarioBean(id, parMgr.get("nombre"),
								parMgr.get("ap1"), parMgr.get("ap2"),
								 parMgr.get("email"), parMgr.get("pass"),
								 parMgr.get("pais"), parMgr.get("codpais"),
								 parMgr.get("comaut"), parMgr.get("ciudad"),
								 parMgr.get("pueblo"), parMgr.get("cp"),GlobalBean.getAplicacion(), parMgr.get("token"),puntos,puntosOffline,parMgr.get("idfacebook"),parMgr.get("partauto"),parMgr.get("ID_PERFIL"));
						
						GlobalBean.setUsuario(0, usu);
						CheckBox cb=(CheckBox) findViewById(R.id.login_remember_check);
						if(cb.isChecked())
						{
							conf.setNick(usu.getEmail());
							conf.setPassword(usu.getPassword());
							conf.setRecordar("S");
						}
						else
						{
							conf.setNick("");
							conf.setPassword("");
							conf.setRecordar("N");
						}
						conf.setLogado(true);
						conf.setDatosLogin(ver);
						GlobalBean.muestraPassword(false);
						Intent intent = new Intent();
						setResult(4,intent);				
						finish();
					}
				}
				else
				{
					// On a failed login the password field, its label and both reminder controls
					// are shown, and the flag is set so onCreate shows them again if the activity
					// is recreated.
					TextView letraPass=(TextView) findViewById(R.id.letrarecordar);
					OutlineTextView txtBtRecordar=(OutlineTextView) findViewById(R.id.txtbtremember);
					TextView labelPassword=(TextView) findViewById(R.id.txtpassword);
					EditText editPassword=(EditText) findViewById(R.id.login_password_edit);
					editPassword.setVisibility(View.VISIBLE);
					labelPassword.setVisibility(View.VISIBLE);
					letraPass.setVisibility(View.VISIBLE);
					txtBtRecordar.setVisibility(View.VISIBLE);					
					GlobalBean.muestraPassword(true);
				}
				
				break;
			// Reminder replies are matched by prefix in this order: "-1" to "-4" each show their
			// own error, "0" shows the success text, and any other reply shows the generic server
			// error; for example "-3" shows login_remember_error3.
			case MensajeHilo.REMEMBERPASSWORD:
				GlobalBean.d("recuerda: "+ver);
				
				if(ver.startsWith("-1"))
				{					
					msg.showText(getString(R.string.login_remember_error1), 1);					
				}
				else if(ver.startsWith("-2"))
				{					
					msg.showText(getString(R.string.login_remember_error2), 1);					
				}
				else if(ver.startsWith("-3"))
				{					
					msg.showText(getString(R.string.login_remember_error3), 1);					
				}
				else if(ver.startsWith("-4"))
				{					
					msg.showText(getString(R.string.login_remember_error4), 1);					
				}
				else if(ver.startsWith("0"))
				{					
					msg.showText(getString(R.string.login_remember_ok), 1);					
				}
				else
				{					
					msg.showText(getString(R.string.text_server_ko), 1);					
				}
				break;
			}			
		}
	};
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.loginuser);

        mSoundManager = new SoundManager();
		mSoundManager.initSounds(getBaseContext());			
		mSoundManager.addSound(SoundManager.PULSABOTONERA, R.raw.pulsabotonera);
		
        Typeface font = GlobalBean.getFont();
        TextView txtLogin=(TextView) findViewById(R.id.txtlogin);
        TextView txtPassword=(TextView) findViewById(R.id.txtpassword);
        CheckBox txtRemember=(CheckBox) findViewById(R.id.login_remember_check);
        TextView txtBtLogin=(TextView) findViewById(R.id.txtbtlogin);
        TextView txtBtRemember=(TextView) findViewById(R.id.txtbtremember);
        TextView txtBtCreate=(TextView) findViewById(R.id.txtbtcreate);
        TextView letraLogin=(TextView) findViewById(R.id.letralogin);
        TextView letraRecordar=(TextView) findViewById(R.id.letrarecordar);
        TextView letraCrearUsuario=(TextView) findViewById(R.id.letracrearusuario);
        TextView txtCabecera=(TextView) findViewById(R.id.cabeceralogin);
        EditText loginPassword=(EditText) findViewById(R.id.login_password_edit);
        EditText loginUser=(EditText) findViewById(R.id.login_name_edit);
        loginPassword.setOnKeyListener(this);
        
        ConfiguracionManager conf= new ConfiguracionManager(LoginActivity.this);
        String cuentaGoogle = getCuentaGoogle();
        // Priority for the email field: saved nick first, then the device's Google account, then
        // "guest" followed by a random number from 0 to 99999998.
        if (conf.getNick() != null & !"".equals(conf.getNick())){
		    loginUser.setText(conf.getNick());
		} else if (cuentaGoogle != null){
		    loginUser.setText(cuentaGoogle);
		} else {
		    Random rnd = new Random();
		    loginUser.setText("guest"+rnd.nextInt(99999999));		
		}
        
        // Visibility follows the flag the handler sets, so after a failed login the password
        // controls stay visible.
        if (GlobalBean.isMuestraPassword()){
        	loginPassword.setVisibility(View.VISIBLE);
	        txtPassword.setVisibility(View.VISIBLE);
	        letraRecordar.setVisibility(View.VISIBLE);
	        txtBtRemember.setVisibility(View.VISIBLE);	
        }
        else {
        	loginPassword.setVisibility(View.GONE);
	        txtPassword.setVisibility(View.GONE);
	        letraRecordar.setVisibility(View.GONE);
	        txtBtRemember.setVisibility(View.GONE);	
        }
        
        // Without a saved password the field is filled with the Android ID, which login then sends
        // as the password.
        if(conf.getPassword()==null || "".equals(conf.getPassword()))
        {
        	loginPassword.setText(ConfiguracionManager.getAndroidID(LoginActivity.this.getContentResolver()));
        }
        else
        {
        	loginPassword.setText(conf.getPassword());
        }
        
        
        txtLogin.setTypeface(font);
        txtPassword.setTypeface(font);
        txtRemember.setTypeface(font);
        txtBtLogin.setTypeface(font);
        txtBtRemember.setTypeface(font);
        txtBtCreate.setTypeface(font);
        txtCabecera.setTypeface(font);
        letraLogin.setTypeface(font);
        letraRecordar.setTypeface(font);
        letraCrearUsuario.setTypeface(font);
        
        txtBtRemember.setOnClickListener(this);
		txtBtLogin.setOnClickListener(this);
		txtBtCreate.setOnClickListener(this);
		letraLogin.setOnClickListener(this);
		letraRecordar.setOnClickListener(this);
		letraCrearUsuario.setOnClickListener(this);
		
		// Logs in automatically only when getFirst is true and no login has been recorded yet.
		if (conf.getFirst() && ! conf.getLogado()){
			MensajesManager msg= new MensajesManager(LoginActivity.this);
			login(msg);
		}
		
        // mTracker is set here and used in onResume, which the lifecycle runs after onCreate.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
    }
    
    
    private Tracker mTracker;

	/**
	 * Consumes the Enter key on the password field, both press and release, so it cannot add a
	 * newline, which login would reject.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (keyCode) {
        case KeyEvent.KEYCODE_ENTER:
                return true;
        }
        return false;
	}
	
	/**
	 * Returns the name of the first account whose type is com.google, or null if there is none.
	 */
	public String getCuentaGoogle(){
        Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts();
       for (int i = 0; i < accounts.length; i++)
          if ("com.google".equals(accounts[i].type))
            return accounts[i].name;

       return null;
    }

	@Override
	public void onClick(View v) {
		MensajesManager msg= new MensajesManager(LoginActivity.this);
		// Each action has two clickable views, a letter and a text button, which both lead to the
		// same method.
		switch (v.getId()) {
			case R.id.letracrearusuario:
				crearUsuario();
				break;
			case R.id.txtbtcreate:
				crearUsuario();
				break;
			case R.id.letralogin:
				login(msg);
				break;
			case R.id.txtbtlogin:
				login(msg);
				break;
			case R.id.letrarecordar:
				recuerdaPassword(msg);
				break;
			case R.id.txtbtremember:
				recuerdaPassword(msg);
				break;
			default:
				break;
		}
	}

	private void crearUsuario() {
		startActivity(new Intent(LoginActivity.this, CreateUserActivity.class));
	}

	/**
	 * Checks the email format and that the password has no newline, then shows a progress dialog
	 * and posts email, password, application and Android ID to the login address on a HiloHtml
	 * thread; the reply reaches the handler as MensajeHilo.LOGIN.
	 */
	private void login(MensajesManager msg) {
		String email;
		ConfiguracionManager conf= new ConfiguracionManager(LoginActivity.this);
		email=((EditText)findViewById(R.id.login_name_edit)).getText().toString();
		
		String password=((EditText)findViewById(R.id.login_password_edit)).getText().toString();
		if(StringUtil.validarMail(email) && password != null && password.indexOf("\n")<0)
		{
			GlobalBean.d("Login como: "+email);
			pg = ProgressDialog.show(LoginActivity.this, "", getString(R.string.text_login));			
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("aplicacion", GlobalBean.getAplicacion()));
			params.add(new BasicNameValuePair("androidid", ConfiguracionManager.getAndroidID(LoginActivity.this.getContentResolver())));
			// The password is saved before the server replies, so it stays stored even if the
			// login fails.
			conf.setPassword(password);
			final String url=GlobalBean.getUriLogin();
			GlobalBean.d("Login en "+url);
			HiloHtml hh= new HiloHtml(pg,this,handler,url,params,MensajeHilo.LOGIN,true);
			hh.start();
		}
		else if(!StringUtil.validarMail(email))
		{
			msg.showText(getString(R.string.login_remember_error4), 1);
		}
		else
		{
			msg.showText(getString(R.string.login_remember_error5), 1);
		}
		
	}
	
	/**
	 * Sends only the email to the reminder address; the outcome is shown by the handler's
	 * REMEMBERPASSWORD branch.
	 */
	private void recuerdaPassword(MensajesManager msg) {
		String email;
		email=((EditText)findViewById(R.id.login_name_edit)).getText().toString();
		
		// An empty email field shows val_nombre instead of sending a request.
		if(email != null && !"".equals(email))
		{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("email", email));

			final String url=GlobalBean.getUriRememberPass();			
			ProgressDialog pg = ProgressDialog.show(LoginActivity.this, "", getString(R.string.text_loading));
			HiloHtml hh= new HiloHtml(pg,this,handler,url,params,MensajeHilo.REMEMBERPASSWORD);
			hh.start();
		}
		else
		{
			msg.showText(getString(R.string.val_nombre), 1);
		}
	}

	/**
	 * A result code of 10 from any activity this one started is passed on unchanged to this
	 * activity's caller, and this activity finishes.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		GlobalBean.d("onActivityResult and resultCode = " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==10)
		{
			Intent intent = new Intent();
			setResult(10,intent);				
			finish();
		}			
	}
	
	/**
	 * Dismisses the login progress dialog if one exists, so it is not left attached after the
	 * activity stops.
	 */
	public void onStop() {
    	GlobalBean.d("onStop");
    	if(pg!=null)
    	{
    		pg.dismiss();
    	}
    	super.onStop();
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		// Clears the reference to this activity in GCMIntentService while this activity is not in
		// the foreground.
		GCMIntentService.other_activity = null;
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // GCMIntentService points to this activity only between onResume and onPause.
        GCMIntentService.other_activity = this;
        // Sends a screen-view hit under the name set here every time the activity resumes.
        mTracker.setScreenName("Pantalla~LoginActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
