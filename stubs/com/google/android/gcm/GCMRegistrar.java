// Stand-in for the GCM client library's GCMRegistrar (gcm.jar): a push service, not rebuilt here.
// Registering makes up a registration id ("reg-" and a random UUID), keeps it in the app's shared
// preferences and hands it to the app's GCMIntentService.onRegistered, on a thread of its own as
// the library does. From then on, and whenever the app finds its id already registered, the pushes
// for that id reach the app's GCMIntentService (StandInPush).
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFERENCIAS = "com.google.android.gcm";
    private static final String REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * Checks nothing. The library throws when the device or manifest lacks GCM support.
     */
    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static void onDestroy(Context context) {
    }

    /** The registration id, or "" when not registered. */
    public static String getRegistrationId(Context context) {
        String regId = preferencias(context).getString(REG_ID, "");
        if (regId.length() > 0) {
            StandInPush.conecta(context, regId);
        }
        return regId;
    }

    /**
     * The sender ids are ignored.
     */
    public static void register(final Context context, String... senderIds) {
        final String regId = "reg-" + UUID.randomUUID();
        preferencias(context).edit().putString(REG_ID, regId).commit();
        StandInPush.conecta(context, regId);
        final GCMBaseIntentService servicio = GCMBaseIntentService.appService(context);
        new Thread("GCMRegistrar") {
            @Override
            public void run() {
                servicio.onRegistered(servicio.getApplicationContext(), regId);
            }
        }.start();
    }

    public static void unregister(final Context context) {
        final String regId = getRegistrationId(context);
        preferencias(context).edit().remove(REG_ID).commit();
        StandInPush.desconecta();
        final GCMBaseIntentService servicio = GCMBaseIntentService.appService(context);
        new Thread("GCMRegistrar") {
            @Override
            public void run() {
                servicio.onUnregistered(servicio.getApplicationContext(), regId);
            }
        }.start();
    }

    private static SharedPreferences preferencias(Context context) {
        return context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
    }
}
