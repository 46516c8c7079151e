/*
 * Reads and writes the game's saved settings in two SharedPreferences stores. Instance methods use
 * the private "HMPrefs" file through getSettings to hold login data, nick, language, counters and
 * one-off flags, and every setter commits at once. The static getters and getAyuda read the app's
 * default preferences instead, covering sound, vibration, lights, music, sorting and drawing
 * options, with true as the fallback. A value written through one store cannot be seen through the
 * other.
 */
package org.drademex.mentiroso.util.manager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.drademex.mentiroso.util.GlobalBean;

public class ConfiguracionManager {
	//Preferencias
	private static final boolean OPT_NOTIF_SOUND = true;
	private static final boolean OPT_NOTIF_VIBRA = true;
	private static final boolean OPT_NOTIF_LIGHTS = true;
	private static final boolean OPT_ROBAR_DEF = true;
	private static final String OPT_ROBAR = "robar";
	private static final boolean OPT_ORDENAR_DEF = true;
	private static final String OPT_ORDENAR = "ordenar";
	private static final boolean OPT_MUSIC_DEF = true;
	private static final boolean OPT_AYUDA_DEF = true;
	private static final String OPT_VERSION = "version";
	
	/**
	 * Name of the private file behind getSettings; renaming it would leave every stored value
	 * behind in the old file.
	 */
	private final String SHARED_PREFS_FILE = "HMPrefs";
	private final String KEY_AYUDA = "ayuda";
	private final static String KEY_MUSIC = "music";
	private final String KEY_NICK = "nick";
	private final String KEY_PASSWORD = "password";
	private final String KEY_LOGADO = "logado";
	private final String KEY_FIRST = "first";
	private final String KEY_IDIOMA = "idioma";
	private final String KEY_DATOSLOGIN = "datoslogin";
	private final static String KEY_RECORDAR = "recordar";
	private final static String KEY_MENSAJE = "mensaje";
	/**
	 * The suffix is part of the key, so reading under a different suffix gives the default 0
	 * rating count.
	 */
	private final String KEY_EVALUA = "evalua113";
	private final static String KEY_COMPARTIDO = "compartido";
	private final static String KEY_HELP = "help";
	private final static String KEY_INSCRIBIRSE = "inscribirse";
	private final static String KEY_INVITACION = "invitacion";
	private final static String KEY_AVISOACTUALIZA = "avisoactualiza";
	private final static String KEY_TUTORIAL = "tutorial1";
	private final static String KEY_NOTIF_SOUND = "notif_sound";
	private final static String KEY_NOTIF_VIBRA = "notif_vibrator";
	private final static String KEY_NOTIF_LIGHTS = "notif_lights";
	private Context mContext;
	
	private SharedPreferences getSettings() {
		// Looks up the preferences on each call, so mContext must be non-null from the constructor
		// onward.
		return mContext.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
	}

    private SharedPreferences getSystemSettings() {
        // Reads the same default file that the static getters reach through their own context
        // argument.
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }
	
	/** Constructor con el objeto de contexto necesario */
	public ConfiguracionManager(Context context) {
		mContext = context;
	}
	
	/** Método para saber si una aplicación está instalada 
	 * @param act Actividad base
	 * @param nomPackage Nombre del paquete a evaluar
	 * @return <b>TRUE</b> si está instalada<br />
	 * <b>FALSE</b> si no lo está
	 */
	public static boolean isAppInstalled(Activity act, String nomPackage) {
		PackageManager manejadorPaquetes = act.getPackageManager();   
	     Boolean resultado = Boolean.FALSE;   
        try { 
            // getInstallerPackageName throws IllegalArgumentException for a package that is not
            // installed, so reaching the next line means it is present; the returned installer
            // name is discarded and may be null even for an installed app.
            manejadorPaquetes.getInstallerPackageName(nomPackage);  
            resultado = Boolean.TRUE;   
           } catch (Exception e) {   
            resultado = Boolean.FALSE;   
           }   
        return resultado; 
	}



    public static boolean getNotifSound(Context context) {
        // Read from the default preferences under "notif_sound"; when nothing is saved the result
        // is true, as it is for vibration and lights below.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_NOTIF_SOUND, OPT_NOTIF_SOUND);
    }



    public static boolean getNotifVibra(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_NOTIF_VIBRA, OPT_NOTIF_VIBRA);
    }



    public static boolean getNotifLights(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_NOTIF_LIGHTS, OPT_NOTIF_LIGHTS);
    }

	/** Obtenemos el parámetro registrado que indica si ordenar */
    public static boolean getOrdenar(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(OPT_ORDENAR, OPT_ORDENAR_DEF);
    }



    /** Obtenemos el parámetro registrado que indica si robar */
    public static boolean getRobar(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(OPT_ROBAR, OPT_ROBAR_DEF);
    }


	
	public String getRecordar() {
		// Returns null when nothing has been remembered yet.
		return getSettings().getString(KEY_RECORDAR, null);
	}
	public void setRecordar(String recordar) {
		final SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_RECORDAR, recordar);
        editor.commit();
	}
	
	/** Método para saber si el mensaje coincide con el último guardado */
	public boolean esMensajeRepetido(String msg) {
		// msg must not be null; before any setMensaje the stored value is null, so the result is
		// false and the first message never counts as a repeat.
		return msg.equals(getSettings().getString(KEY_MENSAJE, null));
	}
	/** Guarda el mensaje introducido */
	public void setMensaje(String msg) {
		final SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_MENSAJE, msg);
        editor.commit();
	}
	/** Método para comprobar que sea una versión nueva desde la última ejecución del juego */
	public boolean esNuevaVersion(String ver) {
		GlobalBean.d("Nueva version: " + ver + ", antigua: " + getSettings().getString(OPT_VERSION, null));
		// On a first run nothing is stored, so any version counts as new; until setNuevaVersion
		// saves it, the same version keeps reporting as new.
		return !ver.equals(getSettings().getString(OPT_VERSION, null));
	}
	/** Guarda en las preferencias la nueva versión del juego */
	public void setNuevaVersion(String ver) {
		final SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(OPT_VERSION, ver);
        editor.commit();
	}
	/** Guarda que el usuario ha invitado a jugar */
	public void invitar() {
		final SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_INVITACION, "y");
        editor.commit();
	}
	/** Devuelve si el usuario ha invitado a jugar*/
	public boolean haInvitado() {
		// Stored as "y" or absent, and any other stored text also reads as not invited.
		return "y".equals(getSettings().getString(KEY_INVITACION, "n"));
	}
	public boolean getAvisadoActualiza() {
		return getSettings().getBoolean(KEY_AVISOACTUALIZA, false);
	}
	public void setAvisadoActualiza(boolean aviso) {
		final SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean(KEY_AVISOACTUALIZA, aviso);
        editor.commit();
	}
	
	/** Suma un marcador de que ha evaluado la aplicación*/
	public void setEvaluado() {
		final SharedPreferences.Editor editor = getSettings().edit();
        // Reads the counter and writes it plus one, so 2 becomes 3; the setEvaluado(int) overload
        // sets the value directly, for instance back to 0.
        editor.putInt(KEY_EVALUA, getEvaluado() + 1);
        editor.commit();
	}
	
	/** Suma un marcador de que pidió ayuda */
	public void plusHelp() {
		final SharedPreferences.Editor editor = getSettings().edit();
        // Uses the same read-then-increment as setEvaluado, starting from 0 when the key is
        // absent.
        editor.putInt(KEY_HELP, getHelp() + 1);
        editor.commit();
	}
	/** Obtiene el número de veces que pidió ayuda */
	public int getHelp() {
		return getSettings().getInt(KEY_HELP, 0);
	}
	
	/** Guarda si se ha logado o no */
	public void setLogado(boolean logado) {
		final SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean(KEY_LOGADO, logado);
        editor.commit();
	}
	/** Devuelve si se ha logado o no*/
	public boolean getLogado() {
		return getSettings().getBoolean(KEY_LOGADO, false);
	}
	public void setFirst(boolean first) {
		final SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean(KEY_FIRST, first);
        editor.commit();
	}
	public boolean getFirst() {
		// Defaults to true, so a fresh install reports first until setFirst(false) is saved.
		return getSettings().getBoolean(KEY_FIRST, true);
	}
	public void setIdioma(String idioma) {
		final SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_IDIOMA, idioma);
        editor.commit();
	}
	public String getIdioma() {
		// Without a saved language it returns the device locale's language code, such as "es", and
		// writes nothing.
		return getSettings().getString(KEY_IDIOMA, mContext.getResources().getConfiguration().locale.getLanguage());
	}
	
	public void setDatosLogin(String datoslogin) {
		final SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_DATOSLOGIN, datoslogin);
        editor.commit();
	}
	public String getDatosLogin() {
		// Returns the empty string rather than null when no login data is saved, unlike getNick
		// and getPassword.
		return getSettings().getString(KEY_DATOSLOGIN, "");
	}

    public void setEvaluado(int value) {
        final SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt(KEY_EVALUA, value);
        editor.commit();
    }
	public int getEvaluado() {
		return getSettings().getInt(KEY_EVALUA, 0);
	}

    public static boolean getMusic(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_MUSIC, OPT_MUSIC_DEF);
    }

	
	public boolean getAyuda() {
		// Unlike the other instance getters, this reads the default preferences, so the "ayuda"
		// flag lives apart from HMPrefs.
		return getSystemSettings().getBoolean(KEY_AYUDA, OPT_AYUDA_DEF);
	}

	public void setNick(String nick) {
		final SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_NICK, nick);
        editor.commit();
	}
	
	public String getNick() {
		return getSettings().getString(KEY_NICK, null);
	}
	
	public String getPassword() {
		return getSettings().getString(KEY_PASSWORD, null);
	}
	public void setPassword(String password) {
		final SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_PASSWORD, password);
        editor.commit();
	}
	
	public static String getAndroidID(ContentResolver con) {
		// Fetches the device's Settings.Secure.ANDROID_ID value on each call.
		String ret = Settings.Secure.getString(con, Settings.Secure.ANDROID_ID); 
		return ret;
	}

	public boolean haCompartido() {
		// Stored as "SI" or "NO" text rather than a boolean; a missing value reads as "NO" and
		// gives false.
		return "SI".equals(getSettings().getString(KEY_COMPARTIDO, "NO"));
	}
	public void setCompartido(boolean b) {
		final SharedPreferences.Editor editor = getSettings().edit();
		if(b) {
			editor.putString(KEY_COMPARTIDO, "SI");
		}
		else {
			editor.putString(KEY_COMPARTIDO, "NO");
		}
        editor.commit();
	}

	/** Guarda el valor de inscripción */
	public void setInscrito(int value) {
		final SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt(KEY_INSCRIBIRSE, value);
        editor.commit();
	}
	public int getInscrito() {
		// Returns zero when nothing is saved, and otherwise whatever value setInscrito stored.
		return getSettings().getInt(KEY_INSCRIBIRSE, 0);
	}

	/** Guarda el valor del tutorial visto */
	public void setVerTuto(int value) {
		final SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt(KEY_TUTORIAL, value);
        editor.commit();
	}
	public int getVerTuto() {
		return getSettings().getInt(KEY_TUTORIAL, 0);
	}
	
}
