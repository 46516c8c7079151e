/*
 * User registration screen. The create button copies the name, surnames and email fields into a
 * UsuarioBean, adds the device's Android ID as password and the global application name, and
 * checks them with validaUsuario. A valid form is posted on a HiloHtml background thread under a
 * progress dialog. The reply comes back through the handler, which shows the outcome and closes
 * the screen on success. A failed check is shown locally and no request is sent. onResume and
 * onPause register and clear this activity as the push service's active screen and send the
 * analytics screen view.
 */
package org.drademex.mentiroso.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.drademex.mentiroso.AnalyticsApplication;
import org.drademex.mentiroso.GCMIntentService;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.StringUtil;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.drademex.mentiroso.util.manager.MensajesManager;
import org.drademex.mentiroso.util.manager.SoundManager;
import org.drademex.mentiroso.util.thread.HiloHtml;
import org.drademex.mentiroso.util.thread.MensajeHilo;
import org.apache.http.message.BasicNameValuePair;

public class CreateUserActivity extends Activity implements View.OnClickListener {
    
    /**
     * A local sound manager, loaded in onCreate with the pulsabotonera sound. The click sound in
     * onClick comes from the global manager in GlobalBean instead.
     */
    private SoundManager mSoundManager;
    MensajesManager msg;

    private Tracker mTracker;

    /** Acciones al crear la aplicación, montar todo el interface.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.createuser);
        
        mSoundManager = new SoundManager();
        mSoundManager.initSounds(getBaseContext());
        mSoundManager.addSound(SoundManager.PULSABOTONERA, R.raw.pulsabotonera);
        
        // Messages from the form checks use the base context, while the handler builds its own
        // manager on the activity.
        msg = new MensajesManager(getBaseContext());

        Typeface font = GlobalBean.getFont();
        TextView txtNombre = (TextView) findViewById(R.id.user_name_label);
        TextView txtAp1 = (TextView) findViewById(R.id.user_subname1_label);
        TextView txtAp2 = (TextView) findViewById(R.id.user_subname2_label);
        TextView txtCorr = (TextView) findViewById(R.id.user_mail_label);
        TextView txtCabecera = (TextView) findViewById(R.id.cabeceralogin);
        TextView letraCrearUsuario = (TextView) findViewById(R.id.letracrearusuario);
        TextView txtBtCreate = (TextView) findViewById(R.id.txtbtcreate);

        txtNombre.setTypeface(font);
        txtAp1.setTypeface(font);
        txtAp2.setTypeface(font);
        txtCorr.setTypeface(font);
        txtCabecera.setTypeface(font);
        letraCrearUsuario.setTypeface(font);
        txtBtCreate.setTypeface(font);
        // Both the letter and the button text get this listener, but onClick only acts on
        // txtbtcreate. A click on the letter plays the sound and does nothing else.
        letraCrearUsuario.setOnClickListener(this);
        txtBtCreate.setOnClickListener(this);
    	
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        
    }
    
    /**
     * Returns an empty string when every field passes. Otherwise it returns "-2|" followed by the
     * localized message of the first failing check. Checks run in the order name, first surname,
     * second surname, email, application, and stop at the first failure.
     */
    private String validaUsuario(UsuarioBean usu) {
    	
    	String ret = "";
    	
    	// Name and first surname must be non-empty, at most 15 characters, and free of newlines
    	// and tabs. For example, a 16-character name fails with val_nombre.
    	if ("".equals(usu.getNombre())||usu.getNombre().length()>15||usu.getNombre().contains("\n")||usu.getNombre().contains("\t"))
			ret = "-2|"+getString(R.string.val_nombre);
    	else if ("".equals(usu.getApellido1())||usu.getApellido1().length()>15||usu.getApellido1().contains("\n")||usu.getApellido1().contains("\t"))
			ret = "-2|"+getString(R.string.val_ap1);
    	else if (usu.getApellido2().contains("\n")||usu.getApellido2().contains("\t"))
			ret = "-2|"+getString(R.string.val_ap2);
    	else if ("".equals(usu.getEmail())||usu.getEmail().length()>50||usu.getEmail().contains(" ")||usu.getEmail().contains("\n")||usu.getEmail().contains("\t")||!StringUtil.validarMail(usu.getEmail()))
			ret = "-2|"+getString(R.string.val_email);
    	else if ("".equals(usu.getAplicacion())||usu.getAplicacion().length()>50)
			ret = "-2|"+getString(R.string.val_application);
    	
    	return ret;
    	
    }
    
    
	@Override
	public void onClick(View v) {
		// The global sound manager is used without a null check, so it has to be initialised
		// before any click reaches this screen.
		GlobalBean.getSoundManager().playSound(SoundManager.PULSABOTON);

	    UsuarioBean usu;
	    EditText edNombre, edAp1, edAp2,edMail;
	    String men;
	    ProgressDialog pg;
	    List<BasicNameValuePair> params;
	    String url;
	    
		switch (v.getId()) {
	    	
	    	case R.id.txtbtcreate:

	    	    usu = new UsuarioBean();
	    	    
	    		edNombre = (EditText) findViewById(R.id.user_name_edit);
	    		edAp1 = (EditText) findViewById(R.id.user_subname1_edit);
	    		edAp2 = (EditText) findViewById(R.id.user_subname2_edit);
	    		edMail = (EditText) findViewById(R.id.user_mail_edit);
	    		
	    	    usu.setNombre(edNombre.getText().toString());
	    	    usu.setApellido1(edAp1.getText().toString());
	    	    usu.setApellido2(edAp2.getText().toString());
	    	    usu.setEmail(edMail.getText().toString());
	    	    // The password is the device's Android ID read through the content resolver, so
	    	    // the user never types one and the value depends on the device.
	    	    usu.setPassword(ConfiguracionManager.getAndroidID(getContentResolver()));
	    	    usu.setAplicacion(GlobalBean.getAplicacion());

	    		// Validamos el usuario por si acaso
	    		
	    		String validacion = validaUsuario(usu);
	    		
	    		// Only an empty result counts as valid, and the request is sent only in that case.
	    		if ("".equals(validacion)) {
	    		
		    		pg = ProgressDialog.show(this, "", getString(R.string.text_creating_user));
		    		
		    		params = new ArrayList<BasicNameValuePair>();
		    		// The parameters are read again from the edit texts, giving the same values
		    		// just stored in the bean. The password comes from the bean and the
		    		// application from GlobalBean.
		    		params.add(new BasicNameValuePair("nombre", edNombre.getText().toString()));
		    		params.add(new BasicNameValuePair("apellido1", edAp1.getText().toString()));
		    		params.add(new BasicNameValuePair("apellido2", edAp2.getText().toString()));
		    		params.add(new BasicNameValuePair("email", edMail.getText().toString()));
		    		params.add(new BasicNameValuePair("password", usu.getPassword()));
		    		params.add(new BasicNameValuePair("aplicacion", GlobalBean.getAplicacion()));
		
		    		
		    		url = GlobalBean.getUriCreateUser();
		    		
		    		// The thread posts its reply to handler tagged MensajeHilo.CREATEUSER, the
		    		// only action the handler has a branch for.
		    		HiloHtml hh = new HiloHtml ( pg, this, handler, url, params, MensajeHilo.CREATEUSER, true );
		    		hh.start();
	    		}
	    		else {
	    			
	    			if (validacion.startsWith("-2")) {
		    		
		    			// Only the piece after the first pipe is shown. For example, "-2|bad
		    			// email" shows text_user_val followed by " INFO: bad email".
		    			men = validacion.split("\\|")[1];
		    			
		    			msg.showText(getString(R.string.text_user_val)+" INFO: "+men, 2);
		    			
	    			} 
	    			else
	    	    		msg.showText(getString(R.string.text_server_ko)+" INFO: "+validacion, 2);
	    		}
	    		
	    		break;
	    }
	}  
	  
	/**
	 * Built in a field initializer while the activity is being constructed on the main thread.
	 * Replies from the background thread are therefore handled on the main looper, where showing
	 * messages and calling finish are allowed.
	 */
	Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message men) {
	        
	        super.handleMessage(men);
	        
	        MensajeHilo mh = (MensajeHilo) men.obj;
	        MensajesManager msg = new MensajesManager ( CreateUserActivity.this );
	        
	        String res = mh.getHtml();
	        
	        GlobalBean.d(res);
	        
	        switch (mh.getAccion()) {
	        	case MensajeHilo.CREATEUSER: 
	        		// Replies are matched by prefix. "OK..." shows success and closes the screen,
	        		// "-1..." is a refusal shown with the raw reply, and anything else is reported
	        		// as a server problem with the reply appended.
	        		if (res.startsWith("OK")) {
	        			msg.showText(getString(R.string.text_user_ok), 1);
	        			finish();
	        		}
	        		else if (res.startsWith("-1")) 
	        			msg.showText(getString(R.string.text_user_ko)+" INFO: "+res, 1);
	            	else    		
	            		msg.showText(getString(R.string.text_server_ko)+" INFO: "+res, 2);
	        		break;
	        	}
	        }
	    };
	
    @Override
    protected void onPause() 
    {
       super.onPause();

       // Cleared on pause so the push service stops treating this screen as active while it is
       // hidden.
       GCMIntentService.other_activity = null;
 
    }
    
    @Override
    protected void onResume() 
    {
       super.onResume();
 
       // Set on every resume, including the first one after onCreate, so the push service points
       // at this screen whenever it is in front.
       GCMIntentService.other_activity = this;
       
       mTracker.setScreenName("Pantalla~CreateUserActivity");
       mTracker.send(new HitBuilders.ScreenViewBuilder().build());  
 
    }
    
}
