/*
 * Handles push-messaging callbacks from the GCM base service. It sends the registration id, or an
 * error code in its place, to the server through GCMManager, and passes each incoming "msg" extra
 * to ComandosComunes. The static activity fields hold whichever screens are showing;
 * MaintenanceActivity, for example, sets other_activity while resumed. A null start intent uses
 * one of them to show a dialog whose button ends the process. Registration waits a bounded time
 * for a logged-in user before telling the server.
 */
package org.drademex.mentiroso;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import org.drademex.mentiroso.chat.ChatActivity;
import org.drademex.mentiroso.login.MenuLoginActivity;
import org.drademex.mentiroso.tablero.ComandosComunes;
import org.drademex.mentiroso.tablero.TransparentActivity;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.manager.GCMManager;
import org.drademex.mentiroso.util.thread.ErrorBean;
import org.drademex.mentiroso.util.thread.ErrorHilo;

public class GCMIntentService extends GCMBaseIntentService {
	public static MenuLoginActivity main_activity;
    public static MentirosoActivity listar_activity;
    public static ChatActivity chat_activity;
    public static TransparentActivity post_activity;
    public static Activity tablero_activity;
    public static Activity other_activity;    
	
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent reaches here when the system restarts this sticky service (see
		// START_STICKY below), so it is not passed to the base class.
		if(intent!=null){
			super.onStart(intent, startId);
			System.out.println("Arrancado GCM correctamente!");			
		}else{
			Activity  activity = listar_activity;
			if(activity==null)activity = main_activity;
			// Falls back listar, main, then other activity; if all three are null there is no
			// screen to show the dialog on, and none is shown.
			if(activity==null)activity = other_activity;			
			if(activity==null)return;
			
			final Activity target = activity;

			// Service callbacks do not run on the UI thread, so the dialog is built and shown
			// through the chosen activity.
			target.runOnUiThread(new Runnable() {
			    public void run() {
					AlertDialog alertDialog;							
					
					alertDialog = new AlertDialog.Builder(target).create();		
					alertDialog.setTitle(getString(R.string.instalacion_informa));
					alertDialog.setMessage(getString(R.string.instalacion_completa));					
					alertDialog.setButton2(getString(R.string.user_accept_label), new DialogInterface.OnClickListener() {
					      // Accepting ends the whole process, not just the dialog.
					      public void onClick(DialogInterface dialog, int which) {  System.exit(0);}
					   });
					alertDialog.setIcon(R.drawable.ic_launcher);
					alertDialog.show();
			   }
			});	
		}
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	try{
    		// A NullPointerException from the base class is reported on a separate ErrorHilo
    		// thread with its stack trace, and START_STICKY is still returned.
    		super.onStartCommand(intent, flags, startId);
    	}catch(NullPointerException e){
    		ErrorHilo errMgr = new ErrorHilo(new ErrorBean("0", "GCMIntentService", "onStartCommand 3", "super.onStartCommand(intent, flags, startId);", Log.getStackTraceString(e)));
	        errMgr.start();
    	}
        // Asks the system to restart the service after it is killed, which delivers the null
        // intent handled in onStart.
        return START_STICKY;
    }
    
	@Override
	protected void onError(Context context, String errorId) {
		GlobalBean.d("GCMTest REGISTRATION: Error -> " + errorId);
		// The error id is sent to the server in place of a registration id, prefixed so it can be
		// told apart.
		GCMManager.registraServer("ERROR_UNRECOVERABLE_"+errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
        // Only the "msg" extra is read, and a message without it does nothing.
        String mensaje = intent.getExtras().getString("msg");
        if(mensaje!=null){
        	ComandosComunes.ejecutaComandoGCM(getBaseContext(), mensaje);
        }
        
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		int cuenta = 0;
		// The loop below checks once a second, so a value of 30 waits at most about 30 s. After
		// that the id is registered whether or not a user has appeared.
		int segundos = GlobalBean.getSegundosEsperaGCM();
		
		// Espera a que haya usuario antes de registrar en el servidor
		while(GlobalBean.getUsuario()==null && cuenta<segundos){
			try {
	            Thread.sleep(1000);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
			cuenta++;				
		}
		
		GCMManager.registraServer(regId);
		GlobalBean.d("GCMTest REGISTRATION: Registrado OK." + regId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		GlobalBean.d("Received recoverable error: " + errorId);
		// The base class's return value, not this method, decides whether the library retries.
		GCMManager.registraServer("ERROR_RECOVERABLE_"+errorId);
        return super.onRecoverableError(context, errorId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		// Needs a logged-in user (its id, token and e-mail); with none the server is not told.
		if(GlobalBean.getUsuario()==null)return;
		GCMManager.desregistraServer(regId,Integer.toString(GlobalBean.getUsuario().getId()));
		GlobalBean.d("GCMTest REGISTRATION: Desregistrado OK.");
	}
}
