package org.drademex.mentiroso.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.Locale;

import org.drademex.mentiroso.BuildConfig;
import org.drademex.mentiroso.Dimension;
import org.drademex.mentiroso.MaintenanceActivity;
import org.drademex.mentiroso.MentirosoActivity;
import org.drademex.mentiroso.login.UsuarioBean;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.drademex.mentiroso.util.manager.SoundManager;

/**
 * State and settings the whole app shares: the users at the table, the server's addresses and
 * parameters, and small helpers (log, vibration, time texts, maintenance screen).
 */
public class GlobalBean {

    private static final String TAG = "Mentiroso";

    /*
     * The backend's addresses. The code names no host, so they are read once from system
     * properties that point at this machine by default (where the test server listens):
     *   mentiroso.server       base URL of the HTTP servlets, ending in "/" (default http://127.0.0.1:8180/)
     *   mentiroso.socket.host  host of the game socket (default 127.0.0.1)
     *   mentiroso.socket.port  port of the game socket (default 8181)
     * Every servlet path below is relative to the base URL.
     */
    private static final String servidor = System.getProperty("mentiroso.server",
            "http://127.0.0.1:8180/");
    /**
     * These three are read once, when the class loads; setting the properties later has no effect.
     */
    private static final String servidorSocketIP = System.getProperty("mentiroso.socket.host",
            "127.0.0.1");
    /**
     * Integer.getInteger gives the default when the property is missing or not a number.
     */
    private static final int servidorSocketPuerto = Integer.getInteger("mentiroso.socket.port",
            8181);

    /** The main screen, set in MentirosoActivity.onCreate. */
    public static MentirosoActivity activity;
    /** While above 0, quick games (2 minutes or less per move) are not allowed. */
    public static int numPartidasRapidas = 0;

    // Seat 0 is the user, seats 1 to 3 the other players relative to the user; seat 1 is also the
    // chosen opponent.
    private static UsuarioBean[] usuarios = new UsuarioBean[4];

    /**
     * Stays true from a call to openMaintenanceActivity until setOpenMaintenanceActivity(false).
     */
    private static boolean openMaintenanceActivity = false;
    private static boolean muestraPassword = false;
    private static boolean vistoModificarUsuario = false;
    private static String version = "";
    private static int versionCode = 0;
    /**
     * Upper-cased with Locale.US so the result does not follow the device's own case rules; "es"
     * becomes "ES".
     */
    private static String locale = Locale.getDefault().getLanguage().toUpperCase(Locale.US);

    private static Dimension dim;
    private static Typeface font;
    private static SoundManager soundManager;
    /**
     * One shared instance for the whole process; final, so it is never replaced, only changed.
     */
    private static final ParametrosActivityBean parametrosActivity = new ParametrosActivityBean();

    // Values the server parameters set (MentirosoActivity.CargaParametrosTask), with the defaults
    // used until they arrive or when a key is missing.
    private static HashMap<String, String> paramServer;
    private static boolean socketActivo = false;
    /**
     * With 0 the main list is not refreshed automatically until the server parameters set a value.
     */
    private static int tiempoRefrescaMesas = 0;
    private static int segundosDeHoraServidor = 0;
    /**
     * Defaults until the parameters arrive: 1 coin per 3600 s, with a limit of 10.
     */
    private static int segundosEnRecarga = 3600;
    private static int limiteRecarga = 10;
    private static int coinsRecarga = 1;
    private static String tipoPubli = "ADMOB";
    private static int precioApuntaPartida = 1;
    private static int precioCreaPartida = 1;
    // "1 in N" odds for StringUtil.getAlea(N)==1
    private static int probNoJuega = 10;
    private static int probPedir = 10;
    private static int probPubliChat = 10;
    private static int probBuzon = 10;
    private static int probVideo = 10;
    private static int probInvitados = 10;

    private static int mensajes = 0;
    private static int carruselLogros = 0;

    /* ---------------- helpers ---------------- */

    public static void d(String s) {
        // Only debug builds log; String.valueOf turns a null text into "null" so Log.d gets a
        // message.
        if (isDebug()) {
            Log.d(TAG, String.valueOf(s));
        }
    }

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    /** A short vibration when a push refreshes the main list, if the user allows it. */
    public static void vibra(View v) {
        // Without a view, or with vibration off in the settings, nothing happens; the setting is
        // read on each call.
        if (v != null && ConfiguracionManager.getNotifVibra(v.getContext())) {
            Vibrator vib = (Vibrator) v.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vib != null) {
                vib.vibrate(100);
            }
        }
    }

    /** A server time "h:m[:s]", split on ':', as a short text such as "3h 20m". */
    public static String formateaHora(String[] p) {
        int segundos = 0;
        // Missing parts count as 0 and negative values are raised to 0. Example {"3","20"}: 3*3600
        // + 20*60 = 12000 s, "3h 20m".
        if (p.length > 0) segundos += Math.max(StringUtil.parseInt(p[0].trim()), 0) * 3600;
        if (p.length > 1) segundos += Math.max(StringUtil.parseInt(p[1].trim()), 0) * 60;
        if (p.length > 2) segundos += Math.max(StringUtil.parseInt(p[2].trim()), 0);
        return formateaHoras(segundos);
    }

    /** Seconds as a short text: "45s", "12m", "3h 20m", "2d 5h". */
    public static String formateaHoras(int s) {
        // Negative seconds show as "0s". Every step truncates: 119 gives "1m", 3600 gives "1h 0m",
        // 90000 gives "1d 1h".
        if (s < 60) {
            return Math.max(s, 0) + "s";
        }
        int min = s / 60;
        if (min < 60) {
            return min + "m";
        }
        int horas = min / 60;
        if (horas < 24) {
            return horas + "h " + (min % 60) + "m";
        }
        return (horas / 24) + "d " + (horas % 24) + "h";
    }

    /** Seconds as a clock: "m:ss", or "h:mm:ss" from one hour on. */
    public static String formateaHorasCortas(int s) {
        // Locale.US keeps the digits ASCII whatever the device's language. Examples: 125 gives
        // "2:05", 3725 gives "1:02:05".
        if (s < 0) {
            s = 0;
        }
        int horas = s / 3600;
        int min = (s % 3600) / 60;
        int seg = s % 60;
        if (horas > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", horas, min, seg);
        }
        return String.format(Locale.US, "%d:%02d", min, seg);
    }

    /**
     * Opens MaintenanceActivity in the given mode (MaintenanceActivity.MODO*), which returns
     * returnCode. May be called from a worker thread; does nothing without an activity or while
     * the screen is already open (MaintenanceActivity clears the flag when it closes).
     */
    public static void openMaintenanceActivity(final Activity act, final int requestCode,
            int modo, int returnCode) {
        // The flag is set before the start is posted, so a second call arriving before the screen
        // opens returns here.
        if (act == null || openMaintenanceActivity) {
            return;
        }
        openMaintenanceActivity = true;
        final Intent intent = new Intent(act, MaintenanceActivity.class);
        intent.putExtra(MaintenanceActivity.MODO, modo);
        intent.putExtra(MaintenanceActivity.RETURNCODE, returnCode);
        // The start is posted to the UI thread, since this may run on a worker thread;
        // runOnUiThread runs it at once when already there.
        act.runOnUiThread(new Runnable() {
            public void run() {
                act.startActivityForResult(intent, requestCode);
            }
        });
    }

    public static void setOpenMaintenanceActivity(boolean b) {
        openMaintenanceActivity = b;
    }

    /* ---------------- user and session ---------------- */

    public static UsuarioBean getUsuario() {
        // Seat 0; null until setUsuario(0, ...) is called.
        return usuarios[0];
    }

    public static UsuarioBean getUsuario(int i) {
        // i must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
        return usuarios[i];
    }

    public static void setUsuario(int i, UsuarioBean u) {
        usuarios[i] = u;
    }

    /** The opponent, seat 1; an empty user when none is chosen, for callers to fill. */
    public static UsuarioBean getOponente() {
        // Created lazily, so this never returns null; the empty user stays in seat 1 until
        // replaced.
        if (usuarios[1] == null) {
            usuarios[1] = new UsuarioBean();
        }
        return usuarios[1];
    }

    public static void muestraPassword(boolean b) {
        muestraPassword = b;
    }

    public static boolean isMuestraPassword() {
        return muestraPassword;
    }

    public static boolean isVistoModificarUsuario() {
        return vistoModificarUsuario;
    }

    public static void setVistoModificarUsuario(boolean b) {
        vistoModificarUsuario = b;
    }

    public static String getAplicacion() {
        return "MENTIROSO";
    }

    public static String getVersion() {
        return version;
    }

    public static void setVersion(String v) {
        version = v;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static void setVersionCode(int v) {
        versionCode = v;
    }

    /** Upper-case language code (ES, EN, IT) of the help pages; the device's language at start. */
    public static String getLocale() {
        return locale;
    }

    public static void setLocale(String l) {
        locale = l;
    }

    /* ---------------- server ---------------- */

    public static String getServidor() {
        // Fixed at class load; getUriHttp returns the same value.
        return servidor;
    }

    public static String getServidorSocketIP() {
        return servidorSocketIP;
    }

    public static int getServidorSocketPuerto() {
        return servidorSocketPuerto;
    }

    /** Connection timeout of the HTTP requests, ms. */
    public static int getConnectionTime() {
        // Also used for image downloads in ImageUtil.
        return 15000;
    }

    /** Read timeout of the HTTP requests, ms. */
    public static int getSocketTime() {
        return 15000;
    }

    /** Attempts of a request that is retried. */
    public static int getSocketVeces() {
        return 3;
    }

    /** true: requests are POST forms; false: GET with a query string. */
    public static boolean isEsPost() {
        return true;
    }

    public static String getUriGameServlet() {
        return "GameServlet";
    }

    public static String getUriGameOfflineServlet() {
        return "GameOfflineServlet";
    }

    public static String getUriAmigosServlet() {
        return "AmigosServlet";
    }

    public static String getUriMensajesServlet() {
        return "MensajesServlet";
    }

    public static String getUriTiendaServlet() {
        return "TiendaServlet";
    }

    public static String getUriParamServlet() {
        return "ParamServlet";
    }

    public static String getUriLoginServlet() {
        return "LoginServlet";
    }

    public static String getUriErrorServlet() {
        return "ErrorServlet";
    }

    public static String getUriGCM() {
        return "GCMServlet";
    }

    public static String getUriLogin() {
        return "Login";
    }

    public static String getUriRememberPass() {
        return "RememberPass";
    }

    public static String getUriCreateUser() {
        return "CreateUser";
    }

    public static String getUriUpdateUser() {
        return "UpdateUser";
    }

    public static String getUriDesVincularUsuario() {
        return "DesVincularUsuario";
    }

    public static String getUriBuscarUsuByNickOrEmail() {
        return "BuscarUsuByNickOrEmail";
    }

    public static String getUriBuscarUsuReciente() {
        return "BuscarUsuReciente";
    }

    public static String getUriInvitarAmigosFacebook() {
        return "InvitarAmigosFacebook";
    }

    public static String getUriMyPos() {
        return "MyPos";
    }

    public static String getUriRankingGeneral() {
        return "RankingGeneral";
    }

    public static String getUriRankingPais() {
        return "RankingPais";
    }

    public static String getUriRankingProvincia() {
        return "RankingProvincia";
    }

    public static String getUriRanking24h() {
        return "Ranking24h";
    }

    public static String getUriRankingOffline() {
        return "RankingOffline";
    }

    public static String getUriRankingAmigos() {
        return "RankingAmigos";
    }

    /**
     * Relative to the base URL; with getLocale() "ES" this gives "instrucciones_ES.html".
     */
    public static String getUriInstrucciones(String locale) {
        return "instrucciones_" + locale + ".html";
    }

    public static String getUriTerminosdeuso(String locale) {
        return "terminosdeuso_" + locale + ".html";
    }

    public static String getUriPoliticaprivacidad(String locale) {
        return "politicaprivacidad_" + locale + ".html";
    }

    /** Uploaded profile pictures: + "/p/" (small), "/m/" (board) or "/" (large) + file. */
    public static String getUrlImagenesPerfil() {
        return servidor + "perfil";
    }

    /** Shop item images: + "/" + file. */
    public static String getUrlImagenes() {
        return servidor + "imagenes";
    }

    /** Facebook picture; callers put the id in place of XXXXXX and the size in place of TTTTTT. */
    public static String getUriFacebookImage() {
        return "https://graph.facebook.com/XXXXXX/picture?type=TTTTTT";
    }

    public static String getUriPageFacebook() {
        return "https://www.facebook.com/";
    }

    public static String getUriTwitter() {
        return "https://twitter.com/";
    }

    public static String getUriHttp() {
        return servidor;
    }

    public static String getUrlHttpMarket() {
        return "https://play.google.com/store/apps/details?id=org.drademex.mentiroso";
    }

    public static String getUriMarketBrisca() {
        return "market://search?q=Briscados";
    }

    public static String getUriMarketTute() {
        return "market://search?q=Tuteados";
    }

    public static String getUriMarketApalillados() {
        return "market://search?q=Apalillados";
    }

    public static String getUriMarketCinquillados() {
        return "market://search?q=Cinquillados";
    }

    // AdMob's published test ad units
    public static String getAdMobID() {
        return "ca-app-pub-3940256099942544/6300978111";
    }

    public static String getAdMobIDInter() {
        return "ca-app-pub-3940256099942544/1033173712";
    }

    public static String getAdMobIDVideo() {
        return "ca-app-pub-3940256099942544/5224354917";
    }

    /** Facebook Audience Network placement (test form). */
    public static String getFcANID() {
        return "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID";
    }

    /** GCM sender id, the same placeholder GCMIntentService uses. */
    public static String getGcmId() {
        return "YOUR_GCM_SENDER_ID";
    }

    public static String[] getFacebookPermissions() {
        return new String[] { "public_profile", "user_birthday", "user_friends" };
    }

    /** Seconds GCMIntentService waits for a logged-in user before registering. */
    public static int getSegundosEsperaGCM() {
        return 30;
    }

    /* ---------------- shared objects ---------------- */

    public static Dimension getDim() {
        return dim;
    }

    public static void setDim(Dimension d) {
        dim = d;
    }

    public static Typeface getFont() {
        return font;
    }

    public static void setFont(Typeface f) {
        font = f;
    }

    public static SoundManager getSoundManager() {
        return soundManager;
    }

    public static void setSoundManager(SoundManager s) {
        soundManager = s;
    }

    public static ParametrosActivityBean getParametrosActivity() {
        return parametrosActivity;
    }

    /* ---------------- server parameters ---------------- */

    /** The parameters from the server; null until they are loaded. */
    public static HashMap<String, String> getParamServer() {
        // Callers must handle null; the typed values below keep their defaults until set.
        return paramServer;
    }

    public static void setParamServer(HashMap<String, String> m) {
        paramServer = m;
    }

    public static boolean isSocketActivo() {
        return socketActivo;
    }

    public static void setSocketActivo(boolean b) {
        socketActivo = b;
    }

    /** Seconds between automatic refreshes of the main list; 0 means none. */
    public static int getTiempoRefrescaMesas() {
        return tiempoRefrescaMesas;
    }

    public static void setTiempoRefrescaMesas(int t) {
        tiempoRefrescaMesas = t;
    }

    public static int getSegundosDeHoraServidor() {
        return segundosDeHoraServidor;
    }

    public static void setSegundosDeHoraServidor(int s) {
        segundosDeHoraServidor = s;
    }

    /** Seconds per free-coin recharge; used as a divisor, so above 0. */
    public static int getSegundosEnRecarga() {
        // With the default 3600, 7200 s give 2 recharges; a 0 from the server would make that
        // division throw.
        return segundosEnRecarga;
    }

    public static void setSegundosEnRecarga(int s) {
        segundosEnRecarga = s;
    }

    public static int getLimiteRecarga() {
        return limiteRecarga;
    }

    public static void setLimiteRecarga(int s) {
        limiteRecarga = s;
    }

    public static int getCoinsRecarga() {
        return coinsRecarga;
    }

    public static void setCoinsRecarga(int s) {
        coinsRecarga = s;
    }

    public static String getTipoPubli() {
        return tipoPubli;
    }

    public static void setTipoPubli(String s) {
        tipoPubli = s;
    }

    public static int getPrecioApuntaPartida() {
        return precioApuntaPartida;
    }

    public static void setPrecioApuntaPartida(int p) {
        precioApuntaPartida = p;
    }

    public static int getPrecioCreaPartida() {
        return precioCreaPartida;
    }

    public static void setPrecioCreaPartida(int p) {
        precioCreaPartida = p;
    }

    public static int getProbNoJuega() {
        return probNoJuega;
    }

    public static void setProbNoJuega(int p) {
        probNoJuega = p;
    }

    public static int getProbPedir() {
        return probPedir;
    }

    public static void setProbPedir(int p) {
        probPedir = p;
    }

    public static int getProbPubliChat() {
        return probPubliChat;
    }

    public static void setProbPubliChat(int p) {
        probPubliChat = p;
    }

    public static int getProbBuzon() {
        return probBuzon;
    }

    public static void setProbBuzon(int p) {
        probBuzon = p;
    }

    public static int getProbVideo() {
        return probVideo;
    }

    public static void setProbVideo(int p) {
        probVideo = p;
    }

    public static int getProbInvitados() {
        return probInvitados;
    }

    public static void setProbInvitados(int p) {
        probInvitados = p;
    }

    /** Coin cap of offline rewards and friend invitations. */
    public static int getLimiteganaoffline() {
        return 200;
    }

    /** Coins asked for or given in the Facebook coin requests. */
    public static int getCoinsMensaje() {
        return 10;
    }

    /** A friend counts as online while his last activity is fewer than these seconds ago. */
    public static int getTiempoOnline() {
        return 300;
    }

    /* ---------------- main screen ---------------- */

    public static int getMensajes() {
        return mensajes;
    }

    public static void setMensajes(int m) {
        mensajes = m;
    }

    /** Index of the achievement the main screen's carousel shows. */
    public static int getCarruselLogros() {
        return carruselLogros;
    }

    public static void setCarruselLogros(int c) {
        carruselLogros = c;
    }

    public static void incrementaLogros() {
        // Never wraps here; the value only grows until setCarruselLogros resets it.
        carruselLogros++;
    }
}
