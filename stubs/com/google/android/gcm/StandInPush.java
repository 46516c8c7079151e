// Part of the stand-in for the GCM client library (gcm.jar), a push service not rebuilt here: the
// device's push channel. While the app runs with a registration id, a thread asks the stand-in game
// server (which also plays Google's push service) every second for the pushes it keeps for that id
// (GCMServlet ACTION=TOMAR&regid=..., answered "OK" and one URL-encoded push a line) and hands each
// one to the app's GCMIntentService as a received GCM message, its text in the "msg" extra, on this
// thread as the service's worker thread would. The server is the one the app itself talks to: the
// system property mentiroso.server (default http://127.0.0.1:8180/).
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

final class StandInPush extends Thread {

    private static StandInPush canal;

    private final Context app;
    private final String regId;
    private volatile boolean activo = true;

    private StandInPush(Context app, String regId) {
        super("GCM stand-in push");
        setDaemon(true);
        this.app = app;
        this.regId = regId;
    }

    /** Starts the channel of this app and registration id, ending the one before if it was another. */
    static synchronized void conecta(Context context, String regId) {
        Context app = context.getApplicationContext();
        if (canal != null && canal.app == app && canal.regId.equals(regId)) {
            return;
        }
        desconecta();
        canal = new StandInPush(app, regId);
        canal.start();
    }

    static synchronized void desconecta() {
        if (canal != null) {
            canal.activo = false;
            canal = null;
        }
    }

    @Override
    public void run() {
        String url = System.getProperty("mentiroso.server", "http://127.0.0.1:8180/") + "GCMServlet?ACTION=TOMAR&regid=";
        while (activo) {
            List<String> pushes = new ArrayList<String>();
            try {
                Thread.sleep(1000);
                HttpURLConnection con = (HttpURLConnection) new URL(url + URLEncoder.encode(regId, "UTF-8")).openConnection();
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "ISO-8859-1"));
                String linea = in.readLine();
                if ("OK".equals(linea)) {
                    while ((linea = in.readLine()) != null) {
                        pushes.add(URLDecoder.decode(linea, "UTF-8"));
                    }
                }
                in.close();
            } catch (InterruptedException e) {
                return;
            } catch (IOException e) {
                // the server is not there (yet): ask again in a second
            }
            // What the app's service throws ends this thread, as on a phone the crash ends the app.
            for (String msg : pushes) {
                if (activo) {
                    entrega(msg);
                }
            }
        }
    }

    private void entrega(String msg) {
        Intent intent = new Intent(GCMBaseIntentService.ACTION_RECEIVE);
        intent.putExtra("msg", msg);
        GCMBaseIntentService.appService(app).onHandleIntent(intent);
    }
}
