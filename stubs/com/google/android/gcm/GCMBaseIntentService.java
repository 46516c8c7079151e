// Stand-in for the GCM client library's GCMBaseIntentService (gcm.jar): a push service, not
// rebuilt here. A started intent with the action "com.google.android.c2dm.intent.RECEIVE" goes to
// onMessage; registration results come from the stand-in GCMRegistrar.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Other actions are dropped. The library's service also handles registration and retry
        // intents.
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(getApplicationContext(), intent);
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    /** Called by the app's override; true asks for another try, which the stand-in never makes. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    /**
     * The app's service, <package>.GCMIntentService, made outside the system (so that it also
     * works under Robolectric) and given the application context as its base.
     */
    static GCMBaseIntentService appService(Context context) {
        String nombre = context.getPackageName() + ".GCMIntentService";
        try {
            GCMBaseIntentService servicio = (GCMBaseIntentService) Class
                    .forName(nombre, true, GCMBaseIntentService.class.getClassLoader())
                    .newInstance();
            servicio.attachBaseContext(context.getApplicationContext());
            return servicio;
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + nombre, e);
        }
    }
}
