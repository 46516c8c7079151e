/*
 * Lets the signed-in user edit their profile and sends the changes to the server. onCreate sets
 * fonts, fills the country spinner from R.array.countries, hides the Facebook-connect entries when
 * SimpleFacebook reports a login, and loads the fields from the user held in GlobalBean. onResume
 * reloads the fields and registers the activity with GCMIntentService until onPause clears it. A
 * click on the update label or button copies the fields into the shared UsuarioBean and checks
 * them with validaUsuario. If every rule passes, it starts a HiloHtml request whose reply reaches
 * handler, which saves the login and closes the screen on "OK"; desvincularUsuario posts through
 * the same handler under its own action code.
 */
package org.drademex.mentiroso.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sromku.simple.fb.SimpleFacebook;

import java.util.ArrayList;
import java.util.List;

import org.drademex.mentiroso.AnalyticsApplication;
import org.drademex.mentiroso.GCMIntentService;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.drademex.mentiroso.util.manager.FlagManager;
import org.drademex.mentiroso.util.manager.MensajesManager;
import org.drademex.mentiroso.util.manager.SoundManager;
import org.drademex.mentiroso.util.paneles.EligeFacebookActivity;
import org.drademex.mentiroso.util.thread.HiloHtml;
import org.drademex.mentiroso.util.thread.MensajeHilo;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as the click listener for the two update views and the two Facebook-connect views
 * registered in onCreate.
 */
public class UpdateUserActivity extends Activity implements View.OnClickListener {

	/**
	 * Built in onCreate from the base context and used by actualizarUsuario for its messages;
	 * handler builds its own MensajesManager from the activity instead.
	 */
	MensajesManager msg;
	/**
	 * Set at the end of onCreate and used in onResume, which the lifecycle always runs after
	 * onCreate.
	 */
	private Tracker mTracker;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before any findViewById call, because those lookups search this layout.
		setContentView(R.layout.updateuser);

		msg = new MensajesManager(this.getBaseContext());
		
    	Typeface font = GlobalBean.getFont();

    	TextView txtNombre = (TextView) findViewById(R.id.user_name_label);
		TextView txtAp1 = (TextView) findViewById(R.id.user_subname1_label);
		TextView txtAp2 = (TextView) findViewById(R.id.user_subname2_label);
		TextView txtCorr = (TextView) findViewById(R.id.user_mail_label);
		TextView letraActualizar = (TextView)findViewById(R.id.letraactualizarusuario);
		TextView letraConectarFacebook = (TextView)findViewById(R.id.letraconectarfacebook);
		TextView txtConectarFacebook = (TextView)findViewById(R.id.txtletraconectarfacebook);
		TextView txtPai = (TextView) findViewById(R.id.user_country_label);
		TextView txtCiu = (TextView) findViewById(R.id.user_city_label);
		TextView txtPue = (TextView) findViewById(R.id.user_village_label);
		TextView txtCabecera = (TextView)findViewById(R.id.cabeceralogin);
		TextView txtPassword = (TextView)findViewById(R.id.txtpassword);
		TextView txtBtUpdate = (TextView)findViewById(R.id.txtbtupdate);
		TextView txtConectate = (TextView)findViewById(R.id.user_conectate_facebook);
		CheckBox cbPartAuto = (CheckBox) findViewById(R.id.login_games_auto_check);
	  	   
    	txtNombre.setTypeface(font);
    	txtAp1.setTypeface(font);
    	txtAp2.setTypeface(font);
    	txtCorr.setTypeface(font);
    	cbPartAuto.setTypeface(font);
    	txtPai.setTypeface(font);
    	txtCiu.setTypeface(font);
    	txtPue.setTypeface(font);
    	txtCabecera.setTypeface(font);
    	letraActualizar.setTypeface(font);
    	letraConectarFacebook.setTypeface(font);
    	txtConectarFacebook.setTypeface(font);
    	txtPassword.setTypeface(font);
    	txtBtUpdate.setTypeface(font);

        letraActualizar.setOnClickListener(this);
        txtBtUpdate.setOnClickListener(this);
        letraConectarFacebook.setOnClickListener(this);
        txtConectarFacebook.setOnClickListener(this);

    	Spinner spPais = (Spinner) findViewById(R.id.user_country_spinner);
    	 
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.countries,
                        android.R.layout.simple_spinner_item);
              adapter.setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item);
        spPais.setAdapter(adapter);
        
		// The null check covers a missing instance; only a logged-in session hides the three
		// connect views.
		final SimpleFacebook mSimpleFacebook = SimpleFacebook.getInstance();
		if ((mSimpleFacebook != null) && mSimpleFacebook.isLogin()) {
			txtConectarFacebook.setVisibility(View.GONE);
			letraConectarFacebook.setVisibility(View.GONE);
			txtConectate.setVisibility(View.GONE);
			
		} else {
			txtConectarFacebook.setVisibility(View.VISIBLE);
			letraConectarFacebook.setVisibility(View.VISIBLE);
			txtConectate.setVisibility(View.VISIBLE);
			
		}
    	
    	// Must run after spPais.setAdapter, because cargaDatos reads the adapter to find the saved
    	// country.
    	cargaDatos();
    	GlobalBean.setVistoModificarUsuario(true);
    	AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();	    
	    
    }

	/**
	 * Copies the global user into the widgets. Because onResume calls it again, any unsaved edits
	 * in the fields are replaced by the stored values whenever the screen comes back to the front,
	 * for example after returning from EligeFacebookActivity.
	 */
	private void cargaDatos(){
    	EditText edNombre = (EditText) findViewById(R.id.user_name_edit);
    	EditText edAp1 = (EditText) findViewById(R.id.user_subname1_edit);
    	EditText edAp2 = (EditText) findViewById(R.id.user_subname2_edit);
    	EditText edMail = (EditText) findViewById(R.id.user_mail_edit);
    	EditText edPass = (EditText) findViewById(R.id.user_password_edit);
    	EditText edCiu = (EditText) findViewById(R.id.user_city_edit);
    	EditText edPue = (EditText) findViewById(R.id.user_village_edit);
    	Spinner spPais = (Spinner) findViewById(R.id.user_country_spinner);

    	UsuarioBean usu = GlobalBean.getUsuario();
    	edNombre.setText(usu.getNombre());
    	edAp1.setText(usu.getApellido1());
    	edAp2.setText(usu.getApellido2());
    	edMail.setText(usu.getEmail());
    	edPass.setText(usu.getPassword());
    	edCiu.setText(usu.getCiudad());
    	edPue.setText(usu.getPueblo());
    	((CheckBox) findViewById(R.id.login_games_auto_check)).setChecked("y".equals(usu.getPartAuto()));

    	ArrayAdapter myAdap = (ArrayAdapter) spPais.getAdapter();
    	// The spinner shows the names of R.array.countries in the app's language; the saved code is
    	// matched to them through FlagManager. An unknown code leaves -1.
    	int spinnerPosition = -1;
    	// The loop does not break, so if two entries map to the saved code, the last one wins;
    	// case is ignored.
    	for (int i = 0; i < myAdap.getCount(); i++) {
    		if (FlagManager.getFlagCode(myAdap.getItem(i).toString()).equalsIgnoreCase(usu.getCodPais())) spinnerPosition = i;
    	}
    	spPais.setSelection(spinnerPosition);

	}
	

	/**
	 * Returns "" when every check passes; otherwise returns "-2|" plus the localized message of
	 * the first failing field, in this order: nombre, apellido1, apellido2, password, ciudad,
	 * pueblo, aplicacion. For example, nombre "Ana" with a 16-character apellido1 gives "-2|" +
	 * val_ap1. The e-mail is not checked.
	 */
	private String validaUsuario(UsuarioBean usu){
		String ret ="";
		
		// nombre is required and limited to 15 characters. apellido1 may be empty but is also
		// limited to 15. apellido2 has no length limit. Each of these rejects newline, tab, "|"
		// and "$".
		if ("".equals(usu.getNombre()) || (usu.getNombre().length() > 15 ) || 
				   usu.getNombre().contains("\n") || usu.getNombre().contains("\t") ||
				   usu.getNombre().contains("|") || usu.getNombre().contains("$") ) {
			ret = "-2|" + getString(R.string.val_nombre);
		}else if ((usu.getApellido1().length() > 15 ) || 
				   usu.getApellido1().contains("\n") || usu.getApellido1().contains("\t") ||
				   usu.getApellido1().contains("|") || usu.getApellido1().contains("$") ) {
			ret = "-2|" + getString(R.string.val_ap1);
		}else if ( usu.getApellido2().contains("\n") || usu.getApellido2().contains("\t") ||
				   usu.getApellido2().contains("|") || usu.getApellido2().contains("$") ) {
			ret = "-2|" + getString(R.string.val_ap2);
		}else if (usu.getPassword().contains("\n") || usu.getPassword().contains("\t") ||
				   usu.getPassword().contains("|") ) {
			ret = "-2|" + getString(R.string.val_pass);
		}else if (("".equals(usu.getCiudad()) || (usu.getCiudad().length() > 80 )) || 
				   usu.getCiudad().contains("\n") || usu.getCiudad().contains("\t") ||
				   usu.getCiudad().contains("|") || usu.getCiudad().contains("$") ) {
			ret = "-2|" + getString(R.string.val_ciudad);
		}else if (("".equals(usu.getPueblo()) || (usu.getPueblo().length() > 80 )) || 
				   usu.getPueblo().contains("\n") || usu.getPueblo().contains("\t") ||
				   usu.getPueblo().contains("|") || usu.getPueblo().contains("$") ) {
			ret = "-2|" + getString(R.string.val_pueblo);
		}else if (("".equals(usu.getAplicacion())) || (usu.getAplicacion().length() > 50 )) {
			ret = "-2|" + getString(R.string.val_application);
		}
		return ret;
	}
	
	
	/**
	 * Created as an instance field on the main thread, so handleMessage runs there and may touch
	 * views and call finish.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message men) {
			super.handleMessage(men);

			// The worker thread puts a MensajeHilo in obj, carrying the reply text and the action
			// code it was started with.
			MensajeHilo mh = (MensajeHilo)men.obj;    	
			MensajesManager msg = new MensajesManager(UpdateUserActivity.this);
			
			String res = mh.getHtml(); 
			
      		GlobalBean.d(res);
			
			switch (mh.getAccion()){
				case MensajeHilo.UPDATEUSER:
					// Only an exact "OK" counts as success. A reply starting with "-1", such as
					// "-1|x", is shown after the error text with the second argument 1; any other
					// reply is shown with 2.
					if ("OK".equals(res)) {
						// Accepted: the e-mail sent is the user's now, and the login is saved with it.
						UsuarioBean usu = GlobalBean.getUsuario();
						// The e-mail is read from the field when the reply arrives, not when the
						// request was sent.
						usu.setEmail(((EditText) findViewById(R.id.user_mail_edit)).getText().toString());
						ConfiguracionManager conf = new ConfiguracionManager(UpdateUserActivity.this);
						conf.setDatosLogin(usu.getDatosLogin());
						conf.setNick(usu.getEmail());
						msg.showText(getString(R.string.usuario_actualizado), 1);
						// The screen closes only on success; on an error the user stays with the
						// edited fields.
						finish();
					} else if (res.startsWith("-1")){
						msg.showText(getString(R.string.usuario_actualizado_error) + res, 1);
					} else {
						msg.showText(getString(R.string.usuario_actualizado_error) + res, 2);
					}
					break;
				case MensajeHilo.DESVINCULARUSER:
					// A successful unlink shows nothing.
					if (!"OK".equals(res)) {
						if (res.startsWith("-1")){
							msg.showText(getString(R.string.usuario_desvinculado_error) + res, 1);
						} else {
							msg.showText(getString(R.string.usuario_desvinculado_error) + res, 2);
						}
					}
					break;		
			}
		}
		
	};

	/**
	 * Plays the button sound only when a SoundManager exists, then dispatches on the view id; the
	 * label and the text of each pair lead to the same action.
	 */
	public void onClick(View v) {

        if (GlobalBean.getSoundManager()!=null) GlobalBean.getSoundManager().playSound(SoundManager.PULSABOTON);   
        
		switch(v.getId()){
	    	case R.id.letraactualizarusuario :
	    	case R.id.txtbtupdate :
	    		actualizarUsuario();
	    		
	    		break;
	    	case R.id.letraconectarfacebook :
	    	case R.id.txtletraconectarfacebook :
	    		conectarFacebook();
	    		
	    		break;
		}
		
	}

	private void conectarFacebook(){
		// No result is awaited; on return, onResume reloads the fields from the global user.
		startActivity(new Intent(this, EligeFacebookActivity.class));
	}
	
	/**
	 * Writes the edited values into the global UsuarioBean before validating, so the shared object
	 * holds them even when a check fails. The e-mail is not copied here; it is set only after an
	 * "OK" reply.
	 */
	private void actualizarUsuario() {

    	UsuarioBean usu = GlobalBean.getUsuario();
    	
    	EditText edNombre = (EditText) findViewById(R.id.user_name_edit);
    	EditText edAp1 = (EditText) findViewById(R.id.user_subname1_edit);
    	EditText edAp2 = (EditText) findViewById(R.id.user_subname2_edit);
    	EditText edMail = (EditText) findViewById(R.id.user_mail_edit);
    	EditText edPass = (EditText) findViewById(R.id.user_password_edit);
    	EditText edCiu = (EditText) findViewById(R.id.user_city_edit);
    	EditText edPue = (EditText) findViewById(R.id.user_village_edit);
    	CheckBox cbPartAuto = (CheckBox) findViewById(R.id.login_games_auto_check);
    	Spinner spPais = (Spinner) findViewById(R.id.user_country_spinner);
		
    	usu.setNombre(edNombre.getText().toString());
    	usu.setApellido1(edAp1.getText().toString());
    	usu.setApellido2(edAp2.getText().toString());
    	usu.setPassword(edPass.getText().toString());
    	usu.setPartAuto((cbPartAuto.isChecked())?"y":"n");
    	// pais stores the localized name shown in the spinner, while cod_pais is derived from that
    	// same name through FlagManager.
    	usu.setPais(spPais.getSelectedItem().toString());
    	usu.setCodPais(FlagManager.getFlagCode(spPais.getSelectedItem().toString()));
    	usu.setCiudad(edCiu.getText().toString());
    	usu.setPueblo(edPue.getText().toString());

		String res = validaUsuario(usu);
		if ("".equals(res)) {
			// The progress dialog is shown only on the valid path and is handed to HiloHtml.
			ProgressDialog pg = ProgressDialog.show(this, "", getString(R.string.text_updating_user));
			
			List<BasicNameValuePair> params= new ArrayList<BasicNameValuePair>();
	        // nombre, the apellidos and email are read straight from the fields; the remaining
	        // values come from the updated user, except aplicacion, which comes from GlobalBean.
	        params.add(new BasicNameValuePair("nombre", edNombre.getText().toString()));
	        params.add(new BasicNameValuePair("apellido1", edAp1.getText().toString())); 
	        params.add(new BasicNameValuePair("apellido2", edAp2.getText().toString())); 
	        params.add(new BasicNameValuePair("email", edMail.getText().toString())); 
	        // The password is the edit field's, read into the user above.
	        params.add(new BasicNameValuePair("password", usu.getPassword())); 
	        params.add(new BasicNameValuePair("cod_pais", usu.getCodPais())); 
	        params.add(new BasicNameValuePair("pais", usu.getPais())); 
	        params.add(new BasicNameValuePair("ciudad", usu.getCiudad())); 
	        params.add(new BasicNameValuePair("pueblo", usu.getPueblo())); 
	        params.add(new BasicNameValuePair("aplicacion", GlobalBean.getAplicacion())); 
	        params.add(new BasicNameValuePair("token", usu.getToken())); 
	        params.add(new BasicNameValuePair("partauto", usu.getPartAuto())); 
	       		
	        
	        String url = GlobalBean.getUriUpdateUser();
	        
	        // Action code UPDATEUSER routes the reply to its case in the handler; the dialog pg
	        // is passed on so the worker thread can close it when the request ends.
	        HiloHtml hh = new HiloHtml(pg, this, handler, url, params, MensajeHilo.UPDATEUSER, true);
			hh.start();
	        
			// The user is stored globally as the request starts; the login is saved once the server
			// accepts it (handler, case UPDATEUSER).
			GlobalBean.setUsuario(0, usu);
	        

		}else if (res.startsWith("-2")){
			// split takes a regular expression, so "|" must be escaped; vec[1] is the localized
			// message validaUsuario appended.
			String[] vec = res.split("\\|");			
			String men = vec[1]; 
			msg.showText(getString(R.string.text_user_val) + " INFO: " + men, 2);
		}else {
			msg.showText(getString(R.string.text_server_ko) + " INFO: " + res, 2);
		}
	}

	/**
	 * Clears the static reference set in onResume, so GCMIntentService points at this activity
	 * only while it is in the foreground.
	 */
	protected void onPause() {
		super.onPause();

        GCMIntentService.other_activity = null;
        
	}

	/**
	 * Posts the global user's e-mail and token to the unlink URI, using the HiloHtml constructor
	 * without the extra flag; the reply is handled in the DESVINCULARUSER case.
	 */
	private void desvincularUsuario() {
		
			
		ProgressDialog pg = ProgressDialog.show(this, "", getString(R.string.text_updating_user));
		
		List<BasicNameValuePair> params= new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("email", GlobalBean.getUsuario().getEmail())); 
        params.add(new BasicNameValuePair("token", GlobalBean.getUsuario().getToken())); 

		        
        String url = GlobalBean.getUriDesVincularUsuario();
        
        HiloHtml hh = new HiloHtml(pg, this, handler, url, params, MensajeHilo.DESVINCULARUSER);
		hh.start();
        
	}

	
	/**
	 * Registers with GCMIntentService, sends a screen-view hit under a fixed screen name, then
	 * reloads the fields.
	 */
	protected void onResume() {
		super.onResume();

		GCMIntentService.other_activity = this;	      
       
   		mTracker.setScreenName("Pantalla~UpdateUserActivity");
	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());        
        
    	cargaDatos();
	}
	
	
	
}
